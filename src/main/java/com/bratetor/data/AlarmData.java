/*
 * Keeps the panel's alarm state in static fields shared by every AlarmData, so objects made later
 * see what earlier ones loaded. Alarms arrive from the remote poll (refreshAlarmInfo, which
 * watches the panel's alarm counter) or from a pushed alarm (refreshAlarmInfoServer). Both go
 * through addAlarmInfo, which drops a repeat of the last alarm, writes the text to the database
 * and puts it at the head of the in-memory list. InitSQLHelper must run before any alarm is added
 * or the history loaded, since the database helper starts null. The zone file is cut into 8-byte
 * records that the zone editor reads as copies and writes back.
 */
package com.bratetor.data;

import android.content.Context;
import android.database.Cursor;

import com.peldevia.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The alarm side of the panel: its arm status (66 armed, 68 armed at home, 65 disarmed), the
 * alarms it reported (newest first, kept in SQLite) and its alarm zones (zone file of 8-byte
 * records: zone number, type, four code bytes).
 */
public class AlarmData {
	private Context mContext;
	/** static like AccountData's */
	private static AreaSequenceDBHelper mAreaSequenceDBHelper;
	/** static like AccountData's lists: MainService's set-up (initDataControl) runs after SplashActivity's and makes new data objects */
	private static byte mAlarmStatus;
	private static ArrayList<AlarmInfo> mAlarmInfoList = new ArrayList<AlarmInfo>();
	private static ArrayList<byte[]> mAlarmZoneList = new ArrayList<byte[]>();
	/** zone, type and index of the last alarm taken in; the panel's alarm counter seen last */
	private static int[] mLastAlarm;
	private static int mLastAlarmCounter = -1;

	/**
	 * One history entry: the zone number and the display text, which is also the key
	 * deleteAlarmInfo matches on.
	 */
	private class AlarmInfo {
		int nZone;
		String nContent;
	}

	public AlarmData(Context nContext) {
		mContext = nContext;
	}

	/**
	 * The helper it makes is shared by all instances through the static field.
	 */
	public void InitSQLHelper(Context nContext) {
		mContext = nContext;
		mAreaSequenceDBHelper = new AreaSequenceDBHelper(nContext);
	}

	public int getmAlarmStatus() {
		return mAlarmStatus;
	}

	public void setmAlarmStatus(byte nStatus) {
		mAlarmStatus = nStatus;
	}

	/**
	 * The panel's alarm info, polled after a remote login: [0] arm status, [1] zone and [2] type of
	 * the last alarm, [4] alarm counter. The first reading only notes the counter; after that a
	 * changed counter is a new alarm. Returns whether one came.
	 */
	public boolean refreshAlarmInfo(byte[] nAlarmInfo) {
		mAlarmStatus = nAlarmInfo[0];
		// Masked to 0..255, so a counter byte of 0x90 compares as 144 rather than a negative
		// number.
		int nCounter = nAlarmInfo[4] & 0xff;
		// A negative last counter means no reading yet, so the first poll only records the counter
		// and alarms already on the panel are not shown as new. Example: counter 7 then 7 adds
		// nothing; 7 then 8 adds the alarm in bytes 1 and 2.
		if (mLastAlarmCounter < 0 || nCounter == mLastAlarmCounter) {
			mLastAlarmCounter = nCounter;
			return false;
		}
		mLastAlarmCounter = nCounter;
		// The counter is used as the alarm index, so two alarms with the same zone and type but
		// different counters are both taken.
		return addAlarmInfo(nAlarmInfo[1] & 0xff, nAlarmInfo[2] & 0xff, nCounter);
	}

	/**
	 * An alarm from the panel's broadcast or the alarm server: [0] zone, [1] type, [2] 0, [3] alarm
	 * index. Returns whether it is new, i.e. not the alarm taken in last.
	 */
	public boolean refreshAlarmInfoServer(byte[] nAlarmInfo) {
		return addAlarmInfo(nAlarmInfo[0] & 0xff, nAlarmInfo[1] & 0xff, nAlarmInfo[3] & 0xff);
	}

	private boolean addAlarmInfo(int nZone, int nType, int nIndex) {
		int[] nAlarm = { nZone, nType, nIndex };
		synchronized (AlarmData.class) {
			// Zone 0 is never stored. The comparison and the update of mLastAlarm share one class
			// lock, so two threads delivering the same zone, type and index cannot both pass.
			if (nZone == 0 || java.util.Arrays.equals(nAlarm, mLastAlarm)) {
				return false;
			}
			mLastAlarm = nAlarm;
		}
		AlarmInfo nInfo = new AlarmInfo();
		nInfo.nZone = nZone;
		// The text carries the receipt time to the second; deletion matches on this text, so two
		// alarms of one zone and type in the same second share one key.
		nInfo.nContent = mContext.getString(R.string.alarm_zone_name, nZone) + " " + getAlarmTypeName(nType)
				+ " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		mAreaSequenceDBHelper.alarmInsert(nZone, nType, nInfo.nContent, System.currentTimeMillis());
		synchronized (this) {
			// Index 0 keeps the list newest first, the same order alarmQuery returns.
			mAlarmInfoList.add(0, nInfo);
		}
		return true;
	}

	public String getAlarmTypeName(int nType) {
		String[] nNames = mContext.getResources().getStringArray(R.array.alarm_type_names);
		// A type past the end of the resource array gets the generic text with its number instead
		// of an out-of-range read.
		return nType < nNames.length ? nNames[nType] : mContext.getString(R.string.alarm_type_other, nType);
	}

	/** Loads the alarm history from the database, newest first. */
	public synchronized void getDataBaseAlarmInfo() {
		mAlarmInfoList.clear();
		Cursor nCursor = mAreaSequenceDBHelper.alarmQuery();
		while (nCursor.moveToNext()) {
			AlarmInfo nInfo = new AlarmInfo();
			// Columns 0 and 2 of alarmQuery are zone and content; type and time are not read back.
			nInfo.nZone = nCursor.getInt(0);
			nInfo.nContent = nCursor.getString(2);
			mAlarmInfoList.add(nInfo);
		}
		nCursor.close();
	}

	public synchronized void deleteAlarmInfo(String nContent) {
		mAreaSequenceDBHelper.deleteAlarm(nContent);
		// Walks backwards so removing an entry does not shift entries still to be checked; every
		// entry with exactly that text goes.
		for (int i = mAlarmInfoList.size() - 1; i >= 0; i--) {
			if (mAlarmInfoList.get(i).nContent.equals(nContent)) {
				mAlarmInfoList.remove(i);
			}
		}
	}

	public int getRefreshAlarmInfoSize() {
		return mAlarmInfoList.size();
	}

	public String getRefreshAlarmInfoName(int nIndex) {
		return mAlarmInfoList.get(nIndex).nContent;
	}

	public int getRefreshAlarmInfoZone(int nIndex) {
		return mAlarmInfoList.get(nIndex).nZone;
	}

	public String getAlarmInfoContent(int nIndex) {
		return mAlarmInfoList.get(nIndex).nContent;
	}

	/** The newest alarm's text, "" when there is none. */
	public String getAlarmInfo() {
		return mAlarmInfoList.size() > 0 ? mAlarmInfoList.get(0).nContent : "";
	}

	/** The panel's alarm zone file: [0] zone count (negative: no answer), 8-byte records from [1]. */
	public void updateAlarmData(byte[] nAlarmZoneInfo) {
		mAlarmZoneList.clear();
		// Takes the smaller of the stated count and the whole records present. Example: count 5 in
		// a 33-byte reply gives min(5, 4) = 4 records. A negative count byte makes the loop run
		// zero times, leaving the list empty.
		int nSize = Math.min(nAlarmZoneInfo[0], (nAlarmZoneInfo.length - 1) / 8);
		for (int i = 0; i < nSize; i++) {
			byte[] nRecord = new byte[8];
			System.arraycopy(nAlarmZoneInfo, 1 + 8 * i, nRecord, 0, 8);
			mAlarmZoneList.add(nRecord);
		}
	}

	public int getAlarmZoneSize() {
		return mAlarmZoneList.size();
	}

	/** Record nIndex (index == size: a new zone, numbered after the highest). */
	public byte[] getAlarmZone(int nIndex) {
		if (nIndex < mAlarmZoneList.size()) {
			// A copy, so editing it leaves the stored record alone until setAlarmZone.
			return mAlarmZoneList.get(nIndex).clone();
		}
		byte[] nRecord = new byte[8];
		for (byte[] nZone : mAlarmZoneList) {
			// Zone numbers are compared unsigned. Example: zones 3, 7 and 5 give a new record for
			// zone 8 with its other bytes zero; with no zones the new record is zone 1.
			nRecord[0] = (byte) Math.max(nRecord[0] & 0xff, nZone[0] & 0xff);
		}
		nRecord[0]++;
		return nRecord;
	}

	/** Takes a record the panel accepted at nIndex (index == size appends). */
	public void setAlarmZone(int nIndex, byte[] nRecord) {
		if (nIndex < mAlarmZoneList.size()) {
			// The given array itself is stored, not a copy of it.
			mAlarmZoneList.set(nIndex, nRecord);
		} else {
			mAlarmZoneList.add(nRecord);
		}
	}
}
