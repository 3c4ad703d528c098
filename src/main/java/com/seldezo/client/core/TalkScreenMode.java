package com.seldezo.client.core;

/**
 * What the talk screen shows for the selected contact: the talk controls or the history.
 */
public enum TalkScreenMode {
    TALK,
    HISTORY
}
