package com.seldezo.platform.lookup

/** The outcome of looking a channel up by name; only FOUND is a success. */
enum class LookupResult {
    FOUND,
    NOT_FOUND,
    FAILED,
}
