/*
 * Called by logout right after the stored account id has been removed.
 */
package cn.belnoro.android;

public interface LogoutCallback {
    void onFinish();
}
