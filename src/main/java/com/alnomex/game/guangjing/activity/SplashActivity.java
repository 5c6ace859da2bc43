/*
 * Shows a splash screen with a white background, then starts MainActivity and finishes itself so
 * Back does not return to the splash screen.
 */
package com.alnomex.game.guangjing.activity;

import android.content.Intent;
import android.graphics.Color;

import com.dordeno.yhzh.activity.MainActivity;
import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {

    // 修改背景色
    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
    /***
     * splash结束后启动activity
     */
    @Override
    public void onSplashStop() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
