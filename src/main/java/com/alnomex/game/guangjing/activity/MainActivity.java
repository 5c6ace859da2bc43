/*
 * Runs a game page inside a WebView and connects it to the QuickSDK channel SDK and two optional
 * trackers. onCreate reads the product settings and feature flags from string resources, registers
 * every notifier, and then starts the SDK. A successful init starts login, and a successful login
 * or account switch builds a new WebView for that user. The page calls back through the "GameJs"
 * bridge to report its role, start payments and log out. pay stores a PayInfo in payInfos under
 * its order id, and the pay notifier reads it back on success to send purchase events.
 */
package com.alnomex.game.guangjing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.dordeno.yhzh.R;
import com.dordeno.yhzh.entity.PayInfo;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Used when asking for permissions and matched again in onRequestPermissionsResult; a result
     * with any other code is ignored.
     */
    private static final int REQUESTCODE = 10;
    private String productCode;
    private String productKey;
    /**
     * Read from resources in onCreate and compared with the exact string "true"; any other value
     * turns the tracker off.
     */
    private String gravityEnable;
    private String oceanEnable;
    /**
     * Assigned only by newGravitySDK, so it stays null unless gravityEnable is "true"; each use is
     * checked against that same flag.
     */
    GravityEngineSDK gravityEngineSDKInstance;
    /**
     * false is passed to QuickSDK.setIsLandScape in onCreate, so the SDK is set up for portrait.
     */
    boolean isLandscape = false;
    /**
     * Synchronized because pay() runs on the WebView's JavaScript bridge thread, while the pay
     * notifier reads the map from SDK callbacks. A second pay with the same cpOrderID replaces the
     * earlier entry.
     */
    Map<String,PayInfo> payInfos = Collections.synchronizedMap(new HashMap<>(8));

    /**
     * Must run before initSDK, as onCreate does, or the init result would not reach InitNotifier.
     */
    private void setNotifier() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                // 初始化成功
                Toast.makeText(MainActivity.this, "初始化成功！", Toast.LENGTH_SHORT).show();
                // Login starts right after init succeeds, and its result arrives in the
                // LoginNotifier below.
                User.getInstance().login(MainActivity.this);
            }

            @Override
            public void onFailed(String code, String message) {
                // 初始化失败
                Toast.makeText(MainActivity.this, "初始化失败！", Toast.LENGTH_SHORT).show();
            }
        });

        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            // Builds the game WebView with this user's uid and token; see initWebView.
            @Override
            public void onSuccess(UserInfo userInfo) {
                // 登录成功
                initWebView(userInfo);
            }

            @Override
            public void onFailed(String code, String message) {
                // 登录失败
                Toast.makeText(MainActivity.this, "登录失败！"+code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                // 登录取消
                Toast.makeText(MainActivity.this, "登录取消！", Toast.LENGTH_SHORT).show();
            }
        });

        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                // 注销成功
                Toast.makeText(MainActivity.this, "注销成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String code, String message) {
                // 注销失败
                Toast.makeText(MainActivity.this, "注销失败！"+code, Toast.LENGTH_SHORT).show();
            }
        });

        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            // The switched-to user gets a fresh WebView, and initWebView destroys the old one
            // first.
            @Override
            public void onSuccess(UserInfo userInfo) {
                // 切换账号成功
                initWebView(userInfo);
            }

            @Override
            public void onFailed(String code, String message) {
                // 切换账号失败
                Toast.makeText(MainActivity.this, "切换账号失败！"+code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                // 切换账号取消
                Toast.makeText(MainActivity.this, "切换账号取消！", Toast.LENGTH_SHORT).show();
            }
        });

        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String productId, String cpOrderId, String extrasParams) {
                // 支付成功，上报支付事件
                PayInfo payInfo = payInfos.get(cpOrderId);
                // Only orders started through pay() in this activity instance have an entry; other
                // successful orders are not reported.
                if(payInfo !=null) {
                    if(gravityEnable.equals("true")) {
                        // The amount is in cents because pay() stores amount*100 rounded, so an
                        // amount of 6.0 is reported as 600.
                        gravityEngineSDKInstance.trackPayEvent(payInfo.getPayAmount(),
                                payInfo.getPayType(),
                                payInfo.getOrderId(),
                                payInfo.getPayReason(),
                                payInfo.getPayMethod());
                    }
                    if(oceanEnable.equals("true")) {
                        // The goods name stored as payReason is passed twice, with a count of 1
                        // and the same cent amount as the Gravity event.
                        ConvertReportHelper.onEventPurchase("buy",
                                payInfo.getPayReason(),
                                payInfo.getPayReason(),
                                1,
                                payInfo.getPayMethod(),
                                "¥",
                                true,
                                payInfo.getPayAmount(),
                                "tt_open_id");
                    }
                }
            }

            @Override
            public void onFailed(String code, String message, String extra) {
                // The toast joins the failure message and the extra text with no separator.
                Toast.makeText(MainActivity.this, "支付失败！"+message + extra, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(String cpOrderId) {
                Toast.makeText(MainActivity.this, "支付取消！", Toast.LENGTH_SHORT).show();
            }
        });

        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // 退出成功
                Toast.makeText(MainActivity.this, "退出成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String code, String message) {
                // 退出失败
                Toast.makeText(MainActivity.this, "退出失败！"+code, Toast.LENGTH_SHORT).show();
            }
        });
    }


    // 初始化渠道SDK，onCreate方法中调用
    private void initSDK() {
        try {
            // The SDK is initialised here only when both permissions are already granted;
            // otherwise they are requested and init runs from onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 获取到权限，作相应处理
                Sdk.getInstance().init(this, productCode, productKey);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUESTCODE);
            }
        }catch (Exception exception){
            // If the permission check throws, the request is made anyway, so init still happens
            // once the user answers.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUESTCODE);
        }
    }

    /**
     * Must run before initGravitySDK, which calls initialize on the instance created here. For the
     * client id, OAID takes priority over Android ID.
     */
    private void newGravitySDK() {
        // 初始化GEConfig
        GEConfig config = GEConfig.getInstance(MainActivity.this, getString(R.string.gravityAccessToken));
        // 启用OAID
        config.enableOAID(true);
        // 获取IMEI
        config.enableIMEI(true);
        // 获取MAC地址
        config.enableMAC(true);
        // 获取AndroidID
        config.enableAndroidId(true);
        // 设置各clientId类型的优先级，越靠前优先级越高
        config.setClientIdPriorityOrder(new ArrayList<GEConfig.ClientIdType>(Arrays.asList(GEConfig.ClientIdType.CLIENTID_OAID, GEConfig.ClientIdType.CLIENTID_ANDROID_ID)));
        // 启动SDK
        gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(config);
    }

    private void initGravitySDK() {
        // 初始化
        String gravityChannel = Extend.getInstance().getExtrasConfig("gravityChannel");
        // An empty extras value falls back to "DEFAULT:" followed by the parent channel type
        // reported by Extend.
        if(gravityChannel.equals("")){
            // 未找到配置时使用默认渠道
            gravityChannel = "DEFAULT:" + Extend.getInstance().getParentChannelType();
        }

        Log.d("MAINACTIVITY", "gravityChannel:" + gravityChannel);
        // Both results are only logged, so a failed tracker init does not stop login or the game.
        gravityEngineSDKInstance.initialize(getString(R.string.gravityAccessToken), "", "", gravityChannel, new InitializeCallback() {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUESTCODE:
                // Only grantResults[0], the READ_PHONE_STATE result, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 获取到权限，作相应处理
                    Sdk.getInstance().init(this, productCode, productKey);
                } else {
                    // 没有获取到权限，做特殊处理
                    Sdk.getInstance().init(this, productCode, productKey);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需先调用Sdk类的onCreate方法
        Sdk.getInstance().onCreate(this);
        // These four values are read before setNotifier and initSDK because initSDK needs the
        // product values and the callbacks check the flags.
        productCode = this.getString(R.string.productCode);
        productKey = this.getString(R.string.productKey);
        gravityEnable = this.getString(R.string.gravityEnable);
        oceanEnable = this.getString(R.string.oceanEnable);

        //设置横竖屏
        QuickSDK.getInstance().setIsLandScape(isLandscape);

        // 设置渠道SDK的回调类，在调用初始化方法前设置，否则初始化回调将监听不到。
        setNotifier();

        // 初始化渠道SDK
        initSDK();
        if(gravityEnable.equals("true")) {
            // newGravitySDK creates the instance that initGravitySDK uses, so the two calls must
            // stay in this order.
            newGravitySDK();
            initGravitySDK();
        }
        if(oceanEnable.equals("true")){
            // The activity is passed as both the first and the second argument.
            BDConvert.INSTANCE.init(this,this);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied again each time the window regains focus, because the system bars
        // can reappear while focus is elsewhere.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        // With IMMERSIVE_STICKY, a swipe shows the bars for a moment and then hides them again
        // without clearing these flags.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏虚拟导航栏
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * WebView
     */
    private WebView mWebView;

    /**
     * Replaces any existing WebView with a new full-screen one for userInfo and makes it the
     * content view; runs on each login and account switch.
     */
    private void initWebView(UserInfo userInfo) {
        // The old view is detached from its parent before being destroyed, so the new view can
        // take its place through setContentView.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
        }
        mWebView = new WebView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        WebSettings settings = mWebView.getSettings();
        // The page needs JavaScript for the game itself and for calling the GameJs bridge.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setGeolocationEnabled(true);
        // Compatibility mode lets a secure page load some insecure subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setNeedInitialFocus(false);

        // 创建WebViewClient对象，并添加到mWebView中
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };
        mWebView.setWebViewClient(webViewClient);

        // The page reaches these methods as window.GameJs.report, pay and logout. They run on a
        // WebView background thread, not the UI thread.
        class JSInterface {
            @JavascriptInterface
            public void report(String param) {
                Log.d("GameJS", "JS report: " + param);
                // getString throws when a key is missing, so all 18 keys read here, including
                // action, are required; a missing key drops the whole report and only logs it.
                try {
                    JSONObject json = new JSONObject(param);
                    Log.d("GameJS", "JS report: " + json.toString());
                    GameRoleInfo gameRoleInfo = new GameRoleInfo();
                    gameRoleInfo.setServerID(json.getString("serverID"));
                    gameRoleInfo.setServerName(json.getString("serverName"));
                    gameRoleInfo.setGameRoleName(json.getString("gameRoleName"));
                    gameRoleInfo.setGameRoleID(json.getString("gameRoleID"));
                    gameRoleInfo.setGameBalance(json.getString("gameBalance"));
                    gameRoleInfo.setVipLevel(json.getString("vipLevel"));
                    gameRoleInfo.setGameUserLevel(json.getString("gameUserLevel"));
                    gameRoleInfo.setPartyName(json.getString("partyName"));
                    gameRoleInfo.setPartyId(json.getString("partyId"));
                    gameRoleInfo.setRoleCreateTime(json.getString("roleCreateTime"));
                    gameRoleInfo.setGameRoleGender(json.getString("gameRoleGender"));
                    gameRoleInfo.setGameRolePower(json.getString("gameRolePower"));
                    gameRoleInfo.setPartyRoleId(json.getString("partyRoleId"));
                    gameRoleInfo.setPartyRoleName(json.getString("partyRoleName"));
                    gameRoleInfo.setProfessionId(json.getString("professionId"));
                    gameRoleInfo.setProfession(json.getString("profession"));
                    gameRoleInfo.setFriendlist(json.getString("friendlist"));
                    // For "create_role" the third argument is true; any other action passes false.
                    if ("create_role".equals(json.getString("action"))) {
                        User.getInstance().setGameRoleInfo(MainActivity.this,gameRoleInfo,true);
                    } else {
                        User.getInstance().setGameRoleInfo(MainActivity.this,gameRoleInfo,false);
                    }
                    // Registration events go to the trackers only when a role is created, each
                    // tracker behind its own flag.
                    if ("create_role".equals(json.getString("action"))) {
                        if(gravityEnable.equals("true")) {
                            gravityEngineSDKInstance.trackRegisterEvent();
                        }
                        if(oceanEnable.equals("true")) {
                            ConvertReportHelper.onEventRegister("wechat", true);
                        }
                    }

                } catch (JSONException e) {
                    Log.e("GameJS", "Error parsing JSON object: " + e.getMessage());
                }
            }

            @JavascriptInterface
            public void pay(String param) {
                // Every key below is required; a missing key throws before Payment.pay, so no
                // payment starts.
                try {
                    JSONObject json = new JSONObject(param);
                    Log.d( "GameJS", "JS pay: " + json.toString());

                    GameRoleInfo gameRoleInfo = new GameRoleInfo();
                    gameRoleInfo.setServerID(json.getString("serverID"));
                    gameRoleInfo.setServerName(json.getString("serverName"));
                    gameRoleInfo.setGameRoleName(json.getString("gameRoleName"));
                    gameRoleInfo.setGameRoleID(json.getString("gameRoleID"));
                    gameRoleInfo.setGameBalance(json.getString("gameBalance"));
                    gameRoleInfo.setVipLevel(json.getString("vipLevel"));
                    gameRoleInfo.setGameUserLevel(json.getString("gameUserLevel"));
                    gameRoleInfo.setPartyName(json.getString("partyName"));
                    gameRoleInfo.setPartyId(json.getString("partyId"));
                    gameRoleInfo.setRoleCreateTime(json.getString("roleCreateTime"));

                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setCpOrderID(json.getString("cpOrderID"));
                    orderInfo.setGoodsName(json.getString("goodsName"));
                    orderInfo.setCount(json.getInt("count"));
                    orderInfo.setAmount(json.getDouble("amount"));
                    orderInfo.setGoodsID(json.getString("goodsID"));
                    orderInfo.setGoodsDesc(json.getString("goodsDesc"));
                    orderInfo.setPrice(json.getDouble("price"));
                    orderInfo.setExtrasParams(json.getString("extrasParams"));
                    orderInfo.setCallbackUrl(json.getString("callbackUrl"));

                    // The order and role are handed to the channel SDK, which reports the result
                    // to the PayNotifier.
                    Payment.getInstance().pay(MainActivity.this,orderInfo,gameRoleInfo);

                    PayInfo payInfo = new PayInfo();
                    // The amount is converted to whole cents, so 6.48 becomes 648.
                    payInfo.setPayAmount((int) Math.round(json.getDouble("amount")*100));
                    payInfo.setOrderId(json.getString("cpOrderID"));
                    // The pay type and method are fixed values that do not depend on what the
                    // player actually uses.
                    payInfo.setPayType("CNY");
                    payInfo.setPayReason(json.getString("goodsName"));
                    payInfo.setPayMethod("微信");
                    // The key matches the cpOrderId that PayNotifier.onSuccess looks up.
                    payInfos.put(payInfo.getOrderId(),payInfo);
                } catch (JSONException e) {
                    Log.e("GameJS", "Error parsing JSON object: " + e.getMessage());
                }
            }

            @JavascriptInterface
            public void logout() {
                Log.d("GameJS", "JS exit: ");
                // The result goes to the LogoutNotifier, which only shows a toast; the current
                // WebView stays in place.
                User.getInstance().logout(MainActivity.this);
            }
        }
        // The page must use exactly the name "GameJs" to reach the bridge.
        mWebView.addJavascriptInterface(new JSInterface(), "GameJs");
        // The query carries the uid, token, product code and parent channel type, each appended as
        // given and ending with "&".
        String url = getString(R.string.gameUrl) + "?" +
                "uid=" + userInfo.getUID() + "&" +
                "x_token=" + userInfo.getToken() + "&" +
                "productCode=" + productCode + "&" +
                "channelCode=" + Extend.getInstance().getParentChannelType() + "&";
        mWebView.loadUrl(url);
        // Makes the WebView the whole content of the activity in place of the previous content.
        setContentView(mWebView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 需调用Sdk类的onStart方法
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 需调用Sdk类的onRestart方法
        Sdk.getInstance().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 需调用Sdk类的onPause方法
        Sdk.getInstance().onPause(this);
    }

    @Override
    protected void onResume()  {
        super.onResume();
        // 需调用Sdk类的onResume方法
        if (!this.isFinishing() && !this.isDestroyed()) {
            Sdk.getInstance().onResume(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 需调用Sdk类的onStop方法
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 需调用Sdk类的onDestroy方法
        Sdk.getInstance().onDestroy(this);
        // mWebView is null until the first login succeeds, so it is destroyed only if one was
        // built.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 需调用Sdk类的onNewIntent方法
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to the SDK so its own screens, such as payment, receive them.
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
