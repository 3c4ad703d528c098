/*
 * Closes the confirm dialog, then, only while the client is signed in or signing in, cancels the
 * screen's primary and secondary tasks and redraws the screen in State.NONE.
 */
package com.seldezo.ui

import android.content.DialogInterface
import app.transport.TaskQueue

internal class ClearSessionClickListener constructor(
    private val owner: ConfirmDialogCallback,
    private val activity: SessionScreen
) : DialogInterface.OnClickListener {

    public override fun onClick(dialog: DialogInterface, which: Int) {
        var state: TaskQueue? = null
        this.owner.dismiss()
        // With no session in progress the dialog just closes and the screen keeps its current
        // state.
        if (this.activity.getClient().isSignedIn() || this.activity.getClient().isSigningIn()) {
            state = this.activity.getPrimaryTask()
            if (state != null) {
                state.cancel()
            }
            state = this.activity.getSecondaryTask()
            if (state != null) {
                state.cancel()
            }
            this.activity.setState(SessionScreen.State.NONE, true)
            this.activity.refreshView()
        }
    }

}
