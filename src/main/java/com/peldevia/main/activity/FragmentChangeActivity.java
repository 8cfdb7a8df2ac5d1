/*
 * Hosts the main screen: five content fragments stacked in one frame and shown one at a time, with
 * a left sliding menu that calls switchContent. A Handler built in initHandle is handed to
 * DataControl and turns numbered messages into fragment refreshes, toasts and dialogs.
 * mShowFragmentIndex is shared state: switchContent, onResume, onActivityResult, the Back key and
 * the onClick forwarders all use it to pick the fragment to act on. On a fresh start it starts
 * push polling, loads stored alarms and, a second later, registers a connectivity receiver that
 * re-probes the network. When rebuilt from saved state it copies login details into DataControl,
 * finishes and restarts from SplashActivity.
 */
package com.peldevia.main.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.peldevia.main.R;
import com.peldevia.main.fragments.AlarmFragment;
import com.peldevia.main.fragments.AreaFragment;
import com.peldevia.main.fragments.EnvironmentFragment;
import com.peldevia.main.fragments.LeftMenuFragment;
import com.peldevia.main.fragments.ModeFragment;
import com.peldevia.main.fragments.StyleFragment;
import com.bratetor.data.AccountData;
import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;
import com.bratetor.data.NetworkProber;
import com.bratetor.data.SmartHomeLog;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.touchhome.net.SmartSocket;

import java.util.Timer;
import java.util.TimerTask;

public class FragmentChangeActivity extends SlidingFragmentActivity {
	/**
	 * Slots: 0 ModeFragment, 1 AreaFragment, 2 StyleFragment, 3 AlarmFragment, 4
	 * EnvironmentFragment; every cast in the class relies on this order, so reordering
	 * initFragmentView breaks them.
	 */
	private Fragment mContent[] = new Fragment[5];
	/**
	 * Must name the slot that is really visible, because switchContent hides mContent at this
	 * index before showing the next one; initFragmentView starts it at 1.
	 */
	private int mShowFragmentIndex = 0; // 记录当前正在显示的fragment
	private long exitTime = 0;
	private static final int ZOOM_ANIMATION = 1;
	private static final int SLIDE_ANIMATION = 2;
	private static final int SCALE_ANIMATION = 3;
	/**
	 * Picks the canvas transformer in setMenuAnimation; it is fixed at SLIDE_ANIMATION, so only
	 * the cubic slide branch runs unless this value changes.
	 */
	private int SLIDINGANIMATION = SLIDE_ANIMATION;
	/**
	 * Shared DataControl singleton; the recreate path in onCreate swaps it for a new instance
	 * before leaving.
	 */
	private DataControl mDataControl = DataControl.getInstance();
	/**
	 * Progress dialog opened by switchContent position 6 and cancelled by handler messages 1 and
	 * 2.
	 */
	private ProgressDialog pd;
	private AccountData mAccountData;
	/**
	 * When set, messages 1 and 2 treat a refresh as part of startup: failure leads to
	 * LoginActivity, success also refreshes StyleFragment and then clears the flag.
	 */
	private boolean isOnCreating;
	private Handler mHandler;
	private AlarmData mAlarmData;
	private Long mPauseTime;

	@SuppressLint("HandlerLeak")
	private void initHandle() {
		// Bound to the main thread's looper, so the fragment updates below run on the UI thread
		// whichever thread sends the message.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes: 1 refresh failed, 2 refresh succeeded, 5 alarms refreshed, 6 area and
				// style lists changed, 7 alarm title changed, 8 build the alarm list, 8888 show a
				// push notice; any other code is ignored.
				switch (msg.what) {
				case 1:
					System.out.println("login error");
					Toast.makeText(
							FragmentChangeActivity.this.getApplicationContext(),
							FragmentChangeActivity.this
							.getString(R.string.toast_text_refresh_data_failed), Toast.LENGTH_SHORT)
					.show();
					pd.cancel();
					// During startup a failed refresh replaces this screen with LoginActivity;
					// otherwise only the toast shows and the dialog closes.
					if (FragmentChangeActivity.this.isOnCreating) {
						Intent mIntent = new Intent(
								FragmentChangeActivity.this,
								LoginActivity.class);
						FragmentChangeActivity.this.startActivity(mIntent);
						FragmentChangeActivity.this.finish();
					}
					break;
				case 2:
					System.out.println("login success");
					Toast.makeText(
							FragmentChangeActivity.this.getApplicationContext(),
							FragmentChangeActivity.this
							.getString(R.string.toast_text_refresh_data_successed), Toast.LENGTH_SHORT)
					.show();
					// Turns back on the alarm refresh run state that switchContent position 6
					// switches off before requesting login data.
					FragmentChangeActivity.this.mDataControl
					.setGetAlarmRefreshDataRunState(true);
					if (FragmentChangeActivity.this.isOnCreating) {
						((ModeFragment) FragmentChangeActivity.this.mContent[0])
							.updateData();
						System.out.println("ModeFragment update success");
						((AreaFragment) FragmentChangeActivity.this.mContent[1])
							.updateData();
						System.out.println("AreaFragment update success");
						((StyleFragment) FragmentChangeActivity.this.mContent[2])
							.updateData();
						System.out.println("StyleFragment update success");
						// Once cleared, later successes take the else branch, which also closes
						// the progress dialog.
						FragmentChangeActivity.this.isOnCreating = false;
					} else {
						((ModeFragment) FragmentChangeActivity.this.mContent[0])
							.updateData();
						((AreaFragment) FragmentChangeActivity.this.mContent[1])
						.updateData();
						FragmentChangeActivity.this.pd.cancel();
					}
					break;
				case 5:
					System.out.println("REFRESH_ALARM_SUCCESSED");
					((AlarmFragment) FragmentChangeActivity.this.mContent[3])
							.updateAlarmInfo();
					System.out.println("REFRESH_ALARM_SUCCESSED   finish updateAlarmInfo");
					System.out.println("REFRESH_ALARM_SUCCESSED   finish switchContent");
					break;
				case 6:
					((AreaFragment) FragmentChangeActivity.this.mContent[1])
							.updateListViewData();
					((StyleFragment) FragmentChangeActivity.this.mContent[2])
							.updateListViewData();
					break;
				case 7:
					((AlarmFragment) FragmentChangeActivity.this.mContent[3])
							.updateTitleInfo();
					break;
				case 8: // 初始化报警列表
					((AlarmFragment) FragmentChangeActivity.this.mContent[3])
							.refreshAlarmList();
					break;
				case 8888:
					// The title is read from DataControl when the message is handled; the message
					// itself carries no text.
					showPushHttp(mDataControl.getPushTitle());
					break;
				}
			}
		};
	}
	//推送消息的消息框接口，点击确定跳转到企业信息界面
	public void showPushHttp(String title) {
		new AlertDialog.Builder(this).setTitle("推送信息").setMessage(title)
		.setPositiveButton(getString(R.string.btn_sure), new
				DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming opens CompanyNewsActivity; there is no other button, so closing the
				// dialog any other way leads nowhere.
				Intent intentCompanyActivity = new Intent(
						FragmentChangeActivity.this,
						CompanyNewsActivity.class);
				startActivity(intentCompanyActivity);
			}
		}).show();
	}
	/**
	 * 显示报警信息的弹窗
	 * @param nAlarmData
	 */
	public void showAlarmDialog(String nAlarmData) {
		// Display-only: the confirm button's listener is empty, so pressing it just closes the
		// dialog.
		new AlertDialog.Builder(this)
		.setTitle(
				getString(R.string.alertdialog_text_new_alarm_info))
				.setMessage(nAlarmData)
				.setPositiveButton(
						getString(R.string.btn_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}
	/**
	 * 打开程序时第一个调用的方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("is onCreate");
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.content_frame);
		long start = System.currentTimeMillis();
		System.out.println("fragment开始时间：" + start);
		if (savedInstanceState != null)// is the orientation of the screen is changed
		{
			// Rather than rebuild the fragments, this branch copies the saved login data into
			// DataControl, marks the recreate state, finishes and relaunches SplashActivity; the
			// bundle keys must match those written in onSaveInstanceState, including the spelling
			// "accounName".
			SmartSocket.CloseUDP();
			SmartHomeLog.ActivityStartLog("is onReCreate LeftMenuActivity");
			boolean isRemote = savedInstanceState.getBoolean("isRemote");
			String userName = savedInstanceState.getString("userName");
			String userPwd = savedInstanceState.getString("userPwd");
			String userIp = savedInstanceState.getString("userIp");
			short userPort = savedInstanceState.getShort("userPort");
			String accountName = savedInstanceState.getString("accounName");
			byte[] nUnique = savedInstanceState.getByteArray("unique");

			System.out.println("" + userName + userPwd + userIp +userPort+isRemote);
			System.gc();
			mDataControl.setGetAlarmRefreshDataRunState(false);
			mDataControl.SetUserIpAndPort(userIp, userPort, accountName);
			mDataControl.setUnique(nUnique);
			mDataControl.SetUserNameAndPassword(userName, userPwd);
			mDataControl.setRemoteLoginState(isRemote, false);
			mDataControl.setReCreateState(true);
			savedInstanceState.clear();
			mDataControl.myLog("leftMenuActivity  reOnCreate1231321");
			finish();
			mDataControl = new DataControl();
			Intent intentSplashActivity = new Intent(this,
					SplashActivity.class);
			startActivity(intentSplashActivity);
			System.out.println("savedInstance is clear21321321");
		} else
		{
			// Order matters: the handler must exist before setControlHandler hands it to
			// DataControl, and the fragments must exist before message 8 is handled, since case 8
			// casts mContent[3].
			new StartReceiver().start();
			mDataControl.startPushHttp();
			initHandle();
			mAccountData = mDataControl.getAccountData();
			mDataControl.setControlHandler(mHandler, this);
			initFragmentView();
			// Stored alarms load first; message 8 is only handled after onCreate returns, by which
			// time the AlarmFragment has been added and can build its list.
			mDataControl.getAlarmData().getDataBaseAlarmInfo();
			mHandler.sendEmptyMessage(8);
			long endStart = System.currentTimeMillis();
			System.out.println("fragment结束时间：" + (endStart - start));
		}

	}
	/**
	 * 启动一个线程用来监听网络变化
	 */
	class StartReceiver extends Thread {
		/**
		 * Runs off the UI thread: after a one-second delay it starts alarm refreshing only when
		 * DataControl reports a remote login, then registers the connectivity receiver.
		 */
		public void run() {
			try {
				// An interrupted sleep is ignored and the thread goes on at once.
				sleep(1000);
			} catch (Exception e) {
			}
			if (mDataControl.getRemoteLoginState()) {
				mDataControl.startRefreshAlarm();
			}
			initOnReceiver();
		}
	}

	private void initOnReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {

			String action = intent.getAction();
			Bundle b = intent.getExtras();
			Object[] lstName = b.keySet().toArray();
			for (int i = 0; i < lstName.length; i++) {
				lstName[i].toString();
			}
			if (android.net.ConnectivityManager.CONNECTIVITY_ACTION
					.equals(action)) {
				// Fetches the account data if onCreate has not set it, then refreshes it in both
				// cases before probing the network.
				if (mAccountData == null) {
					mAccountData = mDataControl.getAccountData();
					mAccountData.refreshAccountData();
				} else {
					mAccountData.refreshAccountData();
				}
				// GetPanlID is sent three times, then a one-second wait follows before the remote
				// state and wifi state are updated, on a worker thread so the UI keeps responding.
				new Thread() {
					public void run() {
						for (int i = 0; i < 3; i++) {
							SmartSocket.GetPanlID();
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Uses the refreshed account entry at DataControl.accountIndex to decide
						// whether the current login is remote.
						mDataControl.setRemoteLoginState(mAccountData
								.getAccountIsRemote(DataControl.accountIndex));
						int state = NetworkProber.getNetworkState(context);
						NetworkProber.setWifiState(state);
					}
				}.start();
			}
		}
	};

	protected void onDestroy() {
		System.out.println("FirstAcvity --->onDestory");
		// StartReceiver registers the receiver a second after onCreate; the recreate path never does.
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which is swallowed here.
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	protected void onRestart() {
		System.out.println("FirstAcvity --->onRestart");

		super.onRestart();
	}

	protected void onStart() {
		System.out.println("FirstAcvity --->onStart");

		super.onStart();
	}

	protected void onResume() {
		System.out.println("FirstAcvity --->onResume进来了妈妈妈妈妈妈啊妈妈");
		// Slots 0, 1 and 4 reload their data on return from another screen; the alarm slot, 3, is
		// left as it is.
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).updateData();
		} else if (2 == mShowFragmentIndex) {
			((AreaFragment) mContent[2]).updateData();
		} else if (mShowFragmentIndex == 0) {
			((ModeFragment) mContent[0]).updateData();
		} else if (4 == mShowFragmentIndex) {
			((EnvironmentFragment) mContent[4]).updateData();
		}
		super.onResume();
	}

	protected void onPause() {
		mPauseTime = System.currentTimeMillis();
		System.out.println("FirstAcvity --->onPause");
		super.onPause();
	}

	protected void onStop() {
		System.out.println("FirstAcvity --->onStop");
		super.onStop();
	}

	// initialize the content fragments and the sliding menu
	private void initFragmentView() {

		System.out.println("start initFragmentView");
		mContent[0] = new ModeFragment();
		mContent[1] = new AreaFragment();
		mContent[2] = new StyleFragment();
		mContent[3] = new AlarmFragment();
		mContent[4] = new EnvironmentFragment();

		System.out.println("initContent successed");
		FragmentManager nFragmentManager = this.getSupportFragmentManager();
		// Each fragment is added to the same container in its own transaction, so all five stay
		// attached and switching later only toggles visibility instead of recreating views.
		nFragmentManager.beginTransaction()
		.add(R.id.content_frame, mContent[0]).commit();
		nFragmentManager.beginTransaction()
		.add(R.id.content_frame, mContent[1]).commit();
		nFragmentManager.beginTransaction()
		.add(R.id.content_frame, mContent[2]).commit();
		nFragmentManager.beginTransaction()
		.add(R.id.content_frame, mContent[3]).commit();
		nFragmentManager.beginTransaction()
		.add(R.id.content_frame, mContent[4]).commit();
		System.out.println("add fragment successed");
		setBehindContentView(R.layout.menu_frame);
		System.out.println("set behindContent successed");
		// The left menu is placed only after setBehindContentView has set the behind view.
		nFragmentManager.beginTransaction()
		.replace(R.id.menu_frame, new LeftMenuFragment()).commit();
		int nContentSize = mContent.length;
		// Hides all five, then shows slot 1, so AreaFragment is the first screen;
		// mShowFragmentIndex is set to match.
		for (int i = 0; i < nContentSize; i++) {
			nFragmentManager.beginTransaction().hide(mContent[i]).commit();
		}
		nFragmentManager.beginTransaction().show(mContent[1]).commit();
		mShowFragmentIndex = 1;
		setMenuAnimation();
		System.out.println("set animation successed");
	}

	private void setMenuAnimation() {
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		this.setSlidingActionBarEnabled(true);
		// Scroll scale 0 keeps the menu layer still during the drag; its motion comes only from
		// the canvas transformer chosen below.
		sm.setBehindScrollScale(0.0f);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// 这里设置可滑动的范围
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		if (ZOOM_ANIMATION == SLIDINGANIMATION) {
			sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
				@Override
				public void transformCanvas(Canvas canvas, float percentOpen) {
					// Grows the menu from 75% to full size around its centre: percentOpen 0.5
					// gives 0.75 + 0.125 = 0.875.
					float nScale = (float) (0.75 + 0.25 * percentOpen);
					canvas.scale(nScale, nScale, canvas.getWidth() / 2,
							canvas.getHeight() / 2);
				}
			});

		} else if (SLIDE_ANIMATION == SLIDINGANIMATION) {
			sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
				@Override
				public void transformCanvas(Canvas canvas, float percentOpen) {
					// Cubic ease-out from below: the offset equals height times -d³, so closed
					// (percentOpen 0, d = -1) it sits a full height down, at 0.5 (d = -0.5) it is
					// an eighth of the height down, and fully open it is at 0.
					float d = percentOpen - 1;
					canvas.translate(0, canvas.getHeight() * (1 - (d * d * d + 1)));
				}
			});
		} else if (SCALE_ANIMATION == SLIDINGANIMATION) {
			sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
				public void transformCanvas(Canvas canvas, float percentOpen) {
					// Stretches the menu horizontally from its left edge in proportion to how far
					// it is open, at full height throughout.
					canvas.scale(percentOpen, 1, 0, 0);
				}
			});

		}
	}

	public void onSaveInstanceState(Bundle outState) {
		System.out.println("FirstAcvity --->onSaveInstanceState");
		// Saves the login details the recreate path in onCreate reads back; the keys here and
		// there must stay identical.
		outState.putString("userIp", mDataControl.getStringIp());
		outState.putShort("userPort", mDataControl.getPort());
		outState.putBoolean("isRemote", mDataControl.getRemoteLoginState());
		outState.putString("userName", mDataControl.getUserName());
		outState.putString("userPwd", mDataControl.getUserPwd());
		outState.putString("accounName", mDataControl.getAccountName());
		outState.putByteArray("unique", DataControl.getUniqueId());
		super.onSaveInstanceState(outState);
	}

	/*
	 * switchContent by menu position (0: ModeFragment, 1: AreaFragment,
	 * 2: AlarmFragment, 3: EnvironmentFragment, 4: AccountManageActivity,
	 * 5: SystemSetupActivity, 6: refresh data, 7: CompanyNewsActivity,
	 * 8: go to home screen and exit).
	 */
	public void switchContent(int position) {
		// Positions 0 to 3 swap the visible fragment and reach showContent, which closes the menu;
		// positions 4 to 7 return first, so the menu is left as it is; an unmatched position only
		// closes the menu.
		switch (position) {
		case 0:
		case 1:
			getSupportFragmentManager().beginTransaction()
			.hide(mContent[mShowFragmentIndex]).commit();
			mShowFragmentIndex = position;
			getSupportFragmentManager().beginTransaction()
			.show(mContent[mShowFragmentIndex]).commit();

			// A local Handler that shadows the field; it posts to the main looper.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The index is read when the runnable runs 500 ms later, so a second switch
					// within that time refreshes the newer fragment; slots 3 and 4 match none of
					// these branches.
					if (mShowFragmentIndex == 0) {
						((ModeFragment) mContent[mShowFragmentIndex])
						.updateData();
					} else if (1 == mShowFragmentIndex) {
						((AreaFragment) mContent[mShowFragmentIndex])
						.updateData();
					} else if (2 == mShowFragmentIndex) {
						((StyleFragment) mContent[mShowFragmentIndex])
						.updateData();
					}
				}
			}, 500);
			break;
		case 2: // 用来判断是滑动到AlarmFragment
			getSupportFragmentManager().beginTransaction()
			.hide(mContent[mShowFragmentIndex]).commit();
			// Menu position 2 maps to slot 3 and position 3 to slot 4, so menu positions and slot
			// numbers differ from here on.
			mShowFragmentIndex = 3;
			getSupportFragmentManager().beginTransaction()
			.show(mContent[mShowFragmentIndex]).commit();
			break;
		case 3:
			getSupportFragmentManager().beginTransaction()
			.hide(mContent[mShowFragmentIndex]).commit();
			mShowFragmentIndex = 4;
			getSupportFragmentManager().beginTransaction()
			.show(mContent[mShowFragmentIndex]).commit();
			((EnvironmentFragment) mContent[mShowFragmentIndex]).updateData();
			break;
		case 4: // 登录账号管理
			Intent intentAccountActivity = new Intent(this,
					AccountManageActivity.class);
			startActivity(intentAccountActivity);
			return;
		case 5:
			if (mDataControl.getRemoteLoginState()) // 判断是远程控制 不能编辑设备列表
			{
				Toast.makeText(this, "远程不能使用编辑功能", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intentSetupActivity = new Intent(this,
					SystemSetupActivity.class);
			startActivity(intentSetupActivity);
			return;
		case 6: // 刷新数据按钮
			// Turns alarm refreshing off and requests login data; the outcome comes back as
			// handler message 1 or 2, which close the progress dialog opened here.
			mDataControl.setGetAlarmRefreshDataRunState(false);
			mDataControl.getLoginData();
			pd = ProgressDialog.show(this,
					getString(R.string.progress_text_refreshing_data),
					getString(R.string.progress_text_alarm_getting_data));
			return;
		case 7:// 企业信息
			Intent intentCompanyActivity = new Intent(this,
					CompanyNewsActivity.class);
			startActivity(intentCompanyActivity);
			return;
		case 8:
			// 显示桌面
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			// System.exit ends the process right after the home screen is launched, so the break
			// after it is never reached.
			System.exit(0);
			break;
		}
		getSlidingMenu().showContent();
	}

	/**
	 * Static, so the two-press window is shared by every instance of this activity within the
	 * process.
	 */
	private static Boolean isExit = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) // 实现双击返回按钮 退出程序
		{
			// When AreaFragment or StyleFragment shows a control view instead of its list, Back
			// returns to the list and does not count toward exiting.
			if (1 == mShowFragmentIndex) {
				if (!((AreaFragment) mContent[1])
						.isListViewShow()) {
					((AreaFragment) mContent[1])
							.changeControlView(-1);
					return false;
				}
			} else if (2 == mShowFragmentIndex) {
				if (!((StyleFragment) mContent[2])
						.isListViewShow()) {
					((StyleFragment) mContent[2])
							.changeControlView(-1);
					return false;
				}
			}
			exitBy2Click();
		}
		// Returns false for every key and never calls super.onKeyDown, so no key press reaches the
		// activity's default handling from here.
		return false;
	}
	/**
	 * 退出程序事件
	 */
	private void exitBy2Click() {
		// Example: a first Back at 0 s sets the flag and starts a 2000 ms timer; a second Back at
		// 1.5 s goes home and exits, while one at 2.5 s finds the flag reset and just shows the
		// toast again.
		if (isExit == false) {
			isExit = true; // 准备退出
			
			final Timer tExit = new Timer();
			Toast.makeText(getApplicationContext(), getString(R.string.exit),
					Toast.LENGTH_SHORT).show();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// Cancelling the Timer ends its background thread once its single task has
					// run.
					tExit.cancel();
				}
			}, 2000);
		} else {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			System.exit(0);
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch uses only the visible slot and resultCode; requestCode is ignored, so one
		// result code can mean different things depending on which fragment is showing.
		if (1 == mShowFragmentIndex) {
			System.out.println("FirstAcvity --->onResume进来了妈妈妈妈妈妈啊妈妈2");
			switch (resultCode) {
			case RESULT_OK:
				if (resultCode == RESULT_OK) {
					String result = data.getStringExtra("scan_result");
					((AreaFragment) mContent[1]).setUid(result);
				}

				break;// 扫描二维码添加设备uid

			// Codes 101 to 104 all just reload AreaFragment; 1041 instead restores its device edit
			// view; the style branch below follows the same scheme.
			case 101:
				((AreaFragment) mContent[1]).updateData();
				break;

			case 102:
				((AreaFragment) mContent[1]).updateData();
				break;

			case 103:
				((AreaFragment) mContent[1]).updateData();
				break;

			case 104:
				((AreaFragment) mContent[1]).updateData();
				break;
			case 1041: // 取消编辑界面 完成按钮
				((AreaFragment) mContent[1]).restartDevEditView();
				break;
			default:
				break;
			}
		} else if (2 == mShowFragmentIndex) {

			switch (resultCode) {
			case 101:
				((StyleFragment) mContent[2]).updateData();
				break;

			case 102:
				((StyleFragment) mContent[2]).updateData();
				break;

			case 103:
				((StyleFragment) mContent[2]).updateData();
				break;

			case 104:
				((StyleFragment) mContent[2]).updateData();
				break;
			case 1041: // 取消编辑界面 完成按钮
				((StyleFragment) mContent[2]).restartDevEditView();
				break;
			default:
				break;
			}
		} else if (0 == mShowFragmentIndex) {
			// On the mode screen only code 110 reloads; on the environment screen below, only 888;
			// the alarm slot handles no results.
			switch (resultCode) {
			case 110:
				((ModeFragment) mContent[0]).updateData();
				break;
			default:
				break;
			}
		}else if(4 == mShowFragmentIndex)
		{
			switch (resultCode) {
			case 888:
				((EnvironmentFragment) mContent[4]).updateData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Forwards a control click to whichever of AreaFragment or StyleFragment is visible; with any
	 * other slot showing the click is dropped. Each handler below follows the same rule for its
	 * own control type.
	 */
	public void onClickAirControl(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickAirControl(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickAirControl(v);
		}
	}

	public void onClickDaikinControl(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickDaikinControl(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickDaikinControl(v);
		}
	}

	public void onClickNewFanControl(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickNewFanControl(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickNewFanControl(v);
		}
	}

	public void onClickAutoControl(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickAutoControl(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickAutoControl(v);
		}
	}

	public void onClickProjectorControl(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickProjectorControl(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickProjectorControl(v);
		}
	}

	public void onClickWatercontrol(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickWatercontrol(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickWatercontrol(v);
		}
	}

	public void onClickMusicControl(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickMusicControl(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickMusicControl(v);
		}
	}

	public void onClickCameraShowBtn(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickCameraShowBtn(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickCameraShowBtn(v);
		}
	}

	public void onClickRibbonControl(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickRibbonControl(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickRibbonControl(v);
		}
	}

	public void onClickRackControl(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickRackControl(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickRackControl(v);
		}
	}

	public void onClickTvControl(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickTvControl(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickTvControl(v);
		}
	}

	public void onClickLEDControl(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickLEDControl(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickLEDControl(v);
		}
	}
	public void onClickDiNuanControl(View v) {
		if (1 == mShowFragmentIndex) {
			((AreaFragment) mContent[1]).onClickDiNuanControl(v);
		} else if (2 == mShowFragmentIndex) {
			((StyleFragment) mContent[2]).onClickDiNuanControl(v);
		}
	}

	public void setSlidingEnabled(boolean b) // 设置是否可以滑动
	{
		// Passes straight to the SlidingMenu, turning drag-to-open on or off.
		getSlidingMenu().setSlidingEnabled(b);
	}

	/**
	 * Unlike the forwarders above, this always targets ModeFragment in slot 0, whichever slot is
	 * visible.
	 */
	public void onModeAddShow(View v) {
		((ModeFragment) mContent[0]).onModeAddShow(v);
	}
}
