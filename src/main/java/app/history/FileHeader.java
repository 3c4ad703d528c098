/*
 * Packs two 16-bit values into four little-endian bytes and copies them to and from buffers or a
 * RingCacheFile.
 */
package app.history;

public class FileHeader {

	private final byte[] bytes = {0, 0, 0, 0};

	public int getHigh() {
		// Bytes 2 and 3 hold high, low byte first; bytes 2 and 1 read back as 258.
		return (bytes[2] & 0xFF) + ((bytes[3] & 0xFF) << 8);
	}

	public int getLow() {
		return (bytes[0] & 0xFF) + ((bytes[1] & 0xFF) << 8);
	}

	public void setValues(int low, int high) {
		bytes[0] = (byte)(low & 0xFF);
		// Only the low 16 bits of each value are kept; a low of 70000 reads back as 4464.
		bytes[1] = (byte)((low & 0xFF00) >> 8);
		bytes[2] = (byte)(high & 0xFF);
		bytes[3] = (byte)((high & 0xFF00) >> 8);
	}

	public int readFrom(RingCacheFile file) {
		// Writes the four header bytes into the file and returns the count RingCacheFile.write
		// reports.
		return file.write(bytes);
	}
	
	public byte[] getBytes() {
		byte[] a = new byte[4];
		a[0] = bytes[0];
		a[1] = bytes[1];
		a[2] = bytes[2];
		a[3] = bytes[3];
		return a;
	}
	
	public boolean copyFrom(byte[] buffer, int start) {
		// A null buffer, or a start with fewer than four bytes after it, leaves the header
		// unchanged.
		if (buffer == null || start + 4 > buffer.length) {
			return false;
		}

		System.arraycopy(buffer, start, bytes, 0, 4);
		return true;
	}
}
