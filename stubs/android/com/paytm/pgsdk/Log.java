/*
 * Stand-in for the Paytm payment SDK's log class (not served here): writes to android.util.Log.
 */
package com.paytm.pgsdk;

public class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
