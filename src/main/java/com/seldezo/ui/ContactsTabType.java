package com.seldezo.ui;

/**
 * The tabs of the contacts screen; the ordinal is the tab's id (1 recents, 2 users, 3 channels).
 */
public enum ContactsTabType {
    NONE,
    RECENT,
    USERS,
    CHANNELS
}
