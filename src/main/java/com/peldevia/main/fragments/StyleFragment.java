/*
 * Reuses DeviceFragment's screen with the type-grouped data instead of zones. It retitles the
 * screen and hides the edit button.
 */
package com.peldevia.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevia.main.R;
import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;

/**
 * The devices grouped by type (StyleData) instead of by zone; all else as DeviceFragment. Types
 * are not edited, so its edit button is hidden.
 */
public class StyleFragment extends DeviceFragment {
	@Override
	protected AreaData getData() {
		// Each call builds a new DataControl and returns its type grouping, which DeviceFragment
		// uses wherever it would use zones.
		return new DataControl().getTypeData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View nView = super.onCreateView(inflater, container, savedInstanceState);
		((TextView) nView.findViewById(R.id.device_frame_title)).setText(R.string.device_title_style);
		// Hidden after the parent has built the view, so the parent's wiring of the button has no
		// visible effect.
		nView.findViewById(R.id.device_frame_edit_btn).setVisibility(View.GONE);
		return nView;
	}
}
