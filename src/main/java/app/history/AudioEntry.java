package app.history;

/**
 * Where one stored audio message lies in the ring cache file: byte offset and length of its
 * frames, and its duration in milliseconds (HistoryReadAction spreads it over the frames read).
 */
class AudioEntry {
	final int offset;
	final int length;
	final int duration;
	final HistoryItem2 item;

	AudioEntry(HistoryItem2 item) {
		this.offset = item.offset;
		this.length = item.length;
		this.duration = (int) item.getDuration();
		this.item = item;
	}

	AudioEntry(int offset, int length, int duration) {
		this.offset = offset;
		this.length = length;
		this.duration = duration;
		this.item = null;
	}

	@Override
	public String toString() {
		return "audio at " + offset + " (" + length + " bytes, " + duration + " ms)";
	}
}
