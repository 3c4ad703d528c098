package com.seldezo.client.core.emergency;

/**
 * Why an emergency countdown was cancelled: by the user or automatically.
 */
public enum ExitReason {
    CANCEL("cancel"),
    AUTOMATIC_CANCEL("automatic_cancel");

    private final String value;

    ExitReason(String value) {
        this.value = value;
    }

    /** The name analytics and intents use. */
    public String getValue() {
        return value;
    }
}
