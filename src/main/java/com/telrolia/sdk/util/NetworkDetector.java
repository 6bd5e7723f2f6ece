/*
 * Reports whether the device currently has an active network that Android marks as available.
 */
package com.telrolia.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetector {

    /**
     * 检查网络是否可用
     */
    public static boolean detect(Activity act) {
        boolean netstate = false;
        ConnectivityManager connectivity = (ConnectivityManager) act
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        // Returns false when the connectivity service is missing, when there is no active network,
        // or when the active network is not available.
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                netstate = true;
            }
        }
        return netstate;
    }
}
