/*
 * Builds and caches one OkHttpClient, then hands it to Networking.initialize. The client has
 * 120-second read and connect timeouts, retries on connection failure, a HeaderInterceptor whose
 * value is read from a system property, and body-level logging when Selleto.loggerEnabled is set.
 * The static initializer sets that property name when the class loads, before any client can be
 * built. Callers share state with HeaderInterceptor, which reads it and may increment it.
 */
package com.selleto.android.networking;

import android.content.Context;

import com.selleto.android.Selleto;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import unnamed.Networking;

/**
 * Provides configuration of networking for the library.
 * Exposes the configured {@link OkHttpClient} for usage
 */
public final class ANetworking {

    public static int state;
    private static final String propertyName;
    private static OkHttpClient okHttpClient = null;

    /**
     * @return the OkHttpClient used across application, created and configured on first use
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        // A client is built or re-read only while state is 0; otherwise the method returns
        // whatever the field already holds, which is null before the first build.
        int currentState = state;
        OkHttpClient result = okHttpClient;

        if (currentState == 0) {
            if (result == null) {
                result = new OkHttpClient();
                // The builder is derived from a fresh default client, so only the settings chained
                // here differ from OkHttp defaults.
                OkHttpClient.Builder builder = result
                        .newBuilder()
                        .readTimeout(120L, TimeUnit.SECONDS)
                        .connectTimeout(120L, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .addInterceptor(new HeaderInterceptor(System.getProperty(propertyName)));

                // request/response logging only when enabled
                if (Selleto.loggerEnabled) {
                    // Added after HeaderInterceptor, so the logged request already carries the
                    // rewritten headers.
                    builder.interceptors().add(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
                }
                okHttpClient = builder.build();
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
        // Builds the shared client on this call if no earlier call has done so.
        Networking.initialize(context, ANetworking.getOkHttpClient());
    }

    static {
        // decodes the property name
        char[] str = "".toCharArray();
        int index = 0;
        // Each character is XORed with a key chosen by its position modulo 7; for example, index 8
        // gives 8 % 7 = 1, so key 101 is used.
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

        // Interned once, so every interceptor built later reads the same property name.
        propertyName = new String(str).intern();
    }
}
