// Stand-in for the channel SDK's resource look-up: ids come from the running app's own resources.
package com.quicksdk.apiadapter.quickgame;

import android.content.Context;

import com.quicksdk.QuickSdkApplication;

public class ActivityAdapter {
    public static int getResId(String name, String type) {
        Context context = QuickSdkApplication.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
