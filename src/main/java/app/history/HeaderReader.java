/*
 * Keeps a RingCacheFile's write position as a 32-bit little-endian size at the start of a stream;
 * 4 means only the header itself.
 */
package app.history;

import app.collections.ByteStream;

@SuppressWarnings("unused")
class HeaderReader {

	HeaderReader(RingCacheFile file, CacheUtil cache) {
	}

	public int size = 4;

	private final byte[] header = new byte[4];

	public void read(ByteStream f) {
		// A short read resets size to 4 rather than keeping a partial value.
		if (f.read(header, 0, 4) == 4) {
			size = (header[0] & 0xFF) + ((header[1] & 0xFF) << 8) + ((header[2] & 0xFF) << 16) + ((header[3] & 0xFF) << 24);
		}
		else {
			size = 4;
		}
	}

	public void write(ByteStream f) {
		header[0] = (byte)(size & 0xFF);
		header[1] = (byte)((size & 0xFF00) >> 8);
		header[2] = (byte)((size & 0xFF0000) >> 16);
		// Byte 3 takes bits 24 to 31, so the full int round-trips through read.
		header[3] = (byte)((size & 0xFF000000) >> 24);
		f.write(header, 0, 4);
	}

	public void reset() {
		header[3] = 0;
		header[2] = 0;
		header[1] = 0;
		header[0] = 0;
		size = 4;
	}

}
