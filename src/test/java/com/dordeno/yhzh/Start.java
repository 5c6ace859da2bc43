package com.dordeno.yhzh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.belnoro.android.GEConfig;
import com.dordeno.yhzh.activity.MainActivity;
import com.dordeno.yhzh.activity.SplashActivity;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import server.AnalyticsServer;

/**
 * Starts the app under Robolectric, its host here: `mvn test -Dtest=Start`. Does the OS's and a first-run
 * user's part and prints what the app logged and the game WebView's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Exception {
    AnalyticsServer server = AnalyticsServer.start();
    GEConfig.setServerUrl(server.url());
    ShadowLog.stream = System.out;
    // The device's part: a real device has an Android ID, Robolectric's has none.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));

    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    Intent next = shadowOf(splash).getNextStartedActivity();
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

    // The user accepts the privacy dialog.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The OS grants the permissions the app asked for.
    String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    main.onRequestPermissionsResult(10, permissions,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    shadowOf(Looper.getMainLooper()).idle();

    for (int i = 0; i < 50 && server.requests().isEmpty(); i++) Thread.sleep(100);
    Thread.sleep(500);
    ViewGroup content = main.findViewById(android.R.id.content);
    WebView game = (WebView) content.getChildAt(0);
    System.out.println("Analytics server got: " + server.requests().size() + " request(s)");
    System.out.println("Game WebView URL: " + shadowOf(game).getLastLoadedUrl());
    server.stop();
  }
}
