// Stand-in for the channel SDK's account service: signs in at once with a fresh token per sign-in.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User INSTANCE = new User();
    private final String uid = UUID.randomUUID().toString();

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        UserInfo userInfo = new UserInfo(uid, UUID.randomUUID().toString().replace("-", ""));
        Log.d("QuickSDK", "login " + uid);
        QuickSDK.post(() -> QuickSDK.getInstance().loginNotifier.onSuccess(userInfo));
    }

    public void logout(Activity activity) {
        Log.d("QuickSDK", "logout " + uid);
        QuickSDK.post(() -> QuickSDK.getInstance().logoutNotifier.onSuccess());
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreate) {
        Log.d("QuickSDK", "setGameRoleInfo isCreate=" + isCreate + " " + new Gson().toJson(role));
    }
}
