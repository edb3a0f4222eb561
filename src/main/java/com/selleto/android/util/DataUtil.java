/*
 * Turns a JSON object into bytes, merges several JSON objects into one, and rewrites a URL by
 * replacing four decoded strings with the locale, install source, package name and stored
 * location. The four strings come from a table that the static block decodes from two packed
 * sources. normalizeUrl reads AppUtil.getInstallSource and SelletoProperties, and merge consults
 * the shared counter AppUtil.launchCount.
 */
package com.selleto.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.selleto.android.SelletoProperties;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class DataUtil {
    private static final String[] STRINGS;

    static {
        // decodes the obfuscated string table, stored in two parts
        String[] decoded = new String[4];
        int index = 0;
        String source = "";
        int sourceLength = "".length();
        // Each source holds parts, each followed by one char giving the next part's length. With a
        // first length of 9, the first part covers indexes 0 to 8, the length char sits at 9, and
        // the next part starts at 10.
        char partLength = '\t';
        int offset = -1;
        outer:
        while (true) {
            int start = offset + 1;
            String part = source.substring(start, start + partLength);
            // Phase -1 reads parts from the first source. When that source runs out, the default
            // branch switches to the second source and sets phase 0. Phase 0 stores STRINGS once
            // the second source is exhausted.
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
                                    // Resetting nextOffset to -1 makes the first part of the
                                    // second source start at index 0.
                                    source = "";
                                    sourceLength = "".length();
                                    partLength = '\t';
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
                    // keyIndex counts from the start of the current part, so the seven keys
                    // restart with every part. For example, index 3 of a part uses key 88.
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        switch (keyIndex % 7) {
                            case 0:
                                key = 69;
                                break;
                            case 1:
                                key = 15;
                                break;
                            case 2:
                                key = 116;
                                break;
                            case 3:
                                key = 88;
                                break;
                            case 4:
                                key = 99;
                                break;
                            case 5:
                                key = 17;
                                break;
                            default:
                                key = 2;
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

    /**
     * A null object gives null rather than an empty array. getBytes() uses the platform default
     * charset, which is UTF-8 on Android.
     */
    public static byte[] json2ByteArr(JSONObject jsonObject) {
        return jsonObject == null?null:jsonObject.toString().getBytes();
    }

    /**
     * Keys are copied in argument order, so later objects overwrite earlier ones. For example,
     * merging {a:1} with {a:2,b:3} gives {a:2,b:3}. With no arguments the result is a new empty
     * object.
     */
    public static JSONObject merge(JSONObject... jsonObjects) {
        try {
            JSONObject jsonObject = new JSONObject();
            int launchCount = AppUtil.launchCount;
            int count = jsonObjects.length;

            for(int i = 0; i < count; ++i) {
                JSONObject source = jsonObjects[i];
                // When the counter is nonzero, the first argument itself is returned and no copy
                // is made.
                if(launchCount != 0) {
                    jsonObject = source;
                    break;
                }

                Iterator<String> keys = source.keys();

                while(keys.hasNext()) {
                    String key = keys.next();
                    jsonObject.put(key, source.get(key));
                }
            }

            return jsonObject;
        } catch (Throwable thrown) {
            // JSONException is passed on unchecked
            throw sneakyThrow(thrown);
        }
    }


    public static String normalizeUrl(Context context, String url) {
        if(TextUtils.isEmpty(url)) {
            return "";
        }

        // Each replace runs on the previous result, so a substituted value that contains a later
        // search string is replaced again. An empty or null url returns "" before any lookup is
        // made.
        return url.replace(STRINGS[1], Locale.getDefault().toString())
                .replace(STRINGS[3], AppUtil.getInstallSource(context))
                .replace(STRINGS[0], context.getPackageName())
                .replace(STRINGS[2], SelletoProperties.with(context).getLocation());
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler does not require a
     * checked exception to be declared. The cast is erased, so the original throwable propagates
     * unchanged. The return type only lets callers write throw, and the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
