package com.seldezo.ui.res;

import android.content.res.Resources;

/**
 * Keeps the application's Resources, set once at start-up by SeldezoBaseApplication.
 */
public final class ResourceHelper {
  private static volatile Resources resources;

  private ResourceHelper() {
  }

  public static void init(Resources res) {
    resources = res;
  }
}
