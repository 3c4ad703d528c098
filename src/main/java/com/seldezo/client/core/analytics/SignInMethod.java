package com.seldezo.client.core.analytics;

/**
 * How a sign-in was started, as analytics report it.
 */
public enum SignInMethod {
    MANUAL("manual"),
    LINK("link"),
    QR("qr"),
    ACCOUNT_SWITCH("account_switch"),
    AUTOMATIC("automatic"),
    SDK("sdk");

    private final String value;

    SignInMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
