package com.seldezo.platform.input

import com.seldezo.client.core.PttButton

/** Told about keys while a new PTT button is being added (PttInput in the ADDING state). */
interface PttKeyListener {
    /** A key was pressed while adding; every listener hears it in turn. True when taken. */
    fun onKeyCaptured(channel: PttButton): Boolean

    /** Adding was cancelled (the back key). */
    fun onCancelled()

    /** A key is held down while adding: the screen asks for it to be released (the default handler shows nothing). */
    fun showReleaseInstructions() {}
}
