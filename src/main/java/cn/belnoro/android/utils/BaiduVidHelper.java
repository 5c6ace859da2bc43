package cn.belnoro.android.utils;

public class BaiduVidHelper {
    /** The ad click id; the platform offers none and the project has no source for it. */
    public static String getsBdVid() {
        return null;
    }
}
