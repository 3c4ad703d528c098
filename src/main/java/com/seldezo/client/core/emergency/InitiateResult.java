package com.seldezo.client.core.emergency;

/**
 * How an emergency went out: sent by the user, sent automatically after the countdown, or cancelled.
 */
public enum InitiateResult {
    SEND("send"),
    AUTOMATIC("automatic"),
    CANCELLED("cancelled");

    private final String value;

    InitiateResult(String value) {
        this.value = value;
    }

    /** The name analytics and intents use. */
    public String getValue() {
        return value;
    }
}
