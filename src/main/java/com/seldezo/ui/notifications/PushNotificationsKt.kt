/*
 * Turns an incoming push Bundle into either a session action or a user-facing notification.
 * handleNotification is the entry point. Pushes aimed at another known account, or arriving while
 * signed out with the always-show flag set, go to dispatchPush. Otherwise a signed-in session
 * refreshes or is kept alive, depending on the "command" key. dispatchPush branches on the "type"
 * key, checks the name field, the config switches and the target account from findAccountName,
 * logs each outcome and hands a NotificationItem to the media controller, or for voice pushes may
 * broadcast a start intent to the app's own package.
 */
package com.seldezo.ui.notifications

import android.content.Intent
import android.os.Bundle
import app.contacts.ChannelUser
import app.contacts.ContactInfo
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.Strings

/**
 * Returns the name of the account the push is meant for, or null if it is not a known account.
 */
private fun findAccountName(bundle: Bundle): String? {
    // An empty "pn" is folded to null, so the checks below treat a missing target and an empty
    // target alike.
    val pn = Strings.nullIfEmpty(bundle.getString("pn"))?.toString()
    val network = ServiceLocator.getNetwork()

    // With no target named, the current account's deviceId is used. The result is null when that
    // id is empty or when there is no network or account, so a push without "pn" for an account
    // with deviceId "d1" yields "d1".
    if (Strings.isEmpty(pn)) {
        return Strings.nullIfEmpty(network?.getAccount()?.deviceId)?.toString()
    }
    // A named target is accepted if the current account carries it as a flag or the account
    // manager knows it; pn cannot be null here because the empty case returned above.
    if (network?.getAccount()?.hasFlag(pn!!) == true ||
        network?.getAccountManager()?.get(pn) != null
    ) {
        return pn
    }
    // A null result makes every dispatchPush branch log a "no account" line and drop the push.
    return null
}

/**
 * The numeric "id" becomes the notification timestamp; a missing value or an unparsable one such
 * as "abc" gives 0 instead of failing.
 */
private fun parseMessageId(bundle: Bundle): Long {
    var messageId = 0L
    val pmId = bundle.getString("id")
    if (pmId != null) {
        try {
            messageId = pmId.toLong()
        } catch (ex: Throwable) {
            messageId = 0L
        }
    }
    return messageId
}

/**
 * Handles a notification posted by a push notification service.
 */
fun handleNotification(notification: Bundle) {
    val network = ServiceLocator.getNetwork()
    // Without a network object nothing happens, not even a notification.
    if (network == null) {
        return
    }

    val pn = Strings.nullIfEmpty(notification.getString("pn"))?.toString()
    val account = network.getAccount()
    // A push naming an account other than the current one is shown only if that account is known
    // locally, and it bypasses the session handling below.
    if (pn != null && !account.hasFlag(pn)) {
        // The push is meant for another account
        if (network.getAccountManager().get(pn) == null) {
            return
        }
        dispatchPush(notification)
        return
    }

    // The network is fetched again, and the push is dropped if this second lookup returns null.
    val running = ServiceLocator.getNetwork()
    if (running == null) {
        return
    }

    // A signed-in session handles the push itself instead of showing a notification. Any command
    // other than "check_user", including none, refreshes on the session, while "check_user" only
    // keeps the session alive.
    if (running.isSignedIn()) {
        val command = notification.getString("command")
        if (Strings.isEmpty(command) || (command != "check_user")) {
            running.runOnSession { running.refreshIfOnline() }
        } else {
            running.keepAlive()
        }
    } else if (running.isAlwaysShowContactsFlag()) {
        dispatchPush(notification)
    }
}

/**
 * Branches share one gate order: required name, push enabled, a per-type switch where one exists,
 * a resolvable account, then the media controller. A failed gate logs a reason and returns without
 * showing anything.
 */
private fun dispatchPush(bundle: Bundle) {
    val fileStore = ServiceLocator.getFileStore()
    val messageId = parseMessageId(bundle)

    // A missing "type" becomes the empty string, so it falls into the voice branch like any
    // unrecognised value.
    when (bundle.getString("type") ?: "") {
        "i" -> {
            // An incoming image message.
            val username = bundle.getString("username")
            if (Strings.isEmpty(username)) {
                fileStore.logInfo("(PUSH) Skipping incoming user alert (no name)")
                return
            }
            val config = ServiceLocator.getConfig()
            if (!(config.enablePush().value as Boolean)) {
                fileStore.logInfo("(PUSH) Skipping incoming alert from user " + username + " (push disabled)")
                return
            }
            // Image pushes also need the image-message switch to be on.
            if (!(config.allowImageMessage().value as Boolean)) {
                fileStore.logInfo("(PUSH) Skipping incoming alert from user " + username + " (images disabled)")
                return
            }
            val accountName = findAccountName(bundle)
            if (accountName == null) {
                fileStore.logInfo("(PUSH) Skipping incoming image from user " + username + " (no account)")
                return
            }
            fileStore.logInfo("(PUSH) Incoming image from user " + username)
            // A null media controller drops the push silently, after the "Incoming" line has
            // already been logged.
            val mediaController = ServiceLocator.getMediaController() ?: return
            // Image notifications carry no text, and the parsed id becomes the timestamp.
            val notification = NotificationItem(
                type = 8,
                author = null,
                timestamp = messageId,
                text = null,
                locale = ServiceLocator.getDeviceInfo()
            )
            mediaController.showNotificationWithAction(notification, username!!, accountName)
        }

        "a" -> {
            // An incoming alert from a user.
            val username = bundle.getString("username")
            if (Strings.isEmpty(username)) {
                fileStore.logInfo("(PUSH) Skipping incoming user alert (no name)")
                return
            }
            val config = ServiceLocator.getConfig()
            if (!(config.enablePush().value as Boolean)) {
                fileStore.logInfo("(PUSH) Skipping incoming alert for user " + username + " (push disabled)")
                return
            }
            val accountName = findAccountName(bundle)
            if (accountName == null) {
                fileStore.logInfo("(PUSH) Skipping incoming user alert as there's no account")
                return
            }
            // The message may be absent, in which case the notification text is null.
            val message = bundle.getString("message")
            fileStore.logInfo("(PUSH) Incoming alert from user " + username)
            val mediaController = ServiceLocator.getMediaController() ?: return
            val notification = NotificationItem(
                type = 2,
                author = null,
                timestamp = messageId,
                text = message,
                locale = ServiceLocator.getDeviceInfo()
            )
            mediaController.showNotificationWithAction(notification, username!!, accountName)
        }

        "l" -> {
            // An incoming location from a user.
            val username = bundle.getString("username")
            if (Strings.isEmpty(username)) {
                fileStore.logInfo("(PUSH) Skipping incoming user location (no name)")
                return
            }
            val config = ServiceLocator.getConfig()
            if (!(config.enablePush().value as Boolean)) {
                fileStore.logInfo("(PUSH) Skipping incoming location from user " + username + " (push disabled)")
                return
            }
            val accountName = findAccountName(bundle)
            if (accountName == null) {
                fileStore.logInfo("(PUSH) Skipping incoming location from user " + username + " (no account)")
                return
            }
            val message = bundle.getString("message")
            fileStore.logInfo("(PUSH) Incoming location from user " + username)
            val mediaController = ServiceLocator.getMediaController() ?: return
            // Location pushes have the same shape as user alerts, with the message as text but a
            // different type code.
            val notification = NotificationItem(
                type = 512,
                author = null,
                timestamp = messageId,
                text = message,
                locale = ServiceLocator.getDeviceInfo()
            )
            mediaController.showNotificationWithAction(notification, username!!, accountName)
        }

        "t" -> {
            // An incoming text message.
            val username = bundle.getString("username")
            if (Strings.isEmpty(username)) {
                fileStore.logInfo("(PUSH) Skipping incoming text voice (no name)")
                return
            }
            val config = ServiceLocator.getConfig()
            if (!(config.enablePush().value as Boolean)) {
                fileStore.logInfo("(PUSH) Skipping incoming text from user " + username + " (push disabled)")
                return
            }
            // Text pushes also need the text-message switch to be on.
            if (!(config.allowTextMessage().value as Boolean)) {
                fileStore.logInfo("(PUSH) Skipping incoming text from user " + username + " (texts disabled)")
                return
            }
            val accountName = findAccountName(bundle)
            if (accountName == null) {
                fileStore.logInfo("(PUSH) Skipping incoming text from user " + username + " (no account)")
                return
            }
            val message = bundle.getString("message")
            fileStore.logInfo("(PUSH) Incoming text from user " + username)
            val mediaController = ServiceLocator.getMediaController() ?: return
            val notification = NotificationItem(
                type = 4096,
                author = null,
                timestamp = messageId,
                text = message,
                locale = ServiceLocator.getDeviceInfo()
            )
            mediaController.showNotificationWithAction(notification, username!!, accountName)
        }

        "c" -> {
            // An incoming alert from a channel.
            val channel = bundle.getString("channel")
            if (Strings.isEmpty(channel)) {
                fileStore.logInfo("(PUSH) Skipping incoming channel alert (no name)")
                return
            }
            val config = ServiceLocator.getConfig()
            if (!(config.enablePush().value as Boolean)) {
                fileStore.logInfo("(PUSH) Skipping incoming alert from channel " + channel + " (push disabled)")
                return
            }
            val accountName = findAccountName(bundle)
            if (accountName == null) {
                fileStore.logInfo("(PUSH) Skipping incoming alert from channel " + channel + " (no account)")
                return
            }
            // The username is optional for channel pushes. Without it no author is attached, and
            // the channel name titles the notification below.
            val username = bundle.getString("username")
            var userObject: ChannelUser? = null
            if (Strings.isEmpty(username) != true) {
                val currentUserName = bundle.getString("author_full_name")
                var currentUserObject: ContactInfo? = null
                val crosslink = bundle.getString("crosslink")
                var originalSender: String? = null
                // Company details and the original sender are read only when "crosslink" is
                // present; otherwise the author gets a null ContactInfo and a null original
                // sender.
                if (Strings.isEmpty(crosslink) != true) {
                    currentUserObject = ContactInfo.create(
                        crosslink,
                        bundle.getString("company_name"),
                        bundle.getString("company_logo")
                    )
                    originalSender = bundle.getString("original_sender")
                }
                userObject = ChannelUser.create(
                    username,
                    currentUserName,
                    0,
                    0,
                    currentUserObject,
                    originalSender
                )
            }
            val message = bundle.getString("message")
            fileStore.logInfo("(PUSH) Incoming alert from channel " + channel)
            val mediaController = ServiceLocator.getMediaController() ?: return
            // Channel alerts use the same type code as user alerts and differ only by carrying an
            // author.
            val notification = NotificationItem(
                type = 2,
                author = userObject,
                timestamp = messageId,
                text = message,
                locale = ServiceLocator.getDeviceInfo()
            )
            // The title is the username when it is present, otherwise the channel, which the
            // earlier check proved non-empty.
            mediaController.showNotificationWithAction(notification, username ?: channel!!, accountName)
        }

        else -> {
            // An incoming voice message.
            val username = bundle.getString("username")
            if (Strings.isEmpty(username)) {
                fileStore.logInfo("(PUSH) Skipping incoming user voice (no name)")
                return
            }
            // Unlike the other branches, this one resolves the account before checking the push
            // switch, so a push with no account logs "no account" even when pushes are disabled.
            val accountName = findAccountName(bundle)
            if (accountName == null) {
                fileStore.logInfo("(PUSH) Skipping incoming voice from user " + username + " (no account)")
                return
            }
            val config = ServiceLocator.getConfig()
            if (!(config.enablePush().value as Boolean)) {
                fileStore.logInfo("(PUSH) Skipping incoming voice from user " + username + " (push disabled)")
                return
            }

            // If the push is for the current account of a running session,
            // ask the app to start instead of showing a notification.
            val network = ServiceLocator.getNetwork()
            // A notification is shown unless every start condition holds: a network exists, its
            // current account has accountName as a flag, it is not offline, and start-on-audio is
            // enabled.
            if (network == null ||
                network.getAccount()?.hasFlag(accountName) != true ||
                network.isOffline() == true ||
                !(config.startOnAudioPush().value as Boolean)
            ) {
                fileStore.logInfo("(PUSH) Incoming audio from user " + username)
                val mediaController = ServiceLocator.getMediaController() ?: return
                val notification = NotificationItem(
                    type = 1,
                    author = null,
                    timestamp = messageId,
                    text = null,
                    locale = ServiceLocator.getDeviceInfo()
                )
                mediaController.showNotificationWithAction(notification, username!!, accountName)
                return
            }

            fileStore.logInfo("(PUSH) Incoming voice from user " + username)
            val app = ServiceLocator.getAppContext()
            // The start broadcast is limited to this app's package and carries the sender's
            // username as an extra.
            val intent = Intent("com.seldezo.intent.start")
            intent.setPackage(app.getPackageName())
            intent.putExtra("com.seldezo.pushUsername", username)
            // A failed broadcast is logged and swallowed, and no notification is shown in its
            // place.
            try {
                app.sendBroadcast(intent)
            } catch (ex: Throwable) {
                fileStore.logError("(PUSH) Failed to start the app", ex)
            }
        }
    }
}
