/*
 * Presents an array of byte arrays as one continuous stream without merging them. The position is
 * chunkIndex plus chunkOffset, and totalRead sums the lengths of chunks already passed, so
 * available is totalLength minus totalRead minus chunkOffset. mark and reset save and restore that
 * triple regardless of the read-ahead limit, and the reading methods are synchronized.
 */
package app.collections;

import java.io.InputStream;

public class ChunkedInputStream extends InputStream {
    private byte[][] chunks;
    private int chunkIndex;
    private int chunkOffset;
    private int totalRead;
    private int totalLength;
    private int markChunk;
    private int markOffset;
    private int markTotal;

    public ChunkedInputStream(byte[][] chunks) {
        this.chunks = chunks;
        byte[][] temp = chunks;
        int tempLen = chunks.length;

        for(int i = 0; i < tempLen; ++i) {
            byte[] chunk = temp[i];
            this.totalLength += chunk.length;
        }

        // With no bytes at all the index starts past the last chunk, so reads report end of stream
        // at once.
        if (this.totalLength == 0) {
            this.chunkIndex = chunks.length;
        }

    }

    public synchronized int read() {
        int result = -1;
        while (this.chunkIndex < this.chunks.length && this.chunks[this.chunkIndex].length == 0) {
            ++this.chunkIndex;
        }
        if (this.chunkIndex < this.chunks.length) {
            // Masking with 255 gives 0 to 255, which keeps -1 for end of stream; zero-length
            // chunks were stepped over just above.
            result = this.chunks[this.chunkIndex][this.chunkOffset++] & 255;
            // Finishing a chunk adds its whole length to totalRead; e.g. with chunks of 3 and 2
            // bytes, four reads leave index 1, offset 1, totalRead 3 and available 1.
            if (this.chunkOffset >= this.chunks[this.chunkIndex].length) {
                this.totalRead += this.chunks[this.chunkIndex].length;
                ++this.chunkIndex;
                this.chunkOffset = 0;
            }
        }

        return result;
    }

    public synchronized long skip(long skipping) {
        if (skipping <= 0L) {
            return 0L;
        } else {
            long skipped;
            long total;
            // Returns the count actually skipped, which falls short of the request only at the end
            // of the data.
            for(total = 0L; skipping > 0L && this.chunkIndex < this.chunks.length; total += skipped) {
                skipped = skipping;
                if ((long)(this.chunks[this.chunkIndex].length - this.chunkOffset) <= skipping) {
                    skipped = (long)(this.chunks[this.chunkIndex].length - this.chunkOffset);
                    this.totalRead += this.chunks[this.chunkIndex].length;
                    ++this.chunkIndex;
                    this.chunkOffset = 0;
                } else {
                    this.chunkOffset += (int) skipped;
                }

                skipping -= skipped;
            }

            return total;
        }
    }

    public void close() {
    }

    public boolean markSupported() {
        return true;
    }

    public synchronized void mark(int readAheadLimit) {
        this.markChunk = this.chunkIndex;
        this.markOffset = this.chunkOffset;
        this.markTotal = this.totalRead;
    }

    public synchronized void reset() {
        this.chunkIndex = this.markChunk;
        this.chunkOffset = this.markOffset;
        this.totalRead = this.markTotal;
    }

    public synchronized int available() {
        return this.totalLength - this.totalRead - this.chunkOffset;
    }

    public synchronized int read(byte[] b, int off, int len) {
        // The OR is negative if off, len, the room left in b or off + len is negative, the last
        // one catching int overflow.
        if ((off | len | b.length - (len + off) | off + len) < 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else if (this.chunkIndex >= this.chunks.length) {
            return -1;
        } else if (len == 0) {
            return 0;
        } else {
            int total;
            int copied;
            for(copied = 0; len > 0 && this.chunkIndex < this.chunks.length; copied += total) {
                total = len;
                // A remainder that fits is copied whole and the chunk passed, an empty chunk
                // copying nothing; otherwise len bytes are copied and the offset advances.
                if (this.chunks[this.chunkIndex].length - this.chunkOffset <= len) {
                    total = this.chunks[this.chunkIndex].length - this.chunkOffset;
                    System.arraycopy(this.chunks[this.chunkIndex], this.chunkOffset, b, off + copied, total);
                    this.totalRead += this.chunks[this.chunkIndex].length;
                    ++this.chunkIndex;
                    this.chunkOffset = 0;
                } else {
                    System.arraycopy(this.chunks[this.chunkIndex], this.chunkOffset, b, off + copied, total);
                    this.chunkOffset += total;
                }

                len -= total;
            }

            return copied;
        }
    }
}
