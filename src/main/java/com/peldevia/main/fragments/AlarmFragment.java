/*
 * Shows the alarm panel. Three buttons send arm, at-home arm and disarm commands through a
 * DataControl created with the view, which is given mHandler, and mHandler turns codes 6000 to
 * 6005 into toasts. The alarm list is rebuilt from AlarmData on each call to refreshAlarmList or
 * updateAlarmInfo: each entry joins the area and appliance names found by its zone with its alarm
 * name. lvButtonAdapter binds those texts to rows that carry a delete button. Deleting asks for
 * confirmation, removes the entry from AlarmData by its content and rebuilds the list.
 * onCreateView must run before any other public method, since it sets the data objects and views
 * they use.
 */
package com.peldevia.main.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevia.main.R;
import com.peldevia.main.activity.AlarmCodeSelectActivity;
import com.peldevia.main.activity.FragmentChangeActivity;
import com.peldevia.main.activity.LeftMenuActivity;
import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmFragment extends Fragment {
	/**
	 * Taken from mDataControl in onCreateView; null until the view has been created.
	 */
	private AlarmData mAlarmData;
	private DataControl mDataControl;
	private RelativeLayout mAlarmFrameView;
	private Button mBtnLeft;
	private TextView mListViewTitle;
	private ListView mListView;
	private Button mBtnAlarm;
	private Button mBtnAlarmAtHome;
	private Button mBtnDisAlarm;
	private Button mBtnAlarmSet;

	/**
	 * Kept in a field so the confirm listener in deleteAlarmInfo can read it; each new delete
	 * request overwrites it.
	 */
	private int mDeleteAlarmInfoPosition;

	// result codes of the arm / disarm commands
	private Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// Codes come in pairs, even for success and odd for failure: 6000/6001 arm, 6002/6003
			// arm at home, 6004/6005 disarm. Any other code is ignored.
			int message_type = msg.what;
			switch (message_type) {
			case 6000:
				Toast.makeText(getActivity().getApplicationContext(),
						getString(R.string.text_alarm_successed),
						Toast.LENGTH_SHORT).show();
				break;
			case 6001:
				Toast.makeText(getActivity().getApplicationContext(),
						getString(R.string.text_alarm_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case 6002:
				Toast.makeText(
						getActivity().getApplicationContext(),
						getString(R.string.text_at_home_alarm_successed),
						Toast.LENGTH_SHORT).show();
				break;
			case 6003:
				Toast.makeText(
						getActivity().getApplicationContext(),
						getString(R.string.text_at_home_alarm_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case 6004:
				Toast.makeText(getActivity().getApplicationContext(),
						getString(R.string.text_disalarm_successed),
						Toast.LENGTH_SHORT).show();
				break;
			case 6005:
				Toast.makeText(getActivity().getApplicationContext(),
						getString(R.string.text_disalarm_failed),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAlarmFrameView = (RelativeLayout) inflater.inflate(
				R.layout.alarm_frame, container, false);

		// A new DataControl is made each time the view is created, and this handler and activity
		// are registered on it; the alarm data and every button command go through this instance.
		mDataControl = new DataControl();
		mAlarmData = mDataControl.getAlarmData();
		mDataControl.setControlHandler(mHandler,getActivity());

		mListViewTitle = (TextView) mAlarmFrameView
				.findViewById(R.id.alarm_frame_listview_title);

		mListView = (ListView) mAlarmFrameView
				.findViewById(R.id.alarm_frame_alarminfo_listview);

		
		// 键入报警密码
		mBtnAlarmSet = (Button) mAlarmFrameView
				.findViewById(R.id.alarm_frame_menu_edit_btn);
		// Opens AlarmCodeSelectActivity with no extras and expects no result back.
		mBtnAlarmSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(),
						AlarmCodeSelectActivity.class);
				startActivity(mIntent);
			}
		});
		mBtnLeft = (Button) mAlarmFrameView
				.findViewById(R.id.alarm_frame_menu_btn);
		// Shares the static TOGGLE_MENU listener from LeftMenuFragment instead of defining its
		// own.
		mBtnLeft.setOnClickListener(LeftMenuFragment.TOGGLE_MENU);
		mBtnAlarm = (Button) mAlarmFrameView
				.findViewById(R.id.alarm_frame_control_alarm);
		mBtnAlarmAtHome = (Button) mAlarmFrameView
				.findViewById(R.id.alarm_frame_control_alarmathome);
		mBtnDisAlarm = (Button) mAlarmFrameView
				.findViewById(R.id.alarm_frame_control_disalarm);

		// 66: arm, 68: arm at home, 65: disarm
		mBtnAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDataControl.ArmOrDisarm((byte) 66, 1);
			}
		});
		mBtnAlarmAtHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDataControl.ArmOrDisarm((byte) 68, 2);
			}
		});
		mBtnDisAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDataControl.ArmOrDisarm((byte) 65, 3);
			}
		});
		return mAlarmFrameView;
	}

	public void updateTitleInfo() {
		// Status values are the same bytes the buttons send: 66 armed, 65 disarmed, 68 armed at
		// home. Any other value leaves the title text as it was.
		int nAlarmStatus = mAlarmData.getmAlarmStatus();
		switch (nAlarmStatus) {
		case 66:
			mListViewTitle.setText(getString(R.string.text_alarm_status_alarm));
			break;
		case 65:
			mListViewTitle
					.setText(getString(R.string.text_alarm_status_disalarm));
			break;
		case 68:
			mListViewTitle
					.setText(getString(R.string.text_alarm_status_at_home_alarm));
			break;
		default:
			break;
		}
	}

	public void refreshAlarmList() {

		System.out.println("dev20140310-- start updateAlarmInfo");

		// One map per alarm under the key "account_name", the only key the adapter reads.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		int nSize = mAlarmData.getRefreshAlarmInfoSize();
		System.out.println("dev20140310-- mAlarmData size " + nSize);

		for (int i = 0; i < nSize; i++) {
			String nAlarmText = mAlarmData.getRefreshAlarmInfoName(i);
			// Labels are literal here, whereas updateAlarmInfo takes them from resources. For area
			// "Hall", appliance "Door" and name "Open", the text is "区域:Hall   电器:Door  \nOpen".
			nAlarmText = "区域:"
					+ mDataControl.getAreaData().getElectricAreaNameByAlarmZone(
							mAlarmData.getRefreshAlarmInfoZone(i)) + "   电器:"
					+ mDataControl.getAreaData().getElectricElectricNameByAlarmZone(
							mAlarmData.getRefreshAlarmInfoZone(i)) + "  \n"
					+ nAlarmText;

			System.out.println("dev20140310-- mAlarmData name " + nAlarmText);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("account_name", nAlarmText);
			listItem.add(map);
		}
		// Only the first key and the three view IDs are used: ID 0 is the name text, 1 the row, 2
		// the delete button. The layout argument is not stored; getView inflates list_item_account
		// itself.
		lvButtonAdapter listItemAdapter = new lvButtonAdapter(getActivity(),
				listItem, // listItem是上面的listItem列表集合
				R.layout.list_item_account, // 调用自定义的item顶一个布局文件，括号括住的是自定义的id
				new String[] { "account_name", "account_relativelayout",
						"account_delete" }, new int[] {
						R.id.list_item_account_name,
						R.id.list_item_account_relativelayout,
						R.id.list_item_account_delete });

		System.out.println("dev20140310-- listItemAdapter ");

		// Each call installs a new adapter, replacing the whole list rather than updating rows in
		// place.
		mListView.setAdapter(listItemAdapter); // 添加并且显示

		System.out.println("dev20140310-- setAdapter ");
	}

	/**
	 * This builds the same list as refreshAlarmList. In addition, the first entry, if there is
	 * one, opens the alarm dialog and, when remotely logged in, posts a system notification. An
	 * empty list does neither.
	 */
	public void updateAlarmInfo() {

		System.out.println("dev20140310-- start updateAlarmInfo");

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		int nSize = mAlarmData.getRefreshAlarmInfoSize();
		System.out.println("dev20140310-- mAlarmData size " + nSize);

		for (int i = 0; i < nSize; i++) {
			String nAlarmText = mAlarmData.getRefreshAlarmInfoName(i);
			nAlarmText = getResources().getString(R.string.aera)
					+ mDataControl.getAreaData().getElectricAreaNameByAlarmZone(
							mAlarmData.getRefreshAlarmInfoZone(i))
					+ "   "
					+ getResources().getString(R.string.electric)
					+ mDataControl.getAreaData().getElectricElectricNameByAlarmZone(
							mAlarmData.getRefreshAlarmInfoZone(i)) + "  \n"
					+ nAlarmText;

			// 第一条报警信息
			if (i == 0) {
				// The host must be FragmentChangeActivity or LeftMenuActivity, since any other
				// host is cast to LeftMenuActivity.
				if (getActivity() instanceof FragmentChangeActivity)
					((FragmentChangeActivity) getActivity()).showAlarmDialog(nAlarmText);
				else
					((LeftMenuActivity) getActivity()).showAlarmDialog(nAlarmText);
				// 当用户未登录时不会收到任何信息
				if (mDataControl.getRemoteLoginState()) {

					NotificationManager mNotificationManager = (NotificationManager) getActivity()
							.getSystemService(Context.NOTIFICATION_SERVICE);

					// 定义notification
					int icon = R.drawable.ic_launcher;
					CharSequence tickerText = getString(R.string.text_smarthome_alarm_info);
					long when = System.currentTimeMillis();

					Notification notification = new Notification(icon,
							tickerText, when);
					// 定义下拉通知栏时要展现的内容信息
					notification.defaults = Notification.DEFAULT_SOUND;
					// Sound and vibration defaults are combined with |=, so the notification both
					// plays the default sound and vibrates.
					notification.defaults |= Notification.DEFAULT_VIBRATE;

					Context context = getActivity().getApplicationContext();
					CharSequence contentTitle = getString(R.string.text_smarthome_alarm_info);
					CharSequence contentText = nAlarmText;
					Intent notificationIntent = new Intent(getActivity(),
							FragmentChangeActivity.class);
					// Tapping the notification opens FragmentChangeActivity; the request code and
					// flags are both 0.
					PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0,notificationIntent, 0);
					notification.setLatestEventInfo(context, contentTitle,
							contentText, contentIntent);

					// The notification ID is always 0, so each new alarm replaces the previous
					// notification instead of stacking a second one.
					mNotificationManager.notify(0, notification);

				}
			}

			System.out.println("dev20140310-- mAlarmData name " + nAlarmText);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("account_name", nAlarmText);
			listItem.add(map);
		}
		lvButtonAdapter listItemAdapter = new lvButtonAdapter(getActivity(),
				listItem, // listItem是上面的listItem列表集合
				R.layout.list_item_account, // 调用自定义的item顶一个布局文件，括号括住的是自定义的id
				new String[] { "account_name", "account_relativelayout",
						"account_delete" }, new int[] {
						R.id.list_item_account_name,
						R.id.list_item_account_relativelayout,
						R.id.list_item_account_delete });

		System.out.println("dev20140310-- listItemAdapter ");

		mListView.setAdapter(listItemAdapter); // 添加并且显示

		System.out.println("dev20140310-- setAdapter ");
	}

	private void deleteAlarmInfo(int position) {
		mDeleteAlarmInfoPosition = position;
		// The title shows the delete label and the entry's content. Confirming deletes by that
		// content string rather than by index, so AlarmData decides which entry matches.
		new AlertDialog.Builder(getActivity())
				.setTitle(
						getString(R.string.btn_delete)
								+ "  "
								+ mAlarmData.getAlarmInfoContent(position))
				.setPositiveButton(getString(R.string.btn_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								mAlarmData
										.deleteAlarmInfo(mAlarmData
												.getAlarmInfoContent(mDeleteAlarmInfoPosition));
								// This uses refreshAlarmList, not updateAlarmInfo, so deleting an
								// entry does not raise the alarm dialog or notification again.
								refreshAlarmList();
							}
						}).setNegativeButton(getString(R.string.btn_cancel), null)
				.show();
	}

	// 自定义一个Adapter
	public class lvButtonAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Private copies of the from and to arrays passed in; indexes 0, 1 and 2 select the name,
		 * row and delete views.
		 */
		private int[] valueViewID;
		private String[] keyString;
		/**
		 * A single holder field is reassigned on each getView call and is only valid during that
		 * call.
		 */
		private buttonViewHolder holder;
		private ArrayList<HashMap<String, Object>> mAppList;

		public lvButtonAdapter(Context c,
				ArrayList<HashMap<String, Object>> appList, int resource,
				String[] from, int[] to) {
			mAppList = appList;
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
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

		public void removeItem(int position) {
			mAppList.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its view lookups in its tag. A new row is inflated
			// and the three lookups are cached there once.
			if (convertView != null) {
				holder = (buttonViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.list_item_account,
						null);
				holder = new buttonViewHolder();
				holder.accountName = (TextView) convertView
						.findViewById(valueViewID[0]);
				holder.listItem = (RelativeLayout) convertView
						.findViewById(valueViewID[1]);
				holder.deleteBtn = (RelativeLayout) convertView
						.findViewById(valueViewID[2]);
				convertView.setTag(holder);
			}
			HashMap<String, Object> appInfo = mAppList.get(position);
			if (appInfo != null) {
				String aname = (String) appInfo.get(keyString[0]);
				holder.accountName.setText(aname);

				// Listeners are set again on every bind, since a recycled row may last have shown
				// another position.
				holder.listItem.setOnClickListener(new devButtonListener(
						position));
				holder.deleteBtn.setOnClickListener(new deleteButtonListener(
						position));

			}
			return convertView;
		}

		private class buttonViewHolder {
			TextView accountName;
			RelativeLayout listItem;
			RelativeLayout deleteBtn;
		}

		/**
		 * Stores the position at bind time and passes it to the fragment's deleteAlarmInfo when
		 * clicked.
		 */
		class deleteButtonListener implements View.OnClickListener {
			// 声明一个变量接收位置信息
			private int position;

			deleteButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				deleteAlarmInfo(position);
			}
		}

		class devButtonListener implements View.OnClickListener {
			// 声明一个变量接收位置信息
			private int position;

			devButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {

			}
		}
	}
}
