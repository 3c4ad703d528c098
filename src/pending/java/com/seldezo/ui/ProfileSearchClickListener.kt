package com.seldezo.ui

import android.view.View

internal class ProfileSearchClickListener(val activity: MeshUserProfileActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The cast throws unless cancelPendingWork returns a ProfileEditor.
        val editor = activity.cancelPendingWork() as ProfileEditor
        editor.requestPasswordConfirmation(SearchTextHandler(this))
    }
}
