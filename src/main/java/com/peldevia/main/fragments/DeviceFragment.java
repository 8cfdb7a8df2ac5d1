/*
 * Shows the zones of getData in an expandable list, and swaps the list for a device's control view
 * when a device is chosen. Control layouts are picked by device type. Their buttons' string tags
 * are decoded by parseTag both to build the 8-byte command that sendCommand passes to
 * SendElectricCon and, in statusText, to match a device's status bytes back to a button label. The
 * host activity calls updateData after data reloads and updateListViewData after status changes.
 * mCurrentArea and mCurrentDev locate the device that every command and status lookup reads.
 */
package com.peldevia.main.fragments;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevia.main.R;
import com.peldevia.main.activity.AreaEditActivity;
import com.peldevia.main.activity.FragmentChangeActivity;
import com.peldevia.main.activity.LeftMenuActivity;
import com.bratetor.data.AreaData;
import com.bratetor.data.CameraData;
import com.bratetor.data.DataControl;

/**
 * The zones of its data as a list; a zone opens its devices (type image, name, status) and a
 * device opens the control view of its type. Each control button carries its command in
 * android:tag ("command[,value0[,value1,value2]]", the table of ModeSetActivity) and names one
 * of the onClick* handlers, which the host activity forwards here. The same tags give the status
 * text: the label of the button whose command and values the device's status starts with.
 * Its hosts are FragmentChangeActivity and LeftMenuActivity.
 */
public class DeviceFragment extends Fragment {
	private DataControl mDataControl;
	private TypedArray mDevTypeImages;
	private ExpandableListView mListView;
	private View mControlView;
	private ViewGroup mControlBody;
	private ImageView mControlImage;
	private TextView mControlName;
	private TextView mControlStatus;
	private BaseExpandableListAdapter mAdapter;
	/**
	 * The zone of the device most recently tapped; it is set on every child click before the
	 * control view opens.
	 */
	private int mCurrentArea = -1;
	/** The device whose control view shows, its index in mCurrentArea; -1 while the list shows. */
	private int mCurrentDev = -1;
	/** The device view shown last, for restartDevEditView. */
	private int mLastDev = -1;

	/** The data this screen shows: the zones (StyleFragment: the device types in use). */
	protected AreaData getData() {
		return mDataControl.getAreaData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View nView = inflater.inflate(R.layout.device_frame, container, false);
		// A DataControl of its own, given the activity so SendElectricCon can check the network.
		mDataControl = new DataControl();
		// No handler is passed, so commands sent from here get no answer messages on this screen.
		mDataControl.setControlHandler(null, getActivity());
		mDevTypeImages = getResources().obtainTypedArray(R.array.dev_type_images);
		mListView = (ExpandableListView) nView.findViewById(R.id.device_frame_listview);
		mControlView = nView.findViewById(R.id.device_frame_control);
		mControlBody = (ViewGroup) nView.findViewById(R.id.device_control_body);
		mControlImage = (ImageView) nView.findViewById(R.id.device_control_image);
		mControlName = (TextView) nView.findViewById(R.id.device_control_name);
		mControlStatus = (TextView) nView.findViewById(R.id.device_control_status);
		mAdapter = new DeviceListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				mCurrentArea = groupPosition;
				changeControlView(childPosition);
				return true;
			}
		});
		nView.findViewById(R.id.device_control_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeControlView(-1);
			}
		});
		nView.findViewById(R.id.device_frame_menu_btn).setOnClickListener(LeftMenuFragment.TOGGLE_MENU);
		// AreaEditActivity answers 101, which the host's onActivityResult turns into updateData.
		nView.findViewById(R.id.device_frame_edit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivityForResult(
						new Intent(getActivity(), AreaEditActivity.class), 101);
			}
		});
		return nView;
	}

	/** Rebuilds list and control view from the data; a device that is gone returns to the list. */
	public void updateData() {
		// The host may call this before onCreateView has run, when no views exist yet.
		if (mAdapter == null)
			return;
		mAdapter.notifyDataSetChanged();
		if (mCurrentDev >= 0) {
			// The open device is still present only if its zone and index are both in range; for
			// example, with zone 1 now holding 2 devices, device 3 returns to the list.
			if (mCurrentArea < getData().getAreaSize()
					&& mCurrentDev < getData().getAreaElecSize(mCurrentArea))
				changeControlView(mCurrentDev);
			else
				changeControlView(-1);
		}
	}

	/** Device statuses changed (handler message 6). */
	public void updateListViewData() {
		if (mAdapter == null)
			return;
		mAdapter.notifyDataSetChanged();
		if (mCurrentDev >= 0) {
			String nStatus = statusText(mCurrentArea, mCurrentDev);
			// An empty status leaves the label blank instead of showing the prefix alone.
			mControlStatus.setText(nStatus.length() == 0 ? "" : getString(R.string.text_status) + nStatus);
		}
	}

	public boolean isListViewShow() {
		return mCurrentDev < 0;
	}

	/**
	 * Shows the control view of device index of the opened zone, or the list for -1. The main
	 * screen's menu swipe is locked while a control view shows.
	 */
	public void changeControlView(int index) {
		mCurrentDev = index;
		// The list and the control view replace each other, so exactly one of them is visible.
		mListView.setVisibility(index < 0 ? View.VISIBLE : View.GONE);
		mControlView.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
		// The host is assumed to be one of these two activities; this is the only place the
		// control view reaches its host for the menu swipe.
		if (getActivity() instanceof FragmentChangeActivity)
			((FragmentChangeActivity) getActivity()).setSlidingEnabled(index < 0);
		else
			((LeftMenuActivity) getActivity()).setSlidingEnabled(index < 0);
		if (index < 0)
			return;
		// mLastDev outlives a return to the list, so restartDevEditView can reopen that device.
		mLastDev = index;
		AreaData nData = getData();
		mControlImage.setImageResource(mDevTypeImages.getResourceId(
				nData.getElectricType(mCurrentArea, index), R.drawable.dev_other));
		mControlName.setText(nData.getElectricName(mCurrentArea, index));
		mControlBody.removeAllViews();
		mControlBody.addView(inflateControl(mCurrentArea, index, mControlBody));
		updateListViewData();
	}

	/** The UID from a scanned code. */
	public void setUid(String nUid) {
		// The UID is kept statically in DataControl, which SystemSetupActivity reads into its UID
		// field when it opens.
		DataControl.setnScanResult(nUid);
	}

	public void restartDevEditView() {
		if (mLastDev >= 0)
			changeControlView(mLastDev);
	}

	public void onClickAirControl(View v) {
		sendCommand(v);
	}

	public void onClickDaikinControl(View v) {
		sendCommand(v);
	}

	public void onClickNewFanControl(View v) {
		sendCommand(v);
	}

	public void onClickAutoControl(View v) {
		sendCommand(v);
	}

	public void onClickProjectorControl(View v) {
		sendCommand(v);
	}

	public void onClickWatercontrol(View v) {
		sendCommand(v);
	}

	public void onClickMusicControl(View v) {
		sendCommand(v);
	}

	/** Shows the camera's UID and user, or that the device has no camera record. */
	public void onClickCameraShowBtn(View v) {
		CameraData nCamera = mDataControl.getCameraData();
		// The camera record is looked up by device code; a device with no record gives a null UID.
		int nCode = getData().getElectricCode(mCurrentArea, mCurrentDev);
		String nUid = nCamera.getCameraUid(nCode);
		((TextView) mControlBody.findViewById(R.id.device_camera_info)).setText(nUid == null
				? getString(R.string.device_camera_none)
				: getString(R.string.device_camera_info, nUid, nCamera.getCameraUser(nCode)));
	}

	public void onClickRibbonControl(View v) {
		sendCommand(v);
	}

	public void onClickRackControl(View v) {
		sendCommand(v);
	}

	public void onClickTvControl(View v) {
		sendCommand(v);
	}

	public void onClickLEDControl(View v) {
		sendCommand(v);
	}

	public void onClickDiNuanControl(View v) {
		sendCommand(v);
	}

	/** The 8-byte command SendElectricConThread reads: [2] device code, [3] command, [4..6] values. */
	private void sendCommand(View v) {
		int[] nTag = parseTag(v.getTag());
		byte[] nCmd = new byte[8];
		// Bytes 0, 1 and 7 stay 0. For example, tag "6,1,24" on device code 9 gives
		// {0,0,9,6,1,24,0,0}.
		nCmd[2] = (byte) getData().getElectricCode(mCurrentArea, mCurrentDev);
		for (int i = 0; i < nTag.length; i++)
			nCmd[3 + i] = (byte) nTag[i];
		mDataControl.SendElectricCon(nCmd);
	}

	private static int[] parseTag(Object nTag) {
		String[] nParts = nTag.toString().split(",");
		int[] nValues = new int[nParts.length];
		for (int i = 0; i < nParts.length; i++)
			nValues[i] = Integer.decode(nParts[i]) & 0xff;
		return nValues;
	}

	/**
	 * The control view of a device's type (names in R.array.dev_type_names). The plain view serves
	 * the open/stop/close, up/stop/down and on/off types and type 35; types without commands
	 * (19, sensors 21..25) get it with no buttons.
	 */
	private View inflateControl(int nArea, int nIndex, ViewGroup nParent) {
		AreaData nData = getData();
		int nType = nData.getElectricType(nArea, nIndex);
		int nLayout;
		switch (nType) {
		case 5: nLayout = R.layout.device_control_led; break;
		case 6: nLayout = R.layout.device_control_air; break;
		case 7: nLayout = R.layout.device_control_tv; break;
		case 8: nLayout = R.layout.device_control_projector; break;
		case 9: nLayout = R.layout.device_control_music; break;
		case 14: nLayout = R.layout.device_control_rack; break;
		case 16: nLayout = R.layout.device_control_ribbon; break;
		case 17: nLayout = R.layout.device_control_daikin; break;
		case 18: nLayout = R.layout.device_control_newfan; break;
		case 20: case 26: nLayout = R.layout.device_control_camera; break;
		case 33: nLayout = R.layout.device_control_dinuan; break;
		case 34: nLayout = R.layout.device_control_water; break;
		case 36: nLayout = R.layout.device_control_auto; break;
		default: nLayout = R.layout.device_control_plain; break;
		}
		View nView = getActivity().getLayoutInflater().inflate(nLayout, nParent, false);
		// The preset buttons are found by the string tags "62" to "70". A device with no names
		// leaves their layout labels as they are.
		if (6 == nType) {
			// Presets 62 + k are named nAirName[k]; without names they keep the numbers 1..9.
			String[] nAirName = nData.getAirBtnName(nData.getElectricCode(nArea, nIndex));
			for (int k = 0; nAirName != null && k < 9; k++)
				((Button) nView.findViewWithTag(String.valueOf(62 + k))).setText(nAirName[k]);
		} else if (R.layout.device_control_plain == nLayout) {
			// {open, stop, close} commands of the plain types; null = no such button.
			String[] nCmds;
			// For example, type 3 gets on as "1" and off as "0" with the stop button hidden, while
			// type 12 gets "2", "0" and "1" and is relabelled up and down.
			if (nType <= 2 || 15 == nType || 27 == nType || 31 == nType || 32 == nType
					|| (nType >= 11 && nType <= 13) || (nType >= 28 && nType <= 30))
				nCmds = new String[] { "2", "0", "1" };
			else if (3 == nType || 4 == nType || 10 == nType || 37 == nType)
				nCmds = new String[] { "1", null, "0" };
			else if (35 == nType)
				nCmds = new String[] { "0x16", null, "0x17" };
			else
				nCmds = new String[3];
			// These ranges are a subset of the first command group, so up/down devices send the
			// same 2/0/1 commands as open/close ones.
			boolean nUpDown = (nType >= 11 && nType <= 13) || (nType >= 28 && nType <= 30);
			int[] nIds = { R.id.device_plain_on, R.id.device_plain_stop, R.id.device_plain_off };
			for (int i = 0; i < 3; i++) {
				Button nButton = (Button) nView.findViewById(nIds[i]);
				// A null tag hides the button and also keeps it out of both status matching and
				// hasTags, so a type with no commands shows an empty status.
				nButton.setTag(nCmds[i]);
				nButton.setVisibility(nCmds[i] == null ? View.GONE : View.VISIBLE);
				nButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendCommand(v);
					}
				});
			}
			if (nUpDown) {
				((Button) nView.findViewById(nIds[0])).setText(R.string.device_up);
				((Button) nView.findViewById(nIds[2])).setText(R.string.device_down);
			}
		}
		return nView;
	}

	/**
	 * The label of the control button whose tag the device's status (command, values) starts
	 * with; a device with buttons but no match reads as closed.
	 */
	private String statusText(int nArea, int nIndex) {
		byte[] nStatus = getData().getElectricStatus(nArea, nIndex);
		// A fresh control view is inflated on every call, including once for every visible list
		// row, so that the tags on the buttons can be read.
		View nView = inflateControl(nArea, nIndex, null);
		String nText = findLabel(nView, nStatus);
		// With no match, a device that has buttons reads as off, and one without buttons reads as
		// empty.
		if (nText == null)
			return hasTags(nView) ? getString(R.string.device_off) : "";
		return nText;
	}

	/**
	 * The search is depth-first, so the first matching button in layout order wins. A tag matches
	 * when its values equal the first status bytes, read as unsigned. Status {2,…} matches tag "2"
	 * but not "2,1" unless the second byte is 1.
	 */
	private static String findLabel(View v, byte[] nStatus) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String nText = findLabel(((ViewGroup) v).getChildAt(i), nStatus);
				if (nText != null)
					return nText;
			}
		} else if (v instanceof Button && v.getTag() != null && nStatus != null) {
			int[] nTag = parseTag(v.getTag());
			for (int i = 0; i < nTag.length; i++)
				if (nTag[i] != (nStatus[i] & 0xff))
					return null;
			return ((Button) v).getText().toString();
		}
		return null;
	}

	private static boolean hasTags(View v) {
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasTags(((ViewGroup) v).getChildAt(i)))
					return true;
		// The group's own tag counts as well as its children's.
		return v.getTag() != null;
	}

	private class DeviceListAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return getData().getAreaSize();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getData().getAreaElecSize(groupPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getData().getAreaName(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getData().getElectricName(groupPosition, childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are positions, which change as zones and devices change, so they are not stable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView nView = (TextView) (convertView != null ? convertView : getActivity()
					.getLayoutInflater().inflate(R.layout.device_list_zone, parent, false));
			// The header shows the zone name followed by its device count, for example "Hall (3)".
			nView.setText(getData().getAreaName(groupPosition) + " ("
					+ getChildrenCount(groupPosition) + ")");
			return nView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View nView = convertView != null ? convertView : getActivity()
					.getLayoutInflater().inflate(R.layout.device_list_item, parent, false);
			((ImageView) nView.findViewById(R.id.device_item_image)).setImageResource(
					mDevTypeImages.getResourceId(getData().getElectricType(groupPosition,
							childPosition), R.drawable.dev_other));
			((TextView) nView.findViewById(R.id.device_item_name)).setText(
					getData().getElectricName(groupPosition, childPosition));
			((TextView) nView.findViewById(R.id.device_item_status)).setText(
					statusText(groupPosition, childPosition));
			return nView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
