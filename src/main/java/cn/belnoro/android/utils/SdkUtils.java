package cn.belnoro.android.utils;

import cn.belnoro.android.GEConfig;

public class SdkUtils {
    private static volatile GEConfig sConfig;

    /** Called by GravityEngineSDK.setupAndStart: the config the device-id helpers follow. */
    public static void setConfig(GEConfig config) {
        sConfig = config;
    }

    public static GEConfig getConfig() {
        return sConfig;
    }

    /** False when the started config says GDPR area, COPPA or kids app. */
    public static boolean canCollectDeviceInfo() {
        GEConfig c = sConfig;
        return c != null && !c.mGDPRArea && !c.mCoppaEnabled && !c.mKidsAppEnabled;
    }

    /** No source for this id exists in the project. */
    public static String getExtraId() {
        return null;
    }

    /** No source for this info exists in the project. */
    public static String getExtraInfo() {
        return null;
    }
}
