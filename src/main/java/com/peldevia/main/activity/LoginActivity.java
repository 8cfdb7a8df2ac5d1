package com.peldevia.main.activity;

import android.app.Activity;

// TODO(issue 4)
public class LoginActivity extends Activity {

}
