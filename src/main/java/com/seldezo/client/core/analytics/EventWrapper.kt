/*
 * Builds analytics events for voice, alert and text messages. Each companion factory creates a
 * BasicAnalyticsEvent, maps contact, button source and audio state into string or number
 * properties, and wraps the event in an EventWrapper. The wrapper forwards every AnalyticsEvent
 * call to that inner event. All factories except the listened one classify the contact the same
 * way, while private helpers turn button sources and playback state into labels.
 */
package com.seldezo.client.core.analytics

import android.os.Bundle
import app.collections.PlaybackController
import app.contacts.ContactItem
import app.history.VoiceHistoryItem
import com.seldezo.client.core.PttButton
import com.seldezo.client.core.IncomingMessage
import com.seldezo.client.core.OutgoingMessage
import com.seldezo.platform.ptt.ApttButton
import com.seldezo.platform.ptt.BluetoothButtonBase
import com.seldezo.platform.ptt.ButtonSource
import com.seldezo.platform.ptt.HardwarePttButton
import com.seldezo.platform.ptt.SettingPttButton
import com.seldezo.platform.ptt.ToggleButton

class EventWrapper constructor(private val event: BasicAnalyticsEvent) : AnalyticsEvent {

    companion object VoiceAnalytics {
        fun sentVoiceEvent(context: OutgoingMessage): EventWrapper {
            // Only a HardwarePttButton's key code can mark the press as SDK; any other key code,
            // or another queue type, leaves the source null.
            val queue: PttButton? = context.getQueue()
            // These key codes mark presses that come through the SDK
            var buttonSource: ButtonSource? = (queue as? HardwarePttButton)?.keyCode?.let { keyCode ->
                when (keyCode) {
                    in 5003..5006, -1 -> {
                        ButtonSource.Sdk
                    }

                    else -> {
                        null
                    }
                }
            }
            // Falls back to the message's mode when the key code gave no source, for example key
            // code 100 or a non-hardware queue.
            if (buttonSource == null) {
                buttonSource = context.getMode()
            }
            val properties = BasicAnalyticsEvent("message_sent").putProperty("type", "voice")

            val contact = context.contact
            // Enabled contacts count as echo before the type is checked; a null contact or an
            // unlisted type such as 2 gives unknown.
            val to = if (contact?.isEnabled == true) {
                "echo"
            } else when (contact?.type) {
                1, 3 -> "channel"
                0 -> "user"
                4 -> "adhoc"
                else -> "unknown"
            }
            properties.putProperty("to", to)
            properties.putProperty("source", sourceName(source = buttonSource))
            // A Bluetooth or setting button with a null display name leaves source_accessory
            // unset, because putProperty drops nulls; a null queue gives [none].
            properties.putProperty(
                "source_accessory",
                when (queue) {
                    is ToggleButton, is ApttButton -> "aina"
                    is BluetoothButtonBase, is SettingPttButton -> queue?.displayName
                    else -> "[none]"
                }
            )
            // A null voice value leaves the voice_value key out.
            properties.putProperty("voice_value", context.getVoiceValue())
            return EventWrapper(event = properties)
        }

        fun receivedVoiceEvent(
            context: IncomingMessage,
            audio: PlaybackController
        ): EventWrapper {
            // Nonzero flags win over the started state, so a started message with flags set is
            // still history only.
            val instancy: String = if (context.getFlags() != 0) "history only" else if (context.isStarted()) "live" else "queue"
            val properties = BasicAnalyticsEvent("message_received").putProperty("type", "voice")
            properties.putProperty("audio_accessory", audioAccessoryName(audio))
            properties.putProperty("audio_mode", audioMode(audio))

            val contact = context.getUser()
            val from = if (contact?.isEnabled == true) {
                "echo"
            } else when (contact?.type) {
                1, 3 -> "channel"
                0 -> "user"
                4 -> "adhoc"
                else -> "unknown"
            }
            properties.putProperty("from", from)
            properties.putProperty("instancy", instancy)
            properties.putProperty("voice_value", context.getVoiceValue())
            return EventWrapper(event = properties)
        }

        fun listenedVoiceEvent(
            message: VoiceHistoryItem,
            audio: PlaybackController
        ): EventWrapper {
            val properties = BasicAnalyticsEvent("message_listened")
                .putProperty("time", if (message.isEnded()) "repeat" else "first time")
            properties.putProperty("audio_mode", audioMode(audio = audio))
            properties.putProperty("audio_accessory", audioAccessoryName(audio = audio))
            // Stored as an Int, so it lands in the Bundle as an int: 1 for outgoing messages and 0
            // for incoming ones.
            properties.putProperty("my_messages", if (message.isIncoming()) 0 else 1)
            return EventWrapper(event = properties)
        }

        fun alertSentEvent(
            contact: ContactItem?,
            value: String?,
            source: ButtonSource?
        ): EventWrapper {
            val properties = BasicAnalyticsEvent("message_sent").putProperty("type", "alert")

            val to = if (contact?.isEnabled == true) {
                "echo"
            } else when (contact?.type) {
                1, 3 -> "channel"
                0 -> "user"
                4 -> "adhoc"
                else -> "unknown"
            }
            properties.putProperty("to", to)
            properties.putProperty("source", sourceName(source = source))
            // Records only the text length, with a null text counted as 0.
            properties.putProperty("text_value", value?.length ?: 0)
            return EventWrapper(event = properties)
        }

        /**
         * Lets Java callers invoke this without going through the companion instance.
         */
        @JvmStatic
        fun textSentEvent(
            contact: ContactItem?,
            value: String?,
        ): EventWrapper {
            val properties = BasicAnalyticsEvent("message_sent").putProperty("type", "text")

            val to = if (contact?.isEnabled == true) {
                "echo"
            } else when (contact?.type) {
                1, 3 -> "channel"
                0 -> "user"
                4 -> "adhoc"
                else -> "unknown"
            }
            properties.putProperty("to", to)
            // Text is always reported as sent from the phone, with no source argument.
            properties.putProperty("source", "phone")
            properties.putProperty("text_value", value?.length ?: 0)
            return EventWrapper(event = properties)
        }

        // Matched by the position of the source in ButtonSource
        private fun sourceName(source: ButtonSource?): String {
            // A null source counts as Screen. Labels depend on enum order, so reordering or
            // inserting ButtonSource entries changes them; for example, ordinal 9 gives wired.
            return when ((source ?: ButtonSource.Screen).ordinal) {
                3 -> "android widget"
                4, 8, 13, 14, 15, 16, 17 -> "bluetooth"
                5 -> "sdk"
                9, 10, 11, 12 -> "wired"
                19 -> "vox"
                20 -> "overlay"
                else -> "phone"
            }
        }

        private fun audioAccessoryName(audio: PlaybackController): String {
            // A busy controller reports headphones before the title is consulted.
            if (audio.isBusy()) {
                return "headphones"
            }
            val title = audio.getTitle()
            if (title.isNullOrEmpty()) {
                return "[none]"
            }
            // Accessories named with the APTT prefix are Aina devices
            return if (title.startsWith("APTT")) "aina" else title
        }

        private fun audioMode(audio: PlaybackController): String {
            // Busy takes precedence over the session; otherwise session ordinal 2, any ordinal
            // past 3, or a null session gives [unknown].
            if (audio.isBusy()) {
                return "wired"
            }
            return when (audio.getSession()?.ordinal) {
                0 -> "bluetooth"
                1 -> "earpiece"
                3 -> "speaker"
                else -> "[unknown]"
            }
        }
    }

    /**
     * Each getter delegates to the wrapped event, so the wrapper and the event share flags, params
     * and Bundle.
     */
    override fun getId(): String = event.getId()

    override fun getFlags(): Int = event.getFlags()

    override fun getBundle(): Bundle = event.getBundle()

    override fun getParams(): Map<String, Any> = event.getParams()

    /**
     * Returns the inner event rather than this wrapper, so chained calls after put go to it
     * directly.
     */
    override fun put(key: String, value: Any?): AnalyticsEvent {
        event.putProperty(key, value)
        return event
    }

    override fun toString(): String = event.toString()
}
