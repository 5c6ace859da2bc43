package cn.belnoro.android.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

import cn.belnoro.android.utils.SdkUtils;

public class OaidHelper {
    /**
     * Asks the device's OAID service when the started config enables OAID; null when the service
     * does not support it (as while its licence refuses).
     */
    public static String getOpenAdIdentifier(Context context) {
        if (!SdkUtils.getConfig().mEnableOAID) return null;
        final String[] oaid = new String[1];
        MdidSdkHelper.InitSdk(context, false, supplier -> {
            if (supplier != null && supplier.isSupported()) oaid[0] = supplier.getOAID();
        });
        return oaid[0];
    }
}
