/*
 * Carries the metadata and payload of one recording from the constructor to readers through plain
 * getters. Every field except chunks is final and set once in the constructor. chunks starts as
 * null and is filled later through setChunks. Arrays are kept as the references passed in, so
 * later changes by the caller to data or to the chunk array show through. toString prints only the
 * type and the recording id.
 */
package app.history;

import app.codec.ByteTransform;
import com.seldezo.client.core.Logger;

public class RecordingInfo {
    /**
     * All sixteen arguments are stored as given, with no checks, so nulls and any numbers pass
     * through unchanged.
     */
    public RecordingInfo(long createdTime, String title, String type, String fileName, byte[] data,
            int sampleRate, ByteTransform codec, String hash, String location, String userId, String sessionId,
            long sizeBytes, String contentType, long recordingId, int bitrate, int frameCount) {
        this.createdTime = createdTime;
        this.title = title;
        this.type = type;
        this.fileName = fileName;
        this.data = data;
        this.sampleRate = sampleRate;
        this.codec = codec;
        this.hash = hash;
        this.location = location;
        this.userId = userId;
        this.sessionId = sessionId;
        this.sizeBytes = sizeBytes;
        this.contentType = contentType;
        this.recordingId = recordingId;
        this.bitrate = bitrate;
        this.frameCount = frameCount;
    }

    @Override
    public String toString() {
        // Leaves out the payload bytes and the other fields, so logging an instance stays short.
        return Logger.builder("type = ").append(type).append("; recordingId = ").append(recordingId).toString();
    }

    private final long createdTime;

    private final String title;

    private final String type;

    private final String fileName;

    /**
     * The same array the caller passed in.
     */
    private final byte[] data;

    private final int sampleRate;

    private final ByteTransform codec;

    private final String hash;

    private final String location;

    private final String userId;

    private final String sessionId;

    private final long sizeBytes;

    private final String contentType;

    /**
     * A numeric id, kept apart from the string userId and sessionId.
     */
    private final long recordingId;

    private final int bitrate;

    private final int frameCount;

    /**
     * Null until setChunks is called.
     */
    private byte[][] chunks;

    // Public

    public String getFileName() {
        return this.fileName;
    }

    public byte[] getData() {
        return this.data;
    }

    public String getUserId() {
        return this.userId;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public long getSizeBytes() {
        return this.sizeBytes;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public String getHash() {
        return this.hash;
    }

    public ByteTransform getCodec() {
        return this.codec;
    }

    public String getContentType() {
        return this.contentType;
    }

    /**
     * Returns null if setChunks was never called.
     */
    public byte[][] getChunks() {
        return this.chunks;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public long getRecordingId() {
        return this.recordingId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getLocation() {
        return this.location;
    }

    public long getCreatedTime() {
        return this.createdTime;
    }

    public String getType() {
        return this.type;
    }

    public void setChunks(byte[][] value) {
        // Stores the array itself; a later call replaces it.
        this.chunks = value;
    }
}
