/*
 * Reports whether the app may post notifications as the push_permission trait. It asks
 * NotificationManagerCompat on each getTraits call, so the answer follows the user's current
 * settings.
 */
package com.seldezo.client.core.analytics

import android.content.Context
import androidx.core.app.NotificationManagerCompat

class PushPermissionProperties(private val context: Context) : TraitProvider {

    companion object PushPermissionCompanion {
        private const val KEY = "push_permission"
        private const val GRANTED = "granted"
        private const val NOT_GRANTED = "not granted"
    }

    override fun getTraits(): Map<String, Any> {
        return hashMapOf(
            KEY to if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                GRANTED
            } else {
                NOT_GRANTED
            }
        )
    }
}
