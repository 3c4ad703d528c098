/*
 * Declares a byte-array transform step that accepts a ByteTransform output.
 */
package app.audio.jitter;

import app.codec.ByteTransform;

public interface AudioFilter {
	void setOutput(ByteTransform output);
	byte[] process(byte[] data);
}
