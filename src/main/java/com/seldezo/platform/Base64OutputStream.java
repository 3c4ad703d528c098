/*
 * Wraps an output stream and either Base64-encodes or decodes the bytes written to it, chosen by
 * option bits at construction. Single-byte write fills a small buffer, three raw bytes when
 * encoding or four characters when decoding, and each full buffer is converted through
 * Base64.encodeBlock or decodeBlock into b4 and forwarded. The array write feeds each byte through
 * that single-byte path. close must be called to flush a partly filled encoding group, and it
 * rejects a partial decoding group.
 */
package com.seldezo.platform;

import app.util.BufferPool;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {
    private boolean encode;
    private int bufferPos;
    private int bufferSize;
    private byte[] buffer;
    private byte[] b4;
    private boolean breakLines;
    private int options;
    private int lineLength;
    private byte[] decodeTable;
    private boolean passThrough;

    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        // option bit 8 breaks lines, option bit 1 selects encoding
        this.breakLines = (options & 8) != 0;
        this.encode = (options & 1) != 0;
        // Group size: three input bytes become four output characters when encoding, and four
        // characters yield up to three bytes when decoding.
        this.bufferSize = this.encode ? 3 : 4;
        this.buffer = BufferPool.allocate(this.bufferSize);
        this.bufferPos = 0;
        this.lineLength = 0;
        this.passThrough = false;
        this.b4 = new byte[4];
        this.options = options;
        this.decodeTable = Base64.decodeTable(options);
    }

    @Override
    public void close() throws IOException
    {
        if (this.bufferPos > 0) {
            if (this.encode) {
                // Passes bufferPos rather than bufferSize, so encodeBlock sees only the one or two
                // bytes actually held in the last group.
                Base64.encodeBlock(this.b4, this.buffer, this.bufferPos, this.options);
                this.out.write(this.b4);
                this.bufferPos = 0;
            }
            else {
                super.close();
                throw new IOException("Base64 input not properly padded.");
            }
        }
        super.close();
        this.buffer = null;
        // After this, out and buffer are null, so any later write throws NullPointerException.
        this.out = null;
    }

    @Override
    public void write(int theByte) throws IOException {
        if (this.passThrough) {
            this.out.write(theByte);
        }
        else if (this.encode) {
            this.buffer[this.bufferPos++] = (byte) theByte;
            if (this.bufferPos >= this.bufferSize) {
                Base64.encodeBlock(this.b4, this.buffer, this.bufferSize, this.options);
                this.out.write(this.b4);
                // Counts four characters per group; with line breaking on, a newline follows every
                // 19th group, since 19 × 4 = 76.
                this.lineLength += 4;
                // wrap encoded output at 76 characters
                if (this.breakLines && this.lineLength >= 76) {
                    this.out.write('\n');
                    this.lineLength = 0;
                }
                this.bufferPos = 0;
            }
        }
        else {
            // -5 marks white space in the decode table, lower values are invalid
            if (decodeTable[theByte & 0x7F] > -5) {
                this.buffer[this.bufferPos++] = (byte) theByte;
                if (this.bufferPos >= this.bufferSize) {
                    // decodeBlock returns how many bytes the four characters produced, so only
                    // that many bytes of b4 are written.
                    int len = Base64.decodeBlock(this.buffer, 0, this.b4, 0, this.options);
                    this.out.write(this.b4, 0, len);
                    this.bufferPos = 0;
                }
            }
            else if (this.decodeTable[theByte & 0x7F] != -5)
                throw new IOException("Invalid character in Base64 data.");
        }
    }

    @Override
    public void write(byte[] theBytes, int off, int len) throws IOException {
        if (this.passThrough)
            this.out.write(theBytes, off, len);
        else {
            for (int i = 0; i < len; ++i) {
                this.write(theBytes[off + i]);
            }
        }
    }

}
