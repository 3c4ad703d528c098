package com.rennotia.blueparrottsdk;

/**
 * The listener interface.
 * All listeners of the headset implement this interface.
 * Callbacks reached through the notifier tasks run on mainHandler, the Handler created on the
 * thread that built the headset object.
 */
public interface HeadsetListener {

    /**
     * Called while a connection is being set up.
     * @param progress
     */
    void onConnectProgress(int progress);

    /**
     * Called when the headset is connected and ready.
     */
    void onConnected();

    /**
     * Called when a connection could not be made or was lost; reason is the failure code.
     * @param reason
     */
    void onConnectFailure(int reason);

    /**
     * Called every time we have disconnected.
     *
     */
    void onDisconnected();

    /**
     * Called when the mode changes.
     */
    void onModeUpdate();

    /**
     * Called when a mode change could not be made.
     * @param reason
     */
    void onModeUpdateFailure(int reason);

    /**
     * Called when the button state changes.
     * @param button
     */
    void onButtonDown(int button);

    void onButtonUp(int button);

    void onTap(int button);

    void onDoubleTap(int button);

    void onLongPress(int button);
}
