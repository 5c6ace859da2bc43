package cn.belnoro.android;

/**
 * Keys of the optional ad-data entries of the initialize request. An empty key switches that
 * collector off; this project has no source for any of them.
 */
public class ExtraKeys {
    public static final String adDataKey = "";
    public static final String extraDataKey = "";
    public static final String adIdKey = "";
    public static final String extraIdKey = "";
    public static final String extraInfoKey = "";
}
