// Stand-in for the device OAID service's permission callback.
package com.bun.miitmdid.interfaces;

import java.util.List;

public interface IPermissionCallbackListener {
    void onGranted(String[] p);

    void onDenied(List<String> p);

    void onAskAgain(List<String> p);
}
