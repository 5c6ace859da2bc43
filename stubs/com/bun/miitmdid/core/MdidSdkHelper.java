// Stand-in for the device OAID service: its licence (certificate) check always refuses, so it gives no ids.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.Collections;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 1;
    public static final String SDK_VERSION = "1.0";
    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_CERT_ERROR = 1;
    private static final String TAG = "MdidSdkHelper";

    public static boolean InitCert(Context context, String certPem) {
        Log.w(TAG, "certificate refused (" + certPem.length() + " chars given): no licence");
        return false;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        // No certificate is ever accepted, so the service answers with an unsupported supplier.
        listener.onSupport(new IdSupplier() {
            public boolean isSupported() { return false; }
            public boolean isLimited() { return false; }
            public boolean isSupportRequestOAIDPermission() { return false; }
            public String getOAID() { return null; }
        });
        return INIT_ERROR_CERT_ERROR;
    }

    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
        // Without a licensed service there is no permission to grant.
        listener.onDenied(Collections.emptyList());
    }
}
