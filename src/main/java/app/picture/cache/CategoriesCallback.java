package app.picture.cache;

import app.collections.StringUtils;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;

import com.seldezo.client.core.Dispatcher;
import com.seldezo.client.core.Logger;
import com.seldezo.platform.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the channel categories response and stores the parsed categories in the owner.
 */
class CategoriesCallback implements MessageStoreListener {
	CategoriesCallback(ChannelCategories owner, String key, Runnable onDone, Dispatcher callback) {
		this.owner = owner;
		this.key = key;
		this.onDone = onDone;
		this.callback = callback;
	}

	final ChannelCategories owner;
	final String key;
	final Runnable onDone;
	final Dispatcher callback;

	@Override
	public void onChunks(MessageStore sender, byte[][] data) {
		// The list is cleared and loadedChannel set before parsing, so a parse failure leaves an
		// empty list for this key. A reply for a channel that is no longer the requested one
		// changes nothing.
		synchronized (this.owner.categories) {
			if (StringUtils.compareNullSafe(this.key, this.owner.requestedChannel) != 0) {
				Dispatcher.dispatch(this.onDone, this.callback);
				return;
			}
			this.owner.categories.reset();
			this.owner.loadedChannel = this.key;
			try {
				JSONObject json = new JSONObject(StringUtils.decodeChunks(data));
				JSONArray categories = json.getJSONArray("categories");
				for (int i = 0; i < categories.length(); ++i) {
					JSONObject categoryJson = categories.optJSONObject(i);
					if (categoryJson != null) {
						String value = categoryJson.optString("code", null);
						// Entries with an empty code or "none" in any case are skipped.
						if ((value != null) && (value.length() > 0) && (StringUtils.compareIgnoreCase(value, "none") != 0)) {
							Category category = null;
							String code = categoryJson.optString("code", null);
							if (!Strings.isEmpty(code)) {
								String name = categoryJson.optString("displayName", "");
								category = new Category(code, name);
							}
							if (category != null) {
								// Same monitor as the outer block; Java locks are reentrant.
								synchronized (this.owner.categories) {
									this.owner.categories.add(category);
								}
							}
						}
					}
				}
			} catch (Throwable ex) {
				// Categories added before the error stay in the list.
				Logger.logWarning("Failed to parse channel categories (" + ex.getClass().getName() + "; " + ex.getMessage() + ")");
			}

		}
		// stale is cleared and onDone dispatched whether parsing succeeded or not.
		this.owner.stale = false;
		Dispatcher.dispatch(this.onDone, this.callback);
	}

	@Override
	public void onStatus(MessageStore sender, int code, String status) {
		// A failure also records the key with an empty list. This makes load skip repeat requests
		// for the same channel for one minute. A failure for a channel that is no longer the
		// requested one changes nothing.
		synchronized (this.owner.categories) {
			if (StringUtils.compareNullSafe(this.key, this.owner.requestedChannel) != 0) {
				Dispatcher.dispatch(this.onDone, this.callback);
				Logger.logWarning("Failed to get channel categories (" + code + "; " + status + ")");
				return;
			}
			this.owner.categories.reset();
			this.owner.loadedChannel = this.key;
		}
		this.owner.stale = false;
		Dispatcher.dispatch(this.onDone, this.callback);

		Logger.logWarning("Failed to get channel categories (" + code + "; " + status + ")");
	}
}
