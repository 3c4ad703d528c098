/*
 * Contact list sections, as reported through SdkEventListener.onSectionSelected.
 */
package com.seldezo.sdk;

public enum ContactSection {
    RECENTS,
    USERS,
    CHANNELS,
}
