/*
 * Shows the saved accounts followed by the hosts found on the network, and logs in the chosen one.
 * Choosing a row loads its password into the form. Pressing login first saves a found host as an
 * account, then gives DataControl the handler, account index, address, credentials, unique id,
 * remote flag and keep-login flag before calling getLoginData. The answer comes back through
 * mHandler, which closes the progress dialog and either opens the main screen or shows why the
 * login failed.
 */
package com.peldevia.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.AccountData;
import com.bratetor.data.DataControl;
import com.peldevia.main.R;

/**
 * Login screen: the saved accounts, then the hosts found on the network (AccountData.accountNews,
 * named "发现新主机" with the placeholder password and port AccountData gives them). The chosen one
 * is logged in through DataControl; an account whose remote flag is set logs in by the panel's
 * unique id, its user name "d,d,d,d,d,d".
 */
public class LoginActivity extends Activity {
	private DataControl mDataControl;
	private AccountData mAccountData;
	private ListView mLvAccount;
	private EditText mEtPassword;
	private CheckBox mCbKeepLogin;
	private ProgressDialog pd;
	/** Position in the list: saved accounts first, then the hosts found. -1 when none. */
	private int mSelectIndex = -1;
	/**
	 * The found hosts the list shows. MainService's thread adds to AccountData.accountNews; the
	 * list takes them in on the UI thread, when the screen resumes and after each login answer.
	 */
	private int mNewCount;

	/**
	 * Every answer first takes in the found hosts added since the last refresh, whatever its code.
	 * After that, code 2 opens the main screen, 16 reports a wrong password, 1 reports a failure,
	 * and any other code only refreshes the list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mNewCount = mAccountData.getAccountSizeNew();
			mAdapter.notifyDataSetChanged();
			switch (msg.what) {
			case 2:
				// pd is the dialog that onClickLogin opens just before getLoginData, so each
				// answer closes the dialog of its own attempt.
				pd.cancel();
				startActivity(new Intent(LoginActivity.this, FragmentChangeActivity.class));
				// Finishing here keeps Back on the main screen from returning to this login form.
				finish();
				break;
			case 16:
				pd.cancel();
				Toast.makeText(LoginActivity.this, R.string.login_toast_wrong_password,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				pd.cancel();
				Toast.makeText(LoginActivity.this, R.string.login_toast_failed,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// This uses the mNewCount snapshot rather than the live size, so the count the
			// ListView sees only changes together with a notifyDataSetChanged on the UI thread.
			return mAccountData.getAccountSize() + mNewCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.list_item_login, parent, false);
			TextView nName = (TextView) convertView.findViewById(R.id.list_item_login_name);
			TextView nDetail = (TextView) convertView.findViewById(R.id.list_item_login_detail);
			int nSize = mAccountData.getAccountSize();
			// Rows below the saved count are accounts; the rest index the found hosts after
			// subtracting that count. With 3 saved and 2 found, position 4 is found host 1.
			if (position < nSize) {
				nName.setText(mAccountData.getAccountName(position));
				nName.setTextColor(Color.BLACK);
				nDetail.setText(mAccountData.getAccountUserIp(position) + ":"
						+ mAccountData.getAccountUserPort(position) + "  "
						+ getString(mAccountData.getAccountIsRemote(position)
								? R.string.login_text_remote : R.string.login_text_local));
			} else {
				AccountManageActivity.showFoundHost(convertView, mAccountData, position - nSize);
			}
			// Recycled rows keep their old colour, so the background is set on every call:
			// highlighted for the selection, transparent for every other row.
			convertView.setBackgroundColor(position == mSelectIndex ? 0xFFBBDEFB : Color.TRANSPARENT);
			return convertView;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		mDataControl = new DataControl();
		mAccountData = mDataControl.getAccountData();
		mEtPassword = (EditText) findViewById(R.id.login_password_edit);
		mCbKeepLogin = (CheckBox) findViewById(R.id.login_keep_login_checkbox);
		mLvAccount = (ListView) findViewById(R.id.login_account_listview);
		mLvAccount.setEmptyView(findViewById(R.id.login_account_empty));
		mLvAccount.setAdapter(mAdapter);
		mLvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectAccount(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mNewCount = mAccountData.getAccountSizeNew();
		// The accounts may have changed in AccountManageActivity. On the first showing, the saved
		// account whose panel announced itself on this network is chosen.
		int nSelect = mSelectIndex;
		// Only the first showing chooses this way, because afterwards mSelectIndex is no longer
		// -1. The loop does not stop at a match, so the last saved account with that name wins.
		if (nSelect < 0 && AccountData.isThereAre) {
			for (int i = 0; i < mAccountData.getAccountSize(); i++) {
				if (mAccountData.getAccountName(i).equals(AccountData.isThereAreName))
					nSelect = i;
			}
		}
		// A selection that is missing or now out of range, for example after accounts were deleted
		// elsewhere, falls back to the first row, or to -1 when the list is empty.
		if (nSelect < 0 || nSelect >= mAdapter.getCount())
			nSelect = mAdapter.getCount() > 0 ? 0 : -1;
		selectAccount(nSelect);
	}

	private void selectAccount(int nIndex) {
		mSelectIndex = nIndex;
		int nSize = mAccountData.getAccountSize();
		String nPassword = "";
		// The index is mapped the same way as in getView. With 3 saved accounts, index 4 reads
		// found host 1's password, and -1 leaves the field empty.
		if (nIndex >= nSize)
			nPassword = mAccountData.getAccountUserPasswordNew(nIndex - nSize);
		else if (nIndex >= 0)
			nPassword = mAccountData.getAccountUserPassword(nIndex);
		mEtPassword.setText(nPassword);
		// Keep-login starts checked exactly when a password was stored, because only kept logins
		// store one.
		mCbKeepLogin.setChecked(nPassword.length() > 0);
		mAdapter.notifyDataSetChanged();
	}

	public void onClickLogin(View v) {
		if (mSelectIndex < 0) {
			Toast.makeText(this, R.string.login_toast_select_account, Toast.LENGTH_SHORT).show();
			return;
		}
		String nPassword = mEtPassword.getText().toString();
		boolean nKeepLogin = mCbKeepLogin.isChecked();
		int nIndex = mSelectIndex;
		int nSize = mAccountData.getAccountSize();
		if (nIndex >= nSize) {
			// A host found on the network is saved as an account first: the login reads the remote
			// flag of the account at the account index.
			int nNew = nIndex - nSize;
			// The password is saved only when keep-login is checked. A result of -2 means an
			// account with that name already exists, and the login stops there with the found host
			// still listed.
			if (mAccountData.insertAccount(mAccountData.getAccountNameNew(nNew),
					mAccountData.getAccountUserNameNew(nNew), nKeepLogin ? nPassword : "",
					mAccountData.getAccountUserIpNew(nNew),
					mAccountData.getAccountUserPortNew(nNew)) == -2) {
				Toast.makeText(this, R.string.account_toast_name_exists, Toast.LENGTH_SHORT).show();
				return;
			}
			mAccountData.removeNew(nNew);
			mNewCount = mAccountData.getAccountSizeNew();
			// The new account is taken to be the one appended at the old end, so it sits at index
			// nSize. The selection moves there because the found host's row has been removed.
			nIndex = nSize;
			mSelectIndex = nIndex;
			mAdapter.notifyDataSetChanged();
		}
		String nUserName = mAccountData.getAccountUserName(nIndex);
		// The handler and the account are set before getLoginData, which is the call that starts
		// the login and later answers through mHandler.
		mDataControl.setControlHandler(mHandler, this);
		mDataControl.setAccountIndex(nIndex);
		// The port string is parsed as an int and then narrowed to a short, which keeps only its
		// low 16 bits.
		mDataControl.SetUserIpAndPort(mAccountData.getAccountUserIp(nIndex),
				(short) Integer.parseInt(mAccountData.getAccountUserPort(nIndex)),
				mAccountData.getAccountName(nIndex));
		mDataControl.SetUserNameAndPassword(nUserName, nPassword);
		mDataControl.setUnique(getUnique(nUserName));
		mDataControl.setRemoteLoginState(mAccountData.getAccountIsRemote(nIndex));
		mDataControl.setKeepLogin(nKeepLogin);
		// The dialog has to exist before getLoginData, because the handler cancels pd on every
		// answer code.
		pd = ProgressDialog.show(this, getString(R.string.login_progress_title),
				getString(R.string.login_progress_text));
		mDataControl.getLoginData();
	}

	public void onClickAccountManage(View v) {
		startActivity(new Intent(this, AccountManageActivity.class));
	}

	/** The panel's unique id from an account user name "d,d,d,d,d,d". */
	private static byte[] getUnique(String nUserName) {
		// Missing or non-numeric parts stay 0, parts after the sixth are ignored, and each value
		// is cut to a byte. "1,2,x" gives {1,2,0,0,0,0}, and "255" gives the byte -1.
		byte[] nUnique = new byte[6];
		String[] nParts = nUserName.split(",");
		for (int i = 0; i < nParts.length && i < 6; i++) {
			try {
				nUnique[i] = (byte) Integer.parseInt(nParts[i].trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return nUnique;
	}
}
