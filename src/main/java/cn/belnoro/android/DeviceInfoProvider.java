/*
 * Collects the preset properties attached to every event: OS, device, screen, language, package
 * and app version, plus the name and version of the library wrapping the SDK. One instance is kept
 * per application context. The wrapping-library name and version are static and shared, so
 * setLibInfo changes every later getDeviceInfo map. The MAC and IMEI lookups are static and read
 * their flags from the config last given to SdkUtils.setConfig, which setupAndStart calls. They
 * return null when the flag is off or the platform throws a SecurityException.
 */
package cn.belnoro.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.belnoro.android.utils.SdkUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** What the SDK tells about the device and the app (the preset properties). */
public class DeviceInfoProvider {
    private static final String SDK_VERSION = "1.0.0";
    /**
     * Static, so a setLibInfo call before or after getInstance changes $lib in all later maps; it
     * starts as "Android".
     */
    private static String sLib = "Android";
    private static String sLibVersion = SDK_VERSION;
    private static DeviceInfoProvider sInstance;

    private final Context context;

    private DeviceInfoProvider(Context context) {
        this.context = context;
    }

    public static synchronized DeviceInfoProvider getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilt when the caller's application context differs from the stored one, so the held
        // context is always an application context and never an Activity.
        if (sInstance == null || sInstance.context != app) sInstance = new DeviceInfoProvider(app);
        return sInstance;
    }

    /** Names the library that wraps this SDK, e.g. a game engine plugin. */
    public static void setLibInfo(String lib, String version) {
        sLib = lib;
        sLibVersion = version;
    }

    public static String getIntegrationType() {
        return sLib;
    }

    public static String getIntegrationVersion() {
        return sLibVersion;
    }

    /**
     * Builds a new map on each call, so callers such as getCurrentPresetProperties can add keys
     * without changing later results. Screen width and height are the current display metrics in
     * pixels.
     */
    public Map<String, Object> getDeviceInfo() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Map<String, Object> info = new HashMap<>();
        info.put("$os", "Android");
        info.put("$os_version", Build.VERSION.RELEASE);
        info.put("$manufacturer", Build.MANUFACTURER);
        info.put("$brand", Build.BRAND);
        info.put("$model", Build.MODEL);
        info.put("$screen_width", metrics.widthPixels);
        info.put("$screen_height", metrics.heightPixels);
        info.put("$system_language", Locale.getDefault().getLanguage());
        info.put("$bundle_id", context.getPackageName());
        info.put("$app_version", getAppVersion());
        info.put("$lib", sLib);
        info.put("$lib_version", sLibVersion);
        return info;
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The Wi-Fi MAC address when the started config enables it and the app holds the permission
     * (recent Android hides the address itself).
     */
    public static String getMacAddress(Context context) {
        // The flag check comes first, so the Wi-Fi service is not touched while MAC collection is
        // off.
        if (!SdkUtils.getConfig().mEnableMAC) return null;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            WifiInfo info = wifi.getConnectionInfo();
            // A null connection info gives null, and a refused permission is caught below, so
            // neither case throws to the caller.
            return info == null ? null : info.getMacAddress();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The IMEI when the started config enables it and the app holds the permission for it. */
    public static String getImei(Context context) {
        // The flag check comes before the telephony service is fetched, so nothing is asked of it
        // while IMEI collection is off.
        if (!SdkUtils.getConfig().mEnableIMEI) return null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getImei();
        } catch (SecurityException e) {
            return null;
        }
    }
}
