package com.seldezo.client.core

/**
 * Localised texts by key (the app's language files).
 */
fun interface ILanguageManager {
    /** The text for key in the current language. */
    fun formatName(key: String): String
}
