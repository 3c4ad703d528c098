/*
 * Decides whether a button release proceeds: it is handled when it matches the queue of the
 * message being sent, and ignored only while the activity tracker reports inactive and the button
 * does not compare names as ids.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ClientSession
import com.seldezo.ui.ActivityTracker

class ButtonFocusHandler(private val client: ClientSession?) {

    fun handleFocus(button: PttButton): HandleResult {
        val current = client?.audioController?.sendingMessage
        val queue = current?.queue
        if (button.matches(queue)) {
            return HandleResult.HANDLED
        }
        if (ActivityTracker.getInstance().isInactive && !button.isCompareNameAsId) {
            return HandleResult.IGNORED
        }
        return HandleResult.HANDLED
    }
}
