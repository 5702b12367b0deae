package com.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Sorts the active network into Wi-Fi, mobile or none, and judges whether the connection is good
 * enough. Wi-Fi always counts as good; EDGE, EVDO_0, EVDO_A and HSDPA mobile links count as good;
 * other mobile links count as good only if their downstream bandwidth is at least 100 kbps on API
 * 23 or later. Every failure makes the check return false.
 */
public class NetworkUtil {

    private static int networkWifi = 1;
    private static int networkMobile = 2;
    /**
     * Left at the default 0, which keeps it distinct from the Wi-Fi (1) and mobile (2) codes.
     */
    private static int networkNone;

    static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing ConnectivityManager and no active network count as no network.
        NetworkInfo net = (cm == null) ? null : cm.getActiveNetworkInfo();

        if (net != null) {
            if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                return networkWifi;
            } else if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
                return networkMobile;
            }
        }
        return networkNone;
    }

    public static boolean isConnectedOnWifi(Context context) {
        return getNetworkType(context) == networkWifi;
    }

    public static boolean isConnectionGood(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            int type = getNetworkType(context);
            // The network info is read a second time, so a network change between the two reads
            // can leave info null and trigger the exception path.
            NetworkInfo info = getActiveNetworkInfo(context);
            if (type == networkWifi) {
                return true;
            } else if (type == networkMobile) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    // Below API 23 these subtypes, including GPRS, always count as poor; a null
                    // capabilities object throws and ends in the catch.
                    default:
                        // Other mobile types count as good only with a fast enough downstream link:
                        // 100 kbps, about the rate of EDGE, the slowest type listed as good
                        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cm != null && cm.getNetworkCapabilities(cm.getActiveNetwork()).getLinkDownstreamBandwidthKbps() >= 100;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, including a null ConnectivityManager in getActiveNetworkInfo, counts
            // as a poor connection.
            return false;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }
}
