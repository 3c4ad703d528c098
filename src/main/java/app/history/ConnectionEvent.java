/*
 * Maps the single DISCONNECT event to and from its integer code, 1. fromCode returns null for any
 * other code, and toCode turns null into 0.
 */
package app.history;

public enum ConnectionEvent {
    DISCONNECT(1);

    private ConnectionEvent(int value) {
        this.code = value;
    }

    public static ConnectionEvent fromCode(int code) {
        if (code == DISCONNECT.code) {
            return DISCONNECT;
        }
        return null;
    }

    public static int toCode(ConnectionEvent v) {
        int result = 0;
        if (v != null) {
            result = v.code;
        }
        return result;
    }

    // Private

    private final int code;
}
