/*
 * Starts MainService and prepares DataControl, then routes to the next screen. A pending re-login
 * is answered through mHandler: code 2 opens the main screen, and codes 1 and 16 fall back to the
 * login screen.
 */
package com.peldevia.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.bratetor.data.DataControl;
import com.peldevia.main.MainService;

/**
 * Launcher: starts MainService, prepares DataControl and its databases, then opens the login
 * screen. When a recreated main screen put its login back into DataControl
 * (getReCreateState), it logs in again with it and opens the main screen.
 */
public class SplashActivity extends Activity {
	private DataControl mDataControl;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				open(FragmentChangeActivity.class);
				break;
			case 1:
			case 16:
				open(LoginActivity.class);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		startService(new Intent(this, MainService.class));
		mDataControl = new DataControl();
		// The handler is registered before init, so the answer from getLoginData reaches it.
		mDataControl.setControlHandler(mHandler, this);
		mDataControl.initDataControl();
		mDataControl.InitSQLHelper(this);
		if (mDataControl.getReCreateState()) {
			// The flag is cleared before logging in, so the stored login is replayed only once.
			mDataControl.setReCreateState(false);
			mDataControl.getLoginData();
		} else {
			open(LoginActivity.class);
		}
	}

	private void open(Class<?> nActivity) {
		startActivity(new Intent(this, nActivity));
		// Finishing removes this screen from the back stack.
		finish();
	}
}
