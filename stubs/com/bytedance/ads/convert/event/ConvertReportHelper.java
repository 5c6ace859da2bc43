// Stand-in for the ad-conversion SDK's event reports: logs each report it gets.
package com.bytedance.ads.convert.event;

import android.util.Log;

public class ConvertReportHelper {
    private static final String TAG = "BDConvert";

    public static void onEventRegister(String method, boolean success) {
        Log.d(TAG, "register method=" + method + " success=" + success);
    }

    public static void onEventPurchase(String type, String name, String id, int count, String method,
            String currency, boolean success, int amount, String extra) {
        Log.d(TAG, "purchase type=" + type + " name=" + name + " id=" + id + " count=" + count + " method=" + method
                + " currency=" + currency + " success=" + success + " amount=" + amount + " extra=" + extra);
    }
}
