/*
 * Shows only the defined modes in a grid. mModeIndexList maps each tile position back to its mode
 * index, and it is rebuilt together with the adapter on every updateData, which the click
 * listeners rely on. Panel calls that block (running a mode, loading its control file) run on new
 * threads. A load's result comes back to the main thread through mHandler before ModeData is
 * filled and the editor started. updateData first discards any unsaved edit, so the grid reflects
 * stored data.
 */
package com.peldevia.main.fragments;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.DataControl;
import com.bratetor.data.ModeData;
import com.peldevia.main.R;
import com.peldevia.main.activity.ModeSetActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Slot 0 of the main screen: the panel's modes with name and image. A tap runs a mode, a long
 * press opens it in ModeSetActivity, the add button (onModeAddShow, forwarded by the host) starts
 * a new mode in the first free slot. ModeSetActivity returns 110 after a save or delete, and the
 * host then calls updateData.
 */
public class ModeFragment extends Fragment {
	private DataControl mDataControl;
	private GridView mModeGridView;
	private TextView mEmptyText;
	private TypedArray mModeImagesIdArray;
	/** Mode index of each tile, in grid order. */
	private ArrayList<Integer> mModeIndexList = new ArrayList<Integer>();
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View nModeFrameView = inflater.inflate(R.layout.mode_frame, container, false);
		mDataControl = new DataControl();
		// Kept for the fragment's lifetime and indexed by each mode's image index in updateData.
		mModeImagesIdArray = getResources().obtainTypedArray(R.array.mode_image);
		mEmptyText = (TextView) nModeFrameView.findViewById(R.id.mode_frame_empty_text);
		mModeGridView = (GridView) nModeFrameView.findViewById(R.id.mode_frame_gridview);
		nModeFrameView.findViewById(R.id.mode_frame_menu_btn).setOnClickListener(
				LeftMenuFragment.TOGGLE_MENU);
		mModeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tile position is not the mode index. With modes 0 and 3 defined the list is
				// [0, 3], so tapping the second tile runs mode 3.
				final int nModeIndex = mModeIndexList.get(position);
				// The panel call blocks, so it runs off the main thread.
				new Thread() {
					public void run() {
						mDataControl.SendModeCon((byte) nModeIndex);
					}
				}.start();
				// The toast is shown at once and does not wait for the panel's answer.
				Toast.makeText(getActivity(), getString(R.string.toast_text_mode_run)
						+ mDataControl.getModeData().getModeName(nModeIndex), Toast.LENGTH_SHORT).show();
			}
		});
		mModeGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				loadAndEditMode(mModeIndexList.get(position));
				// Returning true consumes the long press, so no tap, and hence no mode run,
				// follows it.
				return true;
			}
		});
		updateData();
		return nModeFrameView;
	}

	/**
	 * Reads the mode's control file (a blocking panel call, so on a worker thread), then opens the
	 * editor on it.
	 */
	private void loadAndEditMode(final int nModeIndex) {
		new Thread() {
			public void run() {
				final byte[] nParam = mDataControl.getModeControlParam(nModeIndex);
				// The result is posted back because toasts, ModeData updates and starting the
				// editor happen on the main thread.
				mHandler.post(new Runnable() {
					public void run() {
						// The fragment may have been detached while the file was loading; then the
						// result is dropped.
						if (getActivity() == null)
							return;
						// A negative first byte is taken as a failed read, and ModeData is left
						// untouched.
						if (nParam[0] < 0) {
							Toast.makeText(getActivity(), getString(R.string.toast_text_mode_load_failed),
									Toast.LENGTH_SHORT).show();
							return;
						}
						ModeData nModeData = mDataControl.getModeData();
						nModeData.refreshModeControlData(nModeIndex, nParam);
						// Marks this as an edit of an existing mode, unlike onModeAddShow, before
						// the editor opens.
						nModeData.setNewModeEdit(false);
						startModeSet(nModeIndex);
					}
				});
			}
		}.start();
	}

	private void startModeSet(int nModeIndex) {
		// The intent carries no extras; the editor learns which mode to edit from ModeData's
		// current selection, so this must be set first.
		mDataControl.getModeData().setCurrentSelectMode(nModeIndex);
		getActivity().startActivityForResult(new Intent(getActivity(), ModeSetActivity.class), 110);
	}

	/** Starts a new mode in the first free slot. */
	public void onModeAddShow(View v) {
		ModeData nModeData = mDataControl.getModeData();
		// Scans slots upward from 0, so the lowest undefined slot is used. With every slot defined
		// the "full" toast is shown instead.
		for (int i = 0; i < nModeData.getModeSize(); i++) {
			if (!nModeData.isModeDefined(i)) {
				nModeData.setNewModeEdit(true);
				startModeSet(i);
				return;
			}
		}
		Toast.makeText(getActivity(), getString(R.string.toast_text_mode_full), Toast.LENGTH_SHORT).show();
	}

	public void updateData() {
		if (mModeGridView == null)
			return;
		ModeData nModeData = mDataControl.getModeData();
		// The list is shown only once the editor has closed, so an edit it left without saving or
		// cancelling (the back key) is dropped and the list shows the modes as stored.
		nModeData.onCancelModeSet(nModeData.getCurrentSelectMode());
		mModeIndexList.clear();
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < nModeData.getModeSize(); i++) {
			if (!nModeData.isModeDefined(i))
				continue;
			HashMap<String, Object> map = new HashMap<String, Object>();
			// An image index with no resource in mode_image falls back to zone0.
			map.put("ItemImage", mModeImagesIdArray.getResourceId(nModeData.getModeImagesIndex(i), R.drawable.zone0));
			map.put("ItemText", nModeData.getModeName(i));
			lstImageItem.add(map);
			mModeIndexList.add(i);
		}
		mModeGridView.setAdapter(new SimpleAdapter(mModeGridView.getContext(), lstImageItem, R.layout.mode_edit_gridview,
				new String[]{"ItemImage", "ItemText"}, new int[]{R.id.ItemImage, R.id.ItemText}));
		// The empty text replaces the grid when no mode is defined.
		mEmptyText.setVisibility(lstImageItem.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
