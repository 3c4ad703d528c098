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

    /** The name analytics and intents use. */
    public String getValue() {
        return value;
    }
}
