/*
 * Tracks one notification object per conversation in a concurrent map keyed by account,
 * conversation kind and contact name, and sets NotificationCounter to the map size after entries
 * are added or removed. Incoming items arrive through showNotification or
 * showNotificationWithAction. They pass the mode and permission checks in the private
 * showNotification and are then added to an existing or newly created ContactNotification.
 * Clearing calls remove entries by key, by account or all at once, calling clear on each removed
 * object first. The Callbacks lifecycle methods refresh the objects or the alert sink, and
 * onCreate and onDestroy prune the entries that the current mode hides.
 */
package com.seldezo.ui.notifications

import app.collections.StringHelper
import com.seldezo.client.core.Callbacks
import com.seldezo.client.core.NotificationHandler
import com.seldezo.platform.ServiceLocator
import com.seldezo.ui.notifications.alerts.AlertManager
import java.util.concurrent.ConcurrentHashMap
import shared.notifications.NotificationCounter

class NotificationController(private val notificationChannel: String) : NotificationHandler, Callbacks {
    /**
     * Keyed by buildKey output, so there is one entry per account, kind and contact.
     */
    private val icons = ConcurrentHashMap<String, ContactNotificationBase>()
    /**
     * Created lazily by getNotificationSink and only read through that method.
     */
    private var notificationSink: AlertManager? = null

    // Drops items that the current notification mode hides and forgets icons left empty.
    private fun refreshIcons() {
        val mode =  ServiceLocator.config.notificationMode.value as String?
        val hideAll = StringHelper.compareNullSafe(mode, "none") == 0
        val hideUsers = StringHelper.compareNullSafe(mode, "users") == 0
        // Any mode other than "none" and "users" leaves every entry, and the counter, untouched.
        if (!(hideAll || hideUsers)) {
            return
        }
        val i = icons.entries.iterator()
        while (i.hasNext()) {
            val icon = i.next().value
            val ch = icon.isChannel
            // With "none" every entry drops its stale items. With "users" only entries whose
            // isChannel is set do, so a user entry keeps its items under "users".
            if (hideAll || (ch && hideUsers)) {
                icon.removeStaleItems()
            }
            // Entries left with no items are forgotten, including ones that were already empty
            // before this pass.
            if (icon.itemCount < 1) {
                i.remove()
            }
        }
        NotificationCounter.set(icons.size)
    }

    /**
     * Creates a NotificationDelayPolicy on first use and returns that same instance afterwards, so
     * callers need no null check.
     */
    internal fun getNotificationSink(): AlertManager {
        if (notificationSink == null) {
            notificationSink = NotificationDelayPolicy()
        }
        return notificationSink!!
    }

    override fun onResume() {
        for (icon in icons.values) {
            icon.refresh()
        }
    }

    override fun onPause() {
        getNotificationSink().refreshAll()
    }

    override fun onDestroy() {
        getNotificationSink().refreshAll()
        refreshIcons()
    }

    override fun clearNotifications() {
        for (icon in icons.values) {
            icon.clear()
        }
        icons.clear()
        NotificationCounter.set(0)
    }

    /**
     * Decides whether an item may be shown, then files it under its conversation key and records
     * its timestamp when it has one.
     */
    private fun showNotification(item: NotificationItem, contactName: String, accountId: String) {
        val network = ServiceLocator.network
        if (network == null) {
            return
        }
        val appContext = ServiceLocator.appContext
        val type = item.type
        val author = item.author
        val client = ServiceLocator.network
        // Items of type 2 skip the mode checks. For other types, mode "users" hides items that
        // have an author and mode "none" hides everything. An accountId that differs from the
        // current device identifier is shown. Otherwise canShowNotification decides, and it is
        // told whether an author is present.
        val hideAlert = when {
            client == null -> true
            type != 2 -> {
                val mode =  ServiceLocator.config.notificationMode.value as String?
                if (author != null && StringHelper.compareNullSafe(mode, "users") == 0) {
                    true
                } else if (StringHelper.compareNullSafe(mode, "none") == 0) {
                    true
                } else if (StringHelper.compareNullSafe(accountId, client.account.deviceUniqueIdentifier) != 0) {
                    false
                } else {
                    !client.canShowNotification(contactName, author != null)
                }
            }
            else -> false
        }
        if (hideAlert) {
            return
        }
        val displayNames = NotificationTargetFactory(network.username, network.contactList, ServiceLocator.deviceInfo, ServiceLocator.config)

        // An entry is created only on the first item for its key; later items for the same
        // conversation are appended to it.
        val key = buildKey(contactName, item.author != null, accountId)
        var n = icons[key]
        if (n == null) {
            val isChannel = item.author != null
            val filter = NotificationFilter(ServiceLocator.config)
            n = ContactNotification(
                this,
                key,
                item,
                isChannel,
                appContext,
                contactName,
                accountId,
                displayNames,
                appContext,
                contactName,
                isChannel,
                accountId,
                displayNames,
                filter,
                notificationChannel
            )
            icons[key] = n
            NotificationCounter.set(icons.size)
        }

        // A zero timestamp skips this bookkeeping. The two-argument showNotification always passes
        // a copy with timestamp 0, so only items from showNotificationWithAction can reach it.
        // Flagged accounts record an offline message; other accounts update their status if the
        // account manager returns one.
        if (item.timestamp != 0L) {
            if (network.account.hasFlag(accountId)) {
                ServiceLocator.timeSource.addOfflineMessage(contactName, item.author != null, item.timestamp, item.type)
            } else {
                val account = network.accountManager.get(accountId)
                account?.updateStatus(contactName, item.author != null, item.timestamp, item.type)
            }
        }
        n.addItem(item)
    }

    // Key layout: account id, "channel" or "user", contact name, separated by line breaks.
    private fun buildKey(contactName: String, hasAuthor: Boolean, accountId: String?): String {
        val id = accountId ?: ""
        val type = if (hasAuthor) "channel" else "user"
        return "$id\n$type\n$contactName"
    }

    override fun showNotification(item: NotificationItem, contactName: String) {
        val network = ServiceLocator.network ?: return
        // An item whose timestamp matches a stored offline message is consumed by
        // removeOfflineMessage and is not shown again.
        if (item.timestamp != 0L && ServiceLocator.timeSource.removeOfflineMessage(contactName, item.author != null, item.timestamp, item.type)) {
            return
        }
        // The copy has timestamp 0 so the private path does not record it as an offline message.
        // Its message is set separately because this constructor does not take one.
        val copy = NotificationItem(item.type, item.author, 0, item.text, ServiceLocator.deviceInfo, item.id)
        copy.message = item.message
        val accountId = network.account.deviceUniqueIdentifier ?: ""
        showNotification(copy, contactName, accountId)
    }

    override fun updateNotification(item: NotificationItem, contactName: String, accountId: String) {
        // Items without an id cannot be matched and are ignored. An entry emptied here stays in
        // the map and the counter is unchanged.
        if (item.id == null) {
            return
        }
        val key = buildKey(contactName, item.author != null, accountId)
        val n = icons[key]
        n?.removeItemsById(item.id)
    }

    override fun showNotificationWithAction(item: NotificationItem, contactName: String, accountId: String) {
        showNotification(item, contactName, accountId)
    }

    override fun showMessage(accountId: String) {
        // Removes every entry belonging to the given account, clearing each one before it is
        // removed.
        val i = icons.entries.iterator()
        while (i.hasNext()) {
            val n = i.next().value
            if (StringHelper.compareNullSafe(accountId, n.accountId) == 0) {
                n.clear()
                i.remove()
            }
        }
        NotificationCounter.set(icons.size)
    }

    override fun showAlert(contactName: String, isChannel: Boolean, accountId: String) {
        // Finds the entry with the same key layout used when it was created, so isChannel must
        // match whether the item had an author.
        val key = buildKey(contactName, isChannel, accountId)
        val n = icons[key]
        if (n != null) {
            n.clear()
            icons.remove(key)
            NotificationCounter.set(icons.size)
        } else {
            ServiceLocator.fileStore.warn("(NOTIFICATION) No notification found for $contactName with id $key")
        }
    }

    /**
     * Also reached through NotifyConsumerTask when the notification mode changes, which reruns the
     * pruning for the new mode.
     */
    override fun onCreate() {
        refreshIcons()
    }

    companion object {
    }
}
