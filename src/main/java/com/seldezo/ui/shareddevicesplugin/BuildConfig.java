package com.seldezo.ui.shareddevicesplugin;

/**
 * The build constants the Android build generates for this module (the release build).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.seldezo.ui.shareddevicesplugin";
    public static final String BUILD_TYPE = "release";
}
