/*
 * Keeps an in-memory cache of saved device accounts loaded through a SQLite helper, a list of
 * devices reported on the network that are not yet saved, and a list of push web page settings.
 * The static helper must be created by InitSQLHelper before any refresh, insert, update or delete.
 * Account and push writes go to the database first and then to the cache, or are followed by a
 * full reload. The account and push lists are static, so every instance shares them, while the
 * edit index and edit flag belong to each instance.
 */
package com.bratetor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AccountData {
    /**
     * Set by setAccountNews to the saved name of the account whose user name matched a reported
     * device; nothing shown clears it.
     */
    public static String isThereAreName;


    /**
     * Rebuilt from scratch by refreshPushHttpData, which insertPush and updatePushHttp call after
     * each write.
     */
    private static List<PushHttp> pushHttpList=new ArrayList<PushHttp>();  //网页推送
    /**
     * Field order matches the cursor columns read in refreshPushHttpData: type, change, title,
     * url.
     */
    public class  PushHttp{
        Integer pType;
        Integer pChange;
        String pTitle;
        String pUrl;
    }

    /**
     * Positions in this list are the indexes used by the getters, the edit index and
     * deleteAccount, so a held index goes stale after refreshAccountData or deleteAccount.
     */
    private static ArrayList<AccountDataInfo> mAccountData = new ArrayList<AccountDataInfo>();
    /**
     * Becomes true once any reported device matches a saved account; nothing shown sets it back to
     * false.
     */
    public static boolean isThereAre=false;
    public static List<AccountDataInfo> accountNews=new ArrayList<AccountDataInfo>();


    /**
     * A device is a candidate only when both dev and ip are non-empty. A saved account with the
     * same user name gets the new ip, is marked local and cancels the candidacy. An existing
     * discovered entry with the same user name or the same ip also cancels it, e.g. dev "x" with
     * an ip already listed under "y" is not added. Only a surviving candidate is appended to
     * accountNews.
     */
    public void setAccountNews(String dev,String ip){
        boolean newdevice = false;
        if (dev!= null && ! dev.equals(""))
            if (ip!= null && ! ip.equals(""))
                newdevice=true;


        for (int i=0; i<mAccountData.size(); i++){
            AccountDataInfo nAccountDataInfo= mAccountData.get(i);

            if(nAccountDataInfo.mAccountUserName.equals(dev)){
                nAccountDataInfo.mAccountUserIp=ip;
                nAccountDataInfo.isRemote=false;
                mAccountData.set(i,nAccountDataInfo);
                newdevice = false;
                isThereAre=true;
                isThereAreName=nAccountDataInfo.mAccountName;
                break;
            }
        }

        for (int j=0; j<accountNews.size(); j++){
            AccountDataInfo nAccountDataInfo= accountNews.get(j);
            if(nAccountDataInfo.mAccountUserName.equals(dev) || nAccountDataInfo.mAccountUserIp.equals(ip)) {
                newdevice = false;
                break;
            }
        }
        // The size check guards the lookup, but DataControl.accountIndex must still lie within
        // 0..size-1.
        if(getAccountSize() > 0 && getAccountUserName(DataControl.accountIndex).equals(dev))
        {
            mDataControl.setRemoteLoginState(false);
        }

        // New entries get fixed default name, port and password until the user saves them.
        if(newdevice){
            AccountDataInfo nAccountDataInfo= new AccountDataInfo();
            nAccountDataInfo.mAccountUserName=dev;
            nAccountDataInfo.mAccountUserIp=ip;
            nAccountDataInfo.mAccountName="发现新主机";
            nAccountDataInfo.mAccountUserPort="9000";
            nAccountDataInfo.mAccountUserPassword="admin";
            nAccountDataInfo.isRemote=false;
            accountNews.add(nAccountDataInfo);
        }
    }

    private int mEditAccountIndex = 0;
    private boolean mIsEditAccount = false;
    private DataControl mDataControl = new DataControl();
    private static AreaSequenceDBHelper mAreaSequenceDBHelper;

    /**
     * Because the helper is static, one call serves every instance.
     */
    public void InitSQLHelper(Context nContext){
        mAreaSequenceDBHelper = new AreaSequenceDBHelper(nContext);
    }

    /**
     * Reloads in cursor order, so earlier indexes may now point at other accounts. A null column
     * makes toString throw NullPointerException. Every loaded account starts as remote until
     * setAccountNews sees its device on the network.
     */
    public void refreshAccountData(){
        mAccountData.clear();
        Cursor nCursor = mAreaSequenceDBHelper.accountQuery();
        int nSize = nCursor.getCount();
        for(int i=0; i<nSize; i++){
            nCursor.moveToPosition(i);
            AccountDataInfo nAccountDataInfo = new AccountDataInfo();
            nAccountDataInfo.mAccountName = nCursor.getString(0).toString();
            nAccountDataInfo.mAccountUserName = nCursor.getString(1).toString();
            nAccountDataInfo.mAccountUserPassword = nCursor.getString(2).toString();
            nAccountDataInfo.mAccountUserIp = nCursor.getString(3).toString();
            nAccountDataInfo.mAccountUserPort = nCursor.getString(4).toString();
            nAccountDataInfo.isRemote = true;
            mAccountData.add(nAccountDataInfo);
        }
        nCursor.close();

    }

    /*设置要编辑账号在List中位置*/
    public void setEditAccountIndex(int nIndex){
        // Read by updateAccount, which checks it against the list size before writing.
        mEditAccountIndex = nIndex;
        mIsEditAccount = true;
    }

    public void setAddAccountState(){
        // Only the flag changes; the previous edit index is kept.
        mIsEditAccount = false;
    }
    public boolean getEditAccountState(){
        return mIsEditAccount;
    }

    /*获取编辑账号在List中位置*/
    public int getEditAccountIndex(){
        return mEditAccountIndex;
    }

    /*获取当前账号数据*/
    public int getAccountSize(){
        return mAccountData.size();
    }
    /**
     * These getters throw IndexOutOfBoundsException for an index outside 0..getAccountSize()-1.
     */
    public String getAccountName(int nIndex){
        return mAccountData.get(nIndex).mAccountName;
    }
    public String getAccountUserName(int nIndex){
        return mAccountData.get(nIndex).mAccountUserName;
    }
    public String getAccountUserPassword(int nIndex){
        return mAccountData.get(nIndex).mAccountUserPassword;
    }
    public String getAccountUserIp(int nIndex){
        return mAccountData.get(nIndex).mAccountUserIp;
    }
    public String getAccountUserPort(int nIndex){
        return mAccountData.get(nIndex).mAccountUserPort;
    }
    public boolean getAccountIsRemote(int nIndex){
        return mAccountData.get(nIndex).isRemote;
    }
    public void removeNew(int i){
        // Removes by position, so later discovered entries shift down by one.
        accountNews.remove(i);
    }


    public int getAccountSizeNew(){
        return accountNews.size();
    }
    public String getAccountNameNew(int nIndex){
        return accountNews.get(nIndex).mAccountName;
    }
    public String getAccountUserNameNew(int nIndex){
        return accountNews.get(nIndex).mAccountUserName;
    }
    public String getAccountUserPasswordNew(int nIndex){
        return accountNews.get(nIndex).mAccountUserPassword;
    }
    public String getAccountUserIpNew(int nIndex){
        return accountNews.get(nIndex).mAccountUserIp;
    }
    public String getAccountUserPortNew(int nIndex){
        return accountNews.get(nIndex).mAccountUserPort;
    }
    /*查找List中除nIndex外是否已有同名账号*/
    public boolean findAccountName(String nName, int nIndex){
        // Skipping nIndex lets an account keep its own name while being edited; an index outside
        // the list checks every entry.
        boolean nIsFind = false;
        int nSize = mAccountData.size();

        for(int i=0; i<nSize; i++){
            if(mAccountData.get(i).mAccountName.equals(nName) && (i != nIndex))
            {
                nIsFind = true;
                break;
            }
        }
        return nIsFind;
    }

    /*更新账户信息*/
    public int updateAccount(String nAccountName, String nAccountUserName, String nAccountUserPassword, String nAccountIp, String nPort)
    {
        int nSize = mAccountData.size();
        // Returns -1 when the edit index is outside the list, -2 when another account already has
        // the name, and 0 after a successful update. With names [a, b] and edit index 0, renaming
        // to "b" matches at 1 and returns -2, while renaming to "a" matches only at 0 and
        // proceeds.
        if(nSize > mEditAccountIndex)
        {
            for(int i=0; i<nSize; i++)
            {
                if(mAccountData.get(i).mAccountName.equals(nAccountName))
                {
                    if(i != mEditAccountIndex)
                        return -2;
                }
            }

            // The database row is written before the cached entry, and the cached entry keeps its
            // isRemote value.
            mAreaSequenceDBHelper.accountUpdate(nAccountName, nAccountUserName, nAccountUserPassword, nAccountIp, nPort);

            mAccountData.get(mEditAccountIndex).mAccountName = nAccountName;
            mAccountData.get(mEditAccountIndex).mAccountUserName= nAccountUserName;
            mAccountData.get(mEditAccountIndex).mAccountUserPassword= nAccountUserPassword;
            mAccountData.get(mEditAccountIndex).mAccountUserIp= nAccountIp;
            mAccountData.get(mEditAccountIndex).mAccountUserPort= nPort;
        }
        else
            return -1;

        return 0;
    }

    /*插入账户信息*/
    public int insertAccount(String nAccountName, String nAccountUserName, String nAccountUserPassword, String nAccountIp, String nPort)
    {
        // Returns -2 without writing when the name already exists in the cache, which keeps names
        // unique for deleteAccount. Otherwise returns 0.
        int nSize = mAccountData.size();
        for(int i=0; i<nSize; i++)
        {
            if(mAccountData.get(i).mAccountName.equals(nAccountName))
            {
                return -2;
            }
        }

        ArrayList<ContentValues> nCursorList = new ArrayList<ContentValues>();
        ContentValues values = new ContentValues();
        values.put("account_name", nAccountName);
        values.put("account_user_name", nAccountUserName);
        values.put("account_user_password", nAccountUserPassword);
        values.put("account_user_ip", nAccountIp);
        values.put("account_user_port", nPort);
        nCursorList.add(values);
        mAreaSequenceDBHelper.accountInsert(nCursorList);

        AccountDataInfo nAccountDataInfo = new AccountDataInfo();
        nAccountDataInfo.mAccountName = nAccountName;
        nAccountDataInfo.mAccountUserName= nAccountUserName;
        nAccountDataInfo.mAccountUserPassword= nAccountUserPassword;
        nAccountDataInfo.mAccountUserIp = nAccountIp;
        nAccountDataInfo.mAccountUserPort = nPort;
        // The new entry keeps the default isRemote of false, unlike entries loaded by
        // refreshAccountData.
        mAccountData.add(nAccountDataInfo);

        return 0;
    }

    /**
     * Returns false when a saved account has both this user name and this ip, and true when no
     * account has that pair.
     */
    public boolean getAccountByIpAndUnique(String unique , String ip){
        for(int i=0;i<mAccountData.size();i++ ){
            if(mAccountData.get(i).mAccountUserName.equals(unique) && mAccountData.get(i).mAccountUserIp.equals(ip)){
                return false;
            }
        }
        return true;
    }


    public void deleteAccount(int nIndex)
    {
        String nAccountNameString = mAccountData.get(nIndex).mAccountName;
        // The database row is removed by account name, then the cache entry by position.
        mAreaSequenceDBHelper.deleteAccount(nAccountNameString);
        mAccountData.remove(nIndex);
    }
	
	
	
	
    /**
     * Being an inner class, each instance needs an enclosing AccountData, so these are created
     * inside this class's methods.
     */
    public class AccountDataInfo
    {
        /*账户信息*/
        String mAccountName;
        String mAccountUserName;
        String mAccountUserPassword;
        String mAccountUserIp;
        String mAccountUserPort;
        boolean isRemote;
    }

    /*查询推送网页配置*/
    public void refreshPushHttpData(){
        // Reads rows through pushHttpQuery(1) in the column order type, change, title, url; a null
        // title or url makes toString throw NullPointerException.
        pushHttpList.clear();
        Cursor nCursor = mAreaSequenceDBHelper.pushHttpQuery(1);
        int nSize = nCursor.getCount();
        for(int i=0; i<nSize; i++){
            nCursor.moveToPosition(i);
            PushHttp pushHttp = new PushHttp();
            pushHttp.pType = nCursor.getInt(0);
            pushHttp.pChange = nCursor.getInt(1);
            pushHttp.pTitle = nCursor.getString(2).toString();
            pushHttp.pUrl = nCursor.getString(3).toString();
            pushHttpList.add(pushHttp);
        }
        nCursor.close();
    }

    /*插入推送网页配置*/
    public void insertPush(Integer type,Integer change,String title,String url)
    {
        ArrayList<ContentValues> nCursorList = new ArrayList<ContentValues>();
        ContentValues values = new ContentValues();
        values.put("push_type", type);
        values.put("push_change", change);
        values.put("push_title", title);
        values.put("push_url", url);
        nCursorList.add(values);
        // The reload right after keeps pushHttpList in step with the table.
        mAreaSequenceDBHelper.pushInsert(nCursorList);
        refreshPushHttpData();
    }

    public void updatePushHttp(Integer pushChange,String pushTitle,String pushUrl,Integer pushType){
        mAreaSequenceDBHelper.pushHttpUpdate(pushChange,pushTitle,pushUrl,pushType);
        // Reloading after the write lets getPushHttpChange see the new value.
        refreshPushHttpData();
    }

    public Integer getPushHttpChange(int select){
        // Returns 0 when no settings are loaded; otherwise select must lie within the list.
        if(pushHttpList.size()!=0){
            return pushHttpList.get(select).pChange;
        }

        return 0;
    }

}
