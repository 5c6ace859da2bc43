/*
 * Gets the device's OAID through MdidSdkHelper. getDeviceIds loads the asset named after the
 * package plus ".cert.pem", offers it to InitCert, then starts the service with this object as
 * listener. The service answers through onSupport, which records the three support flags and
 * passes a non-empty OAID to the AppIdsUpdater. Every failure is only logged, so the caller gets
 * no callback at all when no OAID comes back.
 */
package com.dordeno.yhzh.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Asks the device's OAID service for the OAID, with the app's certificate asset as its licence. */
public class OAIDHelper implements IIdentifierListener {
  private static final String TAG = "OAIDHelper";

  public interface AppIdsUpdater {
    void onIdsValid(String oaid);
  }

  private final AppIdsUpdater appIdsUpdater;
  /**
   * These flags stay false until onSupport runs, so the getters report false before the service
   * has answered.
   */
  private boolean isSupported;
  private boolean isLimited;
  private boolean isSupportRequestOAIDPermission;

  public OAIDHelper(AppIdsUpdater appIdsUpdater) {
    this.appIdsUpdater = appIdsUpdater;
  }

  /** The asset's text, "" when the app has no such asset. */
  public static String loadPemFromAssetFile(Context context, String assetFileName) {
    // A missing asset makes open throw an IOException, caught below; a failure while reading lands
    // there too and also gives "".
    try (InputStream in = context.getAssets().open(assetFileName)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
      }
      // Bytes are decoded once at the end so multi-byte characters split across reads stay whole.
      return out.toString(StandardCharsets.UTF_8.name());
    } catch (IOException e) {
      Log.w(TAG, "no asset " + assetFileName);
      return "";
    }
  }

  public void getDeviceIds(Context context) {
    String pem = loadPemFromAssetFile(context, context.getPackageName() + ".cert.pem");
    // A rejected certificate, such as the empty text from a missing asset, is only logged and
    // InitSdk still runs, so the service's own answer decides what onSupport receives.
    if (!MdidSdkHelper.InitCert(context, pem)) {
      Log.w(TAG, "certificate not accepted");
    }
    int code = MdidSdkHelper.InitSdk(context, true, this);
    // Only INIT_OK counts as success; any other code is logged and the app goes on without waiting
    // for an id.
    if (code != MdidSdkHelper.INIT_OK) {
      Log.w(TAG, "OAID service init failed: " + code);
    }
  }

  @Override
  public void onSupport(IdSupplier supplier) {
    isSupported = supplier.isSupported();
    isLimited = supplier.isLimited();
    isSupportRequestOAIDPermission = supplier.isSupportRequestOAIDPermission();
    String oaid = supplier.getOAID();
    // Null and empty both count as no OAID; the updater is not called then, which the activity
    // test checks through the "no OAID" log line.
    if (oaid == null || oaid.isEmpty()) {
      Log.w(TAG, "no OAID (supported=" + isSupported + ", limited=" + isLimited + ")");
      return;
    }
    appIdsUpdater.onIdsValid(oaid);
  }

  public boolean getIsSupported() { return isSupported; }

  public boolean getIsLimited() { return isLimited; }

  public boolean getIsSupportRequestOAIDPermission() { return isSupportRequestOAIDPermission; }

  public void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
    MdidSdkHelper.requestOAIDPermission(context, listener);
  }
}
