/*
 * Shows the code reported last as eight hex digits, together with the alarm zones and an add row.
 * Tapping a row builds that zone's record with the keyed code and sends it through
 * DataControl.setAlarmZoneInfo. mSelectIndex and mSelectRecord carry the pending write until the
 * handler gets its reply. Only message 5014 stores the record locally and redraws the list; 5015
 * only shows a toast.
 */
package com.peldevia.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.peldevia.main.R;
import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;

import java.util.ArrayList;

/**
 * 键入报警密码: the code the panel reported last (0xA5) is shown and can be keyed in; tapping an
 * alarm zone writes it there (the last row adds a zone of the chosen type).
 */
public class AlarmCodeSelectActivity extends Activity {
	private DataControl mDataControl;
	private AlarmData mAlarmData;
	private EditText mCodeEdit;
	private Spinner mTypeSpinner;
	private ListView mListView;
	private int mSelectIndex;
	private byte[] mSelectRecord;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5014:
				// The record is stored only on success, so a failed write leaves the zone list as
				// it was.
				mAlarmData.setAlarmZone(mSelectIndex, mSelectRecord);
				refreshZoneList();
				Toast.makeText(getApplicationContext(), getString(R.string.alarm_code_set_successed),
						Toast.LENGTH_SHORT).show();
				break;
			case 5015:
				Toast.makeText(getApplicationContext(), getString(R.string.alarm_code_set_failed),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_code_select_activity);
		mDataControl = new DataControl();
		mAlarmData = mDataControl.getAlarmData();
		// Registering the handler lets the replies to setAlarmZoneInfo reach this activity.
		mDataControl.setControlHandler(mHandler, this);

		mCodeEdit = (EditText) findViewById(R.id.alarm_code_edit);
		byte[] nCode = mDataControl.getCode();
		// Formatter prints a negative byte by its unsigned value, so 0xFF shows as FF, and four
		// bytes always give eight digits.
		mCodeEdit.setText(String.format("%02X%02X%02X%02X", nCode[0], nCode[1], nCode[2], nCode[3]));
		mTypeSpinner = (Spinner) findViewById(R.id.alarm_code_type_spinner);
		mTypeSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.alarm_type_names,
				android.R.layout.simple_spinner_item));
		mListView = (ListView) findViewById(R.id.alarm_code_zone_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				writeCode(position);
			}
		});
		refreshZoneList();
	}

	private void refreshZoneList() {
		ArrayList<String> nItems = new ArrayList<String>();
		int nSize = mAlarmData.getAlarmZoneSize();
		for (int i = 0; i < nSize; i++) {
			byte[] nZone = mAlarmData.getAlarmZone(i);
			// Zone records are read as [0] zone number, [1] type and [2..5] code.
			nItems.add(getString(R.string.alarm_code_zone_item, nZone[0] & 0xff,
					mAlarmData.getAlarmTypeName(nZone[1] & 0xff),
					String.format("%02X%02X%02X%02X", nZone[2], nZone[3], nZone[4], nZone[5])));
		}
		// getAlarmZone(nSize) gives the record for the next zone, whose number labels the add row.
		nItems.add(getString(R.string.alarm_code_zone_new, mAlarmData.getAlarmZone(nSize)[0] & 0xff));
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nItems));
	}

	private void writeCode(int nIndex) {
		String nText = mCodeEdit.getText().toString();
		// Exactly eight hex digits; anything else sends nothing.
		if (!nText.matches("[0-9a-fA-F]{8}")) {
			Toast.makeText(this, getString(R.string.alarm_code_invalid), Toast.LENGTH_SHORT).show();
			return;
		}
		mSelectIndex = nIndex;
		mSelectRecord = mAlarmData.getAlarmZone(nIndex);
		// Only the add row takes its type from the spinner; existing zones keep their own type.
		if (nIndex == mAlarmData.getAlarmZoneSize()) {
			mSelectRecord[1] = (byte) mTypeSpinner.getSelectedItemPosition();
		}
		for (int i = 0; i < 4; i++) {
			// Digits are taken in pairs; for example, "1A2B3C4D" gives 0x1A, 0x2B, 0x3C and 0x4D.
			mSelectRecord[2 + i] = (byte) Integer.parseInt(nText.substring(2 * i, 2 * i + 2), 16);
		}
		mDataControl.setAlarmZoneInfo(mSelectRecord, nIndex);
	}

	public void onAlarmCodeFinish(View v) {
		finish();
	}
}
