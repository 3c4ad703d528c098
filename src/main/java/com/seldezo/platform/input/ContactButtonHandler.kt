/*
 * Sends an SOS for toggle or APTT buttons seen at repeat count 2, targeting the contact the finder
 * returns. Other buttons and counts give NOT_HANDLED so that callers move on.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.ptt.ApttButton
import com.seldezo.platform.ptt.ToggleButton

internal class ContactButtonHandler(private val client: ClientSession?, private val contactFinder: ContactFinder) {
    fun handleContactButton(button: PttButton, repeatCount: Int): HandleResult {
        if (!(button is ToggleButton || button is ApttButton)) {
            return HandleResult.NOT_HANDLED
        }
        if (repeatCount != 2) {
            return HandleResult.NOT_HANDLED
        }
        val lookup = contactFinder.lookup(button, true, repeatCount)
        if (lookup.isError) {
            return HandleResult.ERROR
        }
        // A null client skips the send, but the result is still HANDLED.
        client?.sendSos(lookup.contact.source, button.getHandler())
        return HandleResult.HANDLED
    }
}
