package cn.belnoro.android.utils;

import android.os.Build;

/** Names the device's system build as the platform reports it. */
public class RomUtils {
    public static String getRomName() {
        return Build.MANUFACTURER;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }
}
