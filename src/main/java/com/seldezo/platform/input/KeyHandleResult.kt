package com.seldezo.platform.input

// Whether and how a key event was handled by the app.
enum class KeyHandleResult {
    // The key event was handled by the app.
    HANDLED,

    // The key event was ignored.
    IGNORED,

    // The key event was not handled by the app.
    NOT_HANDLED,

    // The result isn't known yet and should be deferred.
    SHOULD_DEFER,
}
