/*
 * Supplies notification counts, state, text sources and tap actions by reading the app client and
 * config through AppServices on every call. A missing client yields 0, null or false. Counts
 * depend on account or connection state and on config flags. Three PendingIntents broadcast to
 * NotificationIconReceiver with request codes 0, 1 and 2, each with its own marker extra. The two
 * contact-specific intents are cached with a copy of their contact and rebuilt only when a
 * different contact is requested. The status intent is built once.
 */
package com.seldezo.ui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.seldezo.client.core.ConfigItem
import com.seldezo.client.core.ContactSelection
import com.seldezo.client.core.SilenceController
import com.seldezo.platform.AppServices
import com.seldezo.platform.BuildInfo
import com.seldezo.ui.notifications.NotificationDataSource
import com.seldezo.ui.notifications.NotificationIconReceiver
import app.contacts.Channel
import app.contacts.Contact
import app.contacts.User
import com.seldezo.client.core.ChannelState
import lib.core.strings.LocalizedStrings

class NotificationActionProvider(private val appContext: Context) : NotificationDataSource {

    /**
     * Cache pair for getToggleMessageIntent: the contact the cached intent was built for.
     */
    private var messageContact: ContactSelection? = null
    private var toggleMessageIntent: PendingIntent? = null
    /**
     * Cache pair for getOpenTalkIntent, kept apart from the message cache.
     */
    private var openTalkContact: ContactSelection? = null
    private var openTalkIntent: PendingIntent? = null
    private var toggleStatusIntent: PendingIntent? = null

    /**
     * Uses the default account's display name when no account is set, so the result is null only
     * without a client.
     */
    override fun getAccountName(): String? = AppServices.getClient()?.let {
        if (it.hasAccount()) {
            it.getCurrentAccount().displayName
        } else {
            it.getDefaultAccount().displayName
        }
    }

    override fun getAlertCount(): Int {
        AppServices.getClient()?.let {
            if (it.hasAccount()) {
                val settings = AppServices.getConfig()
                // The contact count needs an account and the show-contact-counts setting, and it
                // is not gated on connection.
                if (settings.getShowContactCounts().value as Boolean) {
                    return it.getContacts().getContactCount()
                }
            }
        }
        return 0
    }

    override fun getChannelState(): ChannelState? = AppServices.getClient()?.getChannelState()

    override fun getContext(): Context = appContext

    override fun getMissedCount(): Int {
        AppServices.getClient()?.let {
            if (it.hasAccount()) {
                return it.getMessageCounters().getMissedCount()
            }
        }
        return 0
    }

    override fun getMainActivityIntent(): PendingIntent? {
        AppServices.getMainIntent()?.let {
            return PendingIntent.getActivity(appContext, 0, it, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return null
    }

    override fun getOnlineCount(): Int {
        AppServices.getClient()?.let {
            if (it.hasAccount() && it.isConnected()) {
                val settings = AppServices.getConfig()
                // The online count also needs a live connection and both count settings on.
                if (settings.getShowContactCounts().value as Boolean && settings.getShowOnlineCount().value as Boolean) {
                    return it.getContacts().getOnlineCount()
                }
            }
        }
        return 0
    }

    override fun getOpenTalkIntent(contact: ContactSelection?): PendingIntent? {
        // The cached intent is reused only while ContactSelection.areEqual matches the stored
        // contact against the requested one.
        openTalkIntent?.let {
            if (ContactSelection.areEqual(openTalkContact, contact)) {
                return openTalkIntent
            }
        }
        // A copy is stored so the later comparison uses the contact as it was when the intent was
        // built.
        openTalkContact = contact?.copy()

        val intent = Intent(appContext, NotificationIconReceiver::class.java)
        intent.putExtra("com.seldezo.openTalkScreen", true)
        // FLAG_UPDATE_CURRENT with the fixed request code 2 updates the one existing pending
        // intent with the new contact's extras.
        openTalkIntent = PendingIntent.getBroadcast(appContext, 2,
                withContactExtras(intent, contact), PendingIntent.FLAG_UPDATE_CURRENT)
        return openTalkIntent
    }

    override fun getPreferences(): ConfigItem = AppServices.getConfig()

    override fun getSettings(): LocalizedStrings = AppServices.getStrings()

    /**
     * Returns 0 whenever the client is not connected, even if an account exists.
     */
    override fun getStatus(): Int {
        AppServices.getClient()?.let {
            if (it.isConnected()) {
                return it.getUserStatus()
            }
        }
        return 0
    }

    override fun getToggleMessageIntent(contact: ContactSelection?): PendingIntent? {
        toggleMessageIntent?.let {
            if (ContactSelection.areEqual(messageContact, contact)) {
                return toggleMessageIntent
            }
        }
        messageContact = contact?.copy()
        val intent = Intent(appContext, NotificationIconReceiver::class.java)
        intent.putExtra("com.seldezo.toggleMessage", true)
        toggleMessageIntent = PendingIntent.getBroadcast(appContext, 1,
                withContactExtras(intent, contact), PendingIntent.FLAG_UPDATE_CURRENT)
        return toggleMessageIntent
    }

    override fun getToggleStatusIntent(): PendingIntent? {
        // Built once and reused for the life of this provider, since it carries no contact data.
        toggleStatusIntent?.let {
            return toggleStatusIntent
        }
        val intent = Intent(appContext, NotificationIconReceiver::class.java)
        intent.putExtra("com.seldezo.toggleStatus", true)
        toggleStatusIntent = PendingIntent.getBroadcast(appContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
        return toggleStatusIntent
    }

    override fun getUnreadCount(): Int {
        AppServices.getClient()?.let {
            if (it.hasAccount()) {
                val settings = AppServices.getConfig()
                // Unread counts need an account, a connection and the show-unread setting.
                if (it.isConnected() && settings.getShowUnreadCount().value as Boolean) {
                    return it.getMessageCounters().getUnreadCount()
                }
            }
        }
        return 0
    }

    override fun getUsername(): String? {
        AppServices.getClient()?.let {
            // A username is still returned while signing in, or when an account exists but is
            // signed out.
            if (it.isSignedIn() || it.isSigningIn() || it.hasAccount()) {
                return it.getUsername()
            }
        }
        return null
    }

    override fun getSilenceController(): SilenceController? = AppServices.getClient()?.getSilenceController()

    /**
     * Prefers the client's current selection when it is valid. Otherwise it wraps the first
     * contact from ContactViews with null subchannel and channel user, and returns null if there
     * is none.
     */
    override fun getNotificationContact(): ContactSelection? {
        val client = AppServices.getClient() ?: return null
        val last = client.getSelection()
        if (last.isValid()) {
            return last
        }
        ContactViews.findFirstContact()?.let {
            return ContactSelection(it, null, null)
        }
        return null
    }

    override fun isSessionActive(): Boolean = AppServices.getClient()?.isSessionActive() == true

    override fun isSessionReady(): Boolean = AppServices.getClient()?.isSessionReady() == true

    override fun isSignedIn(): Boolean = AppServices.getClient()?.isSignedIn() == true

    /**
     * Returns false for a null contact, a missing client, a client that is neither connected nor
     * holding an account, or a contact that is neither enabled nor known to the client. A disabled
     * type-1 or type-3 contact that the client knows falls through to true.
     */
    override fun shouldNotify(contact: Contact?): Boolean {
        contact?.let {
            AppServices.getClient()?.let {
                val technology = it.getSilenceController()
                val silence = technology?.getCurrent()
                // Counts only when the current silence exists, contains the contact and is active.
                // Only the type 1 and 3 branch uses it.
                val inSilence = silence != null && silence.contains(contact) && silence.isActive()
                if (it.isConnected() || it.hasAccount()) {
                    if (contact.isEnabled() || it.hasContact(contact, false)) {
                        // Types 0 (user), 1 and 3 get extra checks; other types always notify
                        when (contact.getType()) {
                            0 -> {
                                val user = contact as? User
                                if (user != null && !user.isAvailable()) {
                                    return false
                                }
                                // An available user, or a type-0 contact that is not a User,
                                // notifies only if BuildInfo allows notifications.
                                return BuildInfo.canShowNotifications()
                            }
                            1,
                            3 -> {
                                if (contact.isEnabled()) {
                                    val channel = contact as? Channel
                                    if (channel != null && channel.isMuted()) {
                                        return false
                                    }
                                    if (inSilence) {
                                        return false
                                    }
                                    return BuildInfo.canShowNotifications()
                                }
                            }
                        }
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun isSigningIn(): Boolean = AppServices.getClient()?.isSigningIn() == true

    /**
     * True only for an account that is not signed in, not signing in and not paused.
     */
    override fun isWaitingForSignIn(): Boolean = AppServices.getClient()?.let {
        !it.isSignedIn() && !it.isSigningIn() && it.hasAccount() && !it.isSignInPaused()
    } == true

    /**
     * Adds contact extras only when both the selection and its contact are non-null. Otherwise the
     * intent keeps just its marker flag.
     */
    private fun withContactExtras(intent: Intent, contact: ContactSelection?): Intent {
        contact?.let {
            it.getContact()?.let {c ->
                intent.putExtra("com.seldezo.name", c.name)
                intent.putExtra("com.seldezo.channel", c is Channel)
                intent.putExtra("com.seldezo.subchannel", contact.getSubchannel())
                intent.putExtra("com.seldezo.channelUser", contact.getChannelUser())
                intent.putExtra("com.seldezo.channelUserRoles", contact.getChannelUserRoles())
            }
        }
        return intent
    }
}
