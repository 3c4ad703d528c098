/*
 * Runs one model update chosen by kind: kinds 0 and 1 update playback AGC, 2 and 3 record AGC, and
 * 4 to 6 refresh one feature each.
 */
package com.seldezo.ui.settings.audio

class AudioActionLambda(val kind: Int, val model: AudioSettingsViewModel) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> model.updatePlaybackAgc()
            1 -> model.updatePlaybackAgc()
            2 -> model.updateRecordAgc()
            3 -> model.updateRecordAgc()
            4 -> model.refreshNoiseSuppression()
            5 -> model.refreshSmartAudio()
            6 -> model.refreshLegacyBluetooth()
            else -> throw NullPointerException()
        }
    }
}
