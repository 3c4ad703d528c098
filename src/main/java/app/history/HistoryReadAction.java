/*
 * Reads a voice entry's frames from the RingCacheFile through a 16384-byte buffer and hands them
 * to the DataListener in one onData call. It covers request.length bytes, starting at
 * request.offset. Each frame is a 4-byte header, whose getLow is the payload length, followed by
 * that payload. The first payload is passed separately and later payloads go in a list. With
 * useRange, the list also takes every header and the first payload.
 */
package app.history;

import android.os.SystemClock;

import app.collections.ItemList;
import app.collections.WaitSignal;
import app.util.BufferPool;
import com.seldezo.client.core.AppLog;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TimeUtils;

class HistoryReadAction extends Step {

	@Override
	public Runnable prepare(MessageHistory loader, RingCacheFile out, MediaCache events, ItemList pendingOps, WaitSignal signal) {

		byte[] bytes = null;
		int len = request.length;
		FileHeader header = new FileHeader();
		int frameDuration = 0;
		ItemList list = new ObjectList();
		long from = TimeUtils.getElapsedMillis();

		// n counts the valid bytes in buf, i is the current frame's position in buf, and j is its
		// offset within the request.
		int chunk = 16384;
		byte[] buf = new byte[16384];
		int n = 0;
		int i = 0;
		int j = 0;
		int count = 0;
		
		while (j < len && !signal.isSignaled()) {
			
			// Read the next chunk of data
			if (i >= n) {
				if (len - j < 16384) {
					chunk = len - j;
				}
				if (!out.read(buf, request.offset + j, chunk)) {
					break;
				}
				i = 0;
				n = chunk;
			}

			// A header that crosses the buffer end forces a reload from this frame; for example, i
			// = 16382 of n = 16384 rereads from offset j. At i = 0, fewer than 4 bytes remain, so
			// reading stops.
			if (i + 4 > n) {
				if (i != 0) {
					// Reload the buffer starting at the current frame
					n = 0;
					chunk = 16384;
					continue;
				}
				break;
			}

			// Attempt to read a header
			if (!header.copyFrom(buf, i)) {
				break;
			}
			int dataLen = header.getLow();
			if ((dataLen < 0) || (j + 4 + dataLen > len)) {
				break;
			}

			// At i = 0 the payload is over 16380 bytes and can never fit in the buffer, so reading
			// stops.
			if (i + 4 + dataLen > n) {
				if (i != 0) {
					// Frame is split over two buffers, reload starting at the frame
					n = 0;
					chunk = 16384;
					continue;
				}
				break;
			}

			byte[] data = null;
			if (dataLen > 0) {
				data = BufferPool.allocate(dataLen);
				BufferPool.copy(buf, i + 4, dataLen, data, 0);
			}
			j += dataLen + 4;

			if (useRange) {
				list.add(header.getBytes());
			}

			if (count == 0) {
				// The first frame is passed on separately
				if (useRange) {
					list.add(data);
				}
				bytes = data;
			} else {
				list.add(data);
				// Settles on the first positive getHigh among frames after the first.
				if (frameDuration < 1)
					frameDuration = header.getHigh();
			}
			count++;

			// Ask for another frame
			if (!provider.accepts((VoiceHistoryItem) request.item)) {
				break;
			}
			chunk = 16384;
			i += 4 + dataLen;
		}

		long miliseconds = SystemClock.elapsedRealtime();
		if (reporter != null)
			reporter.warn("(HISTORY) Audio data read in " + (miliseconds - from) + " ms");
		
		if (!signal.isSignaled()) {
			// The fallback spreads request.duration over the list's entries; for example, 1000
			// over 4 entries gives 250.
			if (frameDuration < 1 && !list.empty())
				frameDuration = request.duration / list.size();
			provider.onData((VoiceHistoryItem) request.item, bytes, frameDuration, list);
			return null;
		}

		// A signalled stop still answers the provider, but with no data.
		provider.onData((VoiceHistoryItem) request.item, null, 0, null);
		return null;
	}

	@Override
	public void cancel() {
		provider.onData((VoiceHistoryItem) request.item, null, 0, null);
	}

	public HistoryReadAction(AppLog reporter, AudioEntry request, DataListener provider) {
		super(null);
		this.reporter = reporter;
		this.request = request;
		this.provider = provider;
		this.useRange = false;
	}
	
	public HistoryReadAction(AppLog reporter, AudioEntry request, DataListener provider, boolean useRange) {
		super(null);
		this.reporter = reporter;
		this.request = request;
		this.provider = provider;
		this.useRange = useRange;
	}

	private AppLog reporter;
	private AudioEntry request;
	private DataListener provider;
	private boolean useRange;
}
