/*
 * Application class that runs the QuickSDK base setup first, then loads the native msaoaidsec
 * library.
 */
package com.dordeno.yhzh;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {

    public void onCreate() {
        super.onCreate();
        // 加载libmsaoaidsec.so
        System.loadLibrary("msaoaidsec");
    }
}
