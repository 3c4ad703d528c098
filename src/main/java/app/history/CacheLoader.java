/*
 * Fetches a RecordingInfo's content over HTTP and reports one result to a LoadListener. startLoad
 * issues an async request handled by a LoadCallback, which may call startLoad again or
 * notifyResult. lock counts failed attempts across those callbacks.
 */
package app.history;

import app.contacts.ContactItem;
import app.collections.Counter;

import com.seldezo.platform.HttpClient;

public class CacheLoader {

	private final RecordingInfo entry;
	private final String key;
	private final ContactItem source;
	private LoadListener listener;
	/**
	 * Failure counter; LoadCallback increments and reads it while synchronized on it.
	 */
	final Counter lock = new Counter(0);

	protected CacheLoader() {
		entry = null;
		key = null;
		source = null;
		listener = null;
	}
	
	public CacheLoader(RecordingInfo entry, String key, ContactItem source, LoadListener listener) {
		this.entry = entry;
		this.key = key;
		this.source = source;
		this.listener = listener;
	}

	public void load() {
		startLoad(entry, key, source);
	}
	
	protected void notifyResult(boolean success) {
		if (listener != null) {
			listener.onResult(success, entry);
			// Clearing the listener limits notifyResult to one report per loader.
			listener = null;
		}
	}

	final void startLoad(RecordingInfo entry, String key, ContactItem source) {
    	HttpClient task = new HttpClient();
    	task.setListener(new LoadCallback(this,task,entry,source,key));
    	task.getAsync(key, null, true, true, null);
	}
}
