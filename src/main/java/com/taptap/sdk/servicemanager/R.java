package com.taptap.sdk.servicemanager;

public final class R {
  private R() {}
}
