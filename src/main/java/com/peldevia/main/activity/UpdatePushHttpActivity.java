/*
 * Lets the user edit a push title and URL, prefilled from the shared DataControl instance, and
 * send them to the server. onClickSave shows a progress dialog, reads both fields and posts them
 * on a worker thread. If the update succeeds, the thread then fetches the stored settings. A
 * UI-thread runnable shows the outcome, writes URL, title and change flag back into DataControl,
 * sets a result code and closes the activity.
 */
package com.peldevia.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.peldevia.main.R;
import com.bratetor.data.DataControl;
import com.bratetor.data.HttpUtil;

public class UpdatePushHttpActivity extends Activity {
	private DataControl mDataControl = DataControl.getInstance();
	private EditText updateTitle;
	private EditText updateUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any content is set, so it precedes setContentView;
		// the other order throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pushhttp_activity);
		updateTitle = (EditText) findViewById(R.id.update_title_text);
		updateUrl = (EditText) findViewById(R.id.update_http_text);
		// Prefilling from DataControl lets the user edit the current values rather than typing
		// both from scratch.
		updateTitle.setText(mDataControl.getPushTitle());
		updateUrl.setText(mDataControl.getPushUrl());
	}
	
	
	public void onRegisterFinish(View v){
		finish();
	}
	
	public void onClickSave(View v){
		 // mProgressDialog is a field, so the UI-thread runnable can dismiss it later. Being
		 // cancelable, the back key can close the dialog while the upload thread keeps running.
		 mProgressDialog = new ProgressDialog(UpdatePushHttpActivity.this);
	     mProgressDialog.setMessage("正在上传.....");
	     mProgressDialog.setCancelable(true);
	     mProgressDialog.show();
		// The texts are read here on the UI thread, before the worker starts, and held in finals
		// so the anonymous classes can capture them.
		final String title = updateTitle.getText().toString();
		final String url = updateUrl.getText().toString();
		// Both requests run on a worker thread; what they answer is shown on the UI thread.
		new Thread() {
			public void run() {
				// Success means the response contains "1" anywhere, so a reply such as "10" or
				// "21" also counts as updated.
				final boolean updated = HttpUtil.postUpdateHttpUrl("http://push.example/http_updateHttpUrl.action", "1", title, url).contains("1");
				// reload the stored push settings from the server
				final String result = updated ? HttpUtil.postHttpUrl("http://push.example/http_getHttpUrl.action", "1") : null;
				runOnUiThread(new Runnable() {
					public void run() {
						if(updated){
							Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
							mProgressDialog.dismiss();
							// A null or empty reply leaves DataControl unchanged. Otherwise
							// getJson's text must split into at least three comma fields, taken in
							// order as URL, title and change flag.
							if(result != null && !result.equals("")){
								String[] jsonResults=HttpUtil.getJson(result).split(",");
								mDataControl.setPushUrl(jsonResults[0]);
								mDataControl.setPushTitle(jsonResults[1]);
								mDataControl.setPushChange(jsonResults[2]);
							}
						}else{
							Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
							mProgressDialog.dismiss();
						}
						// The result code is set whether the update succeeded or failed, and the
						// activity closes in both cases.
						setResult(6666);
						finish();
					}
				});
			}
		}.start();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
				    String result = HttpUtil.postHttpUrl("http://push.example/http_getHttpUrl.action", "1");
					if(result != null && !result.equals("")){
						String[] jsonResults=HttpUtil.getJson(result).split(",");
						mDataControl.setPushUrl(jsonResults[0]);
						mDataControl.setPushTitle(jsonResults[1]);
						mDataControl.setPushChange(jsonResults[2]);
					}
					setResult(6666);
					finish();
				break;
				default:
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
					break;
			}
			
		}
	};
    private ProgressDialog mProgressDialog;
}
