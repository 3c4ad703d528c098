package app.history;

/**
 * Where one stored audio message lies in the ring cache file: byte offset and length of its
 * frames, and its duration in milliseconds (HistoryReadAction spreads it over the frames read).
 */
class AudioEntry {
	final int offset;
	final int length;
	final int duration;
	/** The history item (a VoiceHistoryItem) the audio belongs to; handed back to the data listener. */
	final Object item;

	AudioEntry(int offset, int length, int duration) {
		this(offset, length, duration, null);
	}

	AudioEntry(int offset, int length, int duration, Object item) {
		this.offset = offset;
		this.length = length;
		this.duration = duration;
		this.item = item;
	}

	@Override
	public String toString() {
		return "audio at " + offset + " (" + length + " bytes, " + duration + " ms)";
	}
}
