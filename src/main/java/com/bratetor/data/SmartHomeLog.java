/*
 * Writes messages at info level under one fixed tag, so they can be filtered together.
 */
package com.bratetor.data;

import android.util.Log;

/** Log of activity and thread starts. */
public class SmartHomeLog {
    private static final String TAG = "SmartHome";

    public static void ActivityStartLog(String msg) {
        Log.i(TAG, msg);
    }
}
