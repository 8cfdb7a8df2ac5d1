package com.peldevia.main.fragments;

import android.support.v4.app.Fragment;

// TODO(issue 5)
public class LeftMenuFragment extends Fragment {
    public LeftMenuFragment() {
    }
}
