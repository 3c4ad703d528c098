package com.seldezo.client.core.analytics;

/**
 * Why a sign-in failed (or was refused), as the SDK state and analytics report it.
 */
public enum SigninError {
    NONE,
    UNKNOWN,
    INVALID_CREDENTIALS,
    INVALID_NETWORK_NAME,
    NETWORK_SIGNIN_FAILED,
    NETWORK_SUSPENDED,
    SERVER_SIGNIN_FAILED,
    SERVER_SECURE_CONNECT_FAILED,
    SERVER_LICENSE_PROBLEM,
    NO_INTERNET_CONNECTION,
    INTERNET_CONNECTION_RESTRICTED,
    UNRELIABLE_CONNECTION,
    TOO_MANY_SIGNIN_ATTEMPTS,
    DEVICE_ID_MISMATCH,
    APP_UPDATE_REQUIRED,
    KICKED,
    INVITATION;

    /** The value analytics send: the name in lower case. */
    public String getValue() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
