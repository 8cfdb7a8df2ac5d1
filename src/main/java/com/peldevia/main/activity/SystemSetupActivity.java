/*
 * Shows every zone as a header followed by its device rows, and sends add, edit and delete
 * requests through DataControl. Each handler code reports one outcome, and an accepted change
 * triggers getBackupData. That reload's code 2 clears the selection and rebuilds the list. Adding
 * a device with a UID is done in two steps: the device codes are recorded before the add, and
 * after the reload the code that is new receives a camera record through addCameraInfo, which is
 * followed by one more reload.
 */
package com.peldevia.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.peldevia.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * System setup (local login only): the panel's zones and their devices; add, edit and delete a
 * device and add a zone through DataControl. After a change the panel accepted, the data is
 * reloaded from the panel (getBackupData, handler 2) and the list rebuilt.
 */
public class SystemSetupActivity extends Activity {
	private DataControl mDataControl;
	private AreaData mAreaData;
	private TypedArray mDevTypeImages;
	private String[] mDevTypeNames;
	private LinearLayout mListView;
	private EditText mEtAreaName;
	private EditText mEtDevName;
	private EditText mEtDevUid;
	private Spinner mSpDevType;
	private Spinner mSpDevArea;
	/** The device chosen in the list for edit and delete, -1 when none. */
	private int mEditArea = -1;
	private int mEditIndex = -1;
	/** UID of a camera device being added: its camera record is stored once its code is known. */
	private String mNewCameraUid;
	/**
	 * The device codes as they stood just before the last add request. addCameraInfo compares
	 * against them to find the added device.
	 */
	private List<Integer> mOldCodes = new ArrayList<Integer>();

	/**
	 * The 50xx codes answer the device requests: each even code is an accepted change, which
	 * triggers a reload, and each odd code is a failure.
	 */
	@SuppressLint("HandlerLeak") public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5012:
				showToast(R.string.toast_text_add_dev_successed);
				mDataControl.getBackupData();
				break;
			case 5013:
				// A failed add clears the pending UID, so the next reload does not attach a camera
				// record.
				mNewCameraUid = null;
				showToast(R.string.toast_text_add_dev_failed);
				break;
			case 5016:
				showToast(R.string.toast_text_edit_dev_successed);
				mDataControl.getBackupData();
				break;
			case 5017:
				showToast(R.string.toast_text_edit_dev_failed);
				break;
			case 5018:
				showToast(R.string.toast_text_delete_dev_successed);
				mDataControl.getBackupData();
				break;
			case 5019:
				showToast(R.string.toast_text_delete_dev_failed);
				break;
			case 1:
				showToast(R.string.toast_text_refresh_data_failed);
				break;
			case 2: // 重新获取数据完成
				// Positions may shift after a reload, so the selection is dropped rather than left
				// pointing at a different device.
				mEditArea = -1;
				mEditIndex = -1;
				updateListView();
				// addCameraInfo clears mNewCameraUid on every path, so the reload it starts comes
				// back here with nothing pending and the chain stops.
				if (mNewCameraUid != null) {
					addCameraInfo();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setup_activity);

		mDataControl = new DataControl();
		mDataControl.setControlHandler(mHandler, this);
		mAreaData = mDataControl.getAreaData();
		mDevTypeImages = getResources().obtainTypedArray(R.array.dev_type_images);
		mDevTypeNames = getResources().getStringArray(R.array.dev_type_names);

		mListView = (LinearLayout) findViewById(R.id.system_setup_list);
		mEtAreaName = (EditText) findViewById(R.id.system_setup_area_name);
		mEtDevName = (EditText) findViewById(R.id.system_setup_dev_name);
		mEtDevUid = (EditText) findViewById(R.id.system_setup_dev_uid);
		mSpDevType = (Spinner) findViewById(R.id.system_setup_dev_type);
		mSpDevArea = (Spinner) findViewById(R.id.system_setup_dev_area);
		// Types are the dev_type_images indexes, named by dev_type_names.
		List<String> nTypes = new ArrayList<String>();
		// A spinner position is a type index, so getAddElectricInfo and selectElectric can pass it
		// directly as the type.
		for (int i = 0; i < mDevTypeImages.length(); i++) {
			nTypes.add(typeName(i));
		}
		ArrayAdapter<String> nTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, nTypes);
		nTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpDevType.setAdapter(nTypeAdapter);
		// 扫描二维码得到的摄像头UID
		if (DataControl.getnScanResult() != null) {
			mEtDevUid.setText(DataControl.getnScanResult());
		}
		updateListView();
	}

	private String typeName(int nType) {
		// If the names array is shorter than the images array, the type number itself serves as
		// the label, for example "36".
		return nType < mDevTypeNames.length ? mDevTypeNames[nType] : String.valueOf(nType);
	}

	private void showToast(int nTextId) {
		Toast.makeText(getApplicationContext(), getResources().getString(nTextId),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The zones as headers, each followed by its devices; a tapped device fills the form for edit
	 * and delete.
	 */
	private void updateListView() {
		// The whole list is rebuilt, so row listeners capture the current zone and index and never
		// stale ones.
		mListView.removeAllViews();
		List<String> nAreaNames = new ArrayList<String>();
		for (int i = 0; i < mAreaData.getAreaSize(); i++) {
			nAreaNames.add(mAreaData.getAreaName(i));
			TextView nHeader = new TextView(this);
			nHeader.setText(mAreaData.getAreaName(i));
			nHeader.setTextColor(Color.WHITE);
			nHeader.setBackgroundColor(Color.rgb(0x3a, 0x6e, 0xa5));
			nHeader.setTextSize(18);
			nHeader.setPadding(8, 6, 8, 6);
			mListView.addView(nHeader);
			for (int j = 0; j < mAreaData.getAreaElecSize(i); j++) {
				final int nArea = i;
				final int nIndex = j;
				int nType = mAreaData.getElectricType(i, j);
				TextView nRow = new TextView(this);
				nRow.setText(mAreaData.getElectricName(i, j) + "  (" + typeName(nType) + ")");
				nRow.setTextColor(Color.BLACK);
				nRow.setTextSize(16);
				nRow.setPadding(24, 8, 8, 8);
				nRow.setCompoundDrawablePadding(12);
				// Types without a resource in dev_type_images fall back to the generic dev_other
				// image.
				nRow.setCompoundDrawablesWithIntrinsicBounds(mDevTypeImages.getResourceId(nType, R.drawable.dev_other), 0, 0, 0);
				// The selected device is highlighted by matching both mEditArea and mEditIndex.
				nRow.setBackgroundColor(i == mEditArea && j == mEditIndex ? Color.rgb(0xff, 0xe0, 0x80) : Color.WHITE);
				nRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectElectric(nArea, nIndex);
					}
				});
				mListView.addView(nRow);
			}
		}
		// The zone spinner lists the zones in area order, so its position is the area index.
		// Replacing its adapter resets the selection to the first zone.
		ArrayAdapter<String> nAreaAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, nAreaNames);
		nAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpDevArea.setAdapter(nAreaAdapter);
	}

	private void selectElectric(int nArea, int nIndex) {
		mEditArea = nArea;
		mEditIndex = nIndex;
		mEtDevName.setText(mAreaData.getElectricName(nArea, nIndex));
		// The spinner position is the type value itself, since the type list was built from
		// indexes.
		mSpDevType.setSelection(mAreaData.getElectricType(nArea, nIndex));
		updateListView();
		// This is set after updateListView, because rebuilding the adapter there would otherwise
		// put the spinner back on the first zone.
		mSpDevArea.setSelection(nArea);
	}

	/** The name typed for the device, or null (with the message) when it is empty. */
	private String getDevName() {
		if (mEtDevName.getText().length() == 0) {
			showToast(R.string.toast_text_input_dev_name);
			return null;
		}
		return mEtDevName.getText().toString();
	}

	public void onAddArea(View v) {
		if (mEtAreaName.getText().length() == 0) {
			showToast(R.string.toast_text_input_area_name);
			return;
		}
		byte[] nAreaInfo = mAreaData.getAddAreaInfo(mEtAreaName.getText().toString(), 0);
		// AddArea answers no handler code: -1 is a refusal, anything else an accepted write.
		if (nAreaInfo != null && mDataControl.AddArea(nAreaInfo) != -1) {
			showToast(R.string.toast_text_add_area_successed);
			mEtAreaName.setText("");
			mDataControl.getBackupData();
		} else {
			showToast(R.string.toast_text_add_area_failed);
		}
	}

	public void onAddElectric(View v) {
		String nName = getDevName();
		if (nName == null) {
			return;
		}
		// A device needs a zone; with none, the zone spinner has no selection to send.
		if (mAreaData.getAreaSize() == 0) {
			showToast(R.string.toast_text_add_area_first);
			return;
		}
		byte[] nInfo = mAreaData.getAddElectricInfo(nName, mSpDevType.getSelectedItemPosition(),
				mSpDevArea.getSelectedItemPosition());
		if (nInfo == null) {
			showToast(R.string.toast_text_add_dev_failed);
			return;
		}
		String nUid = mEtDevUid.getText().toString().trim();
		// A blank UID means no camera record will follow the add.
		mNewCameraUid = nUid.length() == 0 ? null : nUid;
		// The snapshot is taken before the request, so the reload that follows can reveal the new
		// code.
		mOldCodes = allCodes();
		mDataControl.AddElectric(nInfo);
	}

	public void onEditElectric(View v) {
		String nName = getDevName();
		if (nName == null) {
			return;
		}
		if (mEditArea < 0) {
			showToast(R.string.toast_text_select_dev);
			return;
		}
		byte[] nInfo = mAreaData.getEditElectricInfo(mEditArea, mEditIndex, nName,
				mSpDevType.getSelectedItemPosition(), mSpDevArea.getSelectedItemPosition());
		if (nInfo == null) {
			showToast(R.string.toast_text_edit_dev_failed);
			return;
		}
		// The device is identified to the panel by its code, not by its position in the list.
		mDataControl.EditElectricInfo(nInfo, mAreaData.getElectricCode(mEditArea, mEditIndex));
	}

	public void onDelElectric(View v) {
		if (mEditArea < 0) {
			showToast(R.string.toast_text_select_dev);
			return;
		}
		mDataControl.DelElectricInfo(mAreaData.getElectricCode(mEditArea, mEditIndex));
	}

	/**
	 * The codes are collected zone by zone, in list order.
	 */
	private List<Integer> allCodes() {
		List<Integer> nCodes = new ArrayList<Integer>();
		for (int i = 0; i < mAreaData.getAreaSize(); i++) {
			for (int j = 0; j < mAreaData.getAreaElecSize(i); j++) {
				nCodes.add(mAreaData.getElectricCode(i, j));
			}
		}
		return nCodes;
	}

	/**
	 * The device just added is the one whose code was not there before: its camera record gets
	 * the scanned UID, and the data is reloaded once more so CameraData holds it.
	 */
	private void addCameraInfo() {
		// The first new code whose camera record the panel accepts gets the UID. The scanned UID
		// and the field are cleared only on that success.
		for (Integer nCode : allCodes()) {
			if (!mOldCodes.contains(nCode)) {
				// The camera user and password are sent empty.
				byte[] nCameraInfo = mDataControl.getCameraData().getAddCameraInfo(nCode, mNewCameraUid, "", "");
				if (nCameraInfo != null && mDataControl.AddVideoInfo(nCameraInfo) >= 0) {
					DataControl.setnScanResult(null);
					mEtDevUid.setText("");
					mNewCameraUid = null;
					// The data is reloaded again so that CameraData holds the new record. The
					// handler's code 2 sees mNewCameraUid as null and does not call this method
					// again.
					mDataControl.getBackupData();
					return;
				}
			}
		}
		// If no new code was found or every record was refused, the pending UID is dropped and the
		// scan result is kept.
		mNewCameraUid = null;
	}

	public void onSystemSetupBack(View v) {
		finish();
	}
}
