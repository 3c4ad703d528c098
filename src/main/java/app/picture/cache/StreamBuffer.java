/*
 * Buffers byte chunks read from an AudioStream and hands them in order to an AudioSession, using
 * the shared chunk list and readIndex. The stream's onData appends copies until the threshold is
 * reached, then stops reading. The session's onData pulls chunks one by one. State changes are
 * reported through setState to the ProgressListener. buildPacket joins the initial bytes and all
 * chunks into one length-prefixed block. reset stops whichever side the current state code belongs
 * to.
 */
package app.picture.cache;

import app.audio.jitter.AudioEventListener;
import app.audio.jitter.AudioSession;
import app.audio.jitter.AudioSessionListener;
import app.audio.jitter.AudioSessionProvider;
import app.audio.jitter.AudioStream;
import app.audio.jitter.AudioStreamCallback;
import app.collections.ItemList;
import app.history.FileHeader;

import app.util.BufferPool;

import com.seldezo.platform.ObjectList;

public class StreamBuffer implements AudioStreamCallback, AudioSessionListener, AudioEventListener {
	/**
	 * The same instance is registered as the stream callback, the session listener and the session
	 * event listener, so every callback below arrives here.
	 */
	public StreamBuffer(AudioSessionProvider streamManager, int sessionId, int threshold) {
		this.readIndex = 0;
		this.state = 100;
		this.chunks = new ObjectList();
		this.reader = streamManager.openStream(sessionId, 80);
		this.reader.setCodec(null);
		this.reader.setCallback(this);
		this.player = streamManager.getSession(sessionId);
		this.player.setCodec(null);
		this.player.setListener(this);
		this.player.notifyEvent(this, null);
		this.threshold = threshold;
	}

	private final AudioSession player;
	private final AudioStream reader;
	private final ItemList chunks;
	private int readIndex;
	private int state; // State code; 100 after reset
	private final int threshold;
	private ProgressListener listener;
	private int bufferedBytes;

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStart(AudioSession session, Object sessionArgs) {
		setState(100);
	}

	@Override
	public void onStop(AudioSession session, Object sessionArgs) {
		setState(100);
	}

	@Override
	public void onPause(AudioSession session, Object sessionArgs) {
		setState(100);
	}

	@Override
	public void onResume(AudioSession session, Object sessionArgs) {
		setState(102);
	}

	@Override
	public void onError(AudioSession session, Object sessionArgs) {
		// A session error restarts playback instead of changing state.
		this.player.start();
	}

	@Override
	public void onClose() {
		setState(104);
	}

	@Override
	public void onError() {
		// A stream error discards everything buffered and starts reading again.
		synchronized (this.chunks) {
			this.chunks.reset();
		}
		this.reader.start();
	}

	@Override
	public void onPause() {
		setState(104);
	}

	@Override
	public void onResume() {
		setState(104);
	}

	@Override
	public void onStart() {
		setState(101);
	}

	@Override
	public void onStop() {
		setState(104);
	}

	@Override
	public void onEvent(int position, Object eventArgs) {
		ProgressListener v = this.listener;
		if (v != null) {
			// The remaining amount is the last buffered total minus the reported position.
			v.onProgress(this.state, position, this.bufferedBytes - position);
		}
	}

	@Override
	public byte[] onData(AudioSession session, Object sessionArgs) {
		synchronized (this.chunks) {
			// Only chunks before the last one in the list are handed out. With three chunks,
			// indexes 0 and 1 are returned, then null until a fourth chunk arrives.
			if (this.readIndex < this.chunks.size() - 1) {
				byte[] chunk = (byte[])this.chunks.get(this.readIndex);
				++this.readIndex;
				return chunk;
			}
		}
		return null;
	}

	@Override
	public void onData(byte[] buffer, int offset, int count) {
		int bufferedSeconds;
		synchronized (this.chunks) {
			// A chunk of 65536 bytes or more is not stored; it stops reading instead.
			if (count < 65536) {
				byte[] copy = new byte[count];
				System.arraycopy(buffer, offset, copy, 0, count);
				this.chunks.add(copy);
				// The total is the sample rate times the chunk count. For example, rate 10 and 3
				// chunks give 30, which is then compared with threshold.
				bufferedSeconds = this.reader.getSampleRate() * this.chunks.size();
			} else {
				this.reader.stop();
				return;
			}
		}

		this.bufferedBytes = bufferedSeconds;
		// Once the total reaches threshold, reading stops and the state returns to 100. Before
		// that, each chunk reports progress together with how much is still missing.
		if (bufferedSeconds >= this.threshold) {
			this.reader.stop();
			setState(100);
		} else {
			ProgressListener v = this.listener;
			if (v != null) {
				v.onProgress(this.state, bufferedSeconds, this.threshold - bufferedSeconds);
			}
		}
	}

	public ItemList copyChunks() {
		ItemList result = new ObjectList();
		// The list is filled under the lock, so no chunk is added partway through the copy.
		synchronized (this.chunks) {
			result.mergeFrom(this.chunks);
		}
		return result;
	}

	/**
	 * Without chunks the result is null. Otherwise the block is a header with the length of the
	 * initial bytes, those bytes, then for each chunk a header with its length and the sample rate
	 * followed by the chunk. With 10 initial bytes and chunks of 5 and 7 bytes, the chunk headers
	 * are written at offsets 14 and 23.
	 */
	public byte[] buildPacket() {
		synchronized (this.chunks) {
			if (this.chunks.empty()) {
				return null;
			}
			byte[] init = this.reader.readBytes();
			int sampleRate = this.reader.getSampleRate();

			FileHeader fileHeader = new FileHeader();
			fileHeader.setValues(init.length, 0);
			byte[] fileHeaderBytes = fileHeader.getBytes();
			int totalLen = fileHeaderBytes.length + init.length;
			for (int i = 0; i < this.chunks.size(); ++i) {
				byte[] chunk = (byte[])this.chunks.get(i);
				totalLen += 4 + chunk.length;
			}

			byte[] result = BufferPool.allocate(totalLen);
			BufferPool.copyRange(fileHeaderBytes, 0, fileHeaderBytes.length, result, 0);
			BufferPool.copyRange(init, 0, init.length, result, 4);
			int writePos = 4 + init.length;
			for (int i = 0; i < this.chunks.size(); ++i) {
				byte[] chunk = (byte[])this.chunks.get(i);
				fileHeader.setValues(chunk.length, sampleRate);
				fileHeaderBytes = fileHeader.getBytes();
				BufferPool.copyRange(fileHeaderBytes, 0, fileHeaderBytes.length, result, writePos);
				BufferPool.copyRange(chunk, 0, chunk.length, result, writePos + 4);
				writePos += 4 + chunk.length;
			}
			return result;
		}
	}

	public int getState() {
		return this.state;
	}

	public boolean hasChunks() {
		return !this.chunks.empty();
	}

	/**
	 * Playback restarts from the first chunk, and the session is first given the stream's initial
	 * bytes.
	 */
	public void start() {
		reset();
		setState(105);
		this.readIndex = 0;
		byte[] init = this.reader.readBytes();
		this.player.writeData(init, 0, false);
	}

	public void resume() {
		reset();
		setState(103);
		this.reader.setFlag(0, false);
	}

	public void clear() {
		reset();
		synchronized (this.chunks) {
			this.chunks.reset();
		}
		this.bufferedBytes = 0;
	}

	public void reset() {
		// Codes 101 and 103 stop the reader, and 102 and 105 stop the player. Code 100 returns at
		// once because there is nothing to undo. Any other code stops neither side but still
		// rewinds and clears the codecs.
		switch (this.state) {
		case 101:
		case 103:
			this.reader.stop();
			break;

		case 102:
		case 105:
			this.player.stop();
			break;

		case 100:
			return;
		}

		this.readIndex = 0;
		this.reader.reset();
		this.reader.setCodec(null);
		this.player.setCodec(null);
		setState(100);
	}

	public void addChunks(ItemList chunks) {
		if (chunks != null) {
			synchronized (this.chunks) {
				this.chunks.mergeFrom(chunks);
			}
		}
	}

	private void setState(int state) {
		// Listeners are only told about an actual change, so repeated calls with the same code
		// notify once.
		if (this.state != state) {
			this.state = state;
			ProgressListener l = this.listener;
			if (l != null) {
				l.onStateChanged(this.state);
			}
		}
	}
}
