package com.socket;

import android.util.Log;

/**
 * Log line for the class-room socket; safe from any thread.
 */
public class Utils {
    private static final String TAG = "SocketManager";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
