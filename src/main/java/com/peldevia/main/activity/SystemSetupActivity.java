package com.peldevia.main.activity;

import android.app.Activity;

// TODO(issue 11)
public class SystemSetupActivity extends Activity {

}
