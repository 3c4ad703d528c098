package com.seldezo.core

/** Where the user picked a contact from, kept with the opened talk screen (None: not told). */
enum class SelectionSource {
    None,
}
