/*
 * Holds, in one process-wide singleton, the connection settings and the latest raw byte tables
 * fetched from a control panel, and turns those tables into the AreaData, StyleData, CameraData,
 * ModeData, AlarmData and EnvironmentData models. Callers hand over a Handler and Context, build
 * the models with initDataControl, attach storage with InitSQLHelper, set credentials and address,
 * then call getLoginData. Its worker thread fetches every table through SmartSocket and ends with
 * updateShowData. Remote calls are keyed by mUniqueId and local calls by mByteIp and mPort. Edits
 * and uploads queue on a single-thread executor, while live control and arm commands go to a
 * cached pool. Every outcome reaches the UI only as an empty Handler message, and almost all
 * fields are static, so every instance and thread shares them.
 */
package com.bratetor.data;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.peldevia.main.R;
import com.touchhome.net.SmartSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataControl {
	private static DataControl _instance = null;
	/**
	 * The boxed Byte serves only as the lock object for creating _instance in getInstance.
	 */
	private static Object _mutex = new Byte((byte) 0);
	/**
	 * Endpoint that pushHttpThread posts to; its reply carries the push URL, title and change
	 * number.
	 */
	private static String pushPath = "http://www.push.example/http_getHttpUrl.action";

	/**
	 * Double-checked creation: the unlocked null test avoids locking once the instance exists, and
	 * the second test inside the lock stops two threads that both saw null from each building an
	 * instance.
	 */
	public static DataControl getInstance() {
		if (_instance == null) {
			synchronized (_mutex) {
				if (_instance == null) {
					_instance = new DataControl();
				}
			}
		}
		return _instance;
	}

	/**
	 * Set true by pushHttpThread when it stores a newer push entry; callers read it back through
	 * isPrompt.
	 */
	private boolean isPrompt = false;

	public boolean isPrompt() {
		return isPrompt;
	}

	public void setPrompt(boolean isPrompt) {
		this.isPrompt = isPrompt;
	}

	private String pushUrl;

	public String getPushUrl() {
		return pushUrl;
	}

	public void setPushUrl(String pushUrl) {
		this.pushUrl = pushUrl;
	}

	private String pushTitle;

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	/**
	 * Third comma-separated field of the push reply, kept as text; pushHttpThread runs it through
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException there.
	 */
	private String pushChange;

	public String getPushChange() {
		return pushChange;
	}

	public void setPushChange(String pushChange) {
		this.pushChange = pushChange;
	}
	
	/**
	 * 扫描二维码所返回的结果
	 */
	public static String nScanResult;
	
	public static String getnScanResult() {
		return nScanResult;
	}

	public static void setnScanResult(String nScanResult) {
		DataControl.nScanResult = nScanResult;
	}

	/**
	 * 报警状态
	 */
	public static boolean nAlarmStateBool = false;

	/**
	 * This is only a getter: the flag is written by refreshAlarmState with the result of
	 * AlarmData.refreshAlarmInfoServer.
	 */
	public static boolean isnAlarmStateBool() {
		return nAlarmStateBool;
	}
	
	/**
	 * 账户管理的名字
	 */
	private static String accountName;
	
	/**
	 * Returns the static name stored by SetUserIpAndPort; the login thread passes the same value
	 * to updateAccount.
	 */
	public String getAccountName() {
		return accountName;
	} 


	/**
	 * 长按是哪个位置
	 */
	public static int loginPos;
	
	/**
	 * Writes the static field through the instance. A value of 1 makes the local-mode login
	 * rewrite the account row without a password and adopt the local device ID as mUniqueId.
	 */
	public void setLoginPos(int loginPos) {
		this.loginPos = loginPos;
	} 
	
	
	/**
	 * 密码的Code
	 */
	private static byte code[] = new byte[4];
	
	public byte[] getCode() {
		return code;
	}

	public void setCode(byte[] code) {
		this.code = code;
	}
	

	/**
	 * Receives every result message. It is set by setControlHandler and used from worker threads,
	 * so it must be set before any request starts.
	 */
	private Handler mHandler;
	/**
	 * Used for network checks and toasts, and handed to AlarmData when initDataControl runs.
	 */
	private Context mContext;
	/**
	 * The most recent login or backup worker. SetContinueStatus reaches only this one.
	 */
	private CommunicationThread mCommunicationThread;

	/** 数据库中账户表的索引 **/
	public static int accountIndex;
	/**
	 * Holds the ASCII bytes of mUserIp, not a parsed address. The login thread and
	 * updateSystemData refresh it from mUserIp.
	 */
	public static byte[] mByteIp;
	/**
	 * Boxed Short. getPort unboxes it and the login thread calls toString on it, so both throw if
	 * SetUserIpAndPort was never called.
	 */
	public static Short mPort;
	/**
	 * Set by the remote branch of the login thread when a reply starts with 0xe9, and checked
	 * right afterwards to decide whether to continue.
	 */
	private static boolean loginStatus;
	/**
	 * Password read back from the panel in local mode; only its first 20 bytes are examined.
	 */
	private static byte[] localPwd;
	/** 是否远程登录 **/
	public static boolean mRemoteLogin = false;
	/** 远程登陆用于P2P关键的ID **/
	public static byte[] mUniqueId;
	/** 用户名密码 **/
	public static String mUserName = "";
	/**
	 * In local mode it is compared with the panel password, and in remote mode it is sent with
	 * each login attempt. It is written to the account row only when mKeepLogin is true.
	 */
	private static String mPassword = "";

	/** 用户IP **/
	public static String mUserIp = "";

	/**
	 * Row index into the account table. The login thread reads that row's remote flag and later
	 * rewrites the same row.
	 */
	public void setAccountIndex(int accountIndex) {
		this.accountIndex = accountIndex;
	}

	public void setUnique(byte[] mUniqueId) {
		this.mUniqueId = mUniqueId;
	}

	/**
	 * These two values select the branch that CommunicationThread.run takes.
	 */
	private static final int START_GET_LOGIN_DATA_THREAD = 0;
	private static final int START_GET_BACKUP_DATA_THREAD = 1;

	/**
	 * A single worker thread, so queued edit and upload tasks run one at a time in submission
	 * order.
	 */
	private final static ExecutorService mSingleExecutor = Executors.newSingleThreadExecutor();
	/**
	 * A cached pool, so each control or arm command may start on its own thread at once without
	 * waiting for earlier ones.
	 */
	private final static ExecutorService mSingleSendControlExecutor = Executors.newCachedThreadPool();
	/**
	 * Set true as each request starts and set back to false when that request fails early.
	 */
	private static boolean mGetElectricStatusConnecting = false;
	/**
	 * Shared payload slot. Queued tasks read it when they run, not when they are submitted, so a
	 * request that stores a new array before an earlier task starts changes what that task sends.
	 */
	private static byte[] mCmd;
	/**
	 * Zone or alarm-zone index for edits. Like mCmd, it is shared and read at run time.
	 */
	private static int mEditAreaIndex = 0;
	private static int mEditModeControlIndex = 0;
	/**
	 * The type value (1 to 4) that saveTriggerInfo stores; it decides which pair of Handler codes
	 * that request's task sends.
	 */
	private static int triggerType;
	private static boolean mReCreateState = false;
	private static boolean isAvailable = false;
	/** 网络状态 **/
	private static boolean mNetWorkState = false;
	public static boolean mKeepLogin = false;
	private static final int mGetDataTimeDelay = 500;
	/** 设备唯一ID的十六进制字符串 **/
	public static String uniqueStr = "";

	/**
	 * The model objects built by initDataControl; the getters near the end return these shared
	 * instances.
	 */
	private static AccountData mAccountData;
	private static FatbalanceAccountData mFatbalanceAccountData;
	private static AreaData mAreaData;
	private static StyleData mTypeData;
	private static ModeData mModeData;
	private static CameraData mCameraData;
	private static EnvironmentData mEnvironmentData;
	private static AlarmData mAlarmData;
	private static JsonData mJsonData;
	private static MyLog mMyLog;

	/** 区域、能耗、模式、控制面板、绑定手机数据 **/
	private static byte[] mElectricParam;
	/**
	 * Raw tables filled by the login thread or updateSystemData. The sizes given in
	 * initDataControl matter only until a fetch replaces each array with the one SmartSocket
	 * returns.
	 */
	private static byte[] mElectricStatusParam;
	private static byte[] mAreaInfoParam;
	private static byte[] mModeParam;
	private static byte[] mModeControlParam; // 上传控制面板信息
	/**
	 * Sixteen control-panel slots; updateModeControlBackupData replaces each one with the bytes
	 * fetched for that index.
	 */
	private static ArrayList<byte[]> mModeControlParamList; // 控制面板界面备份数据
	private static byte[] mUserPhoneParam;
	/** 绑定手机注册信息 **/
	private static byte[] mRegisterParam;
	/** 摄像头参数 **/
	private static byte[] mCameraInfoParam;
	/** 报警参数 **/
	private static byte[] mRefreshAlarmInfoParam;
	private static byte[] mAlarmDevInfoParam;
	
	/** 空气净化的参数输入**/
	private static byte[] mAirBtnNameParam;
	
	/** 环境联动信息参数 **/
	private static byte[] mEnvironmentParam;
	
	
	/** 获取触发模式的信息 **/
	private static byte[] mTriggerParam;
	
	/**
	 * Combines two bytes little-endian: res[0] is the unsigned low byte and res[1], sign-extended,
	 * is the high byte. For {0x34, 0x12} the result is 0x1234, which is 4660. For {0x00, (byte)
	 * 0x80} the sign of res[1] gives -32768. The array needs at least two elements.
	 */
	public static int byte2short(byte[] res) {  
        return res[1] << 8 | (res[0] & 0xff);
    }
	
	/**
	 * Packs the local clock into six bytes: two-digit year, month 1 to 12, day, hour, minute and
	 * second. Date.getYear counts from 1900, so a value of 123 becomes 23 after % 100, and
	 * getMonth is zero-based, hence the + 1. The login thread passes the result to GetSystemDevID.
	 */
	public static byte[]  getCurrentTime() {
		Date curDate = new Date(System.currentTimeMillis());
		byte[] nTime = new byte[6];
		nTime[0] = (byte) (curDate.getYear() % 100);
		nTime[1] = (byte) (curDate.getMonth() + 1);
		nTime[2] = (byte) (curDate.getDate());
		nTime[3] = (byte) (curDate.getHours());
		nTime[4] = (byte) (curDate.getMinutes());
		nTime[5] = (byte) (curDate.getSeconds());
		return nTime;
	}

	/**
	 * Tests reachability by opening a fixed public HTTP page and reading it to the end; any
	 * exception, including no network, yields false. It blocks the calling thread for the whole
	 * download. The finally block closes the reader whether or not reading succeeded.
	 */
	public boolean push() {
            boolean isAvailable = true;
            BufferedReader in = null;
            try {
                    URL url = new URL("http://www.baidu.com");
                    in = new BufferedReader(new InputStreamReader(
                                    url.openStream()));
                    String inputLine;
                    // The lines are discarded; only reaching the end of the stream matters.
                    while ((inputLine = in.readLine()) != null) {
                    }
            } catch (Exception e) {
                    isAvailable = false;
                    e.printStackTrace();
            } finally {
                    try {
                            if (in != null)
                                    in.close();
                    } catch (IOException e) {
                    }
            }

            return isAvailable;
    }

	/** 通信线程 **/
	private class CommunicationThread extends Thread {
		/**
		 * Chosen at construction: START_GET_LOGIN_DATA_THREAD runs the full login fetch, and
		 * START_GET_BACKUP_DATA_THREAD runs updateSystemData followed by the 16-slot control-panel
		 * backup.
		 */
		int mStartThread = -1;
		/**
		 * Polled between fetch steps. SetContinueStatus(false) makes the thread stop at the next
		 * check without sending any final message.
		 */
		boolean CONTINUE_RUN_STATUS = true;

		public CommunicationThread(int nThread) {
			mStartThread = nThread;
		}

		public void setThreadContinueStatus(boolean nStatus) {
			CONTINUE_RUN_STATUS = nStatus;
		}

		/**
		 * Each failure path sends a Handler message and breaks out of the switch, which ends the
		 * thread; the login branch's success path ends with message 2.
		 */
		public void run() {
			switch (mStartThread) {
			case START_GET_LOGIN_DATA_THREAD:
				System.gc();
				// Takes the remote flag stored for the chosen account row, which overrides any
				// value set earlier through setRemoteLoginState.
				mRemoteLogin = mAccountData.getAccountIsRemote(accountIndex);
				// Calls GetPanlID five times and ignores the result.
				for (int i = 0; i < 5; i++) {
					SmartSocket.GetPanlID();
				}
				myLog("本地还是远程：：mRemoteLogin" + mRemoteLogin);
				
				if (mRemoteLogin) {
					SmartSocket.InitUDP();
					final byte nCmsIndex = 0;
					byte nUserName[] = mUserName.getBytes();
					byte nPassword[] = mPassword.getBytes();
					// An empty name or password ends the login with message 1 before any network
					// attempt.
					if (nUserName.length == 0 || nPassword.length == 0) {
						mHandler.sendEmptyMessage(1);
						break;
					}
					loginStatus = false;
					// Up to 11 attempts (i runs from 0 to 10). A reply whose first byte is 0xe9
					// counts as success, and a first byte of -1 counts as no reply.
					for (int i = 0; i <= 10; i++) {
						
						byte[] unique = mUniqueId;					
						DataControl.uniqueStr = "";
						// Hex-encodes mUniqueId into uniqueStr. Each byte is lifted to 0..255, so
						// -1 becomes 255 and prints as ff, while 10 prints as a and gets a leading
						// 0 to give 0a. That hex string is then sent in the user-name position
						// together with the password.
						for (int j = 0; j < unique.length; j++) {							
							int temp = unique[j];
							if(temp < 0)
							{
								temp += 256;
							}
							String str;
							if (Integer.toHexString(temp).length() == 1) {
								str = "0" + Integer.toHexString(unique[j]);
							} else {
								str = Integer.toHexString(temp);
							}
							DataControl.uniqueStr = uniqueStr + str;
						}
						byte[] mUniqueIdTemp = SmartSocket
								.GetUserNameAndPassword(nCmsIndex,
										uniqueStr.getBytes(), nPassword);
						if (mUniqueIdTemp[0] != -1) {
							if (mUniqueIdTemp[0] == (byte) 0xe9) {
								loginStatus = true;
								break;
							}
						}
					}
				} else {
					// Local mode sends the address text as bytes and reads back the password
					// stored on the panel.
					mByteIp = mUserIp.getBytes();
					localPwd = SmartSocket.GetLocalPWD(mByteIp, mPort);
				}
				if (!mRemoteLogin) {
					int isCount = 0;
					// A null reply or one shorter than 20 bytes ends the login with message 16,
					// the same code used for a wrong password.
					if (localPwd == null || localPwd.length < 20) {
						mHandler.sendEmptyMessage(16);
						break;
					}
					// Counts zero bytes among the first 20. If all 20 are zero, the panel has no
					// password and any entered password is accepted.
					for (int i = 0; i < 20; i++) {
						if (localPwd[i] == 0)
							isCount++;
					}
					if (isCount != 20) {
						int nPwdLen = 0;
						// Trims at the first zero byte. For bytes '1','2','3',0,… the length is 3
						// and the string is 123, which must equal mPassword exactly.
						while (nPwdLen < 20 && localPwd[nPwdLen] != 0) {
							nPwdLen++;
						}
						byte isLocalPwd[] = new byte[nPwdLen];
						System.arraycopy(localPwd, 0, isLocalPwd, 0, nPwdLen);
						String pwd = "";
						try {
							pwd = new String(isLocalPwd, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (!pwd.equals(mPassword)) {
							mHandler.sendEmptyMessage(16);
							break;
						}
					}
				} else {
					// Remote mode continues only if the earlier loop saw the 0xe9 reply.
					if (!loginStatus) {
						mHandler.sendEmptyMessage(16);
						break;
					}
				}
				long start=System.currentTimeMillis();
				System.out.println("开始时间："+start);
				myLog("updateSystemData ip and port get success");
				
				// Each fetch below writes a marker into the current buffer, tries up to 11 times,
				// and tests the first byte of whatever SmartSocket last returned. The camera fetch
				// accepts any non-negative first byte and carries on even if every attempt fails.
				mCameraInfoParam[0] = -1;
				for (int i = 0; i <= 10; i++) {
					if (mRemoteLogin) {
						mCameraInfoParam = SmartSocket
								.PToSGetVideoInfo(mUniqueId);
					} else {
						mCameraInfoParam = SmartSocket.GetVideoInfo(mByteIp,
								mPort);
					}
					// A stop request inside a retry loop returns at once, so no Handler message is
					// sent.
					if (!CONTINUE_RUN_STATUS) {
						return;
					}
					if (mCameraInfoParam[0] >= 0) {
						break;
					}
				}
				myLog("updateSystemData video data get success");
				if (!CONTINUE_RUN_STATUS) {
					break;
				}
				
				// The mode table uses -2 as its not-received marker, so any other first byte,
				// including -1, ends the loop.
				mModeParam[0] = -2;
				for (int i = 0; i <= 10; i++) {
					if (mRemoteLogin) {
						mModeParam = SmartSocket.PToSGetElectricMode(mUniqueId);
					} else {
						mModeParam = SmartSocket.GetElectricModeFile(mByteIp,
								mPort);
					}
					if (!CONTINUE_RUN_STATUS) {
						return;
					}
					if (-2 != mModeParam[0]) {
						break;
					}
				}
				myLog("updateSystemData mode data get success");
				if (!CONTINUE_RUN_STATUS) {
					break;
				}
				
				mAreaInfoParam[0] = -1;
				for (int i = 0; i <= 10; i++) {
					if (mRemoteLogin) {
						mAreaInfoParam = SmartSocket.PToSGetElectricZone(mUniqueId);
					} else {
						mAreaInfoParam = SmartSocket.GetZoneInfo(mByteIp, mPort);
					}
					if (!CONTINUE_RUN_STATUS) {
						return;
					}
					if (mAreaInfoParam[0] >= 0) {
						break;
					}
				}
				myLog("updateSystemData area data get success");
				// Alarm zones are fetched once, with no retry and no check of the result.
				mAlarmDevInfoParam[0] = -1;
				if(mRemoteLogin)
				{
					mAlarmDevInfoParam = SmartSocket.PToSGetAlarmZone(mUniqueId);
				} else
					mAlarmDevInfoParam = SmartSocket.GetAlarmZoneInfo(mByteIp, mPort);
				
				if (!CONTINUE_RUN_STATUS) {
					return;
				}
				myLog("GetAlarmZoneInfo data get success");
				if (!CONTINUE_RUN_STATUS) {
					break;
				}
				
				boolean nGetElectricState = false;
				mElectricParam[0] = -1;
				for (int i = 0; i <= 10; i++) {
					if(mRemoteLogin)
					{
						mElectricParam = SmartSocket.PToSGetElectric(mUniqueId);
					} else
						mElectricParam = SmartSocket.GetElectricFile(mByteIp, mPort);
					
					if (!CONTINUE_RUN_STATUS) {
						return;
					}
					// A Java byte never exceeds 127, so this test amounts to a non-negative first
					// byte. If all 11 attempts fail, the login ends with message 1.
					if ((0 <= mElectricParam[0])
							&& (128 > mElectricParam[0])) {
						nGetElectricState = true;
						break;
					}
				}
				if (!nGetElectricState) {
					mHandler.sendEmptyMessage(1);
					myLog("updateSystemData device data false");
					break;
				}
				myLog("updateSystemData device data get success");
				if (!CONTINUE_RUN_STATUS) {
					break;
				}
				
				boolean nGetElectricStatusParamState = false;
				mElectricStatusParam[0] = -1;
				for (int i = 0; i <= 10; i++) {
					if(mRemoteLogin)
					{
						mElectricStatusParam = SmartSocket.PToSGetElectricStatus(mUniqueId);
					} else
						mElectricStatusParam = SmartSocket.GetElectricStatusFile(mByteIp, mPort);
					
					if (!CONTINUE_RUN_STATUS) {
						return;
					}
					// The status table succeeds on any first byte other than -1.
					if (-1 != mElectricStatusParam[0]) {
						nGetElectricStatusParamState = true;
						break;
					}
				}
				if (!nGetElectricStatusParamState) {
					myLog("GetElectricStatusFile failed");
					mHandler.sendEmptyMessage(1);
					myLog("updateSystemData device state data false");
					break;
				}
				myLog("updateSystemData device state data get success");
				if (!CONTINUE_RUN_STATUS) {
					break;
				}
				
				boolean nGetAirBtnNameParamState = false;
				mAirBtnNameParam[0] = -1;
				for (int i = 0; i <= 10; i++) {
					if(mRemoteLogin)
					{
						mAirBtnNameParam = SmartSocket.PToSGetAirNameInfo(mUniqueId);
					} else
						mAirBtnNameParam = SmartSocket.GetAirNameInfo(mByteIp, mPort);
					
					if (!CONTINUE_RUN_STATUS) {
						return;
					}
					if (-1 != mAirBtnNameParam[0]) {
						nGetAirBtnNameParamState = true;
						break;
					}
				}
				if (!nGetAirBtnNameParamState) {
					mHandler.sendEmptyMessage(1);
					myLog("updateSystemData air btn name data false");
					break;
				}
				myLog("updateSystemData air btn name data get success");
				if (!CONTINUE_RUN_STATUS) {
					break;
				}
				
				// Environment and trigger tables are read only in local mode, twice each, keeping
				// the second result. In remote mode the buffers from initDataControl stay in
				// place.
				for (int i = 0; i < 2; i++) {
					if(!mRemoteLogin)
					{
						mEnvironmentParam = SmartSocket.GetHightLowModeData(mByteIp, mPort);
					}
					if (!CONTINUE_RUN_STATUS) {
						return;
					}
				}
				
				for (int i = 0; i < 2; i++) {
					if(!mRemoteLogin)
					{
						mTriggerParam = SmartSocket.GetMoveModeData(mByteIp, mPort);
					}
					if (!CONTINUE_RUN_STATUS) {
						return;
					}
				}
				// The device ID is mUniqueId in remote mode; otherwise it is requested from the
				// panel, stamped with getCurrentTime.
				byte[] unique;
				if(mRemoteLogin){
					unique = mUniqueId;
				} else {
					unique = SmartSocket.GetSystemDevID(mUserIp.getBytes(), mPort, getCurrentTime());
				}
				// Expects at most six ID bytes: a seventh would overrun uniques, and fewer leave
				// trailing zeros.
				int[] uniques = new int[6]; 
				for(int i = 0; i < unique.length;i++){
					int temp = unique[i];
					if(temp < 0)
					{
						temp += 256;
					}
					uniques[i] = temp;
				}

				// Renders the ID as comma-separated unsigned decimals. Bytes {1, 2, 3, 4, 5, -128}
				// give 1,2,3,4,5,128, and this string is what updateAccount stores.
				String mAccountUserName = String.format("%d", uniques[0]) + "," +  
                        String.format("%d", uniques[1]) + "," +
                        String.format("%d", uniques[2]) + "," +
                        String.format("%d", uniques[3]) + "," +
                        String.format("%d", uniques[4]) + "," +
                        String.format("%d", uniques[5]);  

				/** 局域网下由设备ID生成uniqueStr **/
				if(!mRemoteLogin)
				{
					// Local mode rebuilds uniqueStr from the panel's device ID using the same
					// two-digit hex rule as the remote loop. devUnique is filled by parsing the
					// decimal fields back into bytes.
					uniqueStr = "";
					byte[] devUnique = new byte[6];
					for (int i = 0; i < mAccountUserName.split(",").length; i++) {
						devUnique[i] = (byte) Integer.parseInt(mAccountUserName.split(",")[i]);
					}
					for (int j = 0; j < unique.length; j++) {
						int temp = unique[j];
						if(temp < 0)
						{
							temp += 256;
						}
						String str;
						if (Integer.toHexString(temp).length() == 1) {
							str = "0" + Integer.toHexString(unique[j]);
						} else {
							str = Integer.toHexString(temp);
						}
						DataControl.uniqueStr = uniqueStr + str;
					}
				}

				// All tables are now in place; this decodes them into the models before the UI is
				// notified.
				updateShowData();

				/** 二次连接更新数据**/
				if(!mRemoteLogin &&loginPos==1)
				{
					// In local mode with loginPos 1, the account row is rewritten without a
					// password and mUniqueId takes the local device ID.
					mAccountData.setEditAccountIndex(accountIndex);
					// Each field holds a value from 0 to 255 between commas, so contains("128")
					// matches only when some ID byte is -128. The row is rewritten only in that
					// case.
					if(mAccountUserName.contains("128"))
					{
						mAccountData.updateAccount(accountName, mAccountUserName,
								"", mUserIp, mPort.toString());
					}
					mUniqueId = unique;
				}
				
				// mKeepLogin decides whether the password is saved with the account or replaced by
				// an empty string.
				if (mKeepLogin) {
					mAccountData.setEditAccountIndex(accountIndex);
					if(mAccountUserName.contains("128"))
					{
						mAccountData.updateAccount(accountName, mAccountUserName,
								mPassword, mUserIp, mPort.toString());
					}
				} else {
					mAccountData.setEditAccountIndex(accountIndex);
					if(mAccountUserName.contains("128"))
					{
						mAccountData.updateAccount(accountName, mAccountUserName,
								"", mUserIp, mPort.toString());
					}
				}
				myLog("send return handler mHandler" + mHandler);
				// Message 2 tells the UI that login finished and the models are filled.
				mHandler.sendEmptyMessage(2);
					long endStart=System.currentTimeMillis();
					System.out.println("结束时间："+(start-endStart));
				break;
			case START_GET_BACKUP_DATA_THREAD:
				// Backup branch: a full refresh, then the sixteen control-panel slots. Message 2
				// is sent only when both succeed; each failure has already sent its own message.
				if (updateSystemData()) {
					myLog("updateSystemData success");
					/** 二次更新控制面板数据 **/
					if (updateModeControlBackupData()) {
						System.out.println("updateModeControlBackupData success");
						mHandler.sendEmptyMessage(2);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Daemon poller that runs every two seconds while mGetAlarmRefreshDataRunState is true and the
	 * network check passes. Each pass asks for alarm info and updates AlarmData. When the index in
	 * bytes 5 and 6 of the reply changes, it also fetches device status again. Constructing it
	 * switches polling on. cancel only pauses the loop, which never ends and sleeps two seconds
	 * per pass while paused.
	 */
	public class RefreshAlarmInfoThread extends Thread {
		public RefreshAlarmInfoThread() {
			setDaemon(true);
			mGetAlarmRefreshDataRunState = true;
			SmartHomeLog.ActivityStartLog("init getalarm thread");
		}

		public void run() {
			try {
				// One-second delay before the first poll.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while (true) {
				if (!mGetAlarmRefreshDataRunState) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				boolean isLegal = NetworkProber.isNetLegal(mContext);
				if (isLegal) {
					System.out.println("无线程正在执行");
					System.out.println("start to refreshalarminfo");
					// A fresh 1000-byte buffer is made on each pass; remote mode replaces it with
					// the reply from PToSGetAlarmInfo.
					mRefreshAlarmInfoParam = new byte[1000];
					if (mRemoteLogin) {
						mRefreshAlarmInfoParam = SmartSocket
								.PToSGetAlarmInfo(mUniqueId);
					}

					// Replies shorter than 14 bytes are skipped for this pass.
					if (mRefreshAlarmInfoParam.length >= 14) {
						/** 刷新报警状态 **/
						boolean nAlarmState = mAlarmData
								.refreshAlarmInfo(mRefreshAlarmInfoParam);
						if (nAlarmState) 
						{
							// Message 5 is sent only when AlarmData reports an active alarm;
							// message 7 follows on every accepted reply.
							mHandler.sendEmptyMessage(5);
						}
						mHandler.sendEmptyMessage(7);
						/** 获取参数的状态，看是否改变 **/
						byte nBoxStatus[] = new byte[2];
						// Bytes 5 and 6 form a little-endian index through byte2short; for example
						// 0x02 and 0x01 give 258. A value that differs from the last one seen
						// triggers a status fetch.
						nBoxStatus[0] = mRefreshAlarmInfoParam[5];
						nBoxStatus[1] = mRefreshAlarmInfoParam[6];									
						int nElectricIndex = byte2short(nBoxStatus);			
						if (mOldElectricIndex != nElectricIndex) {	
							mOldElectricIndex = nElectricIndex;
							System.out.println("=============="+"获取状态："+mOldElectricIndex+"=============="); 	
							mElectricStatusParam[0] = -1;
							if (mRemoteLogin) {
								mElectricStatusParam = SmartSocket.PToSGetElectricStatus(mUniqueId);
							}
							if (mElectricStatusParam[0] >= 0) {
								System.out.println("new electric status index"
										+ mOldElectricIndex);
								// Checked again so that a cancel issued during the fetch keeps the
								// status from being applied.
								if (mGetAlarmRefreshDataRunState) {
									mAreaData.refreshElectricStatus(mElectricStatusParam);
									mHandler.sendEmptyMessage(6);
								}
							}
						}
					}
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Pauses the thread rather than ending it; setGetAlarmRefreshDataRunState(true) resumes
		 * it.
		 */
		public void cancel() {
			mGetAlarmRefreshDataRunState = false;
		}
	}

	private static boolean mGetAlarmRefreshDataRunState = false;
	/**
	 * Last index read from bytes 5 and 6. It starts at 0, so the first reply with a non-zero index
	 * triggers a status fetch.
	 */
	private static int mOldElectricIndex = 0;
	/**
	 * Created once by startRefreshAlarm and never cleared, so later calls start nothing.
	 */
	private static RefreshAlarmInfoThread mRefreshAlarmInfoThread = null;

	public void setGetAlarmRefreshDataRunState(boolean nState) {
		mGetAlarmRefreshDataRunState = nState;
	}

	/**
	 * Entry point for alarm data that arrives from outside the poller. It stores the bytes and
	 * lets AlarmData decide whether an alarm is active. The result goes into nAlarmStateBool, and
	 * message 5 is sent when it is true and a Handler is set.
	 */
	public void refreshAlarmState(byte[] nAlarmStatusParam) {
		mRefreshAlarmInfoParam = nAlarmStatusParam;
		boolean nAlarmState = mAlarmData.refreshAlarmInfoServer(mRefreshAlarmInfoParam);
		nAlarmStateBool = nAlarmState;
		if (nAlarmState && mHandler != null) 
		{
			mHandler.sendEmptyMessage(5);
		}
	}

	public void refreshAlarmArm() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(7);
		}
	}

	/**
	 * Replaces the shared status table with the given bytes and applies it, then sends message 6.
	 * Unlike the poller, it makes no index comparison.
	 */
	public void refreshElectricState(byte[] nElectricStatusParam) {
		mElectricStatusParam = nElectricStatusParam;
		mAreaData.refreshElectricStatus(mElectricStatusParam);
		if (mHandler != null) {
			mHandler.sendEmptyMessage(6);
		}
	}

	/**
	 * Creates the models and pre-sized buffers. It must run before InitSQLHelper, any fetch and
	 * any getter, because all of them dereference these fields. AlarmData receives mContext as it
	 * is at this moment, so setControlHandler should come first. Calling it again discards every
	 * model and table.
	 */
	public void initDataControl() 
	{
		mAreaData = new AreaData();
		mModeData = new ModeData();
		mTypeData = new StyleData();
		mCameraData = new CameraData();
		mAccountData = new AccountData();
		mEnvironmentData = new EnvironmentData();
		mFatbalanceAccountData = new FatbalanceAccountData();
		mAlarmData = new AlarmData(mContext);
		mElectricParam = new byte[6000];
		mElectricStatusParam = new byte[600];
		mAreaInfoParam = new byte[1000];
		mModeParam = new byte[448];
		mModeControlParam = new byte[1000];
		mUserPhoneParam = new byte[100];
		mAirBtnNameParam = new byte[9000];
		mCameraInfoParam = new byte[1600];
		mRefreshAlarmInfoParam = new byte[1000];
		mAlarmDevInfoParam = new byte[900];
		mEnvironmentParam = new byte[400];
		mTriggerParam = new byte[1000];
		mModeControlParamList = new ArrayList<byte[]>();
		// Sixteen placeholder slots, matching the sixteen indices that updateModeControlBackupData
		// fetches.
		for (int i = 0; i < 16; i++) {
			byte[] nModeControlParam = new byte[1000];
			mModeControlParamList.add(nModeControlParam);
		}
		mMyLog = new MyLog();
	}

	/**
	 * Opens storage for each model, then loads saved accounts, push data and the second account
	 * table. mModeData and mEnvironmentData get no storage here.
	 */
	public void InitSQLHelper(Context nContext) {
		mAreaData.InitSQLHelper(nContext);
		mTypeData.InitSQLHelper(nContext);
		mCameraData.InitSQLHelper(nContext);
		mAccountData.InitSQLHelper(nContext);
		mAlarmData.InitSQLHelper(nContext);
		mFatbalanceAccountData.InitSQLHelper(nContext);
		mAccountData.refreshAccountData();
		mAccountData.refreshPushHttpData();
		mFatbalanceAccountData.refreshFatbalanceAccountData();
	}

	/**
	 * Starts a new login worker and makes it the target of SetContinueStatus; any older worker
	 * keeps running.
	 */
	public void getLoginData() {
		mCommunicationThread = new CommunicationThread(
				START_GET_LOGIN_DATA_THREAD);
		mCommunicationThread.start();
	}
	
	/**
	 * Waits two seconds and posts to pushPath. It ignores a null reply or an HTML page; otherwise
	 * it splits the extracted JSON text on commas into URL, title and change number. If the stored
	 * change for row 0 equals 0, a first entry is inserted; an existing entry is updated only when
	 * the new number is greater. Both cases set isPrompt and send message 8888. A reply with fewer
	 * than three fields throws ArrayIndexOutOfBoundsException, which ends the thread.
	 */
	private class pushHttpThread extends Thread
    {
    
        public void run()
        {
        	try {
				this.sleep(2000);
			} catch (Exception e) {
			}
            String nReturnStr = HttpUtil.postHttpUrl(pushPath, "1");
            if(nReturnStr == null || nReturnStr.contains("<!DOCTYPE html>"))
            	return;
            if(nReturnStr!=null&&!nReturnStr.equals(""))
            {
	            String nResults = HttpUtil.getJson(nReturnStr);	            
	            String[] jsonStr = nResults.split(",");
	            setPushUrl(jsonStr[0]);
	            setPushTitle(jsonStr[1]);
	            setPushChange(jsonStr[2]);            
            }
            if (nReturnStr != null && !nReturnStr.equals("")) {
                // Compares the new change number with the one stored for row 0. For example,
                // stored 3 and received 5 updates the row, while received 3 changes nothing.
                if(mAccountData.getPushHttpChange(0).equals(0))
                {
                	mAccountData.insertPush(1, Integer.parseInt(getPushChange()), getPushTitle(), getPushUrl());
                	isPrompt = true;
                	mHandler.sendEmptyMessage(8888);
                } else if(Integer.parseInt(getPushChange())>mAccountData.getPushHttpChange(0))
                {
                	mAccountData.updatePushHttp(Integer.parseInt(getPushChange()), getPushTitle(), getPushUrl(), 1);
                	isPrompt = true;
                	mHandler.sendEmptyMessage(8888);
                }
            }
        }
        
    }
	
	public void startPushHttp() {
		new pushHttpThread().start();
	}

	/**
	 * Same worker as getLoginData but in the backup branch; it also replaces mCommunicationThread.
	 */
	public void getBackupData() {
		mCommunicationThread = new CommunicationThread(
				START_GET_BACKUP_DATA_THREAD);
		mCommunicationThread.start();
	}

	/**
	 * The null test makes this start at most one poller per process.
	 */
	public void startRefreshAlarm() {
		if (mRefreshAlarmInfoThread == null) {
			mRefreshAlarmInfoThread = new RefreshAlarmInfoThread();
			mRefreshAlarmInfoThread.start();
		}
	}

	/**
	 * Must be called before any request: nearly every method sends to mHandler or shows toasts
	 * through mContext. Only refreshAlarmState, refreshAlarmArm and refreshElectricState check
	 * mHandler for null.
	 */
	public void setControlHandler(Handler nHandler, Context nContext) {
		mHandler = nHandler;
		mContext = nContext;
	}

	public void setKeepLogin(boolean nKeepLogin) {
		mKeepLogin = nKeepLogin;
	}

	/**
	 * Both overloads set the shared flag, but the login thread then overwrites it with the
	 * account's stored flag.
	 */
	public void setRemoteLoginState(boolean nRemoteLogin, boolean nKeepLogin) {
		mRemoteLogin = nRemoteLogin;
		mKeepLogin = nKeepLogin;
	}

	public void setRemoteLoginState(boolean nRemoteLogin) {
		mRemoteLogin = nRemoteLogin;
	}

	public void setReCreateState(boolean nReCreate) {
		mReCreateState = nReCreate;
	}

	public boolean getReCreateState() {
		return mReCreateState;
	}

	public boolean getRemoteLoginState() {
		return mRemoteLogin;
	}

	public void setNetWorkState(boolean nState) 
	{
		myLog("mNetWorkState " + nState);
		mNetWorkState = nState;
	}

	/**
	 * Read by the login thread and updateSystemData; an empty string in either field makes both
	 * end with message 1.
	 */
	public void SetUserNameAndPassword(String nName, String nPwd) {
		mUserName = nName;
		mPassword = nPwd;
	}

	/**
	 * Stores the address text, port and account name for the login thread; mByteIp is derived from
	 * mUserIp later.
	 */
	public void SetUserIpAndPort(String nIp, short nPort, String nAccountName) {
		mUserIp = nIp;
		mPort = nPort;
		accountName = nAccountName;
	}

	/**
	 * Overwrites only mByteIp. mUserIp is left alone, and the next login or refresh copies it back
	 * into mByteIp.
	 */
	public void SetUserIpAndPort(String nIp) {
		mByteIp = nIp.getBytes();
	}

	/**
	 * Valid only after getLoginData or getBackupData has created a worker. Passing false makes
	 * that worker stop at its next check.
	 */
	public void SetContinueStatus(boolean nStatus) {
		mCommunicationThread.setThreadContinueStatus(nStatus);
	}

	/**
	 * Blocking refresh of every table except environment and trigger data. It runs on the caller's
	 * thread, pausing 100 ms after each attempt, with up to 11 attempts per table. Remote mode
	 * first trades the name and password for the device ID; local mode keeps whatever mUniqueId
	 * already holds. Returns true after updateShowData. Failures send message 1 and return false,
	 * except a failed mode fetch, which returns false silently, and the camera fetch, which never
	 * fails the refresh.
	 */
	public boolean updateSystemData() {
		myLog("start updateSystemData");
		SmartSocket.InitUDP();
		myLog("InitUDP successed");
		myLog("mRemoteLogin" + mRemoteLogin);
		
		if (mRemoteLogin) {
			final byte nCmsIndex = 0;
			byte nUserName[] = mUserName.getBytes();
			byte nPassword[] = mPassword.getBytes();
			if (nUserName.length == 0 || nPassword.length == 0) {
				mHandler.sendEmptyMessage(1);
				return false;
			}
			// Two-byte placeholder starting with -1, so the check after the loop fails when no
			// reply was accepted.
			mUniqueId = new byte[2];
			mUniqueId[0] = -1;
			for (int i = 0; i <= 10; i++) {
				mUniqueId = SmartSocket.GetUserNameAndPassword(nCmsIndex,
						nUserName, nPassword);

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mUniqueId[0] != -1) {
					// A reply starting with 0xe9 carries the six ID bytes right after it, and they
					// replace mUniqueId.
					if (mUniqueId[0] == (byte) 0xe9) {
						byte[] nId = new byte[6];
						for (int j = 0; j < 6; j++) {
							nId[j] = mUniqueId[j + 1];
						}
						mUniqueId = nId;
						break;
					}
				}
			}
		} else {
			mByteIp = mUserIp.getBytes();			
		}
		// In local mode this tests the ID left by an earlier login, so mUniqueId must already be
		// non-null there.
		if (mUniqueId[0] == -1) {
			mHandler.sendEmptyMessage(1);
			return false;
		}
		myLog("updateSystemData ip and port get success");

		
		mAlarmDevInfoParam[0] = -1;
		if (mRemoteLogin) {
			mAlarmDevInfoParam = SmartSocket.PToSGetAlarmZone(mUniqueId);
		} else
			mAlarmDevInfoParam = SmartSocket.GetAlarmZoneInfo(mByteIp, mPort);

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		myLog("GetAlarmZoneInfo data get success");

		boolean nGetElectricState = false;
		mElectricParam[0] = -1;
		for (int i = 0; i <= 10; i++) {
			if (mRemoteLogin) {
				mElectricParam = SmartSocket.PToSGetElectric(mUniqueId);
			} else
				mElectricParam = SmartSocket.GetElectricFile(mByteIp, mPort);

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if ((0 <= mElectricParam[0]) && (128 > mElectricParam[0])) {
				nGetElectricState = true;
				break;
			}
		}
		if (!nGetElectricState) {
			mHandler.sendEmptyMessage(1);
			myLog("updateSystemData device data false");
			return false;
		}
		myLog("updateSystemData device data get success");

		boolean nGetElectricStatusParamState = false;
		mElectricStatusParam[0] = -1;
		for (int i = 0; i <= 10; i++) {
			if (mRemoteLogin) {
				mElectricStatusParam = SmartSocket
						.PToSGetElectricStatus(mUniqueId);
			} else
				mElectricStatusParam = SmartSocket.GetElectricStatusFile(
						mByteIp, mPort);

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (-1 != mElectricStatusParam[0]) {
				nGetElectricStatusParamState = true;
				break;
			}
		}
		if (!nGetElectricStatusParamState) {
			myLog("GetElectricStatusFile failed");
			mHandler.sendEmptyMessage(1);
			myLog("updateSystemData device state data false");
			return false;
		}
		myLog("updateSystemData device state data get success");
		mCameraInfoParam[0] = -1;
		for (int i = 0; i <= 10; i++) {
			if (mRemoteLogin) {
				mCameraInfoParam = SmartSocket.PToSGetVideoInfo(mUniqueId);
			} else
				mCameraInfoParam = SmartSocket.GetVideoInfo(mByteIp, mPort);

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (mCameraInfoParam[0] >= 0) {
				break;
			}
		}
		myLog("updateSystemData video data get success");
		boolean nGetAirBtnNameParamState = false;
		mAirBtnNameParam[0] = -1;
		for (int i = 0; i <= 10; i++) {
			if (mRemoteLogin) {
				mAirBtnNameParam = SmartSocket.PToSGetAirNameInfo(mUniqueId);
			} else
				mAirBtnNameParam = SmartSocket.GetAirNameInfo(mByteIp, mPort);

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (-1 != mAirBtnNameParam[0]) {
				nGetAirBtnNameParamState = true;
				break;
			}
		}
		if (!nGetAirBtnNameParamState) {
			mHandler.sendEmptyMessage(1);
			myLog("updateSystemData air btn name data false");
			return false;
		}
		myLog("updateSystemData air btn name data get success");

		boolean nGetModeState = false;
		mModeParam[0] = -2;
		for (int i = 0; i <= 10; i++) {
			if (mRemoteLogin) {
				mModeParam = SmartSocket.PToSGetElectricMode(mUniqueId);
			} else
				mModeParam = SmartSocket.GetElectricModeFile(mByteIp, mPort);

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (-2 != mModeParam[0]) {
				nGetModeState = true;
				break;
			}
		}
		if (!nGetModeState) {

			return false;
		}
		myLog("updateSystemData mode data get success");

		boolean nGetZoneInfoState = false;
		mAreaInfoParam[0] = -1;
		for (int i = 0; i <= 10; i++) {
			
			if (mRemoteLogin) {
				mAreaInfoParam = SmartSocket.PToSGetElectricZone(mUniqueId);
			} else
				mAreaInfoParam = SmartSocket.GetZoneInfo(mByteIp, mPort);

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (mAreaInfoParam[0] >= 0) {
				nGetZoneInfoState = true;
				break;
			}
		}
		if (!nGetZoneInfoState) {
			mHandler.sendEmptyMessage(1);
			myLog("updateSystemData area data false");
			return false;
		}
		myLog("updateSystemData area data get success");
		updateShowData();
		return true;
	}

	/**
	 * Decodes the raw tables into the models. AreaData loads area info, then electric info and air
	 * names, rebuilds its sequences, and only then applies status. StyleData applies status before
	 * rebuilding its sequences. It runs on whichever thread calls it.
	 */
	public void updateShowData() {
		myLog("start updateShowData");
		mAreaData.refreshAreaInfo(mAreaInfoParam);
		mAreaData.refreshAreaElectricInfo(mElectricParam);
		/** 更新空调按钮名 **/
		mAreaData.refreshAirBtnName(mAirBtnNameParam);
		mAreaData.updateAreaSequence();
		mAreaData.updateElectricSequence();
		mAreaData.refreshElectricStatus(mElectricStatusParam);
		myLog("area data update successed");

		mTypeData.refreshAreaInfo(mAreaInfoParam);
		mTypeData.refreshAreaElectricInfo(mElectricParam);
		mTypeData.refreshElectricStatus(mElectricStatusParam);
		mTypeData.updateAreaSequence();
		mTypeData.updateElectricSequence();
		myLog("type data update successed");

		mCameraData.refreshCameraData(mCameraInfoParam);
		myLog("camera data update successed");

		mModeData.refreshModeData(mModeParam);
		myLog("mode data update successed");

		mAlarmData.updateAlarmData(mAlarmDevInfoParam);
		
		/** 刷新环境联动信息 **/
		mEnvironmentData.refreshEnvironmentData(mEnvironmentParam);
		/** 刷新触发模式数据信息 **/
		mEnvironmentData.refreshTriggerInfoData(mTriggerParam);
	}

	/**
	 * Fetches all 16 control-panel slots over the local address, each up to 11 times with 100 ms
	 * pauses, storing a slot once its first byte is non-negative. The first slot that never
	 * succeeds sends message 1 and stops the whole backup. The worst case, 16 × 11 attempts,
	 * spends about 17.6 seconds in pauses alone.
	 */
	private boolean updateModeControlBackupData() {
		mGetElectricStatusConnecting = true;
		for (int i = 0; i < 16; i++) {
			byte[] nParam = new byte[1000];
			nParam[0] = -1;
			for (int j = 0; j <= 10; j++) {
				nParam = SmartSocket.GetElectricModeConFile(mByteIp, mPort, i);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (nParam[0] >= 0) {
					mModeControlParamList.set(i, nParam);
					break;
				}
			}
			if (nParam[0] < 0) {
				mHandler.sendEmptyMessage(1);
				mGetElectricStatusConnecting = false;
				return false;
			}
		}
		return true;
	}

	/**
	 * Command task for the cached pool. The constructor copies the command into a fixed 8-byte
	 * array, so a shorter command is zero-padded and a longer one throws
	 * ArrayIndexOutOfBoundsException. Remote mode passes byte 2 and bytes 3 to 7 to PToSContrlCMD
	 * with mUniqueId; local mode sends all 8 bytes.
	 */
	private class SendElectricConThread extends Thread {
		byte nCmd[] = new byte[8];

		public SendElectricConThread(byte[] cmd) {
			int nSize = cmd.length;
			for (int i = 0; i < nSize; i++) {
				nCmd[i] = cmd[i];
			}
		}

		public void run() {
			if (mRemoteLogin) {
				byte[] nRemoteCmd = new byte[5];
				System.arraycopy(nCmd, 3, nRemoteCmd, 0, 5);
				SmartSocket.PToSContrlCMD(nCmd[2], mUniqueId, nRemoteCmd);
			} else
				SmartSocket.SendElectric(mByteIp, mPort, nCmd, nCmd.length);
		}
	}

	/**
	 * Returns 0 whether or not the command was sent; a failed network check shows a toast instead.
	 * The task copies the array at construction, so later writes to mCmd do not reach it.
	 */
	public int SendElectricCon(byte[] nCmd) {
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
		} else {
			mCmd = nCmd;
			mSingleSendControlExecutor
					.execute(new SendElectricConThread(mCmd));
		}
		return 0;
	}

	/**
	 * Local only: a failed network check or remote mode ends with a toast and message 5013.
	 * Otherwise the add runs once on the serial executor and reports 5012 for a non-negative
	 * result or 5013 for a negative one.
	 */
	public void AddElectric(final byte[] nElectricInfo) {
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5013);
		} 
		else if(mRemoteLogin){
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed_remote),
					Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessage(5013);
			mGetElectricStatusConnecting = false;
		}else {
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					System.out.println("wo kao !");
					int nError = SmartSocket.AddElectricInfo(mByteIp, mPort,
							nElectricInfo, nElectricInfo.length);
					if (nError < 0) {
						mHandler.sendEmptyMessage(5013);
					} else {
						mHandler.sendEmptyMessage(5012);
					}

				}
			});
		}
	}

	/**
	 * Same pattern as AddElectric, reporting 5016 on success and 5017 on failure.
	 */
	public void EditElectricInfo(final byte[] nElectricInfo, final int nCode) {
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5017);
		} 
		else if(mRemoteLogin){
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed_remote),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5017);
		}else {
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					int nError = SmartSocket.EditElectricInfo(mByteIp, mPort,
							nElectricInfo, nCode);
					if (nError < 0) {
						mHandler.sendEmptyMessage(5017);
					} else {
						mHandler.sendEmptyMessage(5016);
					}
				}
			});
		}

	}

	/**
	 * An exception from the socket call leaves nError at -1, so it reports failure 5019 just like
	 * a negative result.
	 */
	public void DelElectricInfo(final int nCode) {
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5019);
		} 
		else if(mRemoteLogin){
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed_remote),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5019);
		}else {
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					int nError = -1;
					try {
						nError = SmartSocket.DelElectricInfo(mByteIp, mPort,
								nCode);
					} catch (Exception e) {
						 System.out.println("删除报错了怎么办!!!!!!!!!!!!");
					}

					if (nError < 0) {
						mHandler.sendEmptyMessage(5019);
					} else {
						mHandler.sendEmptyMessage(5018);
					}
				}
			});
		}

	}

	/**
	 * Uploads the full table up to 10 times with 500 ms pauses and counts only a positive result
	 * as success, so zero counts as failure. It reports 5022 or 5023. There is no remote-mode
	 * check, so the local address is used either way.
	 */
	public void DownElectricFile(byte[] nElectricInfo) {
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5023);
		} else {
			mCmd = nElectricInfo;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					boolean nGetState = false;
					for (int i = 0; i < 10; i++) {
						int nError = SmartSocket.DownElectricFile(mByteIp,
								mPort, mCmd, mCmd.length);
						if (nError > 0) {
							nGetState = true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (nGetState) {
						mHandler.sendEmptyMessage(5022);
					} else {
						mHandler.sendEmptyMessage(5023);
					}
				}
			});
		}
	}

	/**
	 * Retries like DownElectricFile, passing mEditAreaIndex with the zone bytes, and reports 5014
	 * or 5015.
	 */
	public void setAlarmZoneInfo(byte[] zoneInfo, int nIndex) {
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5015);
		} else {
			mCmd = zoneInfo;
			mEditAreaIndex = nIndex;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					boolean nGetState = false;
					for (int i = 0; i < 10; i++) {
						int nError = SmartSocket.SetAlarmZoneInfo(mByteIp,
								mPort, mCmd,mEditAreaIndex);
						if (nError > 0) {
							nGetState = true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (nGetState) {
						mHandler.sendEmptyMessage(5014);
					} else {
						mHandler.sendEmptyMessage(5015);
					}
				}
			});
		}
	}
	
	/**
	 * Local only; success sends 6014, and failure or remote mode sends 6015.
	 */
	public void saveEnvironmentInfo(byte[] environInfo) 
	{
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(6015);
		} 
		else if(mRemoteLogin){
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed_remote),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(6015);
		}else {
			mCmd = environInfo;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					boolean nGetState = false;
					for (int i = 0; i < 10; i++) {
						// Drops the first byte before sending, so {7, 1, 2} sends {1, 2}. An empty
						// array would make the length negative and throw.
						byte[] nCmd = new byte[mCmd.length - 1];
						System.arraycopy(mCmd, 1, nCmd, 0, nCmd.length);
						int nError = SmartSocket.SetHightLowModeData(mByteIp, mPort, nCmd);
						if (nError > 0) {
							nGetState = true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (nGetState) {
						mHandler.sendEmptyMessage(6014);
					} else {
						mHandler.sendEmptyMessage(6015);
					}
				}
			});
		}	
	}
	
	/**
	 * Strips the first byte and retries like saveEnvironmentInfo. The type chooses the reply
	 * codes, while a failed network check always sends 5015.
	 */
	public void saveTriggerInfo(byte[] triggerInfo, int type) 
	{
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5015);
		} 
		else if(mRemoteLogin){
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed_remote),
					Toast.LENGTH_LONG).show();
			 mGetElectricStatusConnecting = false;
			// Types 1 to 4 map to failure codes 5013, 5017, 5019 and 5031 and to success codes
			// 5012, 5016, 5018 and 5030. Any other type sends nothing.
			triggerType = type;
			if (triggerType == 1) {
				mHandler.sendEmptyMessage(5013);
			} else if (triggerType == 2) {
				mHandler.sendEmptyMessage(5017);
			} else if (triggerType == 3) {
				mHandler.sendEmptyMessage(5019);
			}else if (triggerType == 4) {
				mHandler.sendEmptyMessage(5031);
			}
		}else {
			mCmd = triggerInfo;
			triggerType = type;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					boolean nGetState = false;
					for (int i = 0; i < 10; i++) {
						byte[] nCmd = new byte[mCmd.length - 1];
						System.arraycopy(mCmd, 1, nCmd, 0, nCmd.length);
						int nError = SmartSocket.SetMoveModeData(mByteIp, mPort, nCmd);
						if (nError > 0) {
							nGetState = true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}				
					}
					if (nGetState) {
						if (triggerType == 1) {
							mHandler.sendEmptyMessage(5012);
						} else if (triggerType == 2) {
							mHandler.sendEmptyMessage(5016);
						} else if (triggerType == 3) {
							mHandler.sendEmptyMessage(5018);
						}else if (triggerType == 4) {
							mHandler.sendEmptyMessage(5030);
						}
					} else {
						if (triggerType == 1) {
							mHandler.sendEmptyMessage(5013);
						} else if (triggerType == 2) {
							mHandler.sendEmptyMessage(5017);
						} else if (triggerType == 3) {
							mHandler.sendEmptyMessage(5019);
						}else if (triggerType == 4) {
							mHandler.sendEmptyMessage(5031);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns -1 only in remote mode and 0 otherwise, including when the network check fails. The
	 * add itself runs later and reports no result.
	 */
	public int AddArea(byte[] zoneInfo) {
		int nResult = 0;
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
		} 
		else if(mRemoteLogin){
			mGetElectricStatusConnecting = false;
			nResult = -1;
		}else {
			mCmd = zoneInfo;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					SmartSocket.AddZoneInfo(mByteIp, mPort, mCmd);
				}
			});
		}
		return nResult;
	}

	/**
	 * Same contract as AddArea. The index travels through the shared mEditAreaIndex, which is read
	 * when the task runs.
	 */
	public int EditArea(byte[] zoneInfo, int index) {
		int nResult = 0;
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
		} 
		else if(mRemoteLogin){
			mGetElectricStatusConnecting = false;
			nResult = -1;
		}else {
			mCmd = zoneInfo;
			mEditAreaIndex = index;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					SmartSocket.EditZoneInfo(mByteIp, mPort, mCmd,
							mEditAreaIndex);
				}
			});
		}
		return nResult;
	}

	/**
	 * Same contract as AddArea; only the index is sent.
	 */
	public int DelArea(int index) {
		int nResult = 0;
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
		} 
		else if(mRemoteLogin){
			mGetElectricStatusConnecting = false;
			nResult = -1;
		}else {
			mEditAreaIndex = index;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					SmartSocket.DelZoneInfo(mByteIp, mPort, mEditAreaIndex);
				}
			});
		}
		return nResult;
	}

	/**
	 * Retries the zone upload like DownElectricFile and reports 5024 or 5025.
	 */
	public void DownArea(byte[] nAreaInfo) {
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5025);
		} else {
			mCmd = nAreaInfo;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					boolean nGetState = false;
					for (int i = 0; i < 10; i++) {
						int nError = SmartSocket.DownZoneInfo(mByteIp, mPort,
								mCmd, mCmd.length);
						if (nError > 0) {
							nGetState = true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (nGetState) {
						mHandler.sendEmptyMessage(5024);
					} else {
						mHandler.sendEmptyMessage(5025);
					}
				}
			});
		}
	}

	/**
	 * Replaces mModeParam with the new table before sending, so getModeDataParam returns it even
	 * if the upload fails. It reports 5006 or 5007.
	 */
	public void DownElectricModeFile(byte[] nModeInfo) {
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5007);
		}else if(mRemoteLogin){
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed_remote),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5007);
		} else {
			mModeParam = nModeInfo;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					boolean nGetState = false;
					for (int i = 0; i < 10; i++) {
						int nError = SmartSocket.DownElectricModeFile(mByteIp,
								mPort, mModeParam, mModeParam.length);
						if (nError > 0) {
							nGetState = true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (nGetState) {
						mHandler.sendEmptyMessage(5006);
					} else {
						mHandler.sendEmptyMessage(5007);
					}
				}
			});
		}
	}

	/**
	 * Replaces mModeControlParam and the shared index before queuing, then reports 5008 or 5009.
	 */
	public void DownElectricModeConFile(byte[] nModeConInfo, int nIndex) {
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5009);
		} else if(mRemoteLogin){
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed_remote),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5009);
		}else {
			mModeControlParam = nModeConInfo;
			mEditModeControlIndex = nIndex;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					boolean nGetState = false;
					for (int i = 0; i < 10; i++) {
						int nError = SmartSocket.DownElectricModeConFile(mByteIp,
								mPort, mModeControlParam, mEditModeControlIndex);
						if (nError > 0) {
							nGetState = true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (nGetState) {
						mHandler.sendEmptyMessage(5008);
					} else {
						mHandler.sendEmptyMessage(5009);
					}
				}
			});
		}
	}

	/**
	 * Blocks the caller for up to 11 attempts with 100 ms pauses over the local address. -4 marks
	 * no reply, and the last reply is returned even if every attempt failed.
	 */
	public byte[] getModeControlParam(int nIndex) {
		mModeControlParam[0] = -4;
		for (int i = 0; i <= 10; i++) {
			mModeControlParam = SmartSocket.GetElectricModeConFile(mByteIp,
					mPort, nIndex);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (-4 != mModeControlParam[0]) {
				break;
			}
		}
		return mModeControlParam;
	}

	/**
	 * Runs synchronously on the caller's thread, choosing the remote or local call from
	 * mRemoteLogin.
	 */
	public void SendModeCon(byte nModeIndex) {
		if (mRemoteLogin) {
			SmartSocket.PToCMSModeCon(nModeIndex, mUniqueId);
		} else
			SmartSocket.SendModeCon(mByteIp, mPort, nModeIndex);
	}

	/**
	 * These video and air-name calls run on the caller's thread over the local address and return
	 * SmartSocket's result unchanged.
	 */
	public int EditVideoInfo(byte[] nVideoInfo, int nIndex) {
		return SmartSocket.EditVideoInfo(mByteIp, mPort, nVideoInfo, nIndex);
	}

	public int DelVideoInfo(int nIndex) {
		return SmartSocket.DelVideoInfo(mByteIp, mPort, nIndex);
	}

	public int AddVideoInfo(byte[] nVideoInfo) {
		return SmartSocket.AddVideoInfo(mByteIp, mPort, nVideoInfo);
	}

	/**
	 * Retries the video upload like DownElectricFile and reports 5026 or 5027.
	 */
	public void DownVideoInfo(byte[] nVideoInfo) {
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5027);
		} else {
			mCmd = nVideoInfo;
			mSingleExecutor.execute(new Runnable() {
				@Override
				public void run() {
					boolean nGetState = false;
					for (int i = 0; i < 10; i++) {
						int nError = SmartSocket.DownVideoInfo(mByteIp, mPort,
								mCmd, mCmd.length);
						if (nError > 0) {
							nGetState = true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (nGetState) {
						mHandler.sendEmptyMessage(5026);
					} else {
						mHandler.sendEmptyMessage(5027);
					}
				}
			});
		}
	}

	public int EditAirName(byte[] nAirNameInfo,int nCode) {
		return SmartSocket.EditAirNameInfo(mByteIp, mPort, nAirNameInfo,nCode);
	}
	
	public int DelAirName(int nCode) {
		return SmartSocket.DelAirNameInfo(mByteIp, mPort,nCode);
	}
	
	public int AddAirName(byte[] nAirNameInfo) {
		return SmartSocket.AddAirNameInfo(mByteIp, mPort, nAirNameInfo);
	}
	
	/**
	 * Retries the air-name upload like DownElectricFile and reports 5028 or 5029.
	 */
	public void DownAirName(byte[] nAirNameInfo) {
		mGetElectricStatusConnecting = true;
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mGetElectricStatusConnecting = false;
			mHandler.sendEmptyMessage(5029);
		} else {
			mCmd = nAirNameInfo;
			mSingleExecutor.execute(new Runnable() {
				@Override
				public void run() {
					boolean nGetState = false;
					for (int i = 0; i < 10; i++) {
						int nError = SmartSocket.DownAirNameInfo(mByteIp, mPort,
								mCmd, mCmd.length);
						if (nError > 0) {
							nGetState = true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (nGetState) {
						mHandler.sendEmptyMessage(5028);
					} else {
						mHandler.sendEmptyMessage(5029);
					}
				}
			});
		}
	}
	
	/**
	 * An alarmStatus of 1, 2 or 3 selects the message pairs 6000/6001, 6002/6003 or 6004/6005,
	 * with the first sent for a non-negative result and the second for a negative one. Other
	 * values send nothing. Remote mode calls PToCMSArmCon with mUniqueId, local mode calls
	 * ArmOrDisarm.
	 */
	private class SendAlarmConThread extends Thread {
		int nError;
		byte alarm;
		int alarmStatus;

		public SendAlarmConThread(byte alarmInfo, int mAlarmStatus) {
			alarm = alarmInfo;
			alarmStatus = mAlarmStatus;
		}

		public void run() {
			if (mRemoteLogin) {
				nError = SmartSocket.PToCMSArmCon(alarm, mUniqueId);
				if (nError < 0) {
					if (alarmStatus == 1) {
						mHandler.sendEmptyMessage(6001);
					} else if (alarmStatus == 2) {
						mHandler.sendEmptyMessage(6003);
					} else if (alarmStatus == 3) {
						mHandler.sendEmptyMessage(6005);
					}
				} else {
					if (alarmStatus == 1) {
						mHandler.sendEmptyMessage(6000);
					} else if (alarmStatus == 2) {
						mHandler.sendEmptyMessage(6002);
					} else if (alarmStatus == 3) {
						mHandler.sendEmptyMessage(6004);
					}
				}
			} else {
				nError = SmartSocket.ArmOrDisarm(mByteIp, mPort, alarm);
				if (nError < 0) {
					if (alarmStatus == 1) {
						mHandler.sendEmptyMessage(6001);
					} else if (alarmStatus == 2) {
						mHandler.sendEmptyMessage(6003);
					} else if (alarmStatus == 3) {
						mHandler.sendEmptyMessage(6005);
					}
				} else {
					if (alarmStatus == 1) {
						mHandler.sendEmptyMessage(6000);
					} else if (alarmStatus == 2) {
						mHandler.sendEmptyMessage(6002);
					} else if (alarmStatus == 3) {
						mHandler.sendEmptyMessage(6004);
					}
				}
			}
		}
	}

	/**
	 * Queues the command on the cached pool and returns 0 at once; the outcome arrives only as a
	 * Handler message.
	 */
	public int ArmOrDisarm(byte nAlarmInfo, int alarmStatus) {
		mSingleSendControlExecutor.execute(new SendAlarmConThread(nAlarmInfo,
				alarmStatus));
		return 0;
	}
	
	/**
	 * Synchronous, over the local address, with the caller's six-byte time stamp.
	 */
	public byte[] GetSystemDevID(byte[] nSystemTime)
	{
		return SmartSocket.GetSystemDevID(mByteIp, mPort, nSystemTime);
	}

	/**
	 * Retries on the serial executor until the first byte is non-negative, up to 11 attempts, and
	 * reports 5001 or 5002.
	 */
	public void GetUserPhone() {
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessage(5002);
			return;
		}
		mSingleExecutor.execute(new Runnable() {
			public void run() {
				boolean nGetStatus = false;
				mUserPhoneParam[0] = -1;
				for (int i = 0; i <= 10; i++) {
					mUserPhoneParam = SmartSocket.GetUserPhone(mByteIp, mPort);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mUserPhoneParam[0] >= 0) {
						nGetStatus = true;
						break;
					}
				}
				if (nGetStatus) {
					mHandler.sendEmptyMessage(5001);
				} else {
					mHandler.sendEmptyMessage(5002);
				}
			}
		});
	}

	/**
	 * A failed network check shows only a toast and sends no message. Otherwise a positive result
	 * sends 5020 and anything else sends 5021.
	 */
	public void SetUserPhone(byte[] nPhoneInfo) {
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
		} else {
			mUserPhoneParam = nPhoneInfo;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					int nError = SmartSocket.SetUserPhone(mByteIp, mPort,
							mUserPhoneParam);
					if (nError > 0) {
						mHandler.sendEmptyMessage(5020);
					} else {
						mHandler.sendEmptyMessage(5021);
					}
				}
			});
		}
	}

	/**
	 * The Handler's what is the status integer returned by EditUserInformation itself; only a
	 * failed network check uses the fixed 5004.
	 */
	public void RegUserInformation(byte[] nRegisterInfo) {
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessage(5004);
		} else {
			mRegisterParam = nRegisterInfo;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					int nGetStatus = SmartSocket.EditUserInformation(mRegisterParam);
					mHandler.sendEmptyMessage(nGetStatus);
				}
			});
		}
	}

	/**
	 * Same pattern as RegUserInformation, with 5011 used for a failed network check.
	 */
	public void EditUserInformation(byte[] nEditPwdInfo) {
		boolean isLegal = NetworkProber.isNetLegal(mContext);
		if (!isLegal) {
			Toast.makeText(mContext,
					mContext.getText(R.string.network_connection_failed),
					Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessage(5011);
		} else {
			mRegisterParam = nEditPwdInfo;
			mSingleExecutor.execute(new Runnable() {
				public void run() {
					int nGetStatus = SmartSocket
							.PToCMSEditUserPassword(mRegisterParam);
					mHandler.sendEmptyMessage(nGetStatus);
				}
			});
		}
	}

	/**
	 * These getters return the shared model objects themselves, which are null before
	 * initDataControl.
	 */
	public AreaData getAreaData() {
		return mAreaData;
	}

	public AccountData getAccountData() {
		return mAccountData;
	}
	
	public FatbalanceAccountData getFatbalanceAccountData() {
		return mFatbalanceAccountData;
	}

	public CameraData getCameraData() {
		return mCameraData;
	}

	public ModeData getModeData() {
		return mModeData;
	}
	
	public EnvironmentData getEnvironmentData() {
		return mEnvironmentData;
	}

	public AlarmData getAlarmData() {
		return mAlarmData;
	}
	
	public StyleData getTypeData() {
		return mTypeData;
	}

	/**
	 * Filled by GetUserPhone, or replaced by the argument to SetUserPhone.
	 */
	public byte[] getUserPhoneParam() {
		return mUserPhoneParam;
	}

	public String getStringIp() {
		return mUserIp;
	}

	/**
	 * Unboxes mPort, so it throws NullPointerException if no port was set.
	 */
	public short getPort() {
		return mPort;
	}

	public static byte[] getUniqueId() {
		return mUniqueId;
	}

	public static void setUniqueId(byte[] mUniqueId) {
		DataControl.mUniqueId = mUniqueId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserPwd() {
		return mPassword;
	}

	/**
	 * These return the live arrays, not copies. A later fetch assigns a new array to the field, so
	 * a reference taken earlier keeps the old data.
	 */
	public byte[] getAreaDataParam() {
		return mAreaInfoParam;
	}

	public byte[] getModeDataParam() {
		return mModeParam;
	}

	public ArrayList<byte[]> getModeControlDataParam() {
		return mModeControlParamList;
	}

	public byte[] getCameraDataParam()
	{
		return mCameraInfoParam;
	}
	public byte[] getAirBtnNameDataParam()
	{
		return mAirBtnNameParam;
	}
	public byte[] getElectricDataParam() {
		return mElectricParam;
	}

	public byte[] getElectricStatusDataParam() {
		return mElectricStatusParam;
	}

	public byte[] getAlarmDataParam() 
	{
		return mAlarmDevInfoParam;
	}

	public JsonData getJsonData()
	{
		return mJsonData;
	}
	/**
	 * Routes every log line through MyLog.d under the tag test.
	 */
	public void myLog(String nLog) {
		MyLog.d("test", nLog);
	}

}
