// Stand-in for the ad-conversion SDK's entry point: logs its start.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();

    public void init(Context context, Activity activity) {
        Log.d("BDConvert", "init " + context.getPackageName() + " " + activity.getLocalClassName());
    }
}
