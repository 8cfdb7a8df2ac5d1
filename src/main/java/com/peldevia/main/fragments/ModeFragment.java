package com.peldevia.main.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

// TODO(issue 7)
public class ModeFragment extends Fragment {
    public ModeFragment() {
    }
    public void updateData() {
    }
    public void onModeAddShow(View p0) {
    }
}
