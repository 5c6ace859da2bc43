/*
 * Hosts an HTML game in a WebView on top of QuickSDK login and payment, with optional Gravity and
 * ByteDance conversion reporting. onCreate shows the privacy dialog on first launch only, then
 * startGame registers the SDK notifiers, initialises the SDK after a permission check, and starts
 * the OAID lookup and the enabled trackers. A successful init starts login, and each login or
 * account switch rebuilds the WebView with the user's uid and token in its URL. The page calls
 * back through the GameJs bridge to report roles, start payments and log out, and pay() records
 * each order in payInfos so the pay-success callback can report it. Lifecycle events are forwarded
 * to the SDK.
 */
package com.dordeno.yhzh.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.belnoro.android.GEConfig;
import cn.belnoro.android.GravityEngineSDK;
import cn.belnoro.android.InitializeCallback;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.dordeno.yhzh.R;
import com.dordeno.yhzh.entity.PayInfo;
import com.dordeno.yhzh.oaid.OAIDHelper;
import com.dordeno.yhzh.oaid.utils.CertUtil;
import com.dordeno.yhzh.oaid.utils.SystemInfoUtil;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements OAIDHelper.AppIdsUpdater {
  /**
   * The current game page. It is replaced on every login or account switch and destroyed in
   * onDestroy.
   */
  private WebView mWebView;

  /**
   * Passed to QuickSDK in startGame and never changed in this class, so the SDK is always told the
   * game is portrait.
   */
  boolean isLandscape = false;

  /**
   * The preferences file and key hold a flag that becomes true once the user accepts the privacy
   * dialog; after that, onCreate skips the dialog.
   */
  private static final String PREF_NAME = "PrivateAllow";
  private static final String KEY_INITIALIZED = "isInitialized";

  private SharedPreferences sharedPreferences;

  /**
   * Read from string resources in startGame and handed to Sdk.init; they stay null until startGame
   * runs.
   */
  private String productCode;
  private String productKey;

  /**
   * A resource string compared exactly (case-sensitive) with "true" to switch Gravity tracking on.
   * It is assigned in startGame before any callback that reads it is registered.
   */
  private String gravityEnable;

  /**
   * A resource string compared exactly with "true" to switch ByteDance conversion reporting on;
   * like gravityEnable, it is set in startGame.
   */
  private String oceanEnable;

  /**
   * Set by newGravitySDK only when gravityEnable is "true"; every use below is guarded by the same
   * check.
   */
  GravityEngineSDK gravityEngineSDKInstance;

  /**
   * Orders started by the page's pay() call, keyed by cpOrderID and read back in the pay-success
   * callback. The map is synchronized because JavascriptInterface methods run on a WebView
   * background thread, while SDK callbacks may arrive on another thread. No code here removes
   * entries.
   */
  Map<String, PayInfo> payInfos = Collections.synchronizedMap(new HashMap<>(8));

  /**
   * Created in initOAID. requestOaidPermission uses it and is reached only through onIdsValid,
   * which fires after creation.
   */
  private OAIDHelper oaidHelper;

  /**
   * Sdk需要设置的通知类:**
   */
  private void setNotifier() {
    // 调用QuickSDK.getInstance()获取sdk实例
    // 1.初始化通知，这里面会通知初始化结果，只有初始化成功才能进行登陆，支付等操作
    QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

      // 初始化成功回调，在这里进行登陆操作
      @Override
      public void onSuccess() {
        // Login is started only here, so it waits for a successful init; its result arrives in the
        // LoginNotifier below.
        User.getInstance().login(MainActivity.this);
      }

      // 初始化失败回调
      @Override
      public void onFailed(String code, String message) {
        Toast.makeText(MainActivity.this, "初始化失败！", Toast.LENGTH_SHORT)
            .show();
      }
    });
    // 2.登陆通知，登陆成功后加载游戏页面
    QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
      @Override
      public void onFailed(String code, String message) {
        Toast.makeText(MainActivity.this,
            "登录失败！" + code,
            Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onSuccess(UserInfo userInfo) {
        // Builds a fresh WebView for this user, with the uid and token carried in the game URL.
        initWebView(userInfo);
      }

      @Override
      public void onCancel() {
        // 登录取消, 用户主动触发
      }
    });
    // 3.注销通知
    QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
      @Override
      public void onFailed(String code, String message) {
        Toast.makeText(MainActivity.this,
            "注销失败！" + code,
            Toast.LENGTH_SHORT).show();
      }

      // Nothing is torn down on logout; the current page stays until a later login or switch
      // replaces it.
      @Override
      public void onSuccess() {
      }
    });
    // 4.切换账号通知
    QuickSDK.getInstance().setSwitchAccountNotifier(
        new SwitchAccountNotifier() {
          @Override
          public void onFailed(String code, String message) {
            Toast.makeText(MainActivity.this,
                "切换账号失败！" + code,
                Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onSuccess(UserInfo userInfo) {
            // Reloads the game as the new account, replacing the previous user's WebView.
            initWebView(userInfo);
          }

          @Override
          public void onCancel() {
          }
        });
    // 5.支付通知
    QuickSDK.getInstance().setPayNotifier(new PayNotifier() {

      @Override
      public void onSuccess(String product_id, String order_no, String extrasParams) {
        // 购买成功的时候回调，上报支付事件
        Log.d("PAY_FAILED", "成功！" + order_no);
        // Looks up the record that pay() stored, using the order number the SDK returns. With no
        // match, the purchase is only logged and nothing is reported.
        PayInfo payInfo = payInfos.get(order_no);
        if (payInfo != null) {
          if (gravityEnable.equals("true")) {
            // Amount is in fen, taken from PayInfo: a 6.5-yuan order reports 650.
            gravityEngineSDKInstance.trackPayEvent(payInfo.getPayAmount(), payInfo.getPayType(), payInfo.getOrderId(), payInfo.getPayReason(), payInfo.getPayMethod());
          }

          if (oceanEnable.equals("true")) {
            // Passes the goods name as both the content type and the content name, with a count of
            // 1 and the amount in fen.
            ConvertReportHelper.onEventPurchase("buy", payInfo.getPayReason(), payInfo.getPayReason(), 1, payInfo.getPayMethod(), "¥", true, payInfo.getPayAmount(), "tt_open_id");
          }
        }
      }

      @Override
      public void onCancel(String cpOrderId) {
        // 购买取消的时候回调
      }

      @Override
      public void onFailed(String code, String message, String extra) {
        // 购买失败的时候回调.
        Toast.makeText(MainActivity.this,
            "支付失败！",
            Toast.LENGTH_SHORT).show();
        // The order stays in payInfos after a failure, so a later success under the same key can
        // still report it.
        Log.d("PAY_FAILED", "支付失败！" + code + ":" + message + ":" + extra);
      }
    });
    // 6.退出通知
    QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

      @Override
      public void onSuccess() {
      }

      @Override
      public void onFailed(String code, String message) {
        Toast.makeText(MainActivity.this,
            "退出失败！" + code,
            Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * 初始化SDK**
   */
  private void initSDK() {
    // The SDK is initialised at once only if both permissions are already granted. Otherwise the
    // permissions are requested and init happens in onRequestPermissionsResult. If the check
    // itself throws, the code also takes the request path, so init still happens in that callback.
    try {
      // 先判断是否有权限，有则初始化sdk
      if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        Sdk.getInstance().init(this, productCode, productKey);
      // 没有申请权限的去申请
      else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUESTCODE);
    } catch (Exception e) {
      // 出错时也去请求权限
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUESTCODE);
    }
  }

  /**
   * 获取OAID**
   */
  private void initOAID() {
    // Asset file name of the PEM certificate, which is read and logged before the helper is built.
    String certPem = "com.dordeno.yhzh.cert.pem";
    String certPemStr = OAIDHelper.loadPemFromAssetFile(this, certPem);
    Log.d("OAIDHelper", CertUtil.getCertInfo(certPemStr));
    oaidHelper = new OAIDHelper(this);
    // This activity is the AppIdsUpdater, so results come back through onIdsValid.
    oaidHelper.getDeviceIds(this);
  }

  /**
   * Builds the Gravity config from the access-token resource, turns on device identifier
   * collection, and starts the engine; the instance it returns is stored for later tracking calls.
   */
  private void newGravitySDK() {
    GEConfig config = GEConfig.getInstance(MainActivity.this, getString(R.string.gravityAccessToken));
    config.enableAndroidId(true);
    config.enableOAID(true);
    config.enableIMEI(true);
    config.enableMAC(true);
    // The client id is taken from the OAID first, with the Android ID as the fallback.
    config.setClientIdPriorityOrder(new ArrayList<>(Arrays.asList(
        GEConfig.ClientIdType.CLIENTID_OAID,
        GEConfig.ClientIdType.CLIENTID_ANDROID_ID)));

    gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(config);
  }

  /**
   * Must run after newGravitySDK because it uses gravityEngineSDKInstance; startGame keeps that
   * order.
   */
  private void initGravitySDK() {
    String channelName = Extend.getInstance().getExtrasConfig("gravityChannel");
    // An empty extras value falls back to the parent channel: if getParentChannelType returned 12,
    // the channel would be "DEFAULT:12".
    if(channelName.equals("")) {
      channelName = "DEFAULT:" + Extend.getInstance().getParentChannelType();
    }
    Log.d("MAINACTIVITY", "gravityChannel:" + channelName);
    // Only the success or failure of the initialisation is logged; the game starts either way.
    gravityEngineSDKInstance.initialize(getString(R.string.gravityAccessToken),
        "", "", channelName, new InitializeCallback() {
          @Override
          public void onFailed(String errorMsg, JSONObject originData) {
            Log.d("MAINACTIVITY", "initialize failed " + errorMsg);
          }

          @Override
          public void onSuccess(JSONObject gravityData, JSONObject originData) {
            Log.d("MAINACTIVITY", "initialize success");
          }
        }, true);
  }

  /**
   * 处理敏感权限请求结果**
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Any other request code is ignored.
    switch (requestCode) {
      // Both branches initialise the SDK, so a refusal still leads to login. Only grantResults[0],
      // which is READ_PHONE_STATE, is checked.
      case REQUESTCODE:
        // 权限请求成功
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // "权限被允许"
          Sdk.getInstance().init(this, productCode, productKey);
        } else { // "权限被拒绝"
          // 权限申请没有通过，同样进行初始化
          Sdk.getInstance().init(this, productCode, productKey);
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //设置游戏生命周期管理(一个游戏可能有多个activity)
    Sdk.getInstance().onCreate(this);

    // 实例化本地存储
    sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

    // 检查是否已经同意过隐私协议
    boolean isInitialized = sharedPreferences.getBoolean(KEY_INITIALIZED, false);
    // The flag is written only when the user accepts, and rejecting kills the process, so a user
    // who rejects sees the dialog again on the next launch.
    if (!isInitialized) {
      // 如果没有同意过，则显示隐私协议
      Sdk.getInstance().showPrivace(this, new BaseCallBack() {
            @Override
            public void onFailed(Object... objects) {
              // 点击了反对按钮, 则退出游戏
              android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onSuccess(Object... objects) {
              // 点击了同意按钮, 则进行sdk相关信息初始化
              SharedPreferences.Editor editor = sharedPreferences.edit();
              editor.putBoolean(KEY_INITIALIZED, true);
              // apply writes asynchronously; startGame runs at once without waiting for the write.
              editor.apply();

              // 开启游戏
              startGame();
            }
          });
    } else {
      // A user who has already accepted goes straight to the game.
      startGame();
    }
  }

  /**
   * 点击同意之后需要进行的初始化操作
   **/
  private void startGame() {

    // These reads must come first, because the notifiers, initSDK and the tracker switches below
    // all use these fields.
    productCode = getString(R.string.productCode);
    productKey = getString(R.string.productKey);
    gravityEnable = getString(R.string.gravityEnable);
    oceanEnable = getString(R.string.oceanEnable);

    // 是否是横屏，如果是游戏设置的是横屏，则代码里面也需要设置成true，如果游戏设置的是竖屏，则代码里面也需要设置成false
    QuickSDK.getInstance().setIsLandScape(isLandscape);

    // The notifiers are registered before initSDK so that the init result, and the login it
    // triggers, always have a listener.
    setNotifier();
    initSDK();
    // The OAID lookup runs whatever the outcome of SDK init.
    initOAID();
    if (gravityEnable.equals("true")) {
      // newGravitySDK must run before initGravitySDK, since the latter uses the instance created
      // here.
      newGravitySDK();
      initGravitySDK();
    }

    if (oceanEnable.equals("true")) {
      // ByteDance conversion reporting starts only when oceanEnable is "true"; the purchase and
      // register events reported elsewhere are behind the same check.
      BDConvert.INSTANCE.init(this, this);
    }
  }


  // 手动控制虚拟按键的显示隐藏
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The immersive flags are re-applied each time the window regains focus, for example after an
    // SDK dialog closes.
    if (hasFocus) {
      hideSystemUI();
    }
  }

  private void hideSystemUI() {
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            // Set the content to appear under the system bars so that the
            // content
            // doesn't resize when the system bars hide and show.
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Hide the nav bar and status bar
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  private void initWebView(UserInfo userInfo) {
    if (mWebView != null) {
      // The previous user's WebView is taken off the screen and released before its replacement.
      ((ViewGroup) mWebView.getParent()).removeView(mWebView);
      mWebView.destroy();
    }
    // Built from the activity context. It becomes the whole content view at the end of this
    // method.
    mWebView = new WebView(this);

    // 设置 WebView 布局参数
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    mWebView.setLayoutParams(layoutParams);

    // 启用JavaScript
    WebSettings webSettings = mWebView.getSettings();
    // JavaScript must be on for the page to reach the GameJs bridge.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setDatabaseEnabled(true);
    webSettings.setLoadWithOverviewMode(true);
    // Wide viewport together with overview mode fits the page to the screen width.
    webSettings.setUseWideViewPort(true);

    // 禁用用户交互的缩放控件
    webSettings.setSupportZoom(false); // 禁用缩放功能
    webSettings.setBuiltInZoomControls(false); // 禁用内置缩放控件
    webSettings.setDisplayZoomControls(false); // 禁用缩放控件显示

    // 关闭缩放控件后，设置默认的缩放密度
    webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); // 设置默认缩放密度

    // 设置缓存模式
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置默认缓存模式，可以根据需要进行调整

    // 允许 WebView 访问文件
    webSettings.setAllowFileAccess(true);

    // 允许 WebView 访问 content 内容
    webSettings.setAllowContentAccess(true);

    // 允许 WebView 访问地理位置
    webSettings.setGeolocationEnabled(true);

    // 允许 WebView 使用混合内容（https 和 http 混合）
    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

    // 设置 WebView 渲染优先级
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 设置渲染优先级为高

    // WebView 不需要初始焦点
    webSettings.setNeedInitialFocus(false);

    // 设置自定义的 WebViewClient
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A link with the same scheme and host as gameUrl stays in this WebView. Anything else is
        // handed to an outside app, and if no app handles it the link is logged and dropped.
        Uri target = Uri.parse(url);
        if (isGameUrl(target)) {
          return false;
        }
        // 非游戏页面交给系统处理，不在带有 GameJs 接口的 WebView 中打开
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, target));
        } catch (Exception e) {
          Log.w("GameJS", "Unable to open url: " + url);
        }
        // Returning true stops the WebView from loading the foreign URL itself.
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }
    });

    // 将 JavaScript 接口添加到 WebView
    mWebView.addJavascriptInterface(new JSInterface(), "GameJs");

    // 加载游戏页面
    String url = getString(R.string.gameUrl) + "?uid=" + userInfo.getUID() + "&x_token=" + userInfo.getToken() + "&productCode="
        + productCode + "&channelCode=" + Extend.getInstance().getParentChannelType() + "&";
    Log.d("XXXXXXXXXXXXXX", getString(R.string.gameUrl));
    // The query above passes uid, x_token, productCode and channelCode, and appends "?" directly,
    // so gameUrl must not carry a query of its own.
    mWebView.loadUrl(url);

    // 替换当前页面内容为 WebView
    setContentView(mWebView);
  }

  /**
   * Called by OAIDHelper with the OAID; it may then ask for the OAID permission, and a grant leads
   * to another ids lookup.
   */
  public void onIdsValid(String oaid) {
    Log.d("OAIDHelper->ids", oaid);
    requestOaidPermission();
  }

  /**
   * Only the scheme and host are compared, case-insensitively; port and path are ignored. For
   * example, with an https gameUrl, an http link to the same host counts as foreign. If gameUrl
   * has no scheme, no URL matches.
   */
  private boolean isGameUrl(Uri uri) {
    Uri game = Uri.parse(getString(R.string.gameUrl));
    String scheme = game.getScheme();
    String host = game.getHost();
    return scheme != null && scheme.equalsIgnoreCase(uri.getScheme())
        && (host == null ? uri.getHost() == null : host.equalsIgnoreCase(uri.getHost()));
  }

  /**
   * Two-line text: a fixed title, then the MDID SDK version name with its code in parentheses.
   */
  private String getSdkVersionInfo() {
    Integer versionCode = MdidSdkHelper.SDK_VERSION_CODE;
    String versionName = MdidSdkHelper.SDK_VERSION;
    return String.format("OAID SDK Test\nVersion: %s (%d)", versionName, versionCode);
  }

  /**
   * One line each for time, brand, manufacturer, model and Android version, taken from
   * SystemInfoUtil.
   */
  private String getSysInfo() {
    String time = SystemInfoUtil.getSystemTime();
    String brand = SystemInfoUtil.getDeviceBrand();
    String manufacturer = SystemInfoUtil.getDeviceManufacturer();
    String model = SystemInfoUtil.getSystemModel();
    String version = SystemInfoUtil.getSystemVersion();
    return String.format("Time: %s\nBrand: %s\nManufacturer: %s\nModel: %s\nAndroidVersion: %s", time, brand,
        manufacturer, model, version);
  }

  private void requestOaidPermission() {
    // Acts only when OAID is supported but limited, and the device also supports requesting the
    // permission; in every other case nothing happens.
    if (oaidHelper.getIsSupported() && oaidHelper.getIsLimited()) {
      if (oaidHelper.getIsSupportRequestOAIDPermission()) {
        oaidHelper.requestOAIDPermission(this, new IPermissionCallbackListener() {
          @Override
          public void onGranted(String[] permission) {
            for (String p : permission) {
              Log.d("OAIDHelper->onDenied", p);
            }
            // After a grant, the ids are read again, and the result returns through onIdsValid.
            oaidHelper.getDeviceIds(MainActivity.this);
          }

          @Override
          public void onDenied(List<String> permission) {
            // Denied or ask-again results are only logged; no retry is made.
            for (String p : permission) {
              Log.d("OAIDHelper->onDenied", p);
            }
          }

          @Override
          public void onAskAgain(List<String> permission) {
            for (String p : permission) {
              Log.d("OAIDHelper->onAskAgain", p);
            }
          }
        });
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Each lifecycle override calls super first, then forwards the event to the SDK.
    Sdk.getInstance().onStart(this);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    Sdk.getInstance().onRestart(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Sdk.getInstance().onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Skips forwarding when the activity is finishing or already destroyed.
    if(!this.isFinishing() && !this.isDestroyed())
      Sdk.getInstance().onResume(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    Sdk.getInstance().onStop(this);


  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Sdk.getInstance().onDestroy(this);
    if (mWebView != null) {
      // Releases the last game page. Earlier pages were already destroyed in initWebView.
      mWebView.destroy();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Sdk.getInstance().onNewIntent(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarded so that the SDK can handle results from screens it started itself.
    Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
  }

  /**
   * Its methods are called from page JavaScript on a WebView background thread. Every key is read
   * with getString or getInt, so a single missing key raises JSONException: the whole call is
   * skipped and only logged.
   */
  private class JSInterface {
    @JavascriptInterface
    public void report(String jsonString) {
      // 在这里处理JS传递过来的String
      Log.d("GameJS", "JS report: " + jsonString);

      try {
        // 将 String 转换为 JSONObject
        JSONObject jsonObject = new JSONObject(jsonString);

        Log.d("GameJS", "JS report: " + jsonObject.toString());
        // 创建 GameRoleInfo 对象并设置属性
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(jsonObject.getString("serverID"));
        gameRoleInfo.setServerName(jsonObject.getString("serverName"));
        gameRoleInfo.setGameRoleName(jsonObject.getString("gameRoleName"));
        gameRoleInfo.setGameRoleID(jsonObject.getString("gameRoleID"));
        gameRoleInfo.setGameBalance(jsonObject.getString("gameBalance"));
        gameRoleInfo.setVipLevel(jsonObject.getString("vipLevel"));
        gameRoleInfo.setGameUserLevel(jsonObject.getString("gameUserLevel"));
        gameRoleInfo.setPartyName(jsonObject.getString("partyName"));
        gameRoleInfo.setPartyId(jsonObject.getString("partyId"));
        gameRoleInfo.setRoleCreateTime(jsonObject.getString("roleCreateTime"));
        gameRoleInfo.setGameRoleGender(jsonObject.getString("gameRoleGender"));
        gameRoleInfo.setGameRolePower(jsonObject.getString("gameRolePower"));
        gameRoleInfo.setPartyRoleId(jsonObject.getString("partyRoleId"));
        gameRoleInfo.setPartyRoleName(jsonObject.getString("partyRoleName"));
        gameRoleInfo.setProfessionId(jsonObject.getString("professionId"));
        gameRoleInfo.setProfession(jsonObject.getString("profession"));
        gameRoleInfo.setFriendlist(jsonObject.getString("friendlist"));


        // "create_role" sends the role info with the create flag true; any other action sends it
        // with false.
        if("create_role".equals(jsonObject.getString("action")))
          User.getInstance().setGameRoleInfo(MainActivity.this, gameRoleInfo, true);
        else
          User.getInstance().setGameRoleInfo(MainActivity.this, gameRoleInfo, false);



        // Register events are sent only for role creation, and only to the trackers that are
        // switched on.
        if("create_role".equals(jsonObject.getString("action"))) {
          if(gravityEnable.equals("true"))
            gravityEngineSDKInstance.trackRegisterEvent();
          if(oceanEnable.equals("true"))
            ConvertReportHelper.onEventRegister("wechat", true);
        }
      } catch (JSONException e) {
        // 如果解析失败，处理异常
        Log.e("GameJS", "Error parsing JSON object: " + e.getMessage());
      }
    }

    @JavascriptInterface
    public void pay(String jsonString) {
      // 在这里处理JS传递过来的String
      try {
        // 将 String 转换为 JSONObject
        JSONObject jsonObject = new JSONObject(jsonString);

        Log.d("GameJS", "JS pay: " + jsonObject.toString());

        // 创建 GameRoleInfo 对象并设置属性
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(jsonObject.getString("serverID"));
        gameRoleInfo.setServerName(jsonObject.getString("serverName"));
        gameRoleInfo.setGameRoleName(jsonObject.getString("gameRoleName"));
        gameRoleInfo.setGameRoleID(jsonObject.getString("gameRoleID"));
        gameRoleInfo.setGameBalance(jsonObject.getString("gameBalance"));
        gameRoleInfo.setVipLevel(jsonObject.getString("vipLevel"));
        gameRoleInfo.setGameUserLevel(jsonObject.getString("gameUserLevel"));
        gameRoleInfo.setPartyName(jsonObject.getString("partyName"));
        gameRoleInfo.setPartyId(jsonObject.getString("partyId"));
        gameRoleInfo.setRoleCreateTime(jsonObject.getString("roleCreateTime"));

        // 创建 OrderInfo 对象并设置属性
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(jsonObject.getString("cpOrderID")); // 订单号(cp生成的唯一订单id)
        orderInfo.setGoodsName(jsonObject.getString("goodsName"));   // 商品名称
        // count must be an int, and amount and price are read as doubles in yuan.
        orderInfo.setCount(jsonObject.getInt("count"));                  // 数量
        orderInfo.setAmount(jsonObject.getDouble("amount"));                // 总价格(单位:元)
        orderInfo.setGoodsID(jsonObject.getString("goodsID"));       // 商品id
        orderInfo.setGoodsDesc(jsonObject.getString("goodsDesc")); // 商品描述
        orderInfo.setPrice(jsonObject.getDouble("price"));                // 商品单价
        orderInfo.setExtrasParams(jsonObject.getString("extrasParams"));                   // 透传参数
        orderInfo.setCallbackUrl(jsonObject.getString("callbackUrl"));
        // The payment starts before the order is recorded; the pay-success callback then looks up
        // this record.
        Payment.getInstance().pay(MainActivity.this, orderInfo, gameRoleInfo);

        // 记录订单信息，支付成功后用于上报（金额单位为分）
        PayInfo payInfo = new PayInfo();
        // Converts yuan to fen, rounded to the nearest fen, so 6.5 becomes 650 and 19.9 becomes 1990.
        payInfo.setPayAmount((int) Math.round(jsonObject.getDouble("amount") * 100));
        // Keyed by cpOrderID, so a repeated id overwrites the earlier record.
        payInfo.setOrderId(jsonObject.getString("cpOrderID"));
        // The currency and method are fixed values, whatever the page sends.
        payInfo.setPayType("CNY");
        payInfo.setPayReason(jsonObject.getString("goodsName"));
        payInfo.setPayMethod("微信");
        payInfos.put(payInfo.getOrderId(), payInfo);

      } catch (JSONException e) {
        // 如果解析失败，处理异常
        Log.e("GameJS", "Error parsing JSON object: " + e.getMessage());
      }
    }

    @JavascriptInterface
    public void logout() {
      Log.d("GameJS", "JS exit: ");

      // The outcome arrives in the LogoutNotifier registered in setNotifier.
      User.getInstance().logout(MainActivity.this);
    }
  }

  /**
   * Request code shared by initSDK and onRequestPermissionsResult; the switch handles only this
   * value.
   */
  private static final int REQUESTCODE = 10;
}
