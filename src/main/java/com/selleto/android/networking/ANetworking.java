package com.selleto.android.networking;

import android.content.Context;

import com.selleto.android.Selleto;

import java.util.concurrent.TimeUnit;

import unnamed.al;
import unnamed.et;
import unnamed.t;

/**
 * Provides configuration of networking for the library.
 * Exposes the configured {@link et} for usage
 */
public final class ANetworking {

    public static int state;
    private static final String propertyName;
    private static et okHttpClient = null;

    /**
     * @return the et used across application, created and configured on first use
     */
    public static et getOkHttpClient() {
        int currentState = state;
        et result = okHttpClient;

        if (currentState == 0) {
            if (result == null) {
                result = new et();
                et.a builder = result
                        .y()
                        .b(120L, TimeUnit.SECONDS)
                        .a(120L, TimeUnit.SECONDS)
                        .a(true)
                        .a(new HeaderInterceptor(System.getProperty(propertyName)));

                // request/response logging only when enabled
                if (Selleto.loggerEnabled) {
                    builder.a().add(new al().a(al.a.BODY));
                }
                okHttpClient = builder.b();
            }
            result = okHttpClient;
        }

        return result;
    }

    /**
     * Initializes the networking with the provided {@link Context} and the shared client.
     *
     * @param context Application context
     */
    public static void initHttpClient(Context context) {
        t.a(context, ANetworking.getOkHttpClient());
    }

    static {
        // decodes the property name
        char[] str = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 105;
                    break;
                case 4:
                    key = 67;
                    break;
                case 5:
                    key = 87;
                    break;
                default:
                    key = 17;
                    break;
            }
            str[index] = (char) (str[index] ^ key);
            index++;
        } while (index < str.length);

        propertyName = new String(str).intern();
    }
}
