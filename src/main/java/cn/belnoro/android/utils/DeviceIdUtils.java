package cn.belnoro.android.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtils {
    /** The Android ID when the started config enables it. */
    public static String getAndroidId(Context context) {
        if (!SdkUtils.getConfig().mEnableAndroidId) return null;
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
