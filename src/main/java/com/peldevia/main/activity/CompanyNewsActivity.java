/*
 * Shows a web page whose address comes from the shared DataControl, with a loading dialog that
 * stays up until the page finishes loading. Repeated taps on the control wired to onClickUpdate
 * open UpdatePushHttpActivity, and the page reloads when that screen returns result 6666.
 */
package com.peldevia.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.peldevia.main.R;
import com.bratetor.data.DataControl;

public class CompanyNewsActivity extends Activity {

	private DataControl mDataControl = DataControl.getInstance();
	private WebView webView;
	private ProgressDialog mProgressDialog;
	/**
	 * Number of taps counted by onClickUpdate; it is never reset.
	 */
	private int count;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.company_news_activity);

		webView = (WebView) findViewById(R.id.company_id);
		loadWeb();
	}

	/**
	 * load url page
	 */
	public void loadWeb() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载....");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		
		// With no address yet, the dialog is closed and the user is asked to reopen instead of
		// loading.
		if(mDataControl.getPushUrl() == null){
			mProgressDialog.dismiss();
			Toast.makeText(this, "网络较慢请重新打开", Toast.LENGTH_SHORT).show();
		}else{
			webView.loadUrl(mDataControl.getPushUrl());
			webView.setWebViewClient(new WebViewClient() {
				// Followed links load in this same WebView rather than being handed to another
				// app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			
			WebSettings settings = webView.getSettings();//设置支持 javascript
			settings.setJavaScriptEnabled(true);
			
			webView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					
					// The dialog closes when progress reaches 100, or earlier if the user cancels
					// it.
					if (newProgress == 100) {
						mProgressDialog.dismiss();
					}
				}
			});
		}
		
	}
	
	public void onCompanyNewsfinish(View v) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode rather than requestCode, so the reload runs whenever the child
		// returns 6666.
		switch(resultCode){
		
		case 6666:
			loadWeb();
			break;
		}
	}
	
	public void onClickUpdate(View v) {
		count ++;
		// Opens the update screen on the 6th tap, then on every 5th tap after it (11th, 16th,
		// ...), since 6 is the first count above 2 that leaves remainder 1 when divided by 5.
		if(count > 2 && count%5 == 1){
			Intent intentUpdateActivity = new Intent(this, UpdatePushHttpActivity.class);
			startActivityForResult(intentUpdateActivity, 6666);
		}
	}
}
