package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

// TODO(issue 5)
public class SlidingFragmentActivity extends FragmentActivity {
    public SlidingFragmentActivity() {
    }
    public void toggle() {
    }
    public void setBehindContentView(int p0) {
    }
    public SlidingMenu getSlidingMenu() {
        return null;
    }
    public void setSlidingActionBarEnabled(boolean p0) {
    }
}
