package app.picture.cache;

import com.seldezo.client.core.Dispatcher;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.HttpClient;
import com.seldezo.platform.ServerEndpoints;
import com.seldezo.platform.TimeUtils;

import app.collections.ItemList;

public class ChannelCategories {
	/**
	 * Also the lock for the channel fields, loadedAt and stale.
	 */
	final ItemList categories = new ObjectList(); // Category
	boolean stale;
	String requestedChannel;
	String loadedChannel;
	private long loadedAt; // Time of the last request; 0 if none.

	/**
	 * Returns the cached categories, or null if there are none.
	 * Categories are cached together with the loaded channel.
	 */
	public ItemList getCategories() {
		// An empty list is reported as null.
		return (!this.categories.empty()) ? this.categories : null;
	}

	/**
	 * Returns the channel the categories were last loaded for.
	 */
	public String getLoadedChannel() {
		return this.loadedChannel;
	}

	/**
	 * Requests that the channel categories be loaded.
	 * @param channel Target channel.
	 * @param onDone An optional task that's run when the request is done.
	 */
	public void load(String channel, Dispatcher callback, Runnable onDone) {
		synchronized (this.categories) {
			String requested = (this.requestedChannel != null) ? this.requestedChannel : "";
			// A different channel marks the data stale. The same channel with an empty list
			// requested under a minute ago gets onDone without a new request, e.g. loadedAt 100000
			// skips until 160000.
			if (!requested.equalsIgnoreCase(channel)) {
				this.stale = true;
			} else if ((this.categories.empty()) && (this.loadedAt > 0) && (this.loadedAt + (1 * 60 * 1000) > TimeUtils.getElapsedMillis())) {
				Dispatcher.dispatch(onDone, callback);
				return;
			}

			this.requestedChannel = channel;
			// loadedAt is the request time, not the response time.
			this.loadedAt = TimeUtils.getElapsedMillis();

			HttpClient client = new HttpClient();
			client.setListener(new CategoriesCallback(this, channel, onDone, callback));
			client.getAsync(ServerEndpoints.getCategoriesUrl(channel), null, true, true, null);
		}
	}

	/**
	 * Returns true if the specified channel was loaded, but
	 * may have no categories.
	 */
	public boolean isLoaded(String channel) {
		synchronized (this.categories) {
			if (channel == null) {
				channel = "";
			}
			String requested = (this.requestedChannel != null) ? this.requestedChannel : "";
			// Loaded means the channel was requested and either a reply is pending (stale) or
			// categories exist.
			return ((channel.equals(requested)) && (this.stale || (!this.categories.empty())));
		}
	}

	/**
	 * Returns true if this object has to be refreshed with a new call to 'load'.
	 */
	public boolean isExpired() {
		// Expired when never requested, or 15 minutes after the last request.
		return ((this.loadedAt < 1) || (this.loadedAt + (15 * 60 * 1000) <= TimeUtils.getElapsedMillis()));
	}
}
