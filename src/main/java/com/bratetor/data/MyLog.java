/*
 * Passes the tag and the message straight to Android's debug log.
 */
package com.bratetor.data;

import android.util.Log;

/** Debug log of the data layer; DataControl.myLog writes through it. */
public class MyLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
