package com.seldezo.ui.notifications

import android.app.PendingIntent
import android.content.Context
import app.contacts.Contact
import com.seldezo.client.core.ChannelState
import com.seldezo.client.core.ConfigItem
import com.seldezo.client.core.ContactSelection
import com.seldezo.client.core.SilenceController
import lib.core.strings.LocalizedStrings

/**
 * What the status notification shows and the intents its buttons send: the account, the user's
 * status and counts, the contact the notification is about and the sign-in state.
 */
interface NotificationDataSource {
    fun getAccountName(): String?

    fun getAlertCount(): Int

    fun getChannelState(): ChannelState?

    fun getContext(): Context

    fun getMissedCount(): Int

    fun getMainActivityIntent(): PendingIntent?

    fun getOnlineCount(): Int

    fun getOpenTalkIntent(contact: ContactSelection?): PendingIntent?

    fun getPreferences(): ConfigItem

    fun getSettings(): LocalizedStrings

    fun getStatus(): Int

    fun getToggleMessageIntent(contact: ContactSelection?): PendingIntent?

    fun getToggleStatusIntent(): PendingIntent?

    fun getUnreadCount(): Int

    fun getUsername(): String?

    fun getSilenceController(): SilenceController?

    fun getNotificationContact(): ContactSelection?

    fun isSessionActive(): Boolean

    fun isSessionReady(): Boolean

    fun isSignedIn(): Boolean

    /**
     * Whether a notification for this contact may be shown now (no silence covers it).
     */
    fun shouldNotify(contact: Contact?): Boolean

    fun isSigningIn(): Boolean

    fun isWaitingForSignIn(): Boolean
}
