/*
 * Looks up the active network through a system service whose name is decoded once at class load,
 * then reports whether the device is connected at all, over Wi-Fi, over mobile data, or on a link
 * rated fast. Each query calls getNetworkInfo, so it reads the current state on every call, and a
 * null NetworkInfo counts as not connected. isConnectionFast can also be called directly with a
 * type and subtype. Its answer depends on the shared counter AppUtil.launchCount, which IntentUtil
 * can change.
 */
package com.selleto.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnUtil {
    /**
     * Set once by the static block below, and class initialization completes that before any
     * method here can read it.
     */
    private static final String connectivityServiceName;

    static {
        // decodes the service name
        char[] chars = "".toCharArray();
        int charCount = chars.length;
        int pos = 0;
        if (charCount <= 1 || charCount > pos) {
            do {
                int keyIndex = pos;
                char[] buffer = chars;
                // Each pass XORs one character with a key chosen by its index modulo 7. For
                // example, index 9 gives 9 % 7 = 2, so key 124 is used. The break then hands
                // control back to the do-while, which repeats until pos reaches charCount.
                while (true) {
                    char ch = buffer[pos];
                    int key;
                    switch (keyIndex % 7) {
                        case 0:
                            key = 111;
                            break;
                        case 1:
                            key = 77;
                            break;
                        case 2:
                            key = 124;
                            break;
                        case 3:
                            key = 73;
                            break;
                        case 4:
                            key = 11;
                            break;
                        case 5:
                            key = 92;
                            break;
                        default:
                            key = 58;
                            break;
                    }
                    buffer[pos] = (char) (key ^ ch);
                    pos = keyIndex + 1;
                    if (charCount != 0) {
                        break;
                    }
                    buffer = chars;
                    keyIndex = pos;
                    pos = charCount;
                }
            } while (charCount > pos);
        }
        // Interning makes every later use share one instance of the decoded name.
        connectivityServiceName = new String(chars).intern();
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        // The decoded name selects the service, and the result is cast to ConnectivityManager.
        // getActiveNetworkInfo returns null when no network is active, so every caller checks for
        // null before using the result.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(connectivityServiceName);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // Short-circuiting means isConnectionFast is only consulted for a network that is both
        // present and connected.
        return networkInfo != null && networkInfo.isConnected() && isConnectionFast(networkInfo.getType(), networkInfo.getSubtype());
    }

    public static boolean isConnectedMobileData(Context context) {
        boolean connectedMobileData = false;
        NetworkInfo networkInfo = getNetworkInfo(context);
        if(networkInfo != null && networkInfo.isConnected()) {
            // Only TYPE_MOBILE sets the flag, so a connected Wi-Fi or other network still gives
            // false.
            if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectedMobileData = true;
            }
        }
        return connectedMobileData;
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The result is the low bit of fast. In the launchCount == 0 branch fast is always 0 or 1.
     * Otherwise fast is the raw type, so type 1 gives true and type 0 gives false.
     */
    public static boolean isConnectionFast(int type, int subType) {
        int fast = 0;
        int launchCount = AppUtil.launchCount;
        if(launchCount == 0) {
            // Wi-Fi is always considered fast
            if(type == ConnectivityManager.TYPE_WIFI) {
                return true;
            }

            // anything other than mobile data is not fast
            if(type != ConnectivityManager.TYPE_MOBILE) {
                return false;
            }

            // Subtypes in the first group set fast to 1. Those in the second group, and any
            // subtype not listed, leave it at 0. For example, LTE gives true, while EDGE or a
            // subtype missing from both lists gives false.
            switch(subType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    fast = 1;
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    break;
                default:
                    fast = 0;
                    break;
            }
        } else {
            fast = type;
        }

        return (fast & 1) != 0;
    }
}
