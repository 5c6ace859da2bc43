/*
 * Returns platform build fields and the current local time as strings, reading them afresh on each
 * call.
 */
package com.dordeno.yhzh.oaid.utils;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Platform values for the OAID diagnostics. */
public class SystemInfoUtil {
  public static String getSystemTime() {
    // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
    // pattern gives 24-hour local time to the second in the default zone.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
  }

  public static String getDeviceBrand() { return Build.BRAND; }

  public static String getDeviceManufacturer() { return Build.MANUFACTURER; }

  public static String getSystemModel() { return Build.MODEL; }

  public static String getSystemVersion() { return Build.VERSION.RELEASE; }
}
