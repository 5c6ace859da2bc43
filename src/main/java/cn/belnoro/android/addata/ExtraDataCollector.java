package cn.belnoro.android.addata;

import android.content.Context;

import org.json.JSONObject;

public class ExtraDataCollector {
    /** Extra ad data; the project has no source for it. */
    public static JSONObject collect(Context context) {
        return null;
    }
}
