// Stand-in for the channel SDK's billing result callback.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String goodsID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String code, String message, String extra);
}
