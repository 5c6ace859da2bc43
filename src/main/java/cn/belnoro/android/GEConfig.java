/*
 * Holds the per-token settings the SDK reads: which device ids may be collected and in what order,
 * debug mode, time zone, upload encryption, ad and privacy flags, and the foreground session
 * threshold. One instance is kept per token in a static map, so getInstance with the same token
 * returns the same object. Setters called later therefore change it for an SDK already using it.
 * The server address is static and shared by all tokens. Setters only assign fields without
 * checks, and the SDK and its helpers read the public fields directly.
 */
package cn.belnoro.android;

import android.content.Context;

import cn.belnoro.android.encrypt.GESecreteKey;
import cn.belnoro.android.utils.GELog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Settings of the SDK for one access token. The public fields are read by the SDK and its helpers.
 */
public class GEConfig {

    public enum ModeEnum { NORMAL, DEBUG }

    public enum ClientIdType { CLIENTID_OAID, CLIENTID_ANDROID_ID }

    /**
     * Keyed by token and never emptied, so the context from a token's first getInstance call is
     * the one kept.
     */
    private static final Map<String, GEConfig> sInstances = new HashMap<>();
    /**
     * Volatile because the worker thread reads it during uploads while setServerUrl may run on
     * another thread.
     */
    private static volatile String sServerUrl = "https://api.analytics.example";

    public final Context mContext;
    public final String mToken;
    /**
     * All false by default, so the shown OAID, IMEI and MAC lookups return null until enabled.
     */
    public boolean mEnableAndroidId, mEnableOAID, mEnableIMEI, mEnableMAC;
    /**
     * A fixed-size list; pickClientId tries these types in order and takes the first non-empty id.
     */
    public List<ClientIdType> mClientIdPriorityOrder =
            Arrays.asList(ClientIdType.CLIENTID_OAID, ClientIdType.CLIENTID_ANDROID_ID);
    public ModeEnum mMode = ModeEnum.NORMAL;
    /**
     * Null means record falls back to the device's default zone.
     */
    public TimeZone mDefaultTimeZone;
    public boolean mEnableEncrypt;
    public GESecreteKey mSecretKey;
    public boolean mGDPRArea, mCoppaEnabled, mKidsAppEnabled, mAdPersonalizationEnabled, mAdUserDataEnabled;
    public String mFbAppID;
    /** In milliseconds: a return to the foreground within this time is no new app start. */
    public int mForegroundSessionThreshold;

    private GEConfig(Context context, String token) {
        mContext = context.getApplicationContext();
        mToken = token;
    }

    public static synchronized GEConfig getInstance(Context context, String token) {
        GEConfig config = sInstances.get(token);
        if (config == null) {
            config = new GEConfig(context, token);
            sInstances.put(token, config);
        }
        return config;
    }

    /** The analytics server's base address, for every token. */
    public static void setServerUrl(String url) {
        sServerUrl = url;
    }

    public static String getServerUrl() {
        return sServerUrl;
    }

    public void enableAndroidId(boolean enabled) {
        mEnableAndroidId = enabled;
    }

    public void enableOAID(boolean enabled) {
        mEnableOAID = enabled;
    }

    public void enableIMEI(boolean enabled) {
        mEnableIMEI = enabled;
    }

    public void enableMAC(boolean enabled) {
        mEnableMAC = enabled;
    }

    public void setClientIdPriorityOrder(List<ClientIdType> order) {
        mClientIdPriorityOrder = order;
    }

    /** Debug mode also switches the SDK's log on. */
    public void setMode(ModeEnum mode) {
        mMode = mode;
        // Switching back to NORMAL does not switch the log off again.
        if (isDebug()) GELog.setEnabled(true);
    }

    public boolean isDebug() {
        // With only two modes, anything not NORMAL is DEBUG.
        return mMode != ModeEnum.NORMAL;
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        mDefaultTimeZone = timeZone;
    }

    public void enableEncrypt(boolean enabled) {
        mEnableEncrypt = enabled;
    }

    public void setSecretKey(GESecreteKey key) {
        mSecretKey = key;
    }

    public void isGDPRArea(boolean value) {
        mGDPRArea = value;
    }

    public void setCoppaEnabled(boolean value) {
        mCoppaEnabled = value;
    }

    public void setKidsAppEnabled(boolean value) {
        mKidsAppEnabled = value;
    }

    public void adPersonalizationEnabled(boolean value) {
        mAdPersonalizationEnabled = value;
    }

    public void adUserDataEnabled(boolean value) {
        mAdUserDataEnabled = value;
    }

    public void setFbAppID(String id) {
        mFbAppID = id;
    }

    public void setForegroundSessionThreshold(int millis) {
        mForegroundSessionThreshold = millis;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        // The platform default factory, passed to the HTTP client on each upload.
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
