package com.seldezo.client.accounts;

import app.collections.PreferenceStore;

import com.seldezo.client.core.AccountStore;
import com.seldezo.client.core.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccountStore kept as one JSON document per account in the app's preference storage (key from
 * Account2.accountKeyFor(user, network, "store")); every change is written at once.
 */
public class AccountStoreImpl implements AccountStore {
    /** Offline status entries kept per account at most. */
    private static final int MAX_OFFLINE = 200;

    private final PreferenceStore storage;
    private String key;
    private JSONObject data = new JSONObject();

    public AccountStoreImpl(Object log, PreferenceStore storage, Object scheduler) {
        this.storage = storage;
    }

    @Override
    public synchronized void load(String username, String network) {
        key = Account2.accountKeyFor(username, network, "store");
        String text = storage != null ? storage.getRawString(key) : null;
        data = new JSONObject();
        if (text != null && text.length() > 0) {
            try {
                data = new JSONObject(text);
            } catch (JSONException e) {
                Logger.logWarning("Account store of " + username + " is not valid JSON; starting empty");
            }
        }
    }

    @Override
    public synchronized boolean isValid() {
        return key != null;
    }

    private void save() {
        if (key != null && storage != null) {
            storage.putString(key, data.toString());
        }
    }

    @Override
    public synchronized String getConfigString(String k, String defaultValue) {
        return data.has(k) ? data.optString(k, defaultValue) : defaultValue;
    }

    @Override
    public synchronized void setConfigString(String k, String value) {
        try {
            if (value == null) data.remove(k); else data.put(k, value);
        } catch (JSONException e) {
            return;
        }
        save();
    }

    @Override
    public synchronized boolean getConfigBoolean(String k, boolean defaultValue) {
        return data.optBoolean(k, defaultValue);
    }

    @Override
    public synchronized void setConfigBoolean(String k, boolean value) {
        try {
            data.put(k, value);
        } catch (JSONException e) {
            return;
        }
        save();
    }

    @Override
    public synchronized String getDefaultContact() {
        return data.optString("defaultContact", null);
    }

    @Override
    public void setDefaultContact(String name) {
        setConfigString("defaultContact", name);
    }

    @Override
    public synchronized void addOfflineMessage(String contactName, boolean connected, long time, int code) {
        try {
            JSONArray list = data.optJSONArray("offline");
            if (list == null) {
                list = new JSONArray();
                data.put("offline", list);
            }
            JSONObject entry = new JSONObject();
            entry.put("contact", contactName);
            entry.put("connected", connected);
            entry.put("time", time);
            entry.put("code", code);
            list.put(entry);
            while (list.length() > MAX_OFFLINE) {
                list.remove(0);
            }
        } catch (JSONException e) {
            return;
        }
        save();
    }
}
