package com.taptap.sdk.themis.lite;

public final class R {
  private R() {}
}
