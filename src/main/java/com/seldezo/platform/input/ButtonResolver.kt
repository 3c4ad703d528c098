/*
 * Turns raw key events into push-to-talk buttons and supplies their display names and talk modes.
 * The constructor drops back and direction-pad events once. After that, firstButton and
 * buttonFromSet both read only the first remaining event's normalized key code. firstButton builds
 * a new button whose class follows the kind of key. buttonFromSet instead looks the code up in an
 * existing ButtonManager.
 */
package com.seldezo.platform.input

import android.view.KeyEvent
import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ButtonManager
import com.seldezo.client.core.ButtonMode
import com.seldezo.client.core.ServiceLocator
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.ptt.ButtonSource
import com.seldezo.platform.ptt.EmergencyButton
import com.seldezo.platform.ptt.HardwarePttButton
import com.seldezo.platform.ptt.KeyPttButton
import com.seldezo.platform.ptt.MediaPttButton
import com.seldezo.platform.ptt.SettingPttButton

class ButtonResolver(events: Iterable<KeyEventInfo>) {

    /**
     * If the list holds only back or direction-pad keys, it ends up empty, and both lookups then
     * return null.
     */
    private val events: List<KeyEventInfo> = events.filter {
        val keyCode = it.keyCode
        keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode !in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_CENTER &&
                keyCode !in KeyEvent.KEYCODE_DPAD_UP_LEFT..KeyEvent.KEYCODE_DPAD_DOWN_RIGHT
    }

    fun firstButton(): PttButton? {
        if (events.isEmpty()) {
            return null
        }
        // normalizeKeyCode runs before the media and headset checks, so every check sees the same
        // code.
        val keyCode = KeyPttButton.normalizeKeyCode(events.first().keyCode)
        val id = java.util.UUID.randomUUID().toString()
        return if (KeyPttButton.isMediaKey(keyCode)) {
            if (KeyPttButton.isHeadsetHookKey(keyCode)) {
                // The tap count picks the headset source. Zero or one tap gives Headset1, 3 or 6
                // taps give Headset3, and 2, 4 or 5 taps give Headset2. The size < 2 test runs
                // first, so zero never reaches the multiple-of-three case.
                val downTaps = events.filter { it.repeatCount == 1 }
                val config = AppGlobals.config
                when {
                    downTaps.size < 2 -> SettingPttButton(java.util.UUID.randomUUID().toString(), keyCode.toString(), toMode(
                        ButtonSource.Headset1), ButtonSource.Headset1, true, config)
                    downTaps.size % 3 == 0 -> SettingPttButton(java.util.UUID.randomUUID().toString(), keyCode.toString(), toMode(
                        ButtonSource.Headset3), ButtonSource.Headset3, true, config)
                    else -> SettingPttButton(java.util.UUID.randomUUID().toString(), keyCode.toString(), toMode(
                        ButtonSource.Headset2), ButtonSource.Headset2, true, config)
                }
            } else {
                MediaPttButton(id, keyCode.toString(), toMode(ButtonSource.Media), true)
            }
        } else {
            HardwarePttButton(id, keyCode.toString(), toMode(ButtonSource.Hardware), true)
        }
    }

    /**
     * This method creates nothing. Hook keys go to the manager's single headset button, other
     * media keys go to findMedia, and all other keys go to findByCode.
     */
    fun buttonFromSet(buttons: ButtonManager): PttButton? {
        if (events.isEmpty()) {
            return null
        }
        val keyCode = KeyPttButton.normalizeKeyCode(events.first().keyCode)
        return when {
            !KeyPttButton.isMediaKey(keyCode) -> buttons.findByCode(keyCode)
            KeyPttButton.isHeadsetHookKey(keyCode) -> buttons.getHeadsetButton()
            else -> buttons.findMedia(keyCode)
        }
    }

    companion object ModeMapper {
        @JvmStatic
        fun getButtonName(button: PttButton, keyCode: Int): String? {
            val deviceInfo = AppGlobals.deviceInfo
            when (button) {
                is EmergencyButton -> return deviceInfo.formatName("advanced_key_button_name_emergency")
                else -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_CALL -> return deviceInfo.formatName("options_ptt_button_call")
                        KeyEvent.KEYCODE_MUTE -> return deviceInfo.formatName("options_ptt_button_mute")
                        KeyEvent.KEYCODE_MEDIA_EJECT -> return deviceInfo.formatName("options_ptt_button_eject")
                        KeyEvent.KEYCODE_VOLUME_UP -> return deviceInfo.formatName("options_ptt_button_volume_up")
                        KeyEvent.KEYCODE_VOLUME_DOWN -> return deviceInfo.formatName("options_ptt_button_volume_down")
                        KeyEvent.KEYCODE_MEDIA_NEXT -> return deviceInfo.formatName("options_ptt_button_next")
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS -> return deviceInfo.formatName("options_ptt_button_previous")
                        KeyEvent.KEYCODE_MEDIA_PLAY -> return deviceInfo.formatName("options_ptt_button_play")
                        KeyEvent.KEYCODE_MEDIA_PAUSE -> return deviceInfo.formatName("options_ptt_button_pause")
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> return deviceInfo.formatName("options_ptt_button_play_pause")
                        KeyEvent.KEYCODE_MEDIA_STOP -> return deviceInfo.formatName("options_ptt_button_stop")
                        // Headset sources are matched by their position in ButtonSource
                        KeyEvent.KEYCODE_HEADSETHOOK -> when (button.getHandler()?.ordinal) {
                            10 -> return deviceInfo.formatName("options_ptt_button_headset_hook_standard")
                            11 -> return deviceInfo.formatName("options_ptt_button_headset_hook_specialized_1")
                            12 -> return deviceInfo.formatName("options_ptt_button_headset_hook_specialized_2")
                            else -> return ""
                        }
                        KeyEvent.KEYCODE_FOCUS, KeyEvent.KEYCODE_CAMERA -> return deviceInfo.formatName("options_ptt_button_camera")
                        in KeyEvent.KEYCODE_BUTTON_1..KeyEvent.KEYCODE_BUTTON_16 -> {
                            // Game-pad buttons count from one: KEYCODE_BUTTON_1 gives 1 and
                            // KEYCODE_BUTTON_16 gives 16.
                            val code = (keyCode - KeyEvent.KEYCODE_BUTTON_1) + 1
                            return deviceInfo.formatName("options_ptt_button_game_pad")?.replace("%code%", code.toString())
                        }
                        in KeyEvent.KEYCODE_F1..KeyEvent.KEYCODE_F12 -> {
                            // Function keys skip formatName: KEYCODE_F1 gives "F1" and KEYCODE_F12
                            // gives "F12".
                            val num = (keyCode - KeyEvent.KEYCODE_F1) + 1
                            return "F$num"
                        }
                        else -> {
                            return when {
                                KeyPttButton.isMediaKey(keyCode) -> deviceInfo.formatName("advanced_ptt_button_media")
                                else -> deviceInfo.formatName("advanced_ptt_button_hardware")
                            }
                        }
                    }
                }
            }
        }

        /**
         * Only ordinals 9 and 10 give TOGGLE, so adding or reordering ButtonSource entries changes
         * which sources toggle.
         */
        @JvmStatic
        fun toMode(type: ButtonSource): ButtonMode {
            // Sources are matched by their position in ButtonSource
            return when (type.ordinal) {
                9, 10 -> ButtonMode.TOGGLE
                else -> ButtonMode.HOLD_TO_TALK
            }
        }
    }
}
