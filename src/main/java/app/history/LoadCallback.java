/*
 * Handles the outcome of one CacheLoader HTTP request. On data, audio entries are stored at once.
 * Image entries whose request key equals the entry's content type save the chunks and start a
 * second request keyed by the entry hash, and the reply to that request is stored along with the
 * saved chunks. On a status error, the first failure retries with the same key and later failures
 * report false.
 */
package app.history;

import app.contacts.ContactItem;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;
import app.util.BufferPool;

import com.seldezo.platform.HttpClient;

class LoadCallback implements MessageStoreListener {

	LoadCallback(CacheLoader loader, HttpClient task, RecordingInfo entry, ContactItem source, String contentType) {
		this.loader = loader;
		this.task = task;
		this.entry = entry;
		this.source = source;
		this.contentType = contentType;
	}

	final CacheLoader loader;
	final HttpClient task;
	final RecordingInfo entry;
	final ContactItem source;
	final String contentType;

    @Override
    public void onChunks(MessageStore store, byte[][] chunks) {
        task.setListener(null);
        // A null result fails immediately with no retry, unlike onStatus.
        if (chunks == null) {
        	loader.notifyResult(false);
        	return;
        }
        
        String type = entry.getType();
        // type must be non-null; types other than audio and image end without any notifyResult
        // call.
        if (type.equals("audio")) {
        	BufferPool.storeAudio(entry, chunks, source);
        	loader.notifyResult(true);
        }
        else if (type.equals("image")) {
        	if (contentType.equals(entry.getContentType())) {
	        	entry.setChunks(chunks);
	        	// The next reply arrives in a new LoadCallback keyed by the hash, so it takes the
	        	// storing branch unless the hash equals the content type.
	        	loader.startLoad(entry, entry.getHash(), source);
        	}
	        else {
	        	BufferPool.storeImage(entry, entry.getChunks(), chunks, source);
	        	loader.notifyResult(true);
	        }
        }
    }

    @Override
    public void onStatus(MessageStore store, int code, String error) {
        task.setListener(null);
    	int attempts = 0;
        // The counter is shared by every callback of the loader, so the first failure sees 1 and
        // retries, and the second sees 2 and reports failure.
        synchronized (loader.lock) {
        	loader.lock.increment();
        	attempts = loader.lock.getCount();
        }

		if (attempts <= 1) {
			loader.startLoad(entry, contentType, source);
		}
		else {
			loader.notifyResult(false);
		}
    }
}
