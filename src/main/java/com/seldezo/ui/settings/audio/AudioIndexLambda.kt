/*
 * Converts an Int index from the view into a model value: kinds 0 and 1 through offsetDown, kind 2
 * through modeValueAt; any other kind throws NullPointerException.
 */
package com.seldezo.ui.settings.audio

class AudioIndexLambda(val kind: Int, val model: AudioSettingsViewModel) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(variable: Any?): Any? {
        return when (kind) {
            0 -> {
                val source = variable as Int
                model.offsetDown(source)
            }

            1 -> {
                val source = variable as Int
                model.offsetDown(source)
            }

            2 -> {
                val source = variable as Int
                model.modeValueAt(source)
            }

            else -> throw NullPointerException()
        }
    }
}
