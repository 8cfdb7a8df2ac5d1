/*
 * One screen switches between a list layout and an edit form. A row of either list fills the form
 * through showEdit, and onClickSave validates the fields, writes through AccountData and shows the
 * list again. Before the form opens, the row handlers call setEditAccountIndex or
 * setAddAccountState, and onClickSave reads that back with getEditAccountState. mNewIndex records
 * which found host the form came from, so a successful add removes that host. onResume and every
 * return to the list reread both lists.
 */
package com.peldevia.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.AccountData;
import com.bratetor.data.DataControl;
import com.peldevia.main.R;

/**
 * 登录账号管理: the saved accounts (add, edit, delete) and the hosts found on the network, each of
 * which can be saved as an account. Account names are unique: the database row of an account is
 * found by its name.
 */
public class AccountManageActivity extends Activity {
	private AccountData mAccountData;
	private View mLayoutList;
	private View mLayoutEdit;
	private TextView mTvEditTitle;
	private EditText mEtName, mEtUserName, mEtPassword, mEtIp, mEtPort;
	/** The found host being saved, or -1. */
	private int mNewIndex = -1;
	/**
	 * The found hosts the list shows. MainService's thread adds to AccountData.accountNews; the
	 * list takes them in on the UI thread, in showList.
	 */
	private int mNewCount;

	/**
	 * The count is read from AccountData on each layout pass, so showList's notify is enough after
	 * a change.
	 */
	private BaseAdapter mAccountAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mAccountData.getAccountSize();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused, and the listeners are set again each time so that they capture the
			// row's current position.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.list_item_account, parent, false);
			((TextView) convertView.findViewById(R.id.list_item_account_name)).setText(
					mAccountData.getAccountName(position) + "\n"
					+ mAccountData.getAccountUserIp(position) + ":"
					+ mAccountData.getAccountUserPort(position));
			convertView.findViewById(R.id.list_item_account_relativelayout).setOnClickListener(
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAccountData.setEditAccountIndex(position);
					// Clearing mNewIndex keeps a save of an edited account from removing a found
					// host.
					mNewIndex = -1;
					showEdit(R.string.account_text_edit, mAccountData.getAccountName(position),
							mAccountData.getAccountUserName(position),
							mAccountData.getAccountUserPassword(position),
							mAccountData.getAccountUserIp(position),
							mAccountData.getAccountUserPort(position));
				}
			});
			convertView.findViewById(R.id.list_item_account_delete).setOnClickListener(
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDeleteAccount(position);
				}
			});
			return convertView;
		}
	};

	private BaseAdapter mNewAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// The snapshot keeps the count fixed between notifications. ListView throws when an
			// adapter's count changes without notifyDataSetChanged, and the found list can grow
			// from another thread.
			return mNewCount;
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
			showFoundHost(convertView, mAccountData, position);
			return convertView;
		}
	};

	/** A host found on the network, in a list_item_login row: name in green, IP and host ID. */
	static void showFoundHost(View nRow, AccountData nAccountData, int nIndex) {
		TextView nName = (TextView) nRow.findViewById(R.id.list_item_login_name);
		nName.setText(nAccountData.getAccountNameNew(nIndex));
		// Opaque ARGB green.
		nName.setTextColor(0xFF2E7D32);
		((TextView) nRow.findViewById(R.id.list_item_login_detail)).setText(
				nAccountData.getAccountUserIpNew(nIndex) + "  "
				+ nRow.getContext().getString(R.string.account_text_host_id) + " "
				+ nAccountData.getAccountUserNameNew(nIndex));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manage_activity);
		mAccountData = new DataControl().getAccountData();
		mLayoutList = findViewById(R.id.account_manage_list_layout);
		mLayoutEdit = findViewById(R.id.account_manage_edit_layout);
		mTvEditTitle = (TextView) findViewById(R.id.account_manage_edit_title);
		mEtName = (EditText) findViewById(R.id.account_manage_name_edit);
		mEtUserName = (EditText) findViewById(R.id.account_manage_user_name_edit);
		mEtPassword = (EditText) findViewById(R.id.account_manage_password_edit);
		mEtIp = (EditText) findViewById(R.id.account_manage_ip_edit);
		mEtPort = (EditText) findViewById(R.id.account_manage_port_edit);
		ListView nLvAccount = (ListView) findViewById(R.id.account_manage_listview);
		nLvAccount.setEmptyView(findViewById(R.id.account_manage_listview_empty));
		nLvAccount.setAdapter(mAccountAdapter);
		ListView nLvNew = (ListView) findViewById(R.id.account_manage_new_listview);
		nLvNew.setEmptyView(findViewById(R.id.account_manage_new_listview_empty));
		nLvNew.setAdapter(mNewAdapter);
		nLvNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAccountData.setAddAccountState();
				// The host's index is kept so that onClickSave can remove it once the account is
				// added.
				mNewIndex = position;
				showEdit(R.string.account_text_add, mAccountData.getAccountNameNew(position),
						mAccountData.getAccountUserNameNew(position),
						mAccountData.getAccountUserPasswordNew(position),
						mAccountData.getAccountUserIpNew(position),
						mAccountData.getAccountUserPortNew(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from elsewhere always shows the list with fresh data.
		showList();
	}

	private void showList() {
		mLayoutEdit.setVisibility(View.GONE);
		mLayoutList.setVisibility(View.VISIBLE);
		mAccountAdapter.notifyDataSetChanged();
		// The new snapshot is taken just before the notify, on the UI thread.
		mNewCount = mAccountData.getAccountSizeNew();
		mNewAdapter.notifyDataSetChanged();
	}

	private void showEdit(int nTitle, String nName, String nUserName, String nPassword,
			String nIp, String nPort) {
		mTvEditTitle.setText(nTitle);
		mEtName.setText(nName);
		mEtUserName.setText(nUserName);
		mEtPassword.setText(nPassword);
		mEtIp.setText(nIp);
		mEtPort.setText(nPort);
		mLayoutList.setVisibility(View.GONE);
		mLayoutEdit.setVisibility(View.VISIBLE);
	}

	/**
	 * The index is final so the dialog's listener can use it.
	 */
	private void onDeleteAccount(final int nIndex) {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.alertdialog_text_tips))
		.setMessage(getString(R.string.account_delete_confirm))
		.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mAccountData.deleteAccount(nIndex);
				// The logged-in account moves up when a row before it goes.
				if (nIndex < DataControl.accountIndex)
					DataControl.accountIndex--;
				showList();
			}
		})
		.setNegativeButton(getString(R.string.btn_cancel), null).show();
	}

	public void onClickBack(View v) {
		finish();
	}

	public void onClickAdd(View v) {
		mAccountData.setAddAccountState();
		mNewIndex = -1;
		showEdit(R.string.account_text_add, "", "", "", "", "");
	}

	public void onClickCancel(View v) {
		showList();
	}

	public void onClickSave(View v) {
		// The password is not trimmed, so its spaces are kept; it may also be empty.
		String nName = mEtName.getText().toString().trim();
		String nUserName = mEtUserName.getText().toString().trim();
		String nPassword = mEtPassword.getText().toString();
		String nIp = mEtIp.getText().toString().trim();
		String nPort = mEtPort.getText().toString().trim();
		if (nName.length() == 0 || nUserName.length() == 0 || nIp.length() == 0
				|| nPort.length() == 0) {
			Toast.makeText(this, R.string.account_toast_input_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean nIsEdit = mAccountData.getEditAccountState();
		// -2 marks a name clash. It stays -2 when findAccountName finds the name, and a -2 from
		// updateAccount or insertAccount gives the same toast; any other result counts as saved.
		int nResult = -2;
		// When editing, the edited row's index goes with the name; when adding, -1.
		if (!mAccountData.findAccountName(nName, nIsEdit ? mAccountData.getEditAccountIndex() : -1)) {
			if (nIsEdit)
				nResult = mAccountData.updateAccount(nName, nUserName, nPassword, nIp, nPort);
			else
				nResult = mAccountData.insertAccount(nName, nUserName, nPassword, nIp, nPort);
		}
		if (nResult == -2) {
			Toast.makeText(this, R.string.account_toast_name_exists, Toast.LENGTH_SHORT).show();
			return;
		}
		// The found host is removed only after an add from it has succeeded; showList then takes
		// the new count.
		if (!nIsEdit && mNewIndex >= 0)
			mAccountData.removeNew(mNewIndex);
		mNewIndex = -1;
		Toast.makeText(this, R.string.account_toast_saved, Toast.LENGTH_SHORT).show();
		showList();
	}
}
