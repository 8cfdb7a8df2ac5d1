/*
 * Builds the sliding menu's rows from two parallel resource arrays and turns a tap on a row into
 * FragmentChangeActivity.switchContent with the same position. TOGGLE_MENU is the shared click
 * handler that content screens attach to their menu button.
 */
package com.peldevia.main.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.peldevia.main.R;
import com.peldevia.main.activity.FragmentChangeActivity;

/**
 * The sliding menu of FragmentChangeActivity: one row per leftmenu_names entry with its
 * leftmenu_icon, and a row's position is the switchContent position.
 */
public class LeftMenuFragment extends ListFragment {
	/**
	 * The menu button of the mode, zone, alarm and environment screens: it opens or closes this menu.
	 * LeftMenuActivity, their other host, keeps its list menu on screen and has none to toggle.
	 */
	public static final View.OnClickListener TOGGLE_MENU = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Under any other host the click is ignored, so the same screens can sit in
			// LeftMenuActivity without casting errors.
			if (v.getContext() instanceof FragmentChangeActivity)
				((FragmentChangeActivity) v.getContext()).toggle();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final TypedArray mLeftmenuIcon = getResources().obtainTypedArray(R.array.leftmenu_icon);
		// The icon ids are copied into an int array so the TypedArray can be recycled right away.
		// The adapter reads only the copy.
		final int[] nIcons = new int[mLeftmenuIcon.length()];
		for (int i = 0; i < nIcons.length; i++) {
			// An entry that is not a resource falls back to the exit drawable.
			nIcons[i] = mLeftmenuIcon.getResourceId(i, R.drawable.exit);
		}
		mLeftmenuIcon.recycle();
		setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row, R.id.row_title,
				getResources().getStringArray(R.array.leftmenu_names)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View nRow = super.getView(position, convertView, parent);
				((ImageView) nRow.findViewById(R.id.row_icon)).setImageResource(nIcons[position]);
				return nRow;
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((FragmentChangeActivity) getActivity()).switchContent(position);
	}
}
