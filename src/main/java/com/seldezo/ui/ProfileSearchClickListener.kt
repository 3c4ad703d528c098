package com.seldezo.ui

import android.view.View

internal class ProfileSearchClickListener(val activity: MeshUserProfileActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The activity's profile editor opens the picture picker; its errors show as a toast.
        val editor = activity.getHelper()
        editor.selectPicture(SearchTextHandler(this))
    }
}
