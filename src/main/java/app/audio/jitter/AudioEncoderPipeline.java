/*
 * Declares a step that encodes a byte range, with a ByteTransform output and a readiness check.
 */
package app.audio.jitter;

import app.codec.ByteTransform;

public interface AudioEncoderPipeline {
	void setOutput(ByteTransform output);
    boolean isReady();
	byte[] encodeChunk(byte[] buffer, int offset, int length);
}
