/*
 * Splash screen built on the QuickSDK splash class. It shows a white background, and when it ends
 * it opens MainActivity and finishes itself, so Back does not return here.
 */
package com.dordeno.yhzh.activity;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity  {

    @Override
    public void onSplashStop() {
        // 闪屏结束后进入主界面
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public int getBackgroundColor() {
        // 设置闪屏背景色
        return Color.WHITE;
    }
}
