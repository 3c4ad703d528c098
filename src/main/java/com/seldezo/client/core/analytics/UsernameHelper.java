package com.seldezo.client.core.analytics;

import app.collections.EntryDescriptor;

/**
 * The key analytics use for a user's network: the network's identifier from its customization,
 * or the name's domain part (after @); null when there is no name.
 */
public final class UsernameHelper {
    private UsernameHelper() {
    }

    public static String makeUserKey(String name, EntryDescriptor customization) {
        if (name == null || name.length() == 0) {
            return null;
        }
        String id = customization != null ? customization.getIdentifier() : null;
        if (id != null && id.length() > 0) {
            return id;
        }
        int at = name.lastIndexOf('@');
        return at >= 0 && at < name.length() - 1 ? name.substring(at + 1) : name;
    }
}
