/*
 * Keeps an Android background service alive under a partial wake lock while a worker thread reads
 * alarm-host frames from SmartSocket.GetAlarmThread and routes each one by its first byte (0xA0 to
 * 0xA5) into the shared DataControl singleton. A screen receiver sets isHttp when the screen goes
 * off and starts a thread that POSTs the device unique string once a second, flattens the JSON
 * reply into comma-separated fields and builds an alarm frame from them; screen-on clears the
 * flag. Both paths set mAlarmData before calling notification(), which reads it. onDestroy
 * releases the wake lock, unregisters the receiver and clears both loop flags.
 */
package com.peldevia.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.peldevia.main.activity.SplashActivity;
import com.bratetor.data.AccountData;
import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;
import com.touchhome.net.SmartSocket;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainService extends Service {
	DatagramSocket datagramSocket;
	PowerManager.WakeLock mWakeLock;
	private AccountData mAccountData;
	/**
	 * Written by mainThread and alarmHttpThread just before notification() reads it, so it must
	 * hold the refreshed alarm data at that moment.
	 */
	private AlarmData mAlarmData;
	private DataControl dataControl = DataControl.getInstance();
	/**
	 * Loop condition of alarmHttpThread: true from screen-off until screen-on or onDestroy.
	 */
	private boolean isHttp = false;
	/**
	 * Volatile so that mainThread, which tests it on every pass, sees the value onDestroy sets
	 * from another thread.
	 */
	private volatile boolean isDestroyed = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		acquireWakeLock(); // 获取系统唤醒锁，禁止系统休眠。
        IntentFilter ScreenFilter = new IntentFilter();
        ScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
        ScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenFilterReceiver, ScreenFilter);
        
        // SmartSocket and DataControl are set up before mainThread starts, because the thread
        // reads frames and calls dataControl on its first pass.
        SmartSocket.InitUDPAlarm();
        dataControl = DataControl.getInstance();
        dataControl.setControlHandler(null, getBaseContext());
        dataControl.initDataControl();
        dataControl.InitSQLHelper(getBaseContext());
		new mainThread().start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("启动不停止");
		return super.onStartCommand(intent, flags, startId);
	}


	private BroadcastReceiver mScreenFilterReceiver = new BroadcastReceiver() {
        // Screen-on clears isHttp, so a running poll thread exits at its next loop check, which
        // can come up to a second later, after its sleep.
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            	isHttp = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            	// The flag is set before the thread starts so the loop condition is already true
            	// on its first check; each screen-off starts a new polling thread.
            	isHttp = true;
            	new alarmHttpThread().start();
            	Intent alarmIntent = new Intent(context,MainService.class);
            	// Starting the already running service again only delivers another onStartCommand
            	// to this instance.
            	startService(alarmIntent);
            }
        }
    };

	/**
	 * Appends six fields per array element, each followed by a comma, so one element gives
	 * "c,d,i,s,z,u,". Invalid JSON or a missing key stops parsing and returns whatever was built
	 * so far, which is empty when the input is not a JSON array.
	 */
	public String getJson(String jsonString) {
	    String json = "";

	    try {
	        JSONArray jsonArray = new JSONArray(jsonString);
	        for (int i = 0; i < jsonArray.length(); i++) {
	            JSONObject jsonObject = jsonArray.getJSONObject(i);
	            json += jsonObject.getString("alaContent");
	            json += ",";
	            json += jsonObject.getString("alaDesc");
	            json += ",";
	            json += jsonObject.getString("alaIndex");
	            json += ",";
	            json += jsonObject.getString("alaStatus");
	            json += ",";
	            json += jsonObject.getString("alaZoneId");
	            json += ",";
	            json += jsonObject.getString("devUnique");
	            json += ",";
	        }
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    return json;
	}
	
	/**
	 * Sends a form body "devUnique=<URL-encoded UserID>" and reads the reply line by line, ending
	 * each line with "\n". A malformed URL returns "", and an I/O error returns what was read
	 * before it; the reader and connection are closed in every case.
	 */
	public String postHttpUrl(String Urlstr,String UserID) {
	    String Data = "";
	    URL postUrl = null;
	    try {
	        postUrl = new URL(Urlstr);
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    }
	    if(postUrl != null) {
	        HttpURLConnection urlConn = null;
	        BufferedReader reader = null;
	        try {
	            urlConn = (HttpURLConnection) postUrl.openConnection();

	            urlConn.setDoOutput(true);
	            urlConn.setDoInput(true);
	            urlConn.setRequestMethod("POST");
	            urlConn.setUseCaches(false);
	            urlConn.setInstanceFollowRedirects(true);
	            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	            urlConn.connect();
	            DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
	            String content = "devUnique=" + URLEncoder.encode(UserID, "UTF-8");
	            out.writeBytes(content);
	            out.flush();
	            out.close();
	            reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
	            String line = "";
	            while((line = reader.readLine()) != null) {
	                Data = Data + line + "\n";
	            }

	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                if (reader != null)
	                    reader.close();
	            } catch (IOException e) {
	            }
	            if (urlConn != null)
	                urlConn.disconnect();
	        }
	    }
	    return Data;
	}
	
	/**
	 * Decodes a string of decimal character codes: a digit up to '2' with at least three
	 * characters left takes three digits, any other takes two. Example "7265": "72" gives 'H', the
	 * index skips ahead, then "65" gives 'A'. Callers pass one byte at a time, so byte 104 becomes
	 * "104", then 'h'.
	 */
	public static String asciiToString(String value) {
        StringBuilder sbu = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) <= '2' && i <= value.length() - 3) {
                // 如果为判定条件1和2，则超过两位，保存三位数
                int chars = Integer.parseInt(value.substring(i, i + 3));
                sbu.append((char) chars);// 强转为char型
                i += 2;
            } else {
                // 保存两位数的字符
                int chars = Integer.parseInt(value.substring(i, i + 2));
                sbu.append((char) chars);// 强转为char型
                i++;
            }
        }
        return sbu.toString();
    }
	
    class mainThread extends Thread {
		public void run(){
			int alarmState = 0;
			while (!isDestroyed) {
				byte[] b = SmartSocket.GetAlarmThread();
				// Converts the signed byte to 0–255, e.g. -96 + 256 = 160 = 0xA0, so the
				// comparisons with 0xA0 to 0xA5 can match.
				if(b[0]<0){
					alarmState = b[0] + 256;
				}else{
					alarmState = b[0];
				}
				if (alarmState == 0xA0) {// 报警状态，电器状态
					byte[] electric = new byte[600];
					String mUserIP = "";
					// The IP text begins at byte 513 and ends at the first zero byte; each byte is
					// turned into one character through asciiToString.
					for (int i = 513; i < b.length; i++) {
						if (b[i] != 0x0000) {
							mUserIP = mUserIP + asciiToString(b[i] + "");
						}else{
							break;
						}
						
					}
					// Copies the payload after the type byte, capped at 600 bytes; a shorter frame
					// leaves the rest of the buffer zero.
					System.arraycopy(b, 1, electric, 0, Math.min(b.length - 1, electric.length));
					System.out.println("报警状态：电器状态");
					// Electric state is applied only outside remote login and only when the
					// frame's IP equals DataControl.mUserIp.
					if (!dataControl.getRemoteLoginState()) {
						if(mUserIP.equals(DataControl.mUserIp)){
							dataControl.refreshElectricState(electric);
						}
						
					}
				} else if (alarmState == 0xA1) {// 报警状态，报警信息
					System.out.println("报警状态：报警信息");
					byte[] alarm = new byte[600] ;
					
					System.arraycopy(b, 1, alarm, 0, Math.min(b.length - 1, alarm.length));
					
					// refreshAlarmState runs before getAlarmData so that notification() shows the
					// alarm just received.
					dataControl.refreshAlarmState(alarm);
					mAlarmData = dataControl.getAlarmData();
					if(DataControl.nAlarmStateBool){
						notification();
					}
					
					
				} else if (alarmState == 0xA2) {// 报警状态，布撤防状态
					// Byte 1 holds the arm state; it is stored on the alarm data before
					// refreshAlarmArm is called.
					byte state = b[1];
					mAlarmData = dataControl.getAlarmData();
					mAlarmData.setmAlarmStatus(state);
					dataControl.refreshAlarmArm();
					System.out.println("报警状态：布撤防状态");
				} else if (alarmState == 0xA3) {// 报警状态，主机ID
					System.out.println("报警状态：主机Id");
					byte[] uniqueArray = new byte[6];

					System.arraycopy(b, 1, uniqueArray, 0, 6);
					// Bytes 1–6 are read as unsigned and joined with commas, e.g. bytes -1, 0, 16
					// give "255,0,16" for the first three.
					int[] uniques = new int[uniqueArray.length];
					for (int i = 0; i < uniques.length; i++) {
						int tmp = uniqueArray[i];
						if (tmp < 0)
							tmp += 256;
						uniques[i] = tmp;
					}

					String result = String.format("%d", uniques[0]);
					result = result
							+ ","
							+ String.format("%d", uniques[1]);
					result = result
							+ ","
							+ String.format("%d", uniques[2]);
					result = result
							+ ","
							+ String.format("%d", uniques[3]);
					result = result
							+ ","
							+ String.format("%d", uniques[4]);
					result = result
							+ ","
							+ String.format("%d", uniques[5]);

					String userName = "";
					// The user name starts at byte 7, right after the six ID bytes, and ends at
					// the first zero byte.
					for (int i = 7; i < b.length; i++) {
						if(b[i] != 0x0000){
							userName = userName +asciiToString(b[i]+"");
						}else{
							
							break;
						}
						
					}
					mAccountData = dataControl.getAccountData();
					// The ID and name are dropped when DataControl has no account data.
					if (mAccountData != null) {
						mAccountData.setAccountNews(result, userName);
					}
					
				} else if (alarmState == 0xA4) {// 报警状态，GSM状态
					System.out.println("报警状态：GSM状态");
				} else if (alarmState == 0xA5) {// 报警状态，Code值
					byte[] code = new byte[4];
					// Bytes 1–4 of the frame are the code handed to DataControl.
					System.arraycopy(b, 1, code, 0, 4);
					dataControl.setCode(code);
					System.out.println("报警状态：Code值");
				}
			}	
		}
	};
    
    class mainUdpThread extends Thread {
		public void run(){
		}
	};

	class alarmHttpThread extends Thread {
		public void run() {
			while (isHttp) {
				if (DataControl.uniqueStr != null) {
					String reply = postHttpUrl("http://www.alarmhost.example/http_getAlarmInfo.action", DataControl.uniqueStr);
					
					// Indexes follow getJson's order: 0 alaContent, 1 alaDesc, 2 alaIndex, 3
					// alaStatus, 4 alaZoneId, 5 devUnique, taken from the first array element. An
					// empty reply splits to a single "", so nothing is sent.
					String[] answers = getJson(reply).split(",");
					System.out.println("报警状态：报警信息");
					if (answers[0].equals("")) {
					}else{
						// A frame is built only when alaContent is present and alaDesc is empty.
						// Example: zone "5", content "3", index "2" gives {5, 3, 0, 1}, because
						// index 2 is stored as 2 - 1.
						if (answers[1].equals("")) {
							byte[] alarm = new byte[600] ;
							alarm[0] = (byte) Integer.parseInt(answers[4]);
							alarm[1] = (byte) Integer.parseInt(answers[0]);
							
							alarm[2] = 0x00 ;
							alarm[3] = (byte) (Integer.parseInt(answers[2]) - 1);
							
							dataControl.refreshAlarmState(alarm);
							mAlarmData = dataControl.getAlarmData();
							if(DataControl.nAlarmStateBool){
								notification();
							}
						}
					}
				}
				
				
				try {
					// Polls once per second while the screen stays off.
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void notification() {
		String nAlarmText = mAlarmData.getAlarmInfo();
		// When refreshed entries exist, the area and electric names of the first entry's zone are
		// placed before the alarm text on a line of their own.
		if (mAlarmData.getRefreshAlarmInfoSize() > 0) {
			nAlarmText = getResources().getString(R.string.aera)
					+ dataControl.getAreaData()
							.getElectricAreaNameByAlarmZone(
									mAlarmData.getRefreshAlarmInfoZone(0)) + "   "
					+ getResources().getString(R.string.electric)
					+ dataControl.getAreaData()
							.getElectricElectricNameByAlarmZone(
									mAlarmData.getRefreshAlarmInfoZone(0)) + "  \n"
					+ nAlarmText;
		}
		Context context = getApplicationContext();
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = getString(R.string.text_smarthome_alarm_info);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		CharSequence contentTitle = getString(R.string.text_smarthome_alarm_info);
		CharSequence contentText = nAlarmText;
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// A fixed ID makes each alarm replace the previous notification rather than add a new one;
		// tapping it opens SplashActivity.
		final int HELLO_ID = 0;
		mNotificationManager.notify(HELLO_ID, notification);

	}
	

	@Override
	public void onDestroy() {
		releaseWakeLock();
		unregisterReceiver(mScreenFilterReceiver);
		// Clearing both flags lets the poll loop and mainThread end at their next loop checks;
		// mainThread checks only after its current GetAlarmThread call returns.
		isHttp = false;
		isDestroyed = true;
		System.out.println("销毁了？");
		super.onDestroy();
	}
	
	private void acquireWakeLock() {
        // Creates and acquires the lock only once; releaseWakeLock nulls the field so that a later
        // call can create a new one.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off, which both worker
            // threads rely on.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UDP");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }
 
    private void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    
}
