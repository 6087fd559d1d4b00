/*
 * Small helpers for checking network state, building site URLs that carry the saved login token,
 * and reading the Wi-Fi MAC address.
 */
package com.evvazo.longzhidui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class Utils {

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns false when the connectivity service is missing or there is no active network.
        // Otherwise it reports whether that network is connected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 站点页面地址，已登录时带上 usertoken
     */
    public static String getSiteUrl(Context context, String path) {
        String url = AsyncHttpRequestUtils.HEAD_URL + path;
        String token = SharedPreferencesUtil.readToken(context);
        if (TextUtils.isEmpty(token)) {
            return url;
        }
        // The token is appended after ? or &, depending on whether the URL already has a query.
        // For example, path "/a?b=1" with token "t" gives HEAD_URL + "/a?b=1&usertoken=t".
        return url + (url.contains("?") ? "&" : "?") + "usertoken=" + token;
    }

    /**
     * 本机 Wi-Fi 的 MAC 地址
     */
    public static String gethostmac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Yields an empty string when the Wi-Fi service or its connection info is unavailable.
        return info == null ? "" : info.getMacAddress();
    }
}
