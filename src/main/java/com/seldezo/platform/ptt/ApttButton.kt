/*
 * Button profile that ProfiledButton.create chooses for names starting with APTT. parseState turns
 * a serial line into the index of its prefix, in the same order as pressCommands and
 * releaseCommands. mapState keeps indices 1 and 2 and turns every other index into 0.
 */
package com.seldezo.platform.ptt

import com.seldezo.client.core.ButtonMode

class ApttButton(id: String, name: String, mode: ButtonMode, enabled: Boolean)
    : ProfiledButton(id, name, mode, enabled) {
    companion object {
        val pressCommands = arrayOf("+PTT=P", "+PTTS=P", "+PTTE=P", "+PTTB1=P", "+PTTB2=P")
        val releaseCommands = arrayOf("+PTT=R", "+PTTS=R", "+PTTE=R", "+PTTB1=R", "+PTTB2=R")
    }

    override fun parseState(s: String?): Int {
        if (s == null) {
            return 0
        }
        // Example: "+PTTB1=P" gives 3, which mapState then turns into 0.
        if (s.startsWith("+PTT=")) {
            return 0
        } else if (s.startsWith("+PTTS=")) {
            return 1
        } else if (s.startsWith("+PTTE=")) {
            return 2
        } else if (s.startsWith("+PTTB1=")) {
            return 3
        } else if (s.startsWith("+PTTB2=")) {
            return 4
        }
        return 0
    }

    override fun isAvailable(keyCode: Int): Boolean {
        return keyCode == 3
    }

    /**
     * Only states 1 and 2 keep their own slot; states 0, 3 and 4 all map to 0.
     */
    override fun mapState(state: Int): Int {
        when (state) {
            1 -> return 1
            2 -> return 2
            else -> return 0
        }
    }

    override fun isPinned(): Boolean {
        return true
    }

    override fun countEnabled(): Int {
        return 3
    }
}
