/*
 * Loads body-scale accounts through the database helper into a static list of two-string rows.
 * InitSQLHelper must run before refreshFatbalanceAccountData, which queries through the helper it
 * sets.
 */
package com.bratetor.data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** The body-scale accounts kept beside the panel accounts, in their own table. */
public class FatbalanceAccountData {
    private static AreaSequenceDBHelper mAreaSequenceDBHelper;
    private static List<String[]> mFatbalanceAccounts = new ArrayList<String[]>();

    public void InitSQLHelper(Context nContext) {
        mAreaSequenceDBHelper = new AreaSequenceDBHelper(nContext);
    }

    /** Reloads the accounts (name, user name) from the table. */
    public void refreshFatbalanceAccountData() {
        // Clearing first makes a reload replace the list rather than append to it.
        mFatbalanceAccounts.clear();
        Cursor nCursor = mAreaSequenceDBHelper.fatbalanceQuery();
        while (nCursor.moveToNext()) {
            mFatbalanceAccounts.add(new String[] { nCursor.getString(0), nCursor.getString(1) });
        }
        nCursor.close();
    }
}
