package com.seldezo.client.core.emergency;

/**
 * What started an emergency: a hardware (SOS) key or a button on the screen.
 */
public enum ButtonType {
    HARDWARE("hardware"),
    SOFTWARE("software");

    private final String value;

    ButtonType(String value) {
        this.value = value;
    }

    /** A hardware (SOS) key press: it stays pending and signs in when pressed while signed out. */
    public boolean isPressed() {
        return this == HARDWARE;
    }

    /** A hardware key may start an emergency while signed out (it signs in first). */
    public boolean isOfflineAllowed() {
        return this == HARDWARE;
    }

    /** The name analytics and intents use. */
    public String getValue() {
        return value;
    }
}
