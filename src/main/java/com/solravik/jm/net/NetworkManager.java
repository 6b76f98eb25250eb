/*
 * Tells whether the device has no connected active network, asking the connectivity service on
 * each call.
 */
package com.solravik.jm.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkManager {

    /**
     * 没有已连接的活动网络时返回 true
     */
    public static boolean noNetworking(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null info (no active network) also counts as offline.
        return info == null || !info.isConnected();
    }
}
