package com.seldezo.platform.input

import android.view.KeyEvent
import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.ptt.ButtonSource
import com.seldezo.platform.ptt.KeyPttButton
import app.contacts.Channel
import app.contacts.ContactAction

/**
 * Performs business logic on gathered input event data.
 *
 * @param client The running application's core logic, if any.
 * @param contactFinder A contact lookup utility.
 */
internal class KeyPressHandler(private val client: ClientSession?,
                               private val contactFinder: ContactFinder) {
    /**
     * ERROR when the lookup fails; otherwise the outcome depends on toggle state, active send and
     * volume key.
     */
    fun onKeyDown(button: PttButton, event: KeyEvent?, backstackIndex: Int): HandleResult {
        val result = contactFinder.lookup(button, true, backstackIndex)
        if (result.isError) {
            return HandleResult.ERROR
        }

        val contact = result.contact
        // source is null when the button has no contact.
        val channel = contact.source

        // Only non-toggle buttons with no active send try to connect; the others go straight to
        // the volume check below.
        when {
            // No voice message is being sent and the button isn't a toggle.
            !button.isToggle && !hasActiveSession() -> {

                // The button's associated contact is a silent channel.
                if (channel is Channel && channel.isListenOnly) {
                    return HandleResult.ERROR
                }

                // The key event is a volume press without a contact. Tell the OS
                // to perform a default volume action.
                if (channel == null && event != null && KeyPttButton.isVolumeKey(event.keyCode)) {
                    return HandleResult.NOT_HANDLED
                }

                // The button's associated contact is tagged for direct voice messages.
                if (channel != null) {
                    if (channel.tags.contains(ContactAction.DIRECT_VOICE_MESSAGE)) {
                        return HandleResult.ERROR
                    }
                }

                // Try to connect to the button's contact.
                val joined = client?.connectTo(
                    button.handler,
                    button,
                    null,
                    null,
                    channel,
                    contact.name,
                    contact.key
                ) ?: false

                // A failed connect for a volume key without a contact falls through to the volume
                // check below.
                when {
                    joined ->
                        return HandleResult.HANDLED

                    // Anything but a volume key without a contact consumes the key event.
                    event == null || !KeyPttButton.isVolumeKey(event.keyCode) || channel != null ->
                        return HandleResult.HANDLED
                }
            }
        }

        // A volume key without a contact is handled only when a voice message is being sent
        // or, for a toggle, when a contact is found for it.
        if (event != null && KeyPttButton.isVolumeKey(event.keyCode) && channel == null) {
            // A toggle also counts as handled when a contact is found for the button at level 0.
            val waitResult = contactFinder.findContactWithFlag(button, 0, false)
            if (button.isToggle) {
                if (hasActiveSession() || waitResult.source != null) {
                    return HandleResult.HANDLED
                }
            } else if (hasActiveSession()) {
                return HandleResult.HANDLED
            }
            return HandleResult.IGNORED
        }

        return HandleResult.HANDLED
    }

    /**
     * During a send, every release returns HANDLED. The message end is scheduled only for screen
     * buttons or a queue that matches this button.
     */
    fun onKeyUp(button: PttButton, event: KeyEvent?, backstackIndex: Int): HandleResult {
        val sendingMessage = client?.audioController?.sendingMessage
        when {
            // A voice message is currently being sent.
            sendingMessage != null -> {
                val queue = sendingMessage.queue
                // Tell the client to schedule an end to the active voice message.
                if (button.handler == ButtonSource.Screen || queue != null && queue.matches(button)
                ) {
                    client?.scheduleMessageEnd()
                }
                return HandleResult.HANDLED
            }

            // The button was released and isn't a toggle.  Ignore the event.
            !button.isToggle -> return HandleResult.IGNORED
        }

        // Reached only by toggle buttons while no message is being sent.
        val result = contactFinder.lookup(button, true, backstackIndex)
        if (result.isError) {
            return HandleResult.ERROR
        }

        val contact = result.contact
        val channel = contact.source

        when {
            // The key event is a volume press without a contact. Tell the OS
            // to perform a default volume action.
            channel == null && event != null && KeyPttButton.isVolumeKey(event.keyCode) ->
                return HandleResult.NOT_HANDLED

            // The button's associated contact is tagged for direct voice messages.
            channel != null && channel.tags.contains(ContactAction.DIRECT_VOICE_MESSAGE) ->
                return HandleResult.ERROR

            // Try to connect to the button's contact.
            client?.connectTo(
                button.handler,
                button,
                null,
                null,
                channel,
                contact.name,
                contact.key
            ) ?: false ->
                return HandleResult.HANDLED

            // A volume key without a contact.
            event != null && KeyPttButton.isVolumeKey(event.keyCode) && channel == null ->
                return HandleResult.IGNORED
        }

        // Also reached when the connect fails for anything other than a volume key without a
        // contact.
        return HandleResult.HANDLED
    }

    /**
     * Checks whether or not the current client instance has an active message session.
     *
     * @return `true` if a voice message is being sent.
     */
    private fun hasActiveSession(): Boolean {
        // A null client counts as no active session.
        return client?.audioController?.sendingMessage != null
    }
}
