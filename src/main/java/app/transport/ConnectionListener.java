/*
 * Callback interface for connection events: state codes, received frames, failures, progress
 * percentages and successful connects.
 */
package app.transport;

/**
 * Callbacks
 */
public interface ConnectionListener {
    public void onState(int status);
    public void onFrame(ByteBuffer buffer);
    public void onFailure(ProtocolParser info);
    public void onProgress(int percent);
    public void onConnect();
}
