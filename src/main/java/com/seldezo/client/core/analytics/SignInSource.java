package com.seldezo.client.core.analytics;

/**
 * Where the sign-in came from, as analytics report it.
 */
public enum SignInSource {
    OTHER("other"),
    TRANSFORMERS("transformers");

    private final String value;

    SignInSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
