package com.peldevia.main.fragments;

import android.support.v4.app.Fragment;

// TODO(issue 9)
public class EnvironmentFragment extends Fragment {
    public EnvironmentFragment() {
    }
    public void updateData() {
    }
}
