/*
 * Describes one sound by its name and file path, with an optional ErrorType.
 */
package com.seldezo.ui.settings.notifications

data class SoundInfo(
    val name: String,
    val error: ErrorType? = null,
    val filePath: String,
) {
    override fun toString(): String = "Info(name=$name, error=$error, filePath=$filePath)"
}
