/*
 * A thin wrapper that passes error and info messages straight to android.util.Log with the given
 * tag.
 */
package com.mivalio.utility;

public class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
