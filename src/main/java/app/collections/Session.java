package app.collections;

/**
 * Where played audio goes (PlaybackController.getSession). The order is the one the SDK's
 * connection state reads by ordinal: 0 BT, 1 EP, 2 WA, then SP.
 */
public enum Session {
    BLUETOOTH,
    EARPIECE,
    WEARABLE,
    SPEAKER
}
