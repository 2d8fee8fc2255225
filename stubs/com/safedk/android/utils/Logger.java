// Stand-in for SafeDK's Logger (its call log); logs the line.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDKStandIn", msg);
    }
}
