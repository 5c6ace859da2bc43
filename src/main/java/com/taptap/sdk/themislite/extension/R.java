package com.taptap.sdk.themislite.extension;

public final class R {
  private R() {}
}
