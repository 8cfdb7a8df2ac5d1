/*
 * Reads the active network from the system ConnectivityManager on each call. isNetLegal and
 * getNetworkState both go through activeNetwork and treat a missing manager, no active network and
 * an unconnected network alike. setWifiState only stores a value pushed in from outside.
 */
package com.bratetor.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state from the ConnectivityManager. */
public class NetworkProber {
    public static final int NETWORK_NONE = -1;

    /** The last state given by the connectivity receivers: NETWORK_NONE or a ConnectivityManager.TYPE_* value. */
    private static int mWifiState = NETWORK_NONE;

    /** True when a network is connected. */
    public static boolean isNetLegal(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The type of the connected network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), or NETWORK_NONE. */
    public static int getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }

    public static void setWifiState(int state) {
        mWifiState = state;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager gives null, so callers see no network rather than a crash.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
