/*
 * Robolectric tests of MainActivity: consent dialog, permission requests, channel sign-in, the
 * game WebView and its GameJs bridge, payments, OAID lookup, analytics and lifecycle hooks. launch
 * stores consent and grants permissions as asked, builds the activity and idles the main looper so
 * posted start-up work runs. Helpers reach the WebView as the content view's first child, call
 * bridge methods by reflection, gather log messages by tag and poll the local AnalyticsServer.
 * setUp gives each test a fresh server, an unpaid Payment state and a fixed Android ID.
 */
package com.dordeno.yhzh.activity;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import cn.belnoro.android.GEConfig;
import com.dordeno.yhzh.R;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import server.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * role() fills each key with its name plus "1"; the missing-key test shows a report lacking any
   * one of them is rejected.
   */
  private static final String[] ROLE = {"serverID", "serverName", "gameRoleName", "gameRoleID",
      "gameBalance", "vipLevel", "gameUserLevel", "partyName", "partyId", "roleCreateTime",
      "gameRoleGender", "gameRolePower", "partyRoleId", "partyRoleName", "professionId",
      "profession", "friendlist"};
  private AnalyticsServer server;
  private Application app;

  @Before
  public void setUp() throws Exception {
    server = AnalyticsServer.start();
    GEConfig.setServerUrl(server.url());
    // Each test starts unpaid; the paid-order test switches this on itself.
    Payment.setPaidForTest(false);
    app = RuntimeEnvironment.getApplication();
    // A device has an Android ID (the analytics client id here, as the OAID service gives none).
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private ActivityController<MainActivity> launch(boolean consented, boolean granted) {
    if (consented) {
      // A stored PrivateAllow/isInitialized of true marks consent as given; commit writes it
      // synchronously before the activity reads it.
      app.getSharedPreferences("PrivateAllow", 0).edit().putBoolean("isInitialized", true).commit();
    }
    if (granted) {
      // Granting before launch means the activity finds both permissions and asks for none.
      shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
    }
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    // Runs the work the activity posted during setup, such as sign-in and loading the game.
    idle();
    return c;
  }

  private MainActivity game() {
    return launch(true, true).get();
  }

  private static void idle() {
    shadowOf(getMainLooper()).idle();
  }

  private static WebView webView(Activity a) {
    // getChildAt(0) gives null while the content view is empty, which is how the tests see that
    // the game has not started.
    return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
  }

  private static void js(Activity a, String method, String... json) throws Exception {
    Object bridge = shadowOf(webView(a)).getJavascriptInterface("GameJs");
    // Bridge methods take either one String or nothing; the signature looked up follows the number
    // of arguments.
    Method m = bridge.getClass().getMethod(method, json.length == 0 ? new Class<?>[0] : new Class<?>[] {String.class});
    m.setAccessible(true);
    m.invoke(bridge, (Object[]) json);
    // Idling afterwards runs any UI work the bridge posted.
    idle();
  }

  private static String logs(String tag) {
    StringBuilder sb = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      sb.append(item.msg).append('\n');
    }
    return sb.toString();
  }

  private boolean sent(String part) {
    for (AnalyticsServer.Request r : server.requests()) {
      // URI and body are joined, so a part may match either the path or the uploaded JSON.
      if ((r.uri + r.body).contains(part)) {
        return true;
      }
    }
    return false;
  }

  private static void await(BooleanSupplier ok) throws InterruptedException {
    // Up to 50 tries 100 ms apart, idling each time so main-thread callbacks can run before the
    // final assertion.
    for (int i = 0; i < 50 && !ok.getAsBoolean(); i++) {
      Thread.sleep(100);
      idle();
    }
    assertTrue(ok.getAsBoolean());
  }

  private static JSONObject role(String action) throws Exception {
    JSONObject o = new JSONObject().put("action", action);
    for (String key : ROLE) {
      o.put(key, key + "1");
    }
    return o;
  }

  /**
   * amount is in yuan as a double; 6.5 must reach the reports as 650 fen.
   */
  private static String order(String id, double amount) throws Exception {
    return role("pay").put("cpOrderID", id).put("goodsName", "gems").put("count", 1).put("amount", amount)
        .put("goodsID", "g1").put("goodsDesc", "60 gems").put("price", amount).put("extrasParams", "x")
        .put("callbackUrl", "https://cb.example/pay").toString();
  }

  @Test
  public void firstLaunchAsksConsentAndAgreeStartsGame() {
    MainActivity a = launch(false, true).get();
    // No consent yet, so no WebView has been added.
    assertNull(webView(a));
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(app.getSharedPreferences("PrivateAllow", 0).getBoolean("isInitialized", false));
    assertNotNull(shadowOf(webView(a)).getLastLoadedUrl());
  }

  @Test
  public void disagreeEndsProcess() {
    launch(false, true);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    // Declining ends the app's own process.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void laterLaunchWithPermissionsInitsAtOnce() {
    MainActivity a = game();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // With consent stored and permissions granted, no dialog and no permission request appear.
    assertNull(shadowOf(a).getLastRequestedPermission());
    assertNotNull(shadowOf(webView(a)).getLastLoadedUrl());
  }

  @Test
  public void missingPermissionsAreRequestedAndInitFollowsEitherAnswer() {
    // Both a grant and a denial lead to the game loading, so start-up does not depend on the
    // answer.
    for (int answer : new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
      MainActivity a = launch(true, false).get();
      String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
      assertArrayEquals(new String[] {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, asked);
      assertNull(webView(a));
      // Request code 10 is the one the activity's permission handling answers to.
      a.onRequestPermissionsResult(10, asked, new int[] {answer, answer});
      idle();
      assertNotNull(shadowOf(webView(a)).getLastLoadedUrl());
    }
  }

  @Test
  public void signInLoadsGameUrlWithBridge() {
    MainActivity a = game();
    // The loaded URL must have the form gameUrl?uid=…&x_token=…&productCode=…&channelCode=…& with
    // a trailing ampersand; the captured uid must appear in the sign-in log.
    Matcher m = Pattern.compile(Pattern.quote(a.getString(R.string.gameUrl)) + "\\?uid=([^&]+)&x_token=[^&]+&productCode="
        + Pattern.quote(a.getString(R.string.productCode)) + "&channelCode="
        + Extend.getInstance().getParentChannelType() + "&").matcher(shadowOf(webView(a)).getLastLoadedUrl());
    assertTrue(m.matches());
    assertTrue(logs("QuickSDK").contains("login " + m.group(1)));
    assertNotNull(shadowOf(webView(a)).getJavascriptInterface("GameJs"));
  }

  @Test
  public void failedSignInShowsToast() throws Exception {
    game();
    // The sign-in failure is delivered through QuickSDK's private notifier field, read by
    // reflection.
    Field f = QuickSDK.class.getDeclaredField("loginNotifier");
    f.setAccessible(true);
    ((LoginNotifier) f.get(QuickSDK.getInstance())).onFailed("-3", "network");
    // The toast text ends with the error code, here -3.
    assertEquals("登录失败！-3", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void switchedAccountReloadsGameAsNewUser() throws Exception {
    MainActivity a = game();
    Field f = QuickSDK.class.getDeclaredField("switchAccountNotifier");
    f.setAccessible(true);
    ((SwitchAccountNotifier) f.get(QuickSDK.getInstance())).onSuccess(new UserInfo("uid-2", "token-2"));
    // The game reloads with the new account's uid and token in the query.
    assertTrue(shadowOf(webView(a)).getLastLoadedUrl().contains("?uid=uid-2&x_token=token-2&"));
  }

  @Test
  public void gameHostStaysOtherLinksGoOut() {
    MainActivity a = game();
    WebView wv = webView(a);
    String loaded = shadowOf(wv).getLastLoadedUrl();
    WebViewClient client = wv.getWebViewClient();
    Uri g = Uri.parse(a.getString(R.string.gameUrl));
    // An upper-cased game host still stays in the WebView, so the host comparison ignores case and
    // no activity starts.
    assertFalse(client.shouldOverrideUrlLoading(wv, g.getScheme() + "://" + g.getHost().toUpperCase() + "/next?p=1"));
    assertNull(shadowOf(a).getNextStartedActivity());
    // Other hosts are handed to an ACTION_VIEW intent while the WebView keeps the URL it had
    // loaded.
    assertTrue(client.shouldOverrideUrlLoading(wv, "https://elsewhere.example/page"));
    Intent out = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, out.getAction());
    assertEquals("https://elsewhere.example/page", out.getDataString());
    assertEquals(loaded, shadowOf(wv).getLastLoadedUrl());
  }

  @Test
  public void reportCreateRoleReachesChannelAnalyticsAndConversion() throws Exception {
    MainActivity a = game();
    js(a, "report", role("create_role").toString());
    assertTrue(logs("QuickSDK").contains("setGameRoleInfo isCreate=true"));
    // create_role also logs a register with method wechat under BDConvert and sends $AppRegister
    // to analytics.
    assertTrue(logs("BDConvert").contains("register method=wechat"));
    a.gravityEngineSDKInstance.flush();
    await(() -> sent("$AppRegister"));
  }

  @Test
  public void reportUpdateOrMissingKey() throws Exception {
    MainActivity a = game();
    js(a, "report", role("level_up").toString());
    assertTrue(logs("QuickSDK").contains("setGameRoleInfo isCreate=false"));
    JSONObject bad = role("create_role");
    bad.remove("friendlist");
    js(a, "report", bad.toString());
    // A missing key logs a parse error and reports nothing to the channel or to BDConvert.
    assertTrue(logs("GameJS").contains("Error parsing JSON object"));
    assertFalse(logs("QuickSDK").contains("isCreate=true"));
    assertFalse(logs("BDConvert").contains("register"));
  }

  @Test
  public void paidOrderIsReportedInFen() throws Exception {
    MainActivity a = game();
    Payment.setPaidForTest(true);
    js(a, "pay", order("o-2", 6.5));
    // The 6.5 order is reported in fen, 650, both to BDConvert and as $pay_amount.
    assertTrue(logs("BDConvert").contains("amount=650"));
    a.gravityEngineSDKInstance.flush();
    await(() -> sent("$PayEvent") && sent("\"$pay_amount\":650") && sent("o-2"));
  }

  @Test
  public void unpaidOrUnknownOrderReportsNothing() throws Exception {
    MainActivity a = game();
    js(a, "pay", order("o-1", 6));
    assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
    // The unpaid order shows a toast and stays in payInfos with 600 fen; a paid order never placed
    // from the page reports no purchase.
    assertEquals(600, a.payInfos.get("o-1").getPayAmount());
    Payment.setPaidForTest(true);
    OrderInfo never = new OrderInfo();
    never.setCpOrderID("never-placed");
    Payment.getInstance().pay(a, never, new GameRoleInfo());
    idle();
    assertFalse(logs("BDConvert").contains("purchase"));
  }

  @Test
  public void logoutSignsOutThroughChannel() throws Exception {
    MainActivity a = game();
    js(a, "logout");
    assertTrue(logs("QuickSDK").contains("logout "));
  }

  @Test
  public void oaidServiceWithoutLicenceGivesNoIdAndAppGoesOn() {
    MainActivity a = game();
    // With no certificate asset, CertUtil's empty-text message is logged, no OAID comes back,
    // nothing is logged under the ids tag and the game still loads.
    assertTrue(logs("OAIDHelper").contains("No certificate"));
    assertTrue(logs("OAIDHelper").contains("no OAID"));
    assertTrue(ShadowLog.getLogsForTag("OAIDHelper->ids").isEmpty());
    assertNotNull(shadowOf(webView(a)).getLastLoadedUrl());
  }

  @Test
  public void analyticsInitialisedWithDefaultChannel() throws Exception {
    game();
    // The analytics channel is logged as DEFAULT followed by the channel SDK's parent channel
    // type.
    assertTrue(logs("MAINACTIVITY").contains("gravityChannel:DEFAULT:" + Extend.getInstance().getParentChannelType()));
    await(() -> sent("/event_center/api/v1/user/initialize/") && logs("MAINACTIVITY").contains("initialize success"));
  }

  @Test
  public void adConversionStartsAtStartup() {
    game();
    assertTrue(logs("BDConvert").contains("init "));
  }

  @Test
  public void lifecycleReachesChannelSdk() {
    ActivityController<MainActivity> c = launch(true, true);
    // Drives each lifecycle step so every hook below must have been forwarded to the channel SDK.
    c.pause().stop().restart().resume().newIntent(new Intent());
    c.get().onActivityResult(1, Activity.RESULT_OK, null);
    c.pause().stop().destroy();
    String log = logs("QuickSDK");
    for (String hook : new String[] {"onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart",
        "onNewIntent", "onActivityResult", "onDestroy"}) {
      assertTrue(hook, log.contains(hook + " "));
    }
  }

  @Test
  public void focusAppliesImmersiveFlags() {
    MainActivity a = game();
    View decor = a.getWindow().getDecorView();
    decor.setSystemUiVisibility(0);
    // Losing focus leaves the flags untouched.
    a.onWindowFocusChanged(false);
    assertEquals(0, decor.getSystemUiVisibility());
    a.onWindowFocusChanged(true);
    int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
    // Masking allows other visibility bits to be set as well; only these six must be on.
    assertEquals(flags, decor.getSystemUiVisibility() & flags);
  }
}
