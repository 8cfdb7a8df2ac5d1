/*
 * Builds one flat list of strings for the environment screen and shows it in a ListView. The list
 * holds a linkage header, then one row per environment entry (or a single "none" row), then a
 * trigger header, then one row per trigger (or "none"). onCreateView inflates the layout and keeps
 * the list view, then fills it through updateData. updateData can be called again at any time to
 * rebuild the list from the current EnvironmentData. The adapter tints the two header rows by
 * position.
 */
package com.peldevia.main.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldevia.main.R;
import com.bratetor.data.DataControl;
import com.bratetor.data.EnvironmentData;
import com.bratetor.data.ModeData;

import java.util.ArrayList;

/**
 * Lists the panel's environment linkage entries (sensor, thresholds and the modes they run) and
 * its trigger entries (sensor device and the mode it runs), under one header each.
 */
public class EnvironmentFragment extends Fragment {
	private DataControl mDataControl = DataControl.getInstance();
	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mEnvironmentView = inflater.inflate(R.layout.environment_frame, container, false);
		mListView = (ListView) mEnvironmentView.findViewById(R.id.environment_frame_listview);
		mEnvironmentView.findViewById(R.id.environment_frame_menu_btn).setOnClickListener(
				LeftMenuFragment.TOGGLE_MENU);
		updateData();
		return mEnvironmentView;
	}

	/** Rebuilds the list from EnvironmentData. */
	public void updateData() {
		// Nothing can be filled until onCreateView has found the list view, so an earlier call
		// does nothing; onCreateView fills the list itself once the view exists.
		if (mListView == null)
			return;
		EnvironmentData nData = mDataControl.getEnvironmentData();
		String[] nSensorNames = getResources().getStringArray(R.array.env_sensor_names);
		final ArrayList<String> nItems = new ArrayList<String>();
		final int nTriggerHeader;
		nItems.add(getString(R.string.env_linkage));
		for (int i = 0; i < nData.getEnvironmentSize(); i++) {
			// The sensor number indexes env_sensor_names directly, so the resource array's order
			// must match the panel's sensor numbering.
			int nSensor = nData.getEnvironmentSensor(i);
			// A sensor number past the end of the array is shown as its digits: with six names,
			// sensor 9 reads "9".
			nItems.add(getString(R.string.env_linkage_item,
					nSensor < nSensorNames.length ? nSensorNames[nSensor] : String.valueOf(nSensor),
					onOff(nData.isEnvironmentOn(i)),
					nData.getEnvironmentLow(i), modeName(nData.getEnvironmentLowMode(i)),
					nData.getEnvironmentHigh(i), modeName(nData.getEnvironmentHighMode(i))));
		}
		// An empty section still gets one row, so each header is always followed by at least one
		// line.
		if (nData.getEnvironmentSize() == 0)
			nItems.add(getString(R.string.env_none));
		// The trigger header's position is taken before it is added. With two linkage entries the
		// list so far is header plus two rows, so it is 3. With none it is 2: the header plus the
		// "none" row.
		nTriggerHeader = nItems.size();
		nItems.add(getString(R.string.env_tigger));
		for (int i = 0; i < nData.getTriggerSize(); i++) {
			int nCode = nData.getTriggerDevCode(i);
			// When no area device has this code, the row falls back to env_device formatted with
			// the raw code.
			String nDevName = mDataControl.getAreaData().getElectricNameByDevCode(nCode);
			nItems.add(getString(R.string.env_tigger_item,
					nDevName != null ? nDevName : getString(R.string.env_device, nCode),
					onOff(nData.isTriggerOn(i)), modeName(nData.getTriggerMode(i))));
		}
		if (nData.getTriggerSize() == 0)
			nItems.add(getString(R.string.env_none));
		mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.environment_item, nItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View nRow = super.getView(position, convertView, parent);
				// Only position 0 and the recorded trigger position are headers. Every other row
				// is reset to transparent, because recycled rows keep their old background.
				nRow.setBackgroundColor(position == 0 || position == nTriggerHeader
						? Color.rgb(0xC8, 0xE6, 0xC9) : Color.TRANSPARENT);
				return nRow;
			}
		});
	}

	private String onOff(boolean bOn) {
		return getString(bOn ? R.string.env_on : R.string.env_off);
	}

	/**
	 * NO_MODE gets the env_no_mode text; any other value is looked up by index in ModeData.
	 */
	private String modeName(int nMode) {
		ModeData nModeData = mDataControl.getModeData();
		return nMode == EnvironmentData.NO_MODE ? getString(R.string.env_no_mode)
				: nModeData.getModeName(nMode);
	}
}
