package com.seldezo.platform

import android.content.Intent

/**
 * Brings the app's main screen to the front (a PTT key pressed while the app is in the background,
 * PttButtonReceiver) or sends the app to the back (auto-hide after inactivity,
 * SeldezoBaseApplication). Whether it is in front comes from the activity callbacks (AppLifecycle).
 */
object AppVisibility {

    fun isForeground(): Boolean = AppLifecycle.get().isForeground

    /**
     * Starts the main screen from the launch intent; an open one is reordered to the front.
     * [newTask]: started from outside an activity (a receiver or the service); [clearTop]: the
     * screens above the main one are closed.
     */
    fun bringToFront(newTask: Boolean, clearTop: Boolean) {
        val intent = AppServices.getMainIntent() ?: return
        var flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        if (newTask) flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK
        if (clearTop) flags = (flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT.inv()) or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(flags)
        AppServices.appContext.startActivity(intent)
    }

    /** Goes to the home screen, leaving the app running behind it. */
    fun hide() {
        val home = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppServices.appContext.startActivity(home)
    }
}
