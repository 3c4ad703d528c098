package com.seldezo.client.core.emergency;

/**
 * The outcome of starting emergency mode, as analytics report it.
 */
public enum EmergencyOutcome {
    SENT("sent"),
    CANCELLED("cancelled"),
    FAILED("failed");

    private final String value;

    EmergencyOutcome(String value) {
        this.value = value;
    }

    /** The name analytics and intents use. */
    public String getValue() {
        return value;
    }
}
