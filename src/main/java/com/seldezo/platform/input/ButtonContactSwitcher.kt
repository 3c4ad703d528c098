/*
 * Turns push-to-talk gestures and hardware keys into a switch of the active contact. onGesture and
 * onButton choose a ContactsSection and a direction. selectNext or selectPrevious then finds the
 * neighbouring contact through ContactViews or the client's contact list. switchTo sends the
 * switch to the client and tells the alerter. The only state kept is currentMode: the Telo mode
 * key cycles it and the Telo P2 and P3 keys read it, while gestures and the Ruggear channel keys
 * use a fixed section.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.PttButton
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.SearchResultSink
import com.seldezo.platform.ptt.HardwarePttButton
import com.seldezo.platform.ptt.RuggearButtons
import com.seldezo.platform.ptt.TeloButtons
import com.seldezo.ui.ContactViews
import app.contacts.ContactItem

class ButtonContactSwitcher(
    private val client: ClientSession?,
    private val listener: Alerter?,
    private val player: SearchResultSink?,
    private val languageManager: MessageFormatter,
    private val logger: AppLog
) {
    /**
     * Every section in declaration order, used to step currentMode forward with wrap-around.
     */
    private val modes = ContactsSection.values()

    /**
     * Starts at RECENTS and keeps its value across calls; only the Telo mode key changes it.
     */
    private var currentMode = ContactsSection.RECENTS

    /**
     * A single tap moves through recents one way and a double tap the other way; other press types
     * do nothing.
     */
    fun onGesture(event: ButtonEvent) {
        if (event.state == PressType.TAPPED) {
            selectNext(ContactsSection.RECENTS)
        }
        if (event.state == PressType.DOUBLE_TAPPED) {
            selectPrevious(ContactsSection.RECENTS)
        }
    }

    fun onButton(button: PttButton): HandleResult {
        // Only hardware buttons are handled; any other button type returns NOT_HANDLED so another
        // handler can take it.
        val hardwarePttButton = button as? HardwarePttButton ?: return HandleResult.NOT_HANDLED
        if (RuggearButtons.isChannelNextButton(hardwarePttButton)) {
            selectNext(ContactsSection.CHANNELS)
            return HandleResult.HANDLED
        }
        if (RuggearButtons.isChannelPrevButton(hardwarePttButton)) {
            selectPrevious(ContactsSection.CHANNELS)
            return HandleResult.HANDLED
        }
        // The Ruggear channel keys are checked first on every device, while the P3, P2 and mode
        // keys apply only on Telo devices.
        if (TeloButtons.isTeloDevice()) {
            when (hardwarePttButton.keyCode) {
                TeloButtons.getP3KeyCode() -> {
                    selectNext(currentMode)
                    return HandleResult.HANDLED
                }
                TeloButtons.getP2KeyCode() -> {
                    selectPrevious(currentMode)
                    return HandleResult.HANDLED
                }
                // Key that cycles through the contact modes
                11288 -> {
                    // Index plus one modulo the count wraps the last section to the first; with
                    // the three sections, index 2 becomes (2 + 1) % 3 = 0.
                    currentMode = modes[(modes.indexOf(currentMode) + 1) % modes.size]
                    // Announces the new section's name; a null formatted name becomes empty text.
                    player?.addText(languageManager.formatName(currentMode.key).orEmpty())
                    return HandleResult.HANDLED
                }
            }
        }
        return HandleResult.NOT_HANDLED
    }

    private fun selectNext(mode: ContactsSection) {
        logger.warn("(BUTTONS) Switching to next contact for mode ${mode.name}")
        val channel = when (mode) {
            ContactsSection.RECENTS -> {
                val currentChannel = client?.statusHolder?.activeChannel
                // When no recent contact is found, the method returns before switchTo, so nothing
                // is sent or announced.
                ContactViews.getPreviousContact(currentChannel) ?: return
            }
            // For channels and users, a null client or contact list gives a null target, which is
            // still passed to switchTo.
            ContactsSection.CHANNELS -> client?.contactList?.nextChannel(client.statusHolder.activeChannel)
            ContactsSection.USERS -> client?.contactList?.nextContact(client.statusHolder.activeChannel)
        }
        switchTo(channel)
    }

    private fun selectPrevious(mode: ContactsSection) {
        logger.warn("(BUTTONS) Switching to previous contact for mode ${mode.name}")
        val channel = when (mode) {
            ContactsSection.RECENTS -> {
                val currentChannel = client?.statusHolder?.activeChannel
                ContactViews.getNextContact(currentChannel) ?: return
            }
            ContactsSection.CHANNELS -> client?.contactList?.previousChannel(client.statusHolder.activeChannel)
            ContactsSection.USERS -> client?.contactList?.previousContact(client.statusHolder.activeChannel)
        }
        switchTo(channel)
    }

    private fun switchTo(contact: ContactItem?) {
        logger.warn("(BUTTONS) Switching to ${contact?.rawName}")
        // Read before sendMessage so that the check below sees the channel that was active before
        // the switch.
        val currentChannel = client?.statusHolder?.activeChannel
        client?.sendMessage(contact, null, null, false)
        // The alerter is told unless both the previous channel and the new contact are null.
        if (currentChannel != null || contact != null) {
            listener?.onStart(contact)
        }
    }
}
