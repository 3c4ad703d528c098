package com.seldezo.ui.sublcd

import android.content.Context
import android.content.Intent
import android.os.SublcdManager

/**
 * This object is used to find out if our package received the LCD event.
 */
object SublcdHelper {
    /**
     * Only these key actions carry a target package. Every other action counts as a match.
     */
    private val KEY_ACTIONS = listOf("com.android.action.KEYCODE_FORWARD_NEW",
            "com.android.action.KEYCODE_BACKWARD",
            "com.android.action.KEYCODE_SURE")
    private var lookedUp = false
    var manager: SublcdManager? = null
        private set

    // this function is used to check if the action is for us.
    fun matchesPackage(intent: Intent, context: Context): Boolean {
        val action = intent.action
        if (action != null && KEY_ACTIONS.contains(action)) {
            val extras = intent.extras
            // Missing extras or a missing pkgname gives null, which never equals the package name,
            // so the intent is rejected.
            return extras?.getString("pkgname") == context.packageName
        }
        return true
    }

    fun ensureManager(context: Context?): Boolean {
        if (manager != null) {
            return true
        }
        // The lookup is tried at most once. After a failed lookup, later calls return false. A
        // null context does not use up the attempt.
        if (!lookedUp && context != null) {
            lookedUp = true
            manager = context.getSystemService("sublcd") as? SublcdManager
            return manager != null
        }
        return false
    }
}
