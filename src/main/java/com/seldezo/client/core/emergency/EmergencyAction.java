package com.seldezo.client.core.emergency;

/**
 * An action of the emergency screen: send the emergency now.
 */
public enum EmergencyAction {
    SEND("send");

    private final String value;

    EmergencyAction(String value) {
        this.value = value;
    }

    /** The name analytics and intents use. */
    public String getValue() {
        return value;
    }
}
