/*
 * Thin wrapper over Android debug logging that tags each message "location:function", prefixing
 * exception messages with "ERROR: ".
 */
package com.cytetor.displayfusionremote.common.utils;

import android.util.Log;

public class BFLog {
    public static void write(String location, String function, Exception ex) {
        Log.d(location + ":" + function, "ERROR: " + ex.getMessage());
    }

    public static void write(String location, String function, String message) {
        Log.d(location + ":" + function, message);
    }
}
