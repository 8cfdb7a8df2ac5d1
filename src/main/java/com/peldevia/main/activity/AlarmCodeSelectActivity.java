package com.peldevia.main.activity;

import android.app.Activity;

// TODO(issue 8)
public class AlarmCodeSelectActivity extends Activity {

}
