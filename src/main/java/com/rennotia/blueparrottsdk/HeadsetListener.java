package com.rennotia.blueparrottsdk;

/**
 * The listener interface.
 * All listeners of the headset implement this interface.
 */
public interface HeadsetListener {

    /**
     * Called with the connection state of the headset.
     * @param i
     */
    void onConnectionState(int i);

    /**
     * Called when the mode changes.
     * @param mode
     *
     */
    void onModeChanged(int mode);

    /**
     * Called when the button state changes.
     * @param state
     */
    void onButtonState(int state);

    /**
     * Called while a connection is being set up.
     *
     */
    void onConnecting(int state);

    /**
     * Callbacks reached through the notifier tasks run on mainHandler, the Handler created on the
     * thread that built the headset object.
     */
    void onTimeout(int state);

    void onStatus(int status);

    /**
     * Called every time we have disconnected.
     *
     */
    void onDisconnected();

    void onButtonEvent(int value);

    void onHeadsetEvent(int event);

    void onMode();

    void onReady();
}
