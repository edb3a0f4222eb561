/*
 * Static error logging under Selleto.label that writes only while Selleto.loggerEnabled is true;
 * otherwise every call does nothing.
 */
package com.selleto.android;

import android.util.Log;

import unnamed.NetworkError;

/**
 * Logs the library's errors while {@link Selleto#loggerEnabled} is set.
 */
public final class SelletoLogger {

    public static boolean flag;
    public static boolean enabled;

    private SelletoLogger() {
    }

    public static void error(String message) {
        if (Selleto.loggerEnabled) {
            // String.valueOf logs a null message as "null".
            Log.e(Selleto.label, String.valueOf(message));
        }
    }

    public static void error(String message, Throwable throwable) {
        if (Selleto.loggerEnabled) {
            Log.e(Selleto.label, String.valueOf(message), throwable);
        }
    }

    public static void printANError(NetworkError error) {
        if (Selleto.loggerEnabled) {
            // The message holds the error code and body, and the error itself supplies the stack
            // trace.
            Log.e(Selleto.label, error.getErrorCode() + " " + error.getErrorBody(), error);
        }
    }
}
