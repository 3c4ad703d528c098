package com.seldezo.client.core;

import app.collections.ItemList;
import app.collections.PreferenceStore;

import com.seldezo.platform.AppStorage;
import com.seldezo.platform.ObjectList;

import org.json.JSONArray;

/**
 * The channel searches made last (the find-channel screen shows them as suggestions), newest
 * first, at most MAX_RECENT, each once (case ignored), kept in the app's storage.
 */
public class SearchHistory {

	static final int MAX_RECENT = 10;
	private static final String KEY = "recentChannelSearches";

	/** Puts query at the top of the recent searches; an empty query changes nothing. */
	public synchronized void setQuery(String query) {
		if (query == null || query.trim().isEmpty()) {
			return;
		}
		String q = query.trim();
		ItemList recent = getRecent();
		for (int i = recent.size() - 1; i >= 0; i--) {
			if (q.equalsIgnoreCase((String) recent.get(i))) {
				recent.remove(i);
			}
		}
		JSONArray stored = new JSONArray();
		stored.put(q);
		for (int i = 0; (i < recent.size()) && (stored.length() < MAX_RECENT); i++) {
			stored.put(recent.get(i));
		}
		AppStorage.getInstance().putString(KEY, stored.toString());
	}

	/** A copy of the recent searches, newest first. */
	public synchronized ItemList getRecent() {
		ItemList list = new ObjectList();
		PreferenceStore storage = AppStorage.getInstance();
		String text = storage.getRawString(KEY);
		if (text != null && !text.isEmpty()) {
			try {
				JSONArray stored = new JSONArray(text);
				for (int i = 0; i < stored.length(); i++) {
					String s = stored.optString(i, null);
					if (s != null && !s.isEmpty()) {
						list.add(s);
					}
				}
			} catch (Exception ex) {
				Logger.logWarning("Failed to read the recent channel searches");
			}
		}
		return list;
	}

	public synchronized void clearRecent() {
		AppStorage.getInstance().remove(KEY);
	}
}
