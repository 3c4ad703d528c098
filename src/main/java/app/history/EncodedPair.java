/*
 * Joins two sets of blocks into two payloads. Each content array is sized 4 bytes shorter than its
 * payload and filled through Strings.readRange starting at offset 4. Both contents are decrypted
 * when the recording has a codec.
 */
package app.history;

import app.util.BufferPool;
import app.codec.ByteTransform;
import com.seldezo.platform.Strings;

import java.io.ByteArrayInputStream;

public final class EncodedPair {
	public byte[] getSecond() {
		return second;
	}
	
	public byte[] getFirst() {
		return first;
	}
	
	private final byte[] first;
	private final byte[] second;
	
	private EncodedPair(byte[] first, byte[] second) {
		this.first = first;
		this.second = second;
	}
	
	public static EncodedPair decodePair(RecordingInfo source, byte[][] firstBlocks, byte[][] secondBlocks) {
		// Either block set being null gives null.
		if ((firstBlocks == null) || (secondBlocks == null))
			return null;
		byte[] firstPayload = BufferPool.concat(firstBlocks);
		byte[] secondPayload = BufferPool.concat(secondBlocks);
		// Each payload needs at least 4 bytes; a shorter one gives a negative array size, and Java
		// throws NegativeArraySizeException.
		byte[] firstContent = new byte[firstPayload.length - 4];
		byte[] secondContent = new byte[secondPayload.length - 4];
		Strings.readRange(new ByteArrayInputStream(firstPayload), firstContent, 4, firstContent.length);
		Strings.readRange(new ByteArrayInputStream(secondPayload), secondContent, 4, secondContent.length);
		ByteTransform codec = source.getCodec();
		if (codec != null) {
			firstContent = codec.decrypt(firstContent, 0, firstContent.length);
			secondContent = codec.decrypt(secondContent, 0, secondContent.length);
		}
		return new EncodedPair(firstContent, secondContent);
	}
}
