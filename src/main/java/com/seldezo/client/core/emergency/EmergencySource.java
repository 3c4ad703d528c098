package com.seldezo.client.core.emergency;

/**
 * Where an emergency was ended or reported from.
 */
public enum EmergencySource {
    HARDWARE("hardware"),
    SOFTWARE("software"),
    OTHER("other");

    private final String value;

    EmergencySource(String value) {
        this.value = value;
    }

    /** The name analytics and intents use. */
    public String getValue() {
        return value;
    }
}
