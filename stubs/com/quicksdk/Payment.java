// Stand-in for the channel SDK's billing: no payment is ever made, so it answers unpaid unless a test says paid.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;

public class Payment {
    private static final Payment INSTANCE = new Payment();
    private static boolean paidForTest;

    public static Payment getInstance() {
        return INSTANCE;
    }

    // Only tests call this.
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        Log.d("QuickSDK", "pay " + new Gson().toJson(order));
        PayNotifier notifier = QuickSDK.getInstance().payNotifier;
        if (paidForTest) {
            QuickSDK.post(() -> notifier.onSuccess(order.getGoodsID(), order.getCpOrderID(), order.getExtrasParams()));
        } else {
            QuickSDK.post(() -> notifier.onFailed("-1", "not paid", order.getCpOrderID()));
        }
    }
}
