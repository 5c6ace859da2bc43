// Stand-in for the channel SDK's init, privacy prompt and activity lifecycle hooks.
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.notifier.InitNotifier;

public class Sdk {
    private static final Sdk INSTANCE = new Sdk();
    private static final String TAG = "QuickSDK";

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        InitNotifier notifier = QuickSDK.getInstance().initNotifier;
        if (!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(productKey)) {
            QuickSDK.post(notifier::onSuccess);
        } else {
            QuickSDK.post(() -> notifier.onFailed("-1", "productCode and productKey are required"));
        }
    }

    public void showPrivace(Activity activity, BaseCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("请阅读并同意用户协议与隐私政策后开始游戏。")
                .setCancelable(false)
                .setPositiveButton("同意", (d, w) -> callBack.onSuccess())
                .setNegativeButton("不同意", (d, w) -> callBack.onFailed())
                .show();
    }

    private void log(String hook, Object target) {
        Log.d(TAG, hook + " " + target);
    }

    public void onCreate(Activity a) { log("onCreate", a); }
    public void onStart(Activity a) { log("onStart", a); }
    public void onRestart(Activity a) { log("onRestart", a); }
    public void onResume(Activity a) { log("onResume", a); }
    public void onPause(Activity a) { log("onPause", a); }
    public void onStop(Activity a) { log("onStop", a); }
    public void onDestroy(Activity a) { log("onDestroy", a); }
    public void onNewIntent(Intent intent) { log("onNewIntent", intent); }

    public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        log("onActivityResult", a + " " + requestCode + "/" + resultCode);
    }
}
