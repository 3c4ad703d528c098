/*
 * Shows one status bar notification built lazily through AppNotification and tracked by a manager
 * held through a soft reference. Setting isVisible to true registers the notification with the
 * manager and creates the builder once. update then fills in the title, text and intents and
 * registers broadcast receivers for click and dismiss. Setting isVisible to false removes the
 * notification from the manager, hides it and unregisters both receivers. Title or text changes
 * rerun update only while the notification is visible. Both receivers set isVisible to false, and
 * the click receiver then runs action.
 */
package com.seldezo.plugins

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.seldezo.platform.AppGlobals
import com.seldezo.ui.notifications.AppNotification
import net.beltator.R
import java.lang.ref.SoftReference
import java.util.UUID

internal class PlugInNotificationStatusBarImpl(
    manager: StatusBarNotificationManager,
    private val statusBarNotificationChannelId: String,
) : StatusBarNotification {

    /**
     * Notification builder.
     */
    private var builder: AppNotification? = null

    /**
     * Notification's parent.
     */
    private val manager: SoftReference<StatusBarNotificationManager> = SoftReference(manager)

    /**
     * Receiver lock sync object.
     */
    private val receiverLock: Any = Any()

    /**
     * Random part of the broadcast action names of this notification.
     */
    private val actionToken: String = UUID.randomUUID().toString()

    /**
     * "Notification has been selected." receiver.
     */
    private var showReceiver: BroadcastReceiver? = null

    /**
     * "Notification has been dismissed." receiver.
     */
    private var hideReceiver: BroadcastReceiver? = null

    /**
     * Title.
     */
    override var title: String? = null
        set(value) {
            // An equal value returns early, so no update or receiver registration happens.
            if(field == value)
            {
                return
            }

            field = value
            if(isVisible)
            {
                update()
            }
        }

    /**
     * Notification text.
     */
    override var text: String? = null
        set(value) {
            if(field == value)
            {
                return
            }

            field = value
            if(isVisible)
            {
                update()
            }
        }

    /**
     * Action to perform
     * when a user clicks a notification.
     */
    override var action: (() -> Unit)? = null

    /**
     * The notification is added to the status bar, when and if set to true.
     */
    override var isVisible: Boolean = false
        set(value) {
            field = value
            if(value)
            {
                // If the manager has been collected, adding and removing are skipped, but the
                // notification is still shown or hidden.
                manager.get()?.addNotification(this)

                synchronized(lock = receiverLock)
                {
                    // The builder is created once per instance and reused across hide and show, so
                    // the notification keeps the same ID. Because the counter starts at 32768, the
                    // first ID ever issued is 32769.
                    if(builder == null)
                    {
                        builder = AppNotification.create(AppGlobals.getAppContext(), NotificationIdGenerator.nextId(idGenerator), statusBarNotificationChannelId)
                    }
                }

                update()
                builder?.show()
            }
            else
            {
                manager.get()?.removeNotification(this)
                builder?.hide()

                synchronized(lock = receiverLock)
                {
                    // The receivers are cleared after unregistering, so the next show creates and
                    // registers new ones.
                    showReceiver?.let(AppGlobals.getAppContext()::unregisterReceiver)
                    hideReceiver?.let(AppGlobals.getAppContext()::unregisterReceiver)
                    showReceiver = null
                    hideReceiver = null
                }
            }
        }

    /**
     * Updates a notification.
     */
    private fun update() {
        if(!isVisible)
        {
            return
        }

        val context: Context = AppGlobals.getAppContext()
        this.builder?.let { builder ->
            val act: String = "${context.packageName}::${javaClass.name}::${builder.getId()}::${actionToken}::action"
            val can: String = "${context.packageName}::${javaClass.name}::${builder.getId()}::${actionToken}::cancel"

            builder.setTitle(title)
            builder.setText(text)
            builder.setSmallIcon(R.drawable.ic_warning)

            builder.setUseInboxStyle(true)

            builder.setAutoCancel(true)
            // Both intents are limited to this package. With request code 0, the two
            // PendingIntents differ by action string, and FLAG_UPDATE_CURRENT refreshes an
            // existing one that has the same action.
            builder.setContentIntent(PendingIntent.getBroadcast(context, 0, Intent(act).setPackage(context.packageName), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, Intent(can).setPackage(context.packageName), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

            synchronized(lock = receiverLock)
            {
                // receiver
                if(showReceiver == null)
                {
                    showReceiver = object : BroadcastReceiver() {

                        override fun onReceive(context: Context?, intent: Intent?) {
                            // A click first hides the notification, which unregisters both
                            // receivers, and then runs the action.
                            isVisible = false
                            action?.invoke()
                        }

                    }
                }
                if(hideReceiver == null)
                {
                    hideReceiver = object : BroadcastReceiver() {

                        override fun onReceive(context: Context?, intent: Intent?) {
                            isVisible = false
                        }

                    }
                }

                // register
                context.registerReceiver(showReceiver, IntentFilter(act))
                context.registerReceiver(hideReceiver, IntentFilter(can))
            }
        }
    }

    companion object {

        /**
         * Monitor lock sync object.
         */
        internal val idLock: Any = Any()

        /**
         * ID generator.
         */
        internal val idGenerator: NotificationIdGenerator = NotificationIdGenerator()

        /**
         * ID counter.
         */
        internal var idCounter: Int = Short.MAX_VALUE + 1

    }

}
