package com.seldezo.client.core.emergency;

/**
 * How the user left emergency mode: the exit control or another way (back, notification ...).
 */
public enum ExitMethod {
    EXIT("exit"),
    HARDWARE("hardware"),
    OTHER("other");

    private final String value;

    ExitMethod(String value) {
        this.value = value;
    }

    /** The name analytics and intents use. */
    public String getValue() {
        return value;
    }
}
