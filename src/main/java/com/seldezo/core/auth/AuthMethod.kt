package com.seldezo.core.auth

/** How a sign-in was started. */
enum class AuthMethod {
    MANUAL,
    QR,
    ACCOUNT_SWITCH,
    SDK,
}
