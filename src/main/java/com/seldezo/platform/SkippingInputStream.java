/*
 * Filter stream whose skip keeps going until the requested count is reached. It reads single bytes
 * whenever the wrapped stream skips nothing, and stops early only at end of stream.
 */
package com.seldezo.platform;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class SkippingInputStream extends FilterInputStream {
	public SkippingInputStream(InputStream input) {
		super(input);
	}

	@Override
	public long skip(long bytes) throws IOException {
		long skipped = 0;
		while (skipped < bytes) {
			long s = in.skip(bytes - skipped);
			if (s == 0) {
				int b = read();
				if (b < 0) {
					break;
				} else {
					++skipped;
				}
			} else {
				skipped += s;
			}
		}
		return skipped;
	}
}
