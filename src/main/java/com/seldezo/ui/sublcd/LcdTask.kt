/*
 * Runs a deferred display action chosen by kind. Kind 0 is the auto-clear after shown text times
 * out, kind 1 re-registers the LCD manager for events after restoreDefault, and any other kind
 * throws.
 */
package com.seldezo.ui.sublcd

import java.lang.NullPointerException

class LcdTask : Runnable {

    private val owner: SublcdDisplay
    private val kind: Int

    constructor(kind: Int, owner: SublcdDisplay) {
        this.kind = kind
        this@LcdTask.owner = owner
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                owner.timer.stop()
                val status = owner.client.selection
                val channelStatus = status.activeChannel
                // Without an active channel the LCD is restored to its default. Otherwise the
                // client is told to send with all arguments null.
                if (channelStatus == null) {
                    owner.restoreDefault()
                } else {
                    owner.client.sendToContact(null, null, null)
                }
            }
            1 -> {
                val manager = owner.manager
                if (manager != null) {
                    manager.registerEvent(owner.context)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
