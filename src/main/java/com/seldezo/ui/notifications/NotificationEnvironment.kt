/*
 * Declares what the ongoing status notification reads from its host. These are the counts that
 * choose the description line, the sign-in, sign-out and connecting flags, the session and recents
 * used for the contact card, and the pending intents behind the content, status, talk and
 * push-to-talk actions.
 */
package com.seldezo.ui.notifications

import android.app.PendingIntent
import android.content.Context

import app.contacts.ContactItem
import app.chatitems.RecentsManager

import com.seldezo.client.core.ContactSelection
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.MessageManager

/**
 * Supplies the state, strings and intents that OngoingStatusNotification reads on every refresh and
 * applyTo.
 */
interface NotificationEnvironment {
    fun getAddressBookCount(): Int

    fun canTalkTo(contactItem: ContactItem): Boolean

    fun getContactRequestCount(): Int

    fun getContext(): Context

    /**
     * refresh consults this only when no outgoing message has a recipient; a null result leaves
     * the notification without a target and without an expanded view.
     */
    fun getDefaultTarget(): ContactSelection?

    fun getDefaultName(): String?

    fun getDisplayName(): String?

    fun getChannelInviteCount(): Int

    fun getLocalizer(): MessageFormatter?

    fun getOpenTalkIntent(selection: ContactSelection?): PendingIntent?

    fun getPendingMessageCount(): Int

    fun getPttIntent(selection: ContactSelection?): PendingIntent?

    fun getRecentMessages(): RecentsManager?

    fun getContentIntent(): PendingIntent?

    fun getStatusIntent(): PendingIntent?

    fun getSettings(): ConfigSet

    fun getSession(): MessageManager?

    fun getStatus(): Int

    fun hasProfileImage(): Boolean

    fun isConnecting(): Boolean

    fun isSigningIn(): Boolean

    fun isSigningOut(): Boolean

    fun isSolo(): Boolean
}
