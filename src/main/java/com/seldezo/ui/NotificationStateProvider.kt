/*
 * Supplies the notification code with state read from the AppGlobals network and config, plus
 * PendingIntents aimed at NotificationIconReceiver. The message-toggle and open-talk intents are
 * cached per target contact and rebuilt when the target changes. The status intent is built once.
 * Counts, names and the talk check return 0, null or false when there is no network or their
 * gating flags and settings are off.
 */
package com.seldezo.ui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.chatitems.RecentsManager
import app.contacts.Channel
import app.contacts.ContactItem
import app.contacts.User
import com.seldezo.client.core.ContactSelection
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.MessageManager
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.DeviceInfo
import com.seldezo.ui.notifications.NotificationEnvironment
import com.seldezo.ui.notifications.NotificationIconReceiver

class NotificationStateProvider(private val context: Context) : NotificationEnvironment {

    private var messageToggleIntent: PendingIntent? = null

    private var talkIntent: PendingIntent? = null

    private var messageContact: ContactSelection? = null

    private var talkContact: ContactSelection? = null

    private var statusIntent: PendingIntent? = null

    /**
     * Returns the cached intent when the target equals the one it was built for, so repeated
     * notification updates reuse it.
     */
    override fun getPttIntent(target: ContactSelection?): PendingIntent? {
        messageToggleIntent?.let { intent ->
            if (ContactSelection.areEqual(messageContact, target)) {
                return intent
            }
        }

        // The stored key is target.copy(), not the caller's object. The next call compares against
        // it with ContactSelection.areEqual.
        messageContact = target?.copy()

        val intent = Intent(context, NotificationIconReceiver::class.java)
            .putExtra("com.seldezo.toggleMessage", true)
            .putContactExtras(target)

        // Request codes 0, 1 and 2 keep the status, message-toggle and open-talk broadcasts apart.
        // With FLAG_UPDATE_CURRENT, a rebuild for a new target replaces the extras of the same
        // PendingIntent.
        messageToggleIntent = PendingIntent.getBroadcast(
            context,
            1,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        return messageToggleIntent
    }

    override fun getOpenTalkIntent(target: ContactSelection?): PendingIntent? {
        talkIntent?.let { intent ->
            if (ContactSelection.areEqual(talkContact, target)) {
                return intent
            }
        }

        // Same caching as getPttIntent, keyed separately by talkContact.
        talkContact = target?.copy()

        val intent = Intent(context, NotificationIconReceiver::class.java)
            .putExtra("com.seldezo.openTalkScreen", true)
            .putContactExtras(target)

        talkIntent = PendingIntent.getBroadcast(
            context,
            2,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        return talkIntent
    }

    override fun isSolo(): Boolean {
        return AppGlobals.getNetwork()?.isAdmin ?: false
    }

    override fun isSigningIn(): Boolean {
        return AppGlobals.getNetwork()?.isActive ?: false
    }

    override fun isSigningOut(): Boolean {
        return AppGlobals.getNetwork()?.isLoggingOut ?: false
    }

    override fun isConnecting(): Boolean {
        // Connecting means a network exists that is not active, not logging out, has the flag set
        // and is not in keep-alive.
        val network = AppGlobals.getNetwork()
        return network != null
                && !network.isActive
                && !network.isLoggingOut
                && network.isAlwaysShowContactsFlag
                && !network.isKeepAlive
    }

    override fun getAddressBookCount(): Int {
        val network = AppGlobals.getNetwork() ?: return 0
        val config = AppGlobals.getConfig()
        // Needs both the flag and the messages setting. If either is off the count is 0.
        if (network.isAlwaysShowContactsFlag && config.messagesSetting.value as Boolean) {
            val notificationsManager = network.notificationsManager
            return notificationsManager.notificationCount
        }
        return 0
    }

    override fun getPendingMessageCount(): Int {
        val network = AppGlobals.getNetwork() ?: return 0
        if (!network.isAlwaysShowContactsFlag) {
            return 0
        }
        val contactList = network.contactList
        return contactList.unreadCount
    }

    override fun getContactRequestCount(): Int {
        val network = AppGlobals.getNetwork() ?: return 0

        val config = AppGlobals.getConfig()
        // All four must hold: flag set, signed in, and both the messages and contacts settings on.
        val showContactsNotification = network.isAlwaysShowContactsFlag
            && network.isSignedIn()
            && (config.messagesSetting.value as Boolean
                    && config.contactsSetting.value as Boolean)
        if (!showContactsNotification) {
            return 0
        }

        val notificationsManager = network.notificationsManager
        return notificationsManager.pendingCount
    }

    override fun getStatusIntent(): PendingIntent? {
        // Built on the first call and reused for the object's lifetime. Its extras never change.
        statusIntent?.let { intent ->
            return intent
        }
        val intent = Intent(context, NotificationIconReceiver::class.java)
            .putExtra("com.seldezo.toggleStatus", true)
        statusIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        return statusIntent
    }

    override fun getContentIntent(): PendingIntent? {
        // Returns null when no launch intent copy exists. Otherwise it builds a new activity
        // PendingIntent with request code 0, which is separate from the broadcast that uses 0.
        val intent = AppGlobals.copyLaunchIntent()
        if (intent != null) {
            return PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        return null
    }

    override fun getRecentMessages(): RecentsManager? {
        return AppGlobals.getNetwork()?.connectionHolder
    }

    override fun getDefaultTarget(): ContactSelection? {
        val network = AppGlobals.getNetwork() ?: return null

        val selectedContact = network.selection
        // Prefers the current selection when it has a channel. Next comes the first contact,
        // wrapped in a new ContactSelection with its other two arguments null. Otherwise the
        // result is null.
        if (selectedContact.hasChannel()) {
            return selectedContact
        }

        val contact = ContactViews.findFirstContact()
        if (contact != null) {
            return ContactSelection(contact, null, null)
        }

        return null
    }

    override fun getChannelInviteCount(): Int {
        val network = AppGlobals.getNetwork() ?: return 0
        val config = AppGlobals.getConfig()
        val shouldShowFlag = network.isAlwaysShowContactsFlag
            && network.isSignedIn() && config.channelInvitesSetting.value as Boolean
        if (!shouldShowFlag) {
            return 0
        }
        val contactList = network.contactList
        return contactList.inviteCount
    }

    override fun getDefaultName(): String? {
        val network = AppGlobals.getNetwork() ?: return null
        // Uses the current customization's caption when the flag is set, else the default
        // customization's.
        if (network.isAlwaysShowContactsFlag) {
            return network.currentCustomization.caption
        }
        return network.defaultCustomization.caption
    }

    override fun getDisplayName(): String? {
        val network = AppGlobals.getNetwork() ?: return null
        // The username is returned only while the network is active, logging out or has the flag
        // set.
        val hasUsername = network.isActive || network.isLoggingOut || network.isAlwaysShowContactsFlag
        if (!hasUsername) {
            return null
        }
        return network.username
    }

    override fun hasProfileImage(): Boolean {
        return AppGlobals.getNetwork()?.isBlocked ?: false
    }

    override fun canTalkTo(contactItem: ContactItem): Boolean {
        if (contactItem == null) {
            return false
        }
        val network = AppGlobals.getNetwork() ?: return false
        val audioController = network.audioController
        val activeMessage = audioController?.activeMessage
        val currentChannel = network.currentChannel
        // True when an active replay message came from this contact, or when the current channel
        // has the same identity.
        val messageToContactReturnTripActive = (activeMessage != null
                && activeMessage.matchesSender(contactItem)
                && activeMessage.isReplay())
                || (currentChannel != null && currentChannel.sameIdentity(contactItem))
        val canTalkToContactDirectly = network.isSignedIn()
            || (network.isAlwaysShowContactsFlag)
        // Returns false when the network is neither signed in nor flagged, or when the contact is
        // offline and needs no attention. For example, an offline contact with needsAttention true
        // goes on.
        if (!canTalkToContactDirectly || !contactItem.isOnlineStatus()
            && !network.needsAttention(contactItem, false)
        ) {
            return false
        }
        // Type 0: an unavailable User gives false, otherwise the DeviceInfo restriction check
        // decides. Types 1 and 3: offline gives true; online gives false for a silent channel or
        // an active return trip, otherwise the same check decides. Any other type gives true.
        return when (contactItem.type) {
            0 -> {
                val user = contactItem as? User
                if (user != null && !user.isAvailable()) {
                    false
                } else {
                    DeviceInfo.isKindleFireRestricted()
                }
            }
            1, 3 ->
                if (contactItem.isOnlineStatus()) {
                    val channel = contactItem as? Channel
                    if (channel?.isSilent == true) {
                        false
                    } else if (messageToContactReturnTripActive) {
                        false
                    } else {
                        DeviceInfo.isKindleFireRestricted()
                    }
                } else {
                    true
                }
            else -> true
        }
    }

    override fun getLocalizer(): MessageFormatter? {
        return AppGlobals.getDeviceInfo()
    }

    override fun getSettings(): ConfigSet {
        return AppGlobals.getConfig()
    }

    override fun getSession(): MessageManager? {
        return AppGlobals.getNetwork()?.audioController
    }

    override fun getContext(): Context {
        return context
    }

    override fun getStatus(): Int {
        // Returns 0 when there is no network or it is not signed in. Otherwise it returns the
        // network's connection state.
        val network = AppGlobals.getNetwork()
            ?: return 0
        if (!network.isSignedIn()) {
            return 0
        }
        return network.connectionState
    }

    private fun Intent.putContactExtras(target: ContactSelection?): Intent {

        // A null target adds no extras, so the intent carries only its toggle extra.
        if (target == null) {
            return this
        }

        val channel = target.getActiveChannel()

        // Extras are added only when an active channel exists. The channel extra records whether
        // it is a Channel rather than another contact type.
        if (channel != null) {
            putExtra("com.seldezo.name", channel.rawName)
            putExtra("com.seldezo.channel", channel is Channel)
            putExtra("com.seldezo.subchannel", target.getSubchannel())
            putExtra("com.seldezo.channelUser", target.getSettingsId())
            putExtra("com.seldezo.channelUserRoles", target.getSettingsLevel())
        }

        return this
    }

}
