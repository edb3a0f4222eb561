package com.selleto.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnUtil {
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
        connectivityServiceName = new String(chars).intern();
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(connectivityServiceName);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && isConnectionFast(networkInfo.getType(), networkInfo.getSubtype());
    }

    public static boolean isConnectedMobileData(Context context) {
        boolean connectedMobileData = false;
        NetworkInfo networkInfo = getNetworkInfo(context);
        if(networkInfo != null && networkInfo.isConnected()) {
            if(networkInfo.getType() == 0) {
                connectedMobileData = true;
            }
        }
        return connectedMobileData;
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == 1;
    }

    public static boolean isConnectionFast(int type, int subType) {
        int fast = 0;
        int launchCount = AppUtil.launchCount;
        if(launchCount == 0) {
            // Wi-Fi is always considered fast
            if(type == 1) {
                return true;
            }

            // anything other than mobile data is not fast
            if(type != 0) {
                return false;
            }

            switch(subType) {
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                case 14:
                case 15:
                    fast = 1;
                    break;
                case 0:
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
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
