/*
 * Reads a Setting's numeric value and converts it for the view: kind 0 through indexOfMode, kinds
 * 1 and 2 through offsetUp; any other kind throws NullPointerException.
 */
package com.seldezo.ui.settings.audio

import com.seldezo.client.core.Setting

class AudioEntryLambda(val kind: Int, val model: AudioSettingsViewModel) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(entry: Any?): Any? {
        return when (kind) {
            0 -> {
                // An entry that is not a Setting fails this cast with ClassCastException.
                val source = entry as Setting
                source.value.let { model.indexOfMode((it as Number).toInt()) }
            }

            1 -> {
                val source = entry as Setting
                source.value.let { model.offsetUp((it as Number).toInt()) }
            }

            2 -> {
                val source = entry as Setting
                source.value.let { model.offsetUp((it as Number).toInt()) }
            }

            else -> throw NullPointerException()
        }
    }
}
