/*
 * Runs the app's main screen: a side list of menu rows built from string and icon arrays, and five
 * fragments stacked in one container, of which one is shown at a time. A row click goes through
 * switchContent, which either swaps the visible fragment (tracked by mShowFragmentIndex) or starts
 * another activity, a data refresh or an exit. The DataControl from getInstance receives mHandler,
 * and messages posted to it with codes 1, 2, 5 to 8 and 8888 drive fragment updates and dialogs. A
 * connectivity receiver refreshes account and network state on a worker thread. When the activity
 * is recreated from saved state, onCreate pushes the saved login back into DataControl and
 * restarts at SplashActivity instead of building fragments.
 */
package com.peldevia.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevia.main.R;
import com.peldevia.main.fragments.AlarmFragment;
import com.peldevia.main.fragments.AreaFragment;
import com.peldevia.main.fragments.EnvironmentFragment;
import com.peldevia.main.fragments.ModeFragment;
import com.peldevia.main.fragments.StyleFragment;
import com.bratetor.data.AccountData;
import com.bratetor.data.DataControl;
import com.bratetor.data.NetworkProber;
import com.bratetor.data.SmartHomeLog;
import com.touchhome.net.SmartSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LeftMenuActivity extends FragmentActivity {
	/**
	 * Row titles from R.array.leftmenu_names; each entry becomes one list row, and the row's
	 * position is the value later passed to switchContent.
	 */
	private String[] mLeftmenu;
	/**
	 * Icons matched to mLeftmenu by position; getView falls back to R.drawable.exit when an entry
	 * has no resource id.
	 */
	private TypedArray mLeftmenuIcon;
	/**
	 * Static, so the double-back-to-exit flag outlives a single instance; exitBy2Click sets it on
	 * the first back press and a timer clears it 2 seconds later.
	 */
	private static Boolean isExit = false;
	/**
	 * Progress dialog opened by switchContent case 6 and cancelled by handler messages 1 (failure)
	 * and 2 (success).
	 */
	private ProgressDialog pd;
	/**
	 * Chooses the first-load branch in handler messages 1 and 2: when true, a failure sends the
	 * user to LoginActivity and finishes, and a success clears the flag.
	 */
	private boolean isOnCreating;
	private AccountData mAccountData;
	private ListView mListView;
	//Fragment
	private Fragment[] mContent = new Fragment[5];
	/**
	 * Index into mContent of the visible fragment (0 Mode, 1 Area, 2 Style, 3 Alarm, 4
	 * Environment); initFragmentView sets it to 1, and the click forwarders, onResume, onKeyDown
	 * and onActivityResult all branch on it.
	 */
	private int mShowFragmentIndex = 0;
	private DataControl mDataControl = DataControl.getInstance();
	/**
	 * Main-thread handler that DataControl is given in onCreate, so results of background work
	 * land in handleMessage.
	 */
	private Handler mHandler;
	
	/**
	 * Registered in initOnReceiver and unregistered in onDestroy; it reacts only to connectivity
	 * change broadcasts.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){                           

		@Override
		public void onReceive(final Context context, Intent intent) {
			//根据Action对接收的事件进行处理
			String action=intent.getAction();
			Bundle b = intent.getExtras();
			Object[] lstName = b.keySet().toArray();
			for(int i = 0;i < lstName.length;i++)
			{	
				lstName[i].toString();
			}
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			{	
				// In the recreate path of onCreate mAccountData is never assigned, so it is
				// fetched from DataControl here before the refresh.
				if(mAccountData == null)
				{
					mAccountData = mDataControl.getAccountData();
					mAccountData.refreshAccountData();
				}  
				else
					mAccountData.refreshAccountData();
				// Sends the panel ID query three times in a row, on a worker thread so the UI keeps
				// responding.
				new Thread() {
					public void run() {
						for(int i = 0;i < 3;i++)
							SmartSocket.GetPanlID();
						//主动探测网络状态
						try {
							// This waits one second before the remote and network state are read.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Runs after the one-second wait, reading the remote flag of the account
						// at DataControl.accountIndex and storing it as the login state.
						mDataControl.setRemoteLoginState(mAccountData.getAccountIsRemote(DataControl.accountIndex));
						// Probes the current network on this worker thread and records it through
						// NetworkProber.setWifiState.
						int state = NetworkProber.getNetworkState(context);
						NetworkProber.setWifiState(state);
					}
				}.start();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature request has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_menu_activity);
		SmartHomeLog.ActivityStartLog("start LeftMenuActivity");
		initHandle();
		initOnReceiver();
		mLeftmenu = getResources().getStringArray(R.array.leftmenu_names);
        mLeftmenuIcon = getResources().obtainTypedArray(R.array.leftmenu_icon);
        mListView = (ListView) findViewById(R.id.leftmenu_activity_listview);
		// Non-null only when Android recreates the activity; this branch restores the login into
		// DataControl and hands control to SplashActivity rather than building the menu and
		// fragments.
		if (savedInstanceState != null)
		{
			boolean isRemote;
			String userName,userPwd,userIp,accountName;
			short userPort;
			byte nUnique[];
			
			// Closes the UDP socket so the restarted login flow opens its own.
			SmartSocket.CloseUDP();
			SmartHomeLog.ActivityStartLog("is onReCreate LeftMenuActivity");
			isRemote = savedInstanceState.getBoolean("isRemote");
			userName = savedInstanceState.getString("userName");
			userPwd = savedInstanceState.getString("userPwd");
			userIp = savedInstanceState.getString("userIp");
			userPort = savedInstanceState.getShort("userPort");
			// The key spelling "accounName" matches onSaveInstanceState; renaming it on one side
			// only would make accountName come back null.
			accountName = savedInstanceState.getString("accounName");
			nUnique = savedInstanceState.getByteArray("unique");
			System.out.println("" + userName + userIp + userPort + isRemote);
			System.gc();
			// Alarm refresh is switched off and the recreate flag set, so the DataControl state
			// reflects a fresh login from SplashActivity.
			mDataControl.setGetAlarmRefreshDataRunState(false);
			mDataControl.SetUserIpAndPort(userIp, userPort, accountName);
			mDataControl.setUnique(nUnique);
			mDataControl.SetUserNameAndPassword(userName, userPwd);
			mDataControl.setRemoteLoginState(isRemote,false);
			mDataControl.setReCreateState(true);
			savedInstanceState.clear();
			mDataControl.myLog("leftMenuActivity  reOnCreate1231321");
			// After finish, no fragments are created here, so mContent stays all null for this
			// instance.
			finish();
			// Only this field is pointed at a new DataControl; other code that calls getInstance
			// is unaffected by this assignment.
			mDataControl = new DataControl();
			Intent intentSplashActivity = new Intent(LeftMenuActivity.this,SplashActivity.class);
        	startActivity(intentSplashActivity);
			System.out.println("savedInstance is clear21321321");
		}
		else
		{
			// Normal first start: list rows, alarm starter thread, HTTP push, handler
			// registration, then fragments.
			updateListView();
			new StartReceiver().start();
			mDataControl.startPushHttp();
			initHandle();//必须先执行这一句，seCntrolHandler方法中会用到
			mAccountData = mDataControl.getAccountData();
			mDataControl.setControlHandler(mHandler,LeftMenuActivity.this);

			// Fragments must exist before message 8 is sent, because case 8 casts mContent[3]; the
			// message is handled on a later loop pass, after the queued commits.
			initFragmentView();
			mDataControl.getAlarmData().getDataBaseAlarmInfo();
			mHandler.sendEmptyMessage(8);
		}
	}
	
	/**
	 * The confirm button only dismisses the dialog; the alarm text is shown as given.
	 */
	public void showAlarmDialog(String nAlarmData)
	{
		new AlertDialog.Builder(this)  
	    .setTitle(getString(R.string.alertdialog_text_new_alarm_info))   
	    .setMessage(nAlarmData)   
	    .setPositiveButton(getString(R.string.btn_sure),   
	              new DialogInterface.OnClickListener() {   
	              public void onClick(DialogInterface dialog,   
	                        int whichButton) {   
	   
	              }   
	        } )   
	     .show();
	}
	private void initOnReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Maps message codes to UI work: 1 and 2 are refresh failure and success, 5, 7 and 8 update
	 * the AlarmFragment, 6 reloads the Area and Style lists, and 8888 shows the push dialog.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandle()
	{
		mHandler = new Handler() {  
	        public void handleMessage(Message msg) {  
	            int what = msg.what;  
	            switch (what) { 
	            // Refresh failure; pd is the dialog opened by switchContent case 6.
	            case 1:    
	            	System.out.println("login error");
	            	Toast.makeText(getApplicationContext(), LeftMenuActivity.this.getString(R.string.toast_text_refresh_data_failed), Toast.LENGTH_SHORT).show();
	            	pd.cancel();
	            	if(isOnCreating)
	            	{
	            		Intent mIntent = new Intent(LeftMenuActivity.this,LoginActivity.class);
	            		startActivity(mIntent);
	            		LeftMenuActivity.this.finish();
	            	}
	            	break;
	            // Refresh success reloads the Mode, Area and Style fragments; on the first load
	            // the progress dialog is left open and only the flag is cleared.
	            case 2:
	            	System.out.println("login success");
            		Toast.makeText(getApplicationContext(), LeftMenuActivity.this.getString(R.string.toast_text_refresh_data_successed), Toast.LENGTH_SHORT).show();
	            	if(isOnCreating)
	            	{
	            		((ModeFragment) mContent[0]).updateData();
	            		System.out.println("ModeFragment update success");
	            		((AreaFragment) mContent[1]).updateData();
	            		System.out.println("AreaFragment update success");
	            		((StyleFragment) mContent[2]).updateData();
	            		System.out.println("StyleFragment update success");
	            		isOnCreating = false;
	            	}
	            	else
	            	{
	            		((ModeFragment) mContent[0]).updateData();
	            		((AreaFragment) mContent[1]).updateData();
	            		((StyleFragment) mContent[2]).updateData();
	            		pd.cancel();
	            	}
	            	break;
	            // Sent by onCreate right after the fragments are added, to fill the alarm list
	            // from the database data loaded just before.
	            case 8:
	            	((AlarmFragment) mContent[3]).refreshAlarmList();
	        		break;
	            case 7:
	            	((AlarmFragment) mContent[3]).updateTitleInfo();
	        		break;
	            case 5:
	            	System.out.println("REFRESH_ALARM_SUCCESSED");
	            	((AlarmFragment) mContent[3]).updateAlarmInfo();
	            	System.out.println("REFRESH_ALARM_SUCCESSED   finish updateAlarmInfo");
	            	System.out.println("REFRESH_ALARM_SUCCESSED   finish switchContent");
	        		break;
	            // Reloads only the list views of AreaFragment and StyleFragment, not their full
	            // data.
	            case 6:
	            	((AreaFragment) mContent[1]).updateListViewData();
	            	((StyleFragment) mContent[2]).updateListViewData();
				    break;
	            // The title text comes from DataControl.getPushTitle at the moment the message is
	            // handled.
	            case 8888:
	            	showPushHttp(mDataControl.getPushTitle());
				    break;
				default:
					break;
	            }
	        }  
		};
	}
	
	/**
	 * Confirming the dialog opens CompanyNewsActivity; the title is fixed and the message is the
	 * pushed text.
	 */
	public void showPushHttp(String title)
	{
		new AlertDialog.Builder(this)   
	    .setTitle("推送信息")   
	    .setMessage(title)   
	    .setPositiveButton(LeftMenuActivity.this.getString(R.string.btn_sure),   
	              new DialogInterface.OnClickListener() {   
	              public void onClick(DialogInterface dialog,   
	                        int whichButton) {   
	            	  Intent intentCompanyActivity = new Intent(LeftMenuActivity.this,CompanyNewsActivity.class);
	            	  LeftMenuActivity.this.startActivity(intentCompanyActivity);
	              }   
	        } )   
	     .show();
	}
	/**
	 * Adds all five fragments to one container, each in its own commit, so they share
	 * R.id.mainActivity_area_fragment and visibility alone decides which is seen.
	 */
	private void initFragmentView()
	{
		System.out.println("start initFragmentView");
		mContent[0] = new ModeFragment();
		mContent[1] = new AreaFragment();
		mContent[2] = new StyleFragment();
		mContent[3] = new AlarmFragment();
		mContent[4] = new EnvironmentFragment();
		System.out.println("initContent successed");
		getSupportFragmentManager().beginTransaction().add(R.id.mainActivity_area_fragment,  mContent[0]).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.mainActivity_area_fragment,  mContent[1]).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.mainActivity_area_fragment,  mContent[2]).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.mainActivity_area_fragment,  mContent[3]).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.mainActivity_area_fragment,  mContent[4]).commit();
        System.out.println("add fragment successed");
        System.out.println("set behindContent successed");
        // All five are hidden and then AreaFragment is shown, so index 1 is the starting page.
        int nContentSize = mContent.length;
        for(int i = 0;i < nContentSize;i++)
        {
        	getSupportFragmentManager().beginTransaction().hide(mContent[i]).commit();
        }
        getSupportFragmentManager().beginTransaction().show(mContent[1]).commit();
        mShowFragmentIndex = 1;
        System.out.println("set animation successed");
	}
	
	/**
	 * position is the menu row, not the fragment index: rows 0 and 1 show fragments 0 and 1, row 2
	 * shows Alarm (3), row 3 shows Environment (4), and rows 4 to 8 start activities, refresh or
	 * exit.
	 */
	public void switchContent(int  position) {
		switch(position)
		{
		case 0:
		case 1:
			getSupportFragmentManager().beginTransaction().hide(mContent[mShowFragmentIndex]).commit();
			mShowFragmentIndex = position;
			getSupportFragmentManager().beginTransaction().show(mContent[mShowFragmentIndex]).commit();
			// The update runs 500 ms later and reads mShowFragmentIndex at that time, so if the
			// user switches again within the delay, the fragment shown then is updated (only
			// indices 0 to 2 have a branch).
			new Handler().postDelayed(new Runnable() {
			    public void run() {
			    	if(mShowFragmentIndex == 0)
			    		((ModeFragment) mContent[mShowFragmentIndex]).updateData();
			    	else if(1 == mShowFragmentIndex)
			    	{ 
			    		((AreaFragment) mContent[mShowFragmentIndex]).updateData();
			    	}
			    	else if(2 == mShowFragmentIndex)
			    		((StyleFragment) mContent[mShowFragmentIndex]).updateData();
				    }
				}, 500);
			break;
		// Example: tapping row 2 hides the current fragment and sets the index to 3, showing
		// AlarmFragment without a data call.
		case 2:
			getSupportFragmentManager().beginTransaction().hide(mContent[mShowFragmentIndex]).commit();
			mShowFragmentIndex = 3;
			getSupportFragmentManager().beginTransaction().show(mContent[mShowFragmentIndex]).commit();
			
			break;
		// EnvironmentFragment is updated right after its show commit is queued, with no delay.
		case 3:
			getSupportFragmentManager().beginTransaction().hide(mContent[mShowFragmentIndex]).commit();
			mShowFragmentIndex = 4;
			getSupportFragmentManager().beginTransaction().show(mContent[mShowFragmentIndex]).commit();
			((EnvironmentFragment) mContent[mShowFragmentIndex]).updateData();
			break;
		case 4:
			Intent intentAccountActivity = new Intent(LeftMenuActivity.this,AccountManageActivity.class);
        	startActivity(intentAccountActivity);
			break;
		case 5:
			// Editing through SystemSetupActivity is refused with a toast while logged in
			// remotely.
			if(mDataControl.getRemoteLoginState())
			{
				Toast.makeText(LeftMenuActivity.this, "远程不能使用编辑功能", Toast.LENGTH_SHORT).show();
			}
			else
			{	
				Intent intentSetupActivity = new Intent(LeftMenuActivity.this,SystemSetupActivity.class);
	        	startActivity(intentSetupActivity);
			}
			break;
		// Stops the alarm refresh, requests login data, and shows a progress dialog that handler
		// message 1 or 2 later cancels.
		case 6:
			mDataControl.setGetAlarmRefreshDataRunState(false);
			mDataControl.getLoginData();
	        pd = ProgressDialog.show(this,  
	        		getString(R.string.progress_text_refreshing_data), 
	        		getString(R.string.progress_text_alarm_getting_data));  
			break;
		case 7:
	    	Intent intentCompanyActivity = new Intent(LeftMenuActivity.this,CompanyNewsActivity.class);
        	startActivity(intentCompanyActivity);
			break;
		// Sends the user to the home screen and then ends the whole process with System.exit.
		case 8:
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);
			break;
		default:
			break;
			
		}
	}
	
	/**
	 * Only row_title is stored per row; icons are looked up by position from mLeftmenuIcon inside
	 * getView, and the adapter inflates R.layout.row without using the layout argument.
	 */
	private void updateListView()
	{	
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		int nSize = mLeftmenu.length;
		for(int i=0;i < nSize; i++)
		{  
			HashMap<String, Object> map = new HashMap<String, Object>();  
			map.put("row_title", mLeftmenu[i]);
			listItem.add(map);
		}
		lvButtonAdapter listItemAdapter = new lvButtonAdapter(this,
				listItem,
				R.layout.list_item_account,
				new String[] {"row_icon", "row_title","row_layout"},
				new int[] {R.id.row_icon,R.id.row_title, R.id.row_layout}
				);
		mListView.setAdapter(listItemAdapter);
	}
	
    /**
     * Each onClick... method here forwards the view to the method of the same name on AreaFragment
     * when index 1 is shown, or on StyleFragment when index 2 is shown, and does nothing for any
     * other index.
     */
    public void onClickAirControl(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickAirControl(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickAirControl(v);
    }
    	
    public void onClickDaikinControl(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickDaikinControl(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickDaikinControl(v);
    }
    
    public void onClickNewFanControl(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickNewFanControl(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickNewFanControl(v);
    }
    
    public void onClickAutoControl(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickAutoControl(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickAutoControl(v);
    }
    
    public void onClickProjectorControl(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickProjectorControl(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickProjectorControl(v);
    }
    
    public void onClickWatercontrol(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickWatercontrol(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickWatercontrol(v);
    }
    
    public void onClickMusicControl(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickMusicControl(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickMusicControl(v);
    }
    public void onClickCameraShowBtn(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickCameraShowBtn(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickCameraShowBtn(v);
    }
    
    public void onClickRibbonControl(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickRibbonControl(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickRibbonControl(v);
    }
    public void onClickRackControl(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickRackControl(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickRackControl(v);
    }
    public void onClickTvControl(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickTvControl(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickTvControl(v);
    }
    public void onClickLEDControl(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickLEDControl(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickLEDControl(v);
    }
    
    public void onClickDiNuanControl(View v)
    {
    	if(1 == mShowFragmentIndex)
    		((AreaFragment) mContent[mShowFragmentIndex]).onClickDiNuanControl(v);
    	else if(2 == mShowFragmentIndex)
    		((StyleFragment) mContent[mShowFragmentIndex]).onClickDiNuanControl(v);
    }
    
    /**
     * Always forwards to mContent[0], whichever fragment is visible.
     */
    public void onModeAddShow(View v)
    {
    	((ModeFragment) mContent[0]).onModeAddShow(v);
    }
    
    /**
     * Refreshes the visible fragment on every return to this activity before calling super; index
     * 3 (alarms) has no branch and is not refreshed here.
     */
    @Override  
    protected void onResume() {  
        System.out.println("FirstAcvity --->onResume进来了妈妈妈妈妈妈啊妈妈");
        if(1 == mShowFragmentIndex)
        	((AreaFragment) mContent[mShowFragmentIndex]).updateData();
        else if(2== mShowFragmentIndex)
        	((AreaFragment) mContent[mShowFragmentIndex]).updateData();
        else if(mShowFragmentIndex == 0)
        	((ModeFragment) mContent[mShowFragmentIndex]).updateData();
        else if(4 == mShowFragmentIndex)
        	((EnvironmentFragment) mContent[4]).updateData();
        
        super.onResume();  
    }  
	
    /**
     * Back first closes an open control view in Area or Style (when its list is not showing) and
     * stops there; otherwise it starts the double-press exit. The method returns false for every
     * key.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	
        if(keyCode==KeyEvent.KEYCODE_BACK)  
        {  
        	if(1 == mShowFragmentIndex)
        	{	if(!((AreaFragment) mContent[mShowFragmentIndex]).isListViewShow())
        		{	((AreaFragment) mContent[mShowFragmentIndex]).changeControlView(-1);
        			return false;
        		}
        	}
        	else if(2 == mShowFragmentIndex)
        	{
        		if(!((StyleFragment) mContent[mShowFragmentIndex]).isListViewShow())
        		{	
        			((StyleFragment) mContent[mShowFragmentIndex]).changeControlView(-1);
        			return false;
        		}
        	}
            exitBy2Click();
        }  
        return false;  
      }  
	/**
	 * Example: back at 0 s shows the toast and arms the flag; back again at 1.5 s goes home and
	 * exits; back at 2.5 s finds the flag cleared and shows the toast again.
	 */
	private void exitBy2Click() {
		final Timer tExit;
		if (isExit == false) {
			isExit = true; // 准备退出
			tExit = new Timer();
			String strText = getString(R.string.exit);
			Toast.makeText(getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// Cancelling stops the timer's thread once its single task has run.
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			
			Intent i= new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            i.addCategory(Intent.CATEGORY_HOME); 
             
            startActivity(i); 
			System.exit(0);
		}
	}
	
	
	/** 
     * 重载后，如果在A中调用startActivityForResult(intent,xxxx)  
     * 那么当B设置result后，在A中onActivityResult中会收到这个代码 
     */  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
  	  	// Branches on resultCode, not requestCode: for AreaFragment, RESULT_OK carries a
  	  	// "scan_result" extra passed to setUid, 101 to 104 reload data, and 1041 restarts the
  	  	// device edit view.
  	  	if(1 == mShowFragmentIndex)
  	  	{
  	  		System.out.println("FirstAcvity --->onResume进来了妈妈妈妈妈妈啊妈妈2");
  	  		switch(resultCode){
  	        case Activity.RESULT_OK:
  	        	if(resultCode == Activity.RESULT_OK){ 
  	        		String result=data.getStringExtra("scan_result");           
  	        		((AreaFragment) mContent[mShowFragmentIndex]).setUid(result);
  	        	}
  	        	break;
  	  		case 101:
  	  			((AreaFragment) mContent[mShowFragmentIndex]).updateData();
  	  			break;
  	  		case 102:
  	  			((AreaFragment) mContent[mShowFragmentIndex]).updateData();
  	  			break;
  	  		case 103:
  	  			((AreaFragment) mContent[mShowFragmentIndex]).updateData();
  	  			break;
  	  		case 104:
  	  			((AreaFragment) mContent[mShowFragmentIndex]).updateData();
  	  			break;
  	  		case 1041:
  	  			((AreaFragment) mContent[mShowFragmentIndex]).restartDevEditView();
  	  			break;
  	  		default:
  	      	  	break;
  	  		}
  	  	}
  	  	else if(2 == mShowFragmentIndex)
  	  	{
  	  		// StyleFragment reacts to the same result codes 101 to 104 and 1041, but has no
  	  		// RESULT_OK scan case.
  	  		switch(resultCode){
  	  	        case 101:
  	  	  			((StyleFragment) mContent[mShowFragmentIndex]).updateData();
  	  	  			break;
  	  	  		case 102:
  	  	  			((StyleFragment) mContent[mShowFragmentIndex]).updateData();
  	  	  			break;
  	  	  		case 103:
  	  	  			((StyleFragment) mContent[mShowFragmentIndex]).updateData();
  	  	  			break;
  	  	  		case 104:
  	  	  			((StyleFragment) mContent[mShowFragmentIndex]).updateData();
  	  	  			break;
  	  	  		case 1041:
  	  	  			((StyleFragment) mContent[mShowFragmentIndex]).restartDevEditView();
  	  	  			break;
  	  	        default:
  	  	          	break;
	  	  		}
  	  	}
  	  	else if(mShowFragmentIndex == 0)
  	  	{
  	  		// ModeFragment reloads only for result code 110.
  	  		switch(resultCode){
		  	  		case 110:
		  	  			((ModeFragment) mContent[mShowFragmentIndex]).updateData();
		  	  			break;
		  	  		default:
	  	  				break;
				}
  	  	}
  	  	else if(4 == mShowFragmentIndex)
  	  	{
  	  		// EnvironmentFragment reloads only for result code 888.
  	  		switch(resultCode){
  	  	  		case 888:
  	  	  			((EnvironmentFragment) mContent[mShowFragmentIndex]).updateData();
  	  	  			break;
  	  	  		default:
  	  	  			break;
  	  	  	}
  	  	}
    }

    /**
     * Waits one second and starts the alarm refresh only for a remote login. The connectivity
     * receiver is registered once, in onCreate.
     */
    class StartReceiver extends Thread
    {
    	public void run()
    	{
    		try {
				// A failed sleep is ignored, so the remote check below runs either way.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
    		if(mDataControl.getRemoteLoginState())
    		{
    			mDataControl.startRefreshAlarm();
    		}
    	}
    }
    
    public void setSlidingEnabled(boolean b) {
    }

	/**
	 * Binds each row to a title and an icon and routes the row's click to switchContent with its
	 * position; from needs at least 2 entries and to at least 3, since getView reads keyString[1]
	 * and valueViewID[0] to [2].
	 */
	public class lvButtonAdapter extends BaseAdapter {
		/**
		 * A single field reassigned on every getView call; it holds the holder of the row
		 * currently being bound.
		 */
		private buttonViewHolder holder;
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> mAppList;
		private String [] keyString;
		private int [] valueViewID;  
		
		/**
		 * Captures the row position at bind time; the switch on the view id has only a default, so
		 * any click goes to switchContent(position).
		 */
		class devButtonListener implements View.OnClickListener {
			private int position;
			devButtonListener(int pos) {
				position = pos;
			}
			@Override
			public void onClick(View v) {
				int vid = v.getId();
				
				switch(vid)
				{
				default:
					switchContent(position);
					break;
				}
			}
		}
		
		
		public lvButtonAdapter(Context c, 
				ArrayList<HashMap<String, Object>> appList, int resource,
				String[] from, int[] to) {
			mAppList = appList;
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			// The from and to arrays are copied, so later changes to the caller's arrays do not
			// affect binding.
			keyString = new String[from.length];
			valueViewID = new int[to.length];
			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, valueViewID, 0, to.length);
		}

		@Override
		public int getCount() {
			return mAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * mAppList is the caller's list, so removal also changes the list built in updateListView,
		 * and notifyDataSetChanged redraws the rows.
		 */
		public void removeItem(int position)
		{
			mAppList.remove(position);
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its holder as a tag, so the view lookups run only
			// when a row is first inflated.
			if (convertView != null) {
				holder = (buttonViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.row, null);
				holder = new buttonViewHolder();
				holder.mRowIcon = (ImageView) convertView
						.findViewById(valueViewID[0]);
				holder.mRowName = (TextView) convertView.findViewById(
						valueViewID[1]);
				holder.mRowLayout = (LinearLayout) convertView.findViewById(valueViewID[2]);
				convertView.setTag(holder);
			}
			
			HashMap<String, Object> appInfo = mAppList.get(position);
			if (appInfo != null) {
				String aname = (String) appInfo.get(keyString[1]);
				holder.mRowName.setText(aname);
				holder.mRowIcon.setImageResource(mLeftmenuIcon.getResourceId(position, R.drawable.exit));
				// The listener is set again on every bind, so a recycled row sends the position it
				// now shows, not the one it was inflated for.
				holder.mRowLayout.setOnClickListener(new devButtonListener(position));
			}

			return convertView;
		}

		private class buttonViewHolder {
			ImageView mRowIcon;
			TextView mRowName;
			LinearLayout mRowLayout;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration done in initOnReceiver from onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Saves the login fields that onCreate's recreate branch reads back under the same keys; the
	 * unique id comes from the static DataControl.getUniqueId.
	 */
	@Override
	public  void onSaveInstanceState(Bundle outState)
	{
		outState.putString("userIp", mDataControl.getStringIp());
		outState.putShort("userPort", mDataControl.getPort());
		outState.putBoolean("isRemote", mDataControl.getRemoteLoginState());
		outState.putString("userName", mDataControl.getUserName());
		outState.putString("userPwd", mDataControl.getUserPwd());
		outState.putString("accounName", mDataControl.getAccountName());
		outState.putByteArray("unique", DataControl.getUniqueId());
		super.onSaveInstanceState(outState);
	}
}
