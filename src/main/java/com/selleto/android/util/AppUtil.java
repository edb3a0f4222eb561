package com.selleto.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class AppUtil {
    private static final String[] STRINGS;

    static {
        // decodes the obfuscated string table
        String[] decoded = new String[3];
        int sourceLength = "".length();
        char partLength = '\u0007';
        int offset = -1;
        int index = 0;
        outer:
        while (true) {
            int start = offset + 1;
            char[] chars = ""
                    .substring(start, start + partLength).toCharArray();
            int charCount = chars.length;
            int pos;
            int done;
            if (charCount <= 1) {
                pos = 0;
                done = 0;
            } else {
                pos = 0;
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        switch (keyIndex % 7) {
                            case 0:
                                key = 104;
                                break;
                            case 1:
                                key = 5;
                                break;
                            case 2:
                                key = 117;
                                break;
                            case 3:
                                key = 112;
                                break;
                            case 4:
                                key = 37;
                                break;
                            case 5:
                                key = 7;
                                break;
                            default:
                                key = 31;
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
                    done = 1;
                    continue;
                }
                if (charCount <= pos) {
                    String value = new String(chars).intern();
                    int nextIndex = index + 1;
                    decoded[index] = value;
                    offset = partLength + start;
                    if (offset < sourceLength) {
                        partLength = ""
                                .charAt(offset);
                        index = nextIndex;
                        break;
                    }
                    STRINGS = decoded;
                    break outer;
                }
                done = 0;
            }
        }
    }

    public static String getInstallSource(Context context) {
        return getInstallSource(context, context.getPackageName());
    }

    public static String getInstallSource(Context context, String packageName) {
        String fallback = STRINGS[1];

        try {
            String installer = context.getPackageManager().getInstallerPackageName(packageName);
            if(!TextUtils.isEmpty(installer)) {
                return installer;
            }

            fallback = STRINGS[2];
        } catch (Exception e) {
            ;
        }

        return fallback;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            ;
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        String name = STRINGS[0];
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ;
        }

        return name;
    }

    public static boolean hasPermission(Context context, String permission) {
        int launchCount = AppUtil.launchCount;

        try {
            String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            int i;
            if(launchCount == 0 && permissions == null) {
                return false;
            }

            int count = permissions.length;
            i=0;

            while (i < count) {
                String requested = permissions[i];
                if(launchCount != 0) {
                    return false;
                }

                boolean matches = requested.equals(permission);
                if(launchCount != 0 || matches) {
                    return true;
                }

                ++i;
                if(launchCount != 0) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int launchCount;
}
