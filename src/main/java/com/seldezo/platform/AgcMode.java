package com.seldezo.platform;

/**
 * The Bluetooth legacy (SCO) audio mode. It is stored in the settings by its code: 1 is ON, 2 is
 * OFF and anything else, normally 0, AUTO.
 */
public enum AgcMode {
    AUTO,
    ON,
    OFF;

    /** The code the setting stores for mode. */
    public static int code(AgcMode mode) {
        if (mode == ON) {
            return 1;
        }
        if (mode == OFF) {
            return 2;
        }
        return 0;
    }

    public static int toInt(AgcMode mode) {
        return code(mode);
    }

    /** A lower-case word for the log. */
    public static String describe(AgcMode mode) {
        if (mode == null) {
            return "null";
        }
        switch (mode) {
            case ON:
                return "on";
            case OFF:
                return "off";
            default:
                return "auto";
        }
    }
}
