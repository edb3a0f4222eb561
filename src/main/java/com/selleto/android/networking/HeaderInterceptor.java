/*
 * Rewrites every request passing through an OkHttp chain by removing one header and adding two.
 * One added header has a fixed value and the other has the value given to the constructor. The
 * four header strings are decoded once in the static initializer from two packed strings, whose
 * chunks are each followed by a length character. Both construction and interception read or
 * change shared state in ANetworking.state and SelletoLogger.flag.
 */
package com.selleto.android.networking;

import com.selleto.android.SelletoLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Rewrites each outgoing request with the configured values.
 */
class HeaderInterceptor implements Interceptor {

    /**
     * Index 3 is the header that is removed, index 0 is sent with the value at index 2, and index
     * 1 is sent with headerValue.
     */
    private static final String[] headerKeys;

    static {
        // decodes the constants, stored as two packed strings of length-prefixed chunks
        String[] values = new String[4];
        int count = 0;
        String packed = "";
        // Only the first chunk's length is fixed. Each later length is the character right after
        // the previous chunk; for example, a 15-character chunk at 0 ends at 15, the character at
        // 15 is the next length, and the next chunk starts at 16.
        int chunkLength = 15;
        int start = 0;
        boolean secondPart = false;

        while (true) {
            char[] str = packed.substring(start, start + chunkLength).toCharArray();
            int position = 0;
            do {
                int key;
                switch (position % 7) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 112;
                        break;
                    case 4:
                        key = 61;
                        break;
                    case 5:
                        key = 90;
                        break;
                    default:
                        key = 120;
                        break;
                }
                // The 7-key cycle restarts at position 0 for every chunk.
                str[position] = (char) (str[position] ^ key);
                position++;
            } while (position < str.length);

            values[count++] = new String(str).intern();

            int next = start + chunkLength;
            if (next < packed.length()) {
                chunkLength = packed.charAt(next);
                start = next + 1;
            } else if (!secondPart) {
                secondPart = true;
                packed = "";
                chunkLength = 7;
                start = 0;
            } else {
                break;
            }
        }

        headerKeys = values;
    }

    private String headerValue = "";

    /**
     * @param headerValue the value sent with one of the {@link HeaderInterceptor#headerKeys}
     */
    HeaderInterceptor(String headerValue) {
        int currentState = ANetworking.state;

        this.headerValue = headerValue;
        if (SelletoLogger.flag) {
            // A nonzero state changes how ANetworking.getOkHttpClient behaves on later calls.
            ANetworking.state = currentState + 1;
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        int currentState = ANetworking.state;
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        // addHeader appends without replacing, so any headers already present under index 0 or 1
        // are kept alongside the new ones.
        Request request = requestBuilder
                .removeHeader(headerKeys[3])
                .addHeader(headerKeys[0], headerKeys[2])
                .addHeader(headerKeys[1], headerValue)
                .build();
        Response result = chain.proceed(request);
        // Checks the state read before the request was sent, not the value after the response
        // returns.
        if (currentState != 0) {
            SelletoLogger.flag = !SelletoLogger.flag;
        }

        return result;
    }

}
