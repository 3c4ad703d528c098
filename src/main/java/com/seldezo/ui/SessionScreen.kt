package com.seldezo.ui

import android.content.Context
import android.widget.ListView
import app.transport.TaskQueue
import com.seldezo.client.core.ClientSession

/**
 * A screen that runs up to two requests for the session (primary and secondary) over a list, as
 * its helpers see it: ClearSessionClickListener (cancels both and resets the state),
 * KeyboardVisibilityListener and ListSelectLastRunnable.
 */
interface SessionScreen {
    /** The screen's steps; NONE is the idle state a cleared session returns to. */
    enum class State {
        NONE
    }

    fun getClient(): ClientSession

    fun getContext(): Context

    fun getListView(): ListView?

    /** The request in progress, or null. */
    fun getPrimaryTask(): TaskQueue?

    /** The second request in progress, or null. */
    fun getSecondaryTask(): TaskQueue?

    /** Moves the screen to state; refresh redraws it at once. */
    fun setState(state: State, refresh: Boolean)

    fun refreshView()

    /** The soft keyboard appeared (true) or went away (false). */
    fun onKeyboardVisibilityChanged(visible: Boolean)
}
