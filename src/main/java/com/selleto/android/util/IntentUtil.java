/*
 * Starts two kinds of activity from any Context. One uses a decoded action and category with a URI
 * made from a decoded prefix and the package name. The other opens a caller-supplied URI with a
 * decoded action. Both set FLAG_ACTIVITY_NEW_TASK, which Android requires when startActivity is
 * called from a context that is not an Activity. The strings come from a four-entry table decoded
 * in the static block. Both methods also touch shared state: AppUtil.launchCount and
 * SelletoLogger.enabled.
 */
package com.selleto.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selleto.android.SelletoLogger;

public final class IntentUtil {
    private static final String[] STRINGS;

    static {
        // decodes the obfuscated string table, stored in two parts
        String[] decoded = new String[4];
        int index = 0;
        String source = "";
        int sourceLength = "".length();
        // The first part is 26 chars long, at indexes 0 to 25. Its successor's length char sits at
        // index 26, and the next part begins at 27.
        char partLength = '\u001a';
        int offset = -1;
        outer:
        while (true) {
            int start = offset + 1;
            String part = source.substring(start, start + partLength);
            int phase = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                int done;
                if (charCount <= 1) {
                    done = 0;
                } else {
                    done = 1;
                }
                while (true) {
                    if (done != 0) {
                        if (charCount <= pos) {
                            String value = new String(chars).intern();
                            int nextIndex;
                            int nextOffset;
                            switch (phase) {
                                case 0:
                                    nextIndex = index + 1;
                                    decoded[index] = value;
                                    nextOffset = start + partLength;
                                    if (nextOffset < sourceLength) {
                                        partLength = source.charAt(nextOffset);
                                        break;
                                    }
                                    STRINGS = decoded;
                                    break outer;
                                default:
                                    nextIndex = index + 1;
                                    decoded[index] = value;
                                    offset = start + partLength;
                                    if (offset < sourceLength) {
                                        partLength = source.charAt(offset);
                                        index = nextIndex;
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    // The second source starts with a 31-char part, because
                                    // nextOffset -1 places its first start at 0.
                                    partLength = '\u001f';
                                    nextOffset = -1;
                                    break;
                            }
                            start = nextOffset + 1;
                            part = source.substring(start, start + partLength);
                            index = nextIndex;
                            phase = 0;
                            break;
                        }
                        done = 0;
                        continue;
                    }
                    // The key depends on the index within the part modulo 7. For example, index 6
                    // takes the default key 6, and index 7 wraps back to key 107.
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        switch (keyIndex % 7) {
                            case 0:
                                key = 107;
                                break;
                            case 1:
                                key = 68;
                                break;
                            case 2:
                                key = 102;
                                break;
                            case 3:
                                key = 108;
                                break;
                            case 4:
                                key = 77;
                                break;
                            case 5:
                                key = 92;
                                break;
                            default:
                                key = 6;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (charCount != 0) {
                            done = 1;
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = charCount;
                    }
                }
            }
        }
    }

    public static void openAppPermissionSettings(Context context) {
        // The package name is appended directly to the decoded prefix, with no separator added
        // here.
        Intent intent = new Intent(STRINGS[1], Uri.parse(STRINGS[3] + context.getPackageName()));
        int launchCount = AppUtil.launchCount;
        intent.addCategory(STRINGS[2]);
        // setFlags replaces any flags already present, unlike the addFlags calls in openStore.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity matches, startActivity throws ActivityNotFoundException. That exception
        // is not caught here, so the counter update below is skipped.
        context.startActivity(intent);
        if(SelletoLogger.enabled) {
            // The counter is written from the value read before the launch, so any change made to
            // it in the meantime is overwritten.
            AppUtil.launchCount = launchCount + 1;
        }

    }

    public static void openStore(Context context, String uri) {
        int launchCount = AppUtil.launchCount;
        Intent intent = new Intent(STRINGS[0]);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Because CLEAR_TOP and RESET_TASK_IF_NEEDED are set, an existing task for the target is
        // reused instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
        // The counter is read at entry. While it is nonzero, each call flips the logger flag, so
        // two calls restore the flag's earlier value.
        if(launchCount != 0) {
            SelletoLogger.enabled = !SelletoLogger.enabled;
        }

    }
}
