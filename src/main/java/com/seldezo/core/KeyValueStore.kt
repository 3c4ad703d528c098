package com.seldezo.core

/** A store of text values by key, as the app config is kept. */
interface KeyValueStore {
    /** The value under key, or null when none is stored. */
    fun read(key: String): String?

    /** Stores data under key; null removes it. */
    fun write(key: String, data: String?)
}
