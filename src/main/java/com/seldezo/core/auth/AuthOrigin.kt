package com.seldezo.core.auth

/** Where the sign-in came from, when the screen knows it. */
enum class AuthOrigin {
    OTHER,
}
