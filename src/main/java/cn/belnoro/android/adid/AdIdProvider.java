package cn.belnoro.android.adid;

import android.content.Context;

public class AdIdProvider {
    /** The advertising id; the platform itself offers none. */
    public static String getAdId(Context context) {
        return null;
    }
}
