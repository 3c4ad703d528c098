/*
 * Button profile for the device named Stone Mountain BluSkye PTT. parseState gives -1 for null, 2
 * for SOS or +PTTE lines, 3 for +PTTS lines and 0 otherwise. mapState turns 2 into slot 1 and 3
 * into slot 2.
 */
package com.seldezo.platform.ptt

import com.seldezo.client.core.ButtonMode

class StoneMountainButton(id: String, name: String, mode: ButtonMode, enabled: Boolean)
    : ProfiledButton(id, name, mode, enabled) {
    companion object {
        val pressCommands = arrayOf("+PTT=P", "+SOS=P", "AT+PTTS=P")
        val releaseCommands = arrayOf("+PTT=R", "+SOS=R", "AT+PTTS=R")
    }

    override fun parseState(s: String?): Int {
        if (s == null) {
            return -1
        }
        if (s.startsWith("+PTT=")) {
            return 0
        } else if (s.startsWith("+SOS=") || s.startsWith("+PTTE=")) {
            return 2
        } else if (s.startsWith("+PTTS=")) {
            return 3
        }
        return 0
    }

    override fun isAvailable(keyCode: Int): Boolean {
        return keyCode == 1
    }

    override fun mapState(state: Int): Int {
        when (state) {
            // Example: "+SOS=P" parses to 2 and maps to slot 1.
            2 -> return 1
            3 -> return 2
            else -> return 0
        }
    }

    override fun isPinned(): Boolean {
        return true
    }

    override fun countEnabled(): Int {
        return 2
    }
}
