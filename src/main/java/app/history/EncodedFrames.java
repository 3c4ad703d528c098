/*
 * Turns recorded blocks into a list of length-prefixed records plus the recording's data, labelled
 * with the recording's file name. decode joins the blocks and cuts them into records. When the
 * recording has a codec, decode passes every record and the recording data through an encoder
 * pipeline whose output is that codec. getCount divides the recording's sample rate by the number
 * of records.
 */
package app.history;

import app.audio.jitter.AudioEncoderPipeline;
import app.util.BufferPool;
import app.codec.ByteTransform;
import app.collections.ItemList;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.Strings;

import java.io.ByteArrayInputStream;

public final class EncodedFrames {
	public String getLabel() {
		return label;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public ItemList getItems() {
		return items;
	}
	
	/**
	 * Returns 0 when there are no records; for example a sample rate of 8000 with 50 records gives
	 * 160.
	 */
	public int getCount() {
		if ((items == null) || items.empty())
			return 0;
		int codecFrameSize = items.size();
		int nSampleRate = source.getSampleRate();
		return nSampleRate / codecFrameSize;
	}
	
	private final RecordingInfo source;
	private final ItemList items;
	private final byte[] data;
	private final String label;
	
	private EncodedFrames(RecordingInfo source, ItemList items, byte[] data, String label) {
		this.source = source;
		this.items = items;
		this.data = data;
		this.label = label;
	}
	
	public static EncodedFrames decode(RecordingInfo source, byte[][] blocks) {
		if (blocks == null)
			return null;
		byte[] payload = BufferPool.concat(blocks);
		ByteArrayInputStream stream = new ByteArrayInputStream(payload);
		FileHeader meta = new FileHeader();
		int payloadLength = payload.length;
		ItemList result = new ObjectList();
		// preserve is a window over the payload that starts at streamOffset and holds
		// preserveTotal bytes; i is the read position inside that window.
		byte[] preserve = new byte[payloadLength];
		int streamOffset = 0;
		int i = 0;
		int preserveTotal = 0;
		// each block is a 4-byte header holding its size, followed by the block bytes
		while (streamOffset < payloadLength) {
			if (i >= preserveTotal) {
				preserveTotal = payloadLength - streamOffset;
				if (preserveTotal >= payloadLength)
					preserveTotal = payloadLength;
				if (!Strings.readRange(stream, preserve, streamOffset, preserveTotal))
					break;
				i = 0;
			}
			// codecSize is where the record body starts in the window. If the 4 header bytes do
			// not fit, the window is refilled, and when this happens at the window's start the
			// payload is used up.
			int codecSize = i + 4;
			if (codecSize > preserveTotal) {
				if (i == 0)
					break;
			} else {
				if (!meta.copyFrom(preserve, i))
					break;
				int nextSize = meta.getLow();
				// A negative size, or a size that runs past the payload, makes the whole result
				// null, which becomes a null return later when a codec is set.
				if ((nextSize < 0) || ((streamOffset + 4 + nextSize) > payloadLength)) {
					result = null;
					break;
				}
				// For example a 10-byte payload holding a header of size 2, two body bytes and a
				// header of size 0 gives one 2-byte record, then a null record, ending at
				// streamOffset 10.
				int nextOffset = codecSize + nextSize;
				if (nextOffset <= preserveTotal) {
					byte[] codecBlock = null;
					if (nextSize > 0) {
						codecBlock = BufferPool.allocate(nextSize);
						BufferPool.copy(preserve, codecSize, nextSize, codecBlock, 0);
					}
					streamOffset += nextSize + 4;
					result.add(codecBlock);
					i = nextOffset;
					continue;
				}
				if (i == 0)
					break;
			}
			// A record that overruns the window forces a refill from streamOffset on the next
			// pass.
			preserveTotal = 0;
		}
		byte[] encodedPayload = null;
		ByteTransform codec = source.getCodec();
		if (codec != null) {
			if (result == null)
				return null;
			// Without a pipeline, or without recording data, the whole decode returns null.
			AudioEncoderPipeline encoder = ServiceLocator.getSettings().createPipeline();
			if (encoder == null)
				return null;
			encoder.setOutput(codec);
			ItemList encodedBlocks = new ObjectList();
			for (int j = 0; j < result.size(); j++) {
				byte[] decodedBlock = (byte[])result.get(j);
				// A zero-length record stays a null entry.
				if (decodedBlock == null) {
					encodedBlocks.add(null);
					continue;
				}
				byte[] encodedBlock = encoder.encodeChunk(decodedBlock, 0, decodedBlock.length);
				encodedBlocks.add(encodedBlock);
			}
			byte[] rawPayload = source.getData();
			if (rawPayload == null)
				return null;
			encodedPayload = encoder.encodeChunk(rawPayload, 0, rawPayload.length);
			result = encodedBlocks;
		} else {
			encodedPayload = source.getData();
		}
		return new EncodedFrames(source, result, encodedPayload, source.getFileName());
	}
}
