package com.seldezo.platform;

/** State of the Bluetooth SCO audio link to a headset. */
public enum BluetoothAudioState {
    /** Not known yet (no headset service answer so far). */
    UNKNOWN,
    DISCONNECTED,
    CONNECTING,
    CONNECTED;

    /** A lower-case word for the log; "null" when no state is given. */
    public static String describe(BluetoothAudioState state) {
        if (state == null) {
            return "null";
        }
        switch (state) {
            case DISCONNECTED:
                return "disconnected";
            case CONNECTING:
                return "connecting";
            case CONNECTED:
                return "connected";
            default:
                return "unknown";
        }
    }
}
