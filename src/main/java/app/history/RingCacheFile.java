/*
 * A ring-buffer cache kept in one file at the folder path with data appended, headed by 4 bytes
 * that hold the current write position. Writes advance that position and wrap to just after the
 * header when they would pass the capacity, which is clamped to between 16 MiB and 1 GiB. length
 * tracks the highest position reached. save writes the header back, and close calls save before
 * closing the stream.
 */
package app.history;

import app.collections.ByteStream;

import com.seldezo.platform.FileStream;

@SuppressWarnings("unused")
public class RingCacheFile {

	public RingCacheFile(String cacheFolder, int sizeLimit) {
		name = cacheFolder;
		// Limits below 16 MiB become 16 MiB, and limits above 1 GiB become 1 GiB.
		if (sizeLimit < 16 * 1024 * 1024) {
			capacity = 16 * 1024 * 1024;
		}
		else if (sizeLimit > 1024 * 1024 * 1024) {
			capacity = 1024 * 1024 * 1024;
		}
		else {
			capacity = sizeLimit;
		}

		FileStream.createFolder(cacheFolder);
		valid = true;
		if (stream == null && name != null) {
			ByteStream fStream = new FileStream(name + "data", 1);
			if (fStream.isOpen()) {
				stream = fStream;
				int l = fStream.length();
				// The header is read only when the file holds more than its 4 bytes; otherwise
				// size stays 4.
				if (l > 4) {
					header.read(fStream);
				}
				if (l > capacity) {
					fStream.seekTo((long) capacity);
				}
				length = fStream.length();
				// Clamps the stored write position into 4..capacity so a stored header cannot
				// point past the ring.
				header.size = Math.max(4, Math.min(header.size, capacity));
			}
		}
	}

	public boolean setCapacity(int sizeLimit) {
		if (sizeLimit < 16 * 1024 * 1024) {
			sizeLimit = 16 * 1024 * 1024;
		}
		else if (sizeLimit > 1024 * 1024 * 1024) {
			sizeLimit = 1024 * 1024 * 1024;
		}

		// Refuses to shrink below the current length, so existing data stays addressable; capacity
		// is unchanged on false.
		if (sizeLimit < length) {
			return false;
		}
		capacity = sizeLimit;
		return true;
	}

	public void open() {
		ByteStream stream = this.stream;
		if (stream == null) {
			valid = false;
			return;
		}

		stream.rewind();
		valid = stream.isOpen();
	}

	public void reset() {
		ByteStream stream = this.stream;
		if (!valid || stream == null) {
			return;
		}

		stream.skipBytes(0);
		stream.seekTo(0L);
		header.reset();
		stream.flush();
		length = 0;
	}

	public void close() {
		save();
		ByteStream stream = this.stream;
		this.stream = null;
		if (stream != null) {
			stream.close();
		}
	}

	public void flush() {
		ByteStream stream = this.stream;
		if (stream != null) {
			stream.flush();
		}
	}

	public void save() {
		ByteStream stream = this.stream;
		if (valid && stream != null) {
			stream.skipBytes(0);
			header.write(stream);
			stream.flush();
		}
	}

	public boolean canWrite(int offset, int length) {
		if (offset < 0 || length <= 0 || offset + length > capacity) {
			return false;
		}
		return true;
	}

	public int write(byte[] buffer) {
		ByteStream stream = this.stream;
		if (stream == null || buffer == null) {
			return 0;
		}

		int length = buffer.length;
		// leftover is the number of bytes that pass capacity; with capacity 16777216, size
		// 16777206 and a 20-byte buffer, 10 bytes go at the end and 10 wrap.
		int leftover = header.size + length <= capacity ? 0 : header.size + length - capacity;
		int expected1 = length - leftover;
		int actual1 = stream.write(buffer, 0, expected1);
		// A short first write returns 0 without moving the header position.
		if (actual1 != expected1) {
			return 0;
		}

		header.size += actual1;
		int actual2 = actual1;
		if (this.length < header.size) {
			this.length = header.size;
		}

		// the rest wraps around to just after the 4-byte header
		if (leftover > 0) {
			header.size = 4;
			stream.skipBytes(4);
			int actual3 = stream.write(buffer, expected1, leftover);
			header.size += actual3;
			// The return counts both parts, so a wrapped write reports the full buffer length when
			// both writes succeed.
			actual2 += actual3;
		}

		if (this.length < header.size) {
			this.length = header.size;
		}

		return actual2;
	}

	public int getPosition() {
		ByteStream stream = this.stream;
		if (stream == null) {
			return 0;
		}
		// Also moves the stream to the current write position, not just returning it.
		stream.skipBytes(header.size);
		return header.size;
	}

	public int getLength() {
		ByteStream stream = this.stream;
		// A file holding only its header reports 0.
		if (stream == null || length <= 4) {
			return 0;
		}
		return length;
	}

	public boolean read(byte[] buffer, int position, int length) {
		if (buffer == null || position < 0 || length < 1) {
			return false;
		}

		ByteStream stream = this.stream;
		if (stream == null) {
			return false;
		}

		int capacity = this.capacity;
		// position is reduced modulo capacity minus 4; with capacity 16777216, position 16777212
		// maps to 0.
		int offset = position % (capacity - 4);
		int leftover = offset + length <= capacity ? 0 : offset + length - capacity;
		// Fails when the first part would run past the stream's length, or when the wrapped part
		// is longer than offset.
		if (offset + length - leftover > stream.length() || leftover > offset) {
			return false;
		}

		stream.skipBytes(offset);
		int actual1 = length - leftover;
		stream.read(buffer, 0, actual1);
		if (leftover > 0) {
			// The wrapped part is read from just after the header into the buffer, following the
			// first part.
			stream.skipBytes(4);
			int actual2 = length - leftover;
			stream.read(buffer, actual2, leftover);
		}

		return true;
	}

	public boolean isOpen() {
		return stream != null;
	}

	public boolean isValid() {
		return valid;
	}

	private final String name;
	private int capacity;

	private ByteStream stream = null;
	private int length;
	/**
	 * Holds the persisted write position; size 4 means nothing has been written yet.
	 */
	private final HeaderReader header = new HeaderReader(this, null);

	/**
	 * open sets this false when there is no stream or it is not open; reset and save do nothing
	 * while it is false.
	 */
	private boolean valid = true;
}
