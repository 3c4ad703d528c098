package com.seldezo.platform.input

import com.seldezo.client.core.PttButton
import com.seldezo.platform.AppGlobals

/** Keeps a captured key as a new PTT button (the last listener while adding a button). */
class DefaultKeyHandler private constructor() : PttKeyListener {

    override fun onKeyCaptured(channel: PttButton): Boolean {
        AppGlobals.getFileStore().logInfo("(BUTTONS) Adding captured button $channel")
        return AppGlobals.getPttButtons().addButton(channel, false)
    }

    override fun onCancelled() {
        AppGlobals.getFileStore().logInfo("(BUTTONS) Adding a button was cancelled")
    }

    companion object {
        private val instance = DefaultKeyHandler()

        @JvmStatic
        fun getInstance(): DefaultKeyHandler = instance
    }
}
