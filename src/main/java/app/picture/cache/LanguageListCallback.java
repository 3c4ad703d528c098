/*
 * Receives the result of a language list request for a LanguageCatalog. On data, it clears the
 * owner's items and records the requested url under the items lock, then parses the "languages"
 * array into Language entries. On an error status, it leaves the list empty for that url. Both
 * paths then clear the owner's changed flag and dispatch the callback on the given handler.
 */
package app.picture.cache;

import app.collections.StringUtils;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;

import com.seldezo.client.core.Dispatcher;
import com.seldezo.client.core.Logger;
import com.seldezo.platform.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

class LanguageListCallback implements MessageStoreListener {
    LanguageListCallback(LanguageCatalog owner, String url, Runnable callback, Dispatcher handler) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onChunks(MessageStore store, byte[][] data) {
        // Holding the items lock across clear and refill means code that locks items never sees
        // the old and new lists mixed.
        synchronized (owner.items) {
            owner.items.clear();
            owner.url = url;
            try {
                JSONArray a = new JSONObject(StringUtils.decodeChunks(data)).
                    getJSONArray("languages");
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    String code = o.optString("code", null);
                    Language l = null;
                    // Entries with a missing or empty code, or marked "notUsed", are skipped; a
                    // missing displayName becomes the empty string.
                    if (!Strings.isEmpty(code)
                        && !o.optBoolean("notUsed", false))
                    {
                        l = new Language(code, o.optString("displayName", ""));
                    }
                    if (l != null) {
                        // The same monitor is already held, so this reentrant lock adds no extra
                        // protection.
                        synchronized (owner.items) {
                            owner.items.add(l);
                        }
                    }
                }
            } catch (Throwable ex) {
                // Entries added before the failure stay in the list, so a bad element partway
                // through leaves a partial list.
                Logger.logWarning("Failed to parse contact languages (" + ex.getClass().getName()
                    + "; " + ex.getMessage() + ")");
            }
        }
        // Runs on both success and parse failure, so the caller is always notified once the
        // response has been handled.
        owner.changed = false;
        Dispatcher.dispatch(callback, handler);
    }

    @Override
    public void onStatus(MessageStore store, int errorId, String errorText) {
        synchronized (owner.items) {
            // An error empties the list and records the url just as success does, so the failed
            // request still counts as the loaded list for that url.
            owner.items.clear();
            owner.url = url;
        }
        owner.changed = false;
        Dispatcher.dispatch(callback, handler);
        Logger.logWarning("Failed to get contact languages (" + errorId + "; " + errorText + ")");
    }

    final LanguageCatalog owner;
    final String url;
    final Runnable callback;
    final Dispatcher handler;
}
