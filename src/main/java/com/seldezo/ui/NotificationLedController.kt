/*
 * Shows the LED state through an ongoing notification that asks for lights, posted under one fixed
 * id. Each state sets a color and an on/off timing. NONE cancels that notification instead of
 * posting it.
 */
package com.seldezo.ui

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.seldezo.ui.LedController.LedState

class NotificationLedController(context: Context) : LedController() {
    private val context = context

    override fun applyState(state: LedState) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
        // A new Notification is built on every call, so no settings carry over from the previous
        // state.
        val notification = Notification();

        when (state) {
            LedState.NONE -> {
                notification.ledARGB = 0
                notification.flags = Notification.FLAG_SHOW_LIGHTS or Notification.FLAG_ONGOING_EVENT
                notification.ledOnMS = 0
                notification.ledOffMS = 0
                manager.cancel(19790529)
                // Cancels the notification and returns before notify is reached, so nothing is
                // posted for NONE.
                return
            }
            LedState.INCOMING -> {
                notification.ledARGB = -0xff0100
                notification.flags =
                        Notification.FLAG_SHOW_LIGHTS or Notification.FLAG_ONGOING_EVENT
                // An on time of 1 with an off time of 0 asks for a steady light.
                notification.ledOnMS = 1
                notification.ledOffMS = 0
            }
            LedState.OUTGOING -> {
                notification.ledARGB = -0x10000
                notification.flags =
                        Notification.FLAG_SHOW_LIGHTS or Notification.FLAG_ONGOING_EVENT
                notification.ledOnMS = 1
                notification.ledOffMS = 0
            }
            LedState.CONNECTING_TO_SEND -> {
                // Uses the same color as OUTGOING, but flashes with 200 ms on and 200 ms off
                // instead of staying steady.
                notification.ledARGB = -0x10000
                notification.flags =
                        Notification.FLAG_SHOW_LIGHTS or Notification.FLAG_ONGOING_EVENT
                notification.ledOnMS = 200
                notification.ledOffMS = 200
            }
        }
        // Posting under the same id replaces the earlier LED notification instead of adding
        // another.
        manager.notify(19790529, notification)
    }
}
