/*
 * Answers connectivity questions from the active network's NetworkInfo, fetched fresh on each call
 * through getNetworkInfo. Each public check returns false when there is no active network or the
 * lookup throws, and logs the exception instead of passing it on. hasFastConnection adds a speed
 * rule that counts Wi-Fi and most mobile subtypes as fast.
 */
package com.dorvario.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Connectivity {

    private static final String LOG_TAG = "Connectivity";

    /**
     * Returns null when the connectivity service is unavailable or there is no active network, and
     * every caller treats null as not connected.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    /**
     * Is connected to a network or is connecting
     * Not recommended, use 'isConnected'
     */
    @Deprecated
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }

        try {
            NetworkInfo netInfo = getNetworkInfo(context);
            // Unlike the other checks, a network that is still connecting counts as online here.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                Log.v(LOG_TAG, "isOnline: " + context + " true");
                return true;
            }
            Log.v(LOG_TAG, "isOnline: false, netInfo: " + netInfo);
            return false;

        } catch (Exception x) {
            Log.e(LOG_TAG, "", x);
            return false;
        }

    }

    /**
     * Is connected to a network. Might be wifi, mobile data, bluetooth, etc.
     */
    public static boolean isConnected(Context context) {

        // A null context throws inside getNetworkInfo and is caught below, so the result is false
        // and an error is logged.
        try {
            NetworkInfo netInfo = getNetworkInfo(context);
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;

        } catch (Exception x) {
            Log.e(LOG_TAG, "", x);
            return false;
        }

    }

    /**
     * Is connected and it is over wifi.
     */
    public static boolean isConnectedWifi(Context context) {
        try {
            NetworkInfo netInfo = getNetworkInfo(context);
            return netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI;

        } catch (Exception x) {
            Log.e(LOG_TAG, "", x);
            return false;
        }

    }

    /**
     * Is connected and it is over mobile data.
     */
    public static boolean isConnectedMobile(Context context) {

        try {
            NetworkInfo netInfo = getNetworkInfo(context);
            return netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_MOBILE;

        } catch (Exception x) {
            Log.e(LOG_TAG, "", x);
            return false;
        }

    }

    /**
     * Check if there is fast connectivity
     */
    public static boolean hasFastConnection(Context context) {
        try {
            NetworkInfo netInfo = getNetworkInfo(context);
            // The speed rule is applied only once the network is connected, so a fast network that
            // is still connecting yields false.
            return netInfo != null && netInfo.isConnected() && isConnectionFast(netInfo.getType(), netInfo.getSubtype());

        } catch (Exception x) {
            Log.e(LOG_TAG, "", x);
            return false;
        }
    }

    /**
     * Wi-Fi is always fast. For mobile, only the five listed subtypes are slow and every other
     * subtype, unknown ones included, is fast. Example: TYPE_MOBILE with NETWORK_TYPE_EDGE gives
     * false, while NETWORK_TYPE_LTE falls to the default and gives true.
     */
    private static boolean isConnectionFast(int type, int subType) {
        Log.i(LOG_TAG, "Connection type: " + type);
        // check WIFI
        if (ConnectivityManager.TYPE_WIFI == type)
            return true;
        // check Mobile type; only the known slow network types count as slow
        if (ConnectivityManager.TYPE_MOBILE == type) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false; // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false; // ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false; // ~25 kbps
                default:
                    return true;
            }
        } else {
            // Any type other than Wi-Fi or mobile, such as Ethernet or Bluetooth, is reported as
            // not fast.
            return false;
        }
    }
}
