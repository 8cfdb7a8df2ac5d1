/*
 * Keeps the panel's modes in a static ModeUnit array that every instance shares, while each
 * instance holds at most one edit copy. Every getter and setter goes through unit(), so while an
 * edit is open its mode reads and writes the copy and other modes read the stored array.
 * refreshModeData replaces the whole array, refreshModeControlData fills one stored mode's
 * entries, and buildModeInfo and getEditModeControlParam serialize back into the two file layouts.
 * tileAt maps the editor's grid positions to entries, with a delay tile after each delayed entry.
 */
package com.bratetor.data;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The panel's 16 modes: the mode file (448 bytes, 16 records of 28 bytes: +0 defined, +1 image,
 * +2 hour, +3 minute, +4 week bits, +5 entry count, +6..+27 name) and the entries of each mode's
 * control file (1000 bytes: [0] count, then 8-byte entries: +0 device code, +1 command, +2..+4
 * values, +5..+6 delay after the device in tenths of a second, +7 zero), as laid down in the
 * SmartSocket stand-in. A control file is read only when its mode is opened for editing
 * (refreshModeControlData). ModeSetActivity edits a copy of one mode made by onStartModeSet; the
 * copy replaces the mode only once the panel has taken its mode file (getEditModeControlParam runs
 * on that reply), so a cancelled or failed edit leaves the mode as it was.
 */
public class ModeData {
	private static final int MODE_SIZE = 16;
	private static final int RECORD_SIZE = 28;
	private static final int NAME_SIZE = 22;
	/**
	 * 124 entries fill 1 + 124 * 8 = 993 bytes of the 1000-byte control file; 125 would need 1001.
	 */
	private static final int MAX_ENTRIES = 124;

	/**
	 * count comes from the mode file and entries from the control file, so the two can differ
	 * until the control file has been read.
	 */
	private static class ModeUnit {
		boolean defined;
		int image, hour, minute, week, count;
		String name = "";
		/** Control entries, each the 8 bytes of the control file. */
		ArrayList<byte[]> entries = new ArrayList<byte[]>();

		/**
		 * Entry arrays are cloned, so byte edits on the copy never reach the unit it came from.
		 */
		ModeUnit copy() {
			ModeUnit n = new ModeUnit();
			n.defined = defined;
			n.image = image;
			n.hour = hour;
			n.minute = minute;
			n.week = week;
			n.count = count;
			n.name = name;
			for (byte[] e : entries)
				n.entries.add(e.clone());
			return n;
		}
	}

	/** static like AccountData's lists: MainService's set-up (initDataControl) runs after SplashActivity's and makes new data objects */
	private static volatile ModeUnit[] mModeUnits = new ModeUnit[MODE_SIZE];
	static {
		// Every slot starts as an empty, undefined unit, so unit() never returns null before the
		// first refresh.
		for (int i = 0; i < MODE_SIZE; i++)
			mModeUnits[i] = new ModeUnit();
	}
	/**
	 * Null while no edit is open; mEditModeIndex is then -1, which matches no slot.
	 */
	private ModeUnit mEditUnit;
	private int mEditModeIndex = -1;
	private int mCurrentSelectMode = 0;
	private boolean mNewModeEdit = false;

	public ModeData() {
	}

	/** The mode being edited reads and writes its copy; every other mode the stored one. */
	private ModeUnit unit(int nModeIndex) {
		if (nModeIndex == mEditModeIndex && mEditUnit != null)
			return mEditUnit;
		return mModeUnits[nModeIndex];
	}

	private byte[] entry(int nModeIndex, int nItem) {
		ArrayList<byte[]> nEntries = unit(nModeIndex).entries;
		// An out-of-range item gives null, which the callers treat as no entry.
		return nItem >= 0 && nItem < nEntries.size() ? nEntries.get(nItem) : null;
	}

	private byte[] entryByDev(int nModeIndex, int nDevCode) {
		for (byte[] e : unit(nModeIndex).entries)
			if ((e[0] & 0xff) == nDevCode)
				return e;
		return null;
	}

	private static int delay(byte[] e) {
		// Unsigned 16-bit little-endian: bytes 0x2C, 0x01 give 300 tenths, which is 30.0 s.
		return (e[5] & 0xff) | (e[6] & 0xff) << 8;
	}

	private static void setDelay(byte[] e, int nTenths) {
		// The casts keep the low 8 bits; for example, 300 stores 0x2C at +5 and 0x01 at +6.
		e[5] = (byte) nTenths;
		e[6] = (byte) (nTenths >> 8);
	}

	public void refreshModeData(byte[] nModeParam) {
		// The new array is filled and then swapped in with a single volatile write, so readers see
		// either the old array or the new one whole. The new units have no entries, and an open
		// edit copy is left untouched.
		ModeUnit[] nUnits = new ModeUnit[MODE_SIZE];
		for (int i = 0; i < MODE_SIZE; i++) {
			ModeUnit u = new ModeUnit();
			int off = i * RECORD_SIZE;
			// Only the byte value 1 counts as defined.
			u.defined = nModeParam[off] == 1;
			u.image = nModeParam[off + 1] & 0xff;
			u.hour = nModeParam[off + 2] & 0xff;
			u.minute = nModeParam[off + 3] & 0xff;
			u.week = nModeParam[off + 4] & 0xff;
			u.count = nModeParam[off + 5] & 0xff;
			int n = 0;
			// The name ends at the first zero byte, or after 22 bytes when there is none.
			while (n < NAME_SIZE && nModeParam[off + 6 + n] != 0)
				n++;
			u.name = new String(nModeParam, off + 6, n, StandardCharsets.UTF_8);
			nUnits[i] = u;
		}
		mModeUnits = nUnits;
	}

	/** Takes mode nModeIndex's entries from its control file (DataControl.getModeControlParam). */
	public void refreshModeControlData(int nModeIndex, byte[] nModeControlParam) {
		// Fills the stored unit in place, not the edit copy.
		ModeUnit u = mModeUnits[nModeIndex];
		u.entries.clear();
		// Clamping keeps reads within 993 bytes; a count byte of 200 reads 124 entries. The buffer
		// must hold every record it counts.
		int nCount = Math.min(nModeControlParam[0] & 0xff, MAX_ENTRIES);
		for (int i = 0; i < nCount; i++) {
			byte[] e = new byte[8];
			// Seven bytes are copied; byte 7 of each entry stays zero.
			System.arraycopy(nModeControlParam, 1 + 8 * i, e, 0, 7);
			u.entries.add(e);
		}
		u.count = nCount;
	}

	public int getModeSize() {
		return MODE_SIZE;
	}

	public boolean isModeDefined(int nModeIndex) {
		return unit(nModeIndex).defined;
	}

	public int getCurrentSelectMode() {
		return mCurrentSelectMode;
	}

	public void setCurrentSelectMode(int nModeIndex) {
		mCurrentSelectMode = nModeIndex;
	}

	public boolean isNewModeEdit() {
		return mNewModeEdit;
	}

	public void setNewModeEdit(boolean nNewModeEdit) {
		mNewModeEdit = nNewModeEdit;
	}

	/** Opens the copy that the editor works on; a new mode starts empty. */
	public void onStartModeSet(int nModeIndex) {
		// A new mode starts from an empty unit and an existing one from a deep copy. defined is
		// forced so that buildModeInfo writes the slot.
		mEditUnit = mNewModeEdit ? new ModeUnit() : mModeUnits[nModeIndex].copy();
		mEditUnit.defined = true;
		mEditModeIndex = nModeIndex;
	}

	/** Drops the copy, so the mode stays as it was. */
	public void onCancelModeSet(int nModeIndex) {
		mEditUnit = null;
		mEditModeIndex = -1;
		mNewModeEdit = false;
	}

	public void onDeleteModeUnit(int nModeIndex) {
		// Resets the stored slot directly to an undefined empty unit, then closes any open edit.
		mModeUnits[nModeIndex] = new ModeUnit();
		onCancelModeSet(nModeIndex);
	}

	private byte[] buildModeInfo(int nModeIndex, ModeUnit nUnit) {
		byte[] nParam = new byte[MODE_SIZE * RECORD_SIZE];
		for (int i = 0; i < MODE_SIZE; i++) {
			// The slot being written takes nUnit; every other slot takes the stored unit.
			ModeUnit u = i == nModeIndex ? nUnit : mModeUnits[i];
			// Undefined slots stay all zero bytes.
			if (!u.defined)
				continue;
			int off = i * RECORD_SIZE;
			nParam[off] = 1;
			nParam[off + 1] = (byte) u.image;
			nParam[off + 2] = (byte) u.hour;
			nParam[off + 3] = (byte) u.minute;
			nParam[off + 4] = (byte) u.week;
			// The unit passed in uses its live list size, since its entries may have changed.
			// Other slots keep the count from the mode file, since their entries may never have
			// been loaded.
			nParam[off + 5] = (byte) (u == nUnit ? u.entries.size() : u.count);
			String nName = u.name;
			byte[] b = nName.getBytes(StandardCharsets.UTF_8);
			// Drops one char at a time until the UTF-8 form fits 22 bytes, so no character is cut
			// mid-sequence. For example, eight 3-byte chars take 24 bytes and are cut to seven
			// chars in 21 bytes. Bytes left over stay zero and end the name for refreshModeData.
			while (b.length > NAME_SIZE) {
				nName = nName.substring(0, nName.length() - 1);
				b = nName.getBytes(StandardCharsets.UTF_8);
			}
			System.arraycopy(b, 0, nParam, off + 6, b.length);
		}
		return nParam;
	}

	/** The mode file with the edited mode in its slot. */
	public byte[] getEditModeInfoParam(int nModeIndex) {
		return buildModeInfo(nModeIndex, unit(nModeIndex));
	}

	/** The mode file without the mode. */
	public byte[] getDelModeInfoParam(int nModeIndex) {
		// An empty ModeUnit is undefined, so the slot is written as zeros.
		return buildModeInfo(nModeIndex, new ModeUnit());
	}

	/**
	 * The edited mode's control file. It is asked for once the panel has taken the mode file, so
	 * the edit becomes the stored mode here; the copy stays open in case the control file fails.
	 */
	public byte[] getEditModeControlParam(int nModeIndex) {
		ModeUnit u = unit(nModeIndex);
		byte[] nParam = new byte[1000];
		// Fits in a byte, since AddDevToModeUnit caps the list at 124 entries.
		nParam[0] = (byte) u.entries.size();
		for (int i = 0; i < u.entries.size(); i++)
			System.arraycopy(u.entries.get(i), 0, nParam, 1 + 8 * i, 8);
		u.count = u.entries.size();
		// The stored mode receives a copy, so later changes to the still-open copy stay apart from
		// it until this is called again.
		mModeUnits[nModeIndex] = u.copy();
		mNewModeEdit = false;
		return nParam;
	}

	public int getModeControlDevCount(int nModeIndex) {
		// Uses count, not the list size, so a stored mode whose control file was never read still
		// reports the number from the mode file.
		return unit(nModeIndex).count;
	}

	public String getModeName(int nModeIndex) {
		return unit(nModeIndex).name;
	}

	public void updateModeName(int nModeIndex, String nName) {
		unit(nModeIndex).name = nName;
	}

	public int getModeImagesIndex(int nModeIndex) {
		return unit(nModeIndex).image;
	}

	public void updateModeImagesIndex(int nModeIndex, int nImagesIndex) {
		unit(nModeIndex).image = nImagesIndex;
	}

	/** Slots 1..7 are Monday..Sunday (week bits 0..6), slot 8 the timer switch (bit 7). */
	public boolean getWeekDateState(int nModeIndex, int nSlot) {
		// Slot 1 maps to bit 0. For example, a week of 0x81 is true for slot 1 and slot 8 and
		// false for the rest.
		return (unit(nModeIndex).week & 1 << (nSlot - 1)) != 0;
	}

	public void updateWeekDateState(int nModeIndex, int nSlot, boolean nState) {
		ModeUnit u = unit(nModeIndex);
		// Sets or clears just the slot's bit and leaves the others as they were.
		if (nState)
			u.week |= 1 << (nSlot - 1);
		else
			u.week &= ~(1 << (nSlot - 1));
	}

	public int getModeTimeHour(int nModeIndex) {
		return unit(nModeIndex).hour;
	}

	public void updateModeTimeHour(int nModeIndex, int nHour) {
		unit(nModeIndex).hour = nHour;
	}

	public int getModeTimeMinute(int nModeIndex) {
		return unit(nModeIndex).minute;
	}

	public void updateModeTimeMinute(int nModeIndex, int nMinute) {
		unit(nModeIndex).minute = nMinute;
	}

	public int getSizeFromModeUnit(int nModeIndex) {
		return unit(nModeIndex).entries.size();
	}

	/** Device code of entry nIndex; 0 (no device) past the end. */
	public int GetDevCodeFromModeUnitBySelectIndex(int nModeIndex, int nIndex) {
		byte[] e = entry(nModeIndex, nIndex);
		return e == null ? 0 : e[0] & 0xff;
	}

	public int getDevSelectStateFromModeUnitByDev(int nModeIndex, int nDevCode) {
		return entryByDev(nModeIndex, nDevCode) == null ? 0 : 1;
	}

	/** Appends an entry for the device (command 0, no delay), also when it is already there. */
	public void AddDevToModeUnit(int nModeIndex, int nDevCode) {
		ArrayList<byte[]> nEntries = unit(nModeIndex).entries;
		// Once 124 entries exist, further adds are ignored without notice.
		if (nEntries.size() < MAX_ENTRIES) {
			byte[] e = new byte[8];
			e[0] = (byte) nDevCode;
			nEntries.add(e);
		}
	}

	/** Removes every entry of the device; the entries after it move up. */
	public void DelDevFromModeUnitByDev(int nModeIndex, int nDevCode) {
		ArrayList<byte[]> nEntries = unit(nModeIndex).entries;
		// Walking backwards keeps remove(i) from skipping the element that moves into slot i.
		for (int i = nEntries.size() - 1; i >= 0; i--)
			if ((nEntries.get(i)[0] & 0xff) == nDevCode)
				nEntries.remove(i);
	}

	public void UpDateCmdToModeUnit(int nModeIndex, int nItem, byte nCmd, byte[] nValue) {
		byte[] e = entry(nModeIndex, nItem);
		if (e == null)
			return;
		e[1] = nCmd;
		// Copies the first three bytes of nValue into +2..+4, so nValue needs at least three
		// bytes.
		System.arraycopy(nValue, 0, e, 2, 3);
	}

	/** The command stored for the device (its first entry), signed; 0 when it is not in the mode. */
	public byte GetCmdFromModeUnitByDevCode(int nModeIndex, int nDevCode) {
		byte[] e = entryByDev(nModeIndex, nDevCode);
		return e == null ? 0 : e[1];
	}

	/** Command and its three values: [0] command, [1..3] values. */
	public byte[] GetCmdFromModeUnitByDevCodes(int nModeIndex, int nDevCode) {
		byte[] nCmd = new byte[4];
		byte[] e = entryByDev(nModeIndex, nDevCode);
		if (e != null)
			System.arraycopy(e, 1, nCmd, 0, 4);
		return nCmd;
	}

	public boolean isEnableDelayTimeItem(int nModeIndex, int nItem) {
		byte[] e = entry(nModeIndex, nItem);
		return e != null && delay(e) > 0;
	}

	/** Delay after entry nItem in seconds. */
	public Double getDelayTimeFromInit(int nModeIndex, int nItem) {
		byte[] e = entry(nModeIndex, nItem);
		// Tenths become seconds; for example, 15 gives 1.5.
		return e == null ? 0.0 : delay(e) / 10.0;
	}

	/** Gives the device a delay of one second when it has none; the dialog then sets it. */
	public void addDelayTime(int nModeIndex, int nItem) {
		byte[] e = entry(nModeIndex, nItem);
		// An existing delay is kept; only a delay of zero is set to 10 tenths.
		if (e != null && delay(e) == 0)
			setDelay(e, 10);
	}

	/** Stores the delay in tenths of a second (0 removes it, at most 6553.5 s). */
	public void updateDelayTime(int nModeIndex, int nItem, Double nTime) {
		byte[] e = entry(nModeIndex, nItem);
		if (e != null)
			setDelay(e, (int) Math.max(0, Math.min(65535, Math.round(nTime * 10))));
	}

	public void delDelayTime(int nModeIndex, int nItem) {
		byte[] e = entry(nModeIndex, nItem);
		if (e != null)
			setDelay(e, 0);
	}

	/**
	 * Grid position to tile: the state grid shows each entry's device tile followed by a delay tile
	 * when the entry has a delay. Returns {entry index, 1 for a delay tile}, or {-1, 0}.
	 */
	private int[] tileAt(int nModeIndex, int nPosition) {
		ArrayList<byte[]> nEntries = unit(nModeIndex).entries;
		int p = 0;
		for (int i = 0; i < nEntries.size(); i++) {
			// p is compared and then advanced. With entry A undelayed and entry B delayed,
			// positions 0, 1 and 2 give {0,0}, {1,0} and {1,1}, and position 3 gives {-1,0}.
			if (p++ == nPosition)
				return new int[]{i, 0};
			if (delay(nEntries.get(i)) > 0 && p++ == nPosition)
				return new int[]{i, 1};
		}
		return new int[]{-1, 0};
	}

	/** The entry a grid position belongs to (a delay tile belongs to the device before it). */
	public int getItemPosition(int nModeIndex, int nPosition) {
		return tileAt(nModeIndex, nPosition)[0];
	}

	public boolean isDelayTimeItem(int nModeIndex, int nPosition) {
		return tileAt(nModeIndex, nPosition)[1] == 1;
	}

	public Double getDelayTimeFromTable(int nModeIndex, int nPosition) {
		// A position past the end gives item -1, which has no entry, so the result is 0.0.
		return getDelayTimeFromInit(nModeIndex, getItemPosition(nModeIndex, nPosition));
	}
}
