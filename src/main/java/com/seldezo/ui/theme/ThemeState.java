package com.seldezo.ui.theme;

import android.content.res.Configuration;

import com.seldezo.platform.AppGlobals;

/**
 * The app's theme as screens see it: whether the device is in night mode (a screen that was
 * created in the other mode reacts when it resumes) and whether the dark theme is on (the light
 * theme setting is off).
 */
public final class ThemeState {
    private static final ThemeState instance = new ThemeState();

    private ThemeState() {
    }

    public static ThemeState getInstance() {
        return instance;
    }

    public static ThemeState get() {
        return instance;
    }

    public boolean isNightMode() {
        Configuration configuration = AppGlobals.getAppContext().getResources().getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isEnabled() {
        return !Boolean.TRUE.equals(AppGlobals.getConfig().lightTheme().getValue());
    }
}
