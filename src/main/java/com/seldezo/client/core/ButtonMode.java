package com.seldezo.client.core;

/**
 * How a PTT button acts. The code is what button settings store ("mode"); the value is the
 * position in the action-type spinner (ptt, toggle, then disabled one above the special slot).
 */
public enum ButtonMode {
    /** No action of its own (a button that only selects or is listed). */
    NONE(0, -1),
    /** Talk while held. */
    HOLD_TO_TALK(1, 0),
    /** Press to start, press again to stop. */
    TOGGLE(2, 1),
    /** A device's own mode (e.g. BLE buttons that report press and release themselves). */
    SPECIAL(3, 2),
    /** The button does nothing. */
    DISABLED(4, 3);

    private final int code;
    private final int value;

    ButtonMode(int code, int value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }

    /** The mode stored under code; an unknown code is NONE. */
    public static ButtonMode fromCode(int code) {
        for (ButtonMode m : values()) {
            if (m.code == code) {
                return m;
            }
        }
        return NONE;
    }

    /** The mode at spinner position value; an unknown position is HOLD_TO_TALK. */
    public static ButtonMode fromValue(int value) {
        for (ButtonMode m : values()) {
            if (m.value == value) {
                return m;
            }
        }
        return HOLD_TO_TALK;
    }
}
