package com.seldezo.client.core;

/**
 * What the main screen's talk page shows for the selected contact: the talk controls or the history.
 */
public enum ScreenMode {
    TALK,
    HISTORY
}
