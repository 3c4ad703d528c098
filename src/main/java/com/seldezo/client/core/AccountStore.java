package com.seldezo.client.core;

/**
 * Per-account settings kept on the device: flags and strings by key, the default contact, and the
 * status updates of contacts received while offline.
 */
public interface AccountStore {
    /** Loads the store of the account (user name and network). */
    void load(String username, String network);

    /** True once loaded for an account. */
    boolean isValid();

    String getConfigString(String key, String defaultValue);

    void setConfigString(String key, String value);

    boolean getConfigBoolean(String key, boolean defaultValue);

    void setConfigBoolean(String key, boolean value);

    String getDefaultContact();

    void setDefaultContact(String name);

    /** Records a contact's status change (connected or not, when, status code) received while offline. */
    void addOfflineMessage(String contactName, boolean connected, long time, int code);
}
