package com.seldezo.ui

import app.contacts.Channel
import app.contacts.ContactAction
import app.contacts.ContactItem
import app.contacts.User
import app.picture.cache.ChannelInfo
import app.collections.FlagHolder
import app.collections.NameHolder
import com.seldezo.platform.AppGlobals

/**
 * Whether a text, location, image or alert can be sent to a contact now, and why not; the
 * screens call these through SeldezoActivity (canSendText, canSendLocation, canSendImage,
 * canSendAlert).
 */
object SendChecks {
    /**
     * Checks if a send text operation can be done for the specified contact.
     *
     * @param contact The contact in question.
     */
    @JvmStatic
    fun canSendText(contact: ContactItem?, success: FlagHolder?, summary: NameHolder?, minimal: Boolean): Boolean {
        // Returns whether sending text applies to the contact at all. success receives whether
        // it can be done now, and summary receives the reason when it can't. Most branches
        // write summary only while it is empty, so the first reason wins.
        var ready = false
        if (contact == null) return false
        val client = AppGlobals.getNetwork() ?: return false
        if (!(AppGlobals.getConfig().allowTextMessage().value as Boolean))
            return false
        val events = AppGlobals.getEventLog()
        if (contact.isSilent || !contact.isDirectOnly || events != null && events.setEnabled(false))
            return false
        val loginPending = client.isLoginPending
        var result = true
        val signedIn: Boolean
        // A pending login counts as signed in. Without it, the mute flag is required, plus a
        // connected channel and a usable contact unless minimal is set.
        if (!loginPending) {
            if (client.hasMuteFlag()) {
                if ((contact !is Channel || contact.isConnected) &&
                        (minimal || client.canUseContact(contact, false))) {
                    signedIn = true
                } else {
                    if (summary != null) summary.name =
                            AppGlobals.getDeviceInfo().formatName("toast_text_send_sign_in")
                                    ?.replace("%name%", ContactDisplay.getDisplayName(contact))
                    signedIn = false
                }
            } else {
                signedIn = false
            }
        } else {
            signedIn = true
        }
        if (contact is User) {
            result = !contact.isBlocked && contact.isAuthorized &&
                    !ContactItem.namesEqual(contact.rawName, client.username)
            ready = signedIn
        } else if (contact is Channel) {
            // Channel type 1 takes its text type from the channel info, and 0 without one.
            // Type 4 counts as 1, and every other type counts as 0.
            val channelType = if (contact.type == 1) {
                val info = contact.history
                if (info is ChannelInfo) info.allowTextMessages else 0
            } else if (contact.type == 4) 1 else 0
            if (!contact.getAllowTextMessages()) {
                if (summary != null && summary.name == null) summary.name =
                        AppGlobals.getDeviceInfo().formatName("toast_channel_texts_blocked")
                                ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
            } else if (contact.isRestricted) {
                if (summary != null && summary.name == null) summary.name =
                        AppGlobals.getDeviceInfo().formatRequest(38, contact, null, null,
                                contact.blockedTimeRemaining)
            } else if (!loginPending) {
                if (client.isOfflineAllowed) {
                    if (contact.isListenOnly) {
                        if (summary != null && summary.name == null) summary.name =
                                AppGlobals.getDeviceInfo().formatName("toast_channel_cant_send_texts")
                                        ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
                    } else ready = signedIn
                } else {
                    val info = contact.history
                    if ((if (info is ChannelInfo) info.allowTextMessages else 0) != 1) {
                        if (summary != null && summary.name == null) summary.name =
                                AppGlobals.getDeviceInfo().formatName("toast_text_send_sign_in")
                                        ?.replace("%name%", ContactDisplay.getDisplayName(contact))
                    } else ready = signedIn
                }
            } else if (contact.effectiveStatus != 2) {
                if (contact.isConnected && (minimal || client.canUseContact(contact, false))) {
                    ready = signedIn
                } else if (summary != null && summary.name == null) summary.name =
                        AppGlobals.getDeviceInfo().formatName("toast_text_send_connect_channel")
                                ?.replace("%name%", ContactDisplay.getDisplayName(contact))
            } else if (client.isOfflineAllowed) {
                result = contact.isPrivate
                ready = !contact.isListenOnly
                if (summary != null && summary.name == null && result && !ready) summary.name =
                        AppGlobals.getDeviceInfo().formatName("toast_channel_cant_send_texts")
                                ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
            } else if (channelType == 1) {
                if (contact.isPersonal) {
                    result = contact.isOnline2
                    ready = true
                } else if (contact.isRestrictedType) {
                    if (contact.isOnline2 || contact.isRecordingAllowed) {
                        ready = true
                    } else if (contact.isRestricted) {
                        if (summary != null && summary.name == null) summary.name =
                                AppGlobals.getDeviceInfo().formatName("toast_channel_texts_prohibited")
                                        ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
                        ready = signedIn
                    } else if (contact.isRecordingAllowed) {
                        ready = true
                    } else {
                        if (summary != null && summary.name == null) summary.name =
                                AppGlobals.getDeviceInfo().formatName("toast_channel_texts_untrusted")
                                        ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
                        ready = signedIn
                    }
                } else if (contact.isOnline2 || !contact.isRestricted) {
                    ready = true
                } else {
                    if (summary != null && summary.name == null) summary.name =
                            AppGlobals.getDeviceInfo().formatName("toast_channel_texts_prohibited")
                                    ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
                    ready = signedIn
                }
            } else if (channelType == 2) {
                result = contact.isOnline2
                ready = true
            } else {
                result = false
                ready = signedIn
            }
        } else {
            result = false
            ready = signedIn
        }

        success?.apply {
            value = ready
        }

        return result
    }

    /**
     * Checks if a send location operation can be done for the specified contact.
     *
     * @param contact The contact in question.
     */
    @JvmStatic
    fun canSendLocation(contact: ContactItem?, success: FlagHolder?, summary: NameHolder?, minimal: Boolean): Boolean {
        // success receives needSignIn here, which is false only when the sign-in message was
        // written to summary.
        var result = false
        if (contact == null)
            return false

        val client = SeldezoBase.getInstance().client
        var needSignIn = true

        if (contact is Channel) {
            val offlineAllowed = client.isOfflineAllowed
            val offlineOnly = offlineAllowed && contact.isListenOnly
            if (contact.canShowInList() && contact.isNotLive && !offlineOnly)
                result = true
        } else if (contact is User) {
            if (!client.isLoginPending && (client.messageHistory == null || !minimal && !client.isAvailableFor(
                            contact,
                            false))) {
                if (summary != null) summary.name =
                        AppGlobals.getDeviceInfo().formatName("toast_location_send_sign_in")
                                ?.replace("%name%", contact.displayName)
                needSignIn = false
            } else {
                needSignIn = true
            }

            if (!contact.isBlocked && contact.isAuthorized && !contact.matchesName(client.username))
                result = true
        }
        success?.apply {
            value = needSignIn
        }

        return result
    }

    /**
     * Checks if a send image operation can be done for the specified contact.
     *
     * @param contact The contact in question.
     */
    @JvmStatic
    fun canSendImage(contact: ContactItem?, success: FlagHolder?, summary: NameHolder?, minimal: Boolean): Boolean {
        // Without a client or contact this returns false but still reports ready as true.
        val client = AppGlobals.getNetwork()
        var ready = false
        var result = true
        if (client != null && contact != null) {
            val loginPending = client.isLoginPending
            var signedIn: Boolean
            if (!loginPending) {
                if (client.hasMuteFlag()) {
                    if ((contact !is Channel || contact.isConnected)
                            && (minimal || client.shouldLoadImage(contact, false))) {
                        signedIn = true
                    } else {
                        if (summary != null)
                            summary.name = AppGlobals.getDeviceInfo().formatName("toast_image_send_sign_in")
                                    ?.replace("%name%", ContactDisplay.getDisplayName(contact))
                        signedIn = false
                    }
                } else {
                    signedIn = false
                }
            } else {
                signedIn = true
            }
            // For users, imageAccess 2 allows images. 1 allows them but adds a message and
            // marks the contact not ready, and any other value denies them. The access result
            // becomes the return value, and ready is set to the sign-in state.
            val imageAccess = contact.imagesMode
            if (contact is User) {
                if (!contact.isBlocked && contact.isAuthorized &&
                        !ContactItem.namesEqual(contact.rawName, client.username)) {
                    if (imageAccess != 2) {
                        if (imageAccess == 1) {
                            if (summary != null && summary.name == null) summary.name =
                                    AppGlobals.getDeviceInfo().formatName("toast_user_images_disabled")
                                            ?.replace("%user%", ContactDisplay.getDisplayName(contact))
                            signedIn = false
                            ready = true
                        }
                    } else {
                        ready = true
                    }
                }
                result = ready
                ready = signedIn
            } else if (contact is Channel) {
                if (!contact.isImagesAllowed()) {
                    if (summary != null && summary.name == null) summary.name =
                            AppGlobals.getDeviceInfo().formatName("toast_channel_images_blocked")
                                    ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
                } else if (contact.isRestricted) {
                    if (summary != null && summary.name == null) summary.name =
                            AppGlobals.getDeviceInfo().formatRequest(39, contact, null, null,
                                    contact.blockedTimeRemaining)
                } else if (!loginPending) {
                    if (client.isOfflineAllowed) {
                        if (contact.isListenOnly) {
                            if (summary != null && summary.name == null) summary.name =
                                    AppGlobals.getDeviceInfo().formatName("toast_channel_cant_send_images")
                                            ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
                        } else {
                            ready = signedIn
                        }
                    } else {
                        val info = contact.history
                        val imageType = if (info is ChannelInfo) info.imageType else 0
                        if (imageType != 1 && imageType != 2) {
                            if (summary != null && summary.name == null) summary.name =
                                    AppGlobals.getDeviceInfo().formatName("toast_image_send_sign_in")
                                            ?.replace("%name%", ContactDisplay.getDisplayName(contact))
                        } else {
                            ready = signedIn
                        }
                    }
                } else if (contact.effectiveStatus != 2) {
                    if (contact.isConnected && (minimal || client.shouldLoadImage(contact, false))) {
                        ready = signedIn
                    } else if (summary != null && summary.name == null) summary.name =
                            AppGlobals.getDeviceInfo().formatName("toast_image_send_connect_channel")
                                    ?.replace("%name%", ContactDisplay.getDisplayName(contact))
                } else if (client.isOfflineAllowed && contact.isListenOnly) {
                    if (summary != null && summary.name == null) summary.name =
                            AppGlobals.getDeviceInfo().formatName("toast_channel_cant_send_images")
                                    ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
                } else if (imageAccess == 2 || imageAccess == 3) {
                    if (contact.isPersonal) {
                        result = contact.isOnline2
                        ready = true
                    } else if (contact.isRestrictedType) {
                        if (contact.isOnline2 || contact.isRecordingAllowed) {
                            ready = true
                        } else if (contact.isRestricted) {
                            if (summary != null && summary.name == null)
                                summary.name = AppGlobals.getDeviceInfo().formatName("toast_channel_images_prohibited")
                                        ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
                            ready = signedIn
                        } else if (contact.isRecordingAllowed) {
                            ready = true
                        } else {
                            if (summary != null && summary.name == null)
                                summary.name = AppGlobals.getDeviceInfo().formatName("toast_channel_images_untrusted")
                                        ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
                            ready = signedIn
                        }
                    } else if (contact.isOnline2 || !contact.isRestricted) {
                        ready = true
                    } else {
                        if (summary != null && summary.name == null)
                            summary.name = AppGlobals.getDeviceInfo().formatName("toast_channel_images_prohibited")
                                    ?.replace("%channel%", ContactDisplay.getDisplayName(contact))
                        ready = signedIn
                    }
                } else if (imageAccess == 4) {
                    result = contact.isOnline2
                    ready = true
                } else {
                    result = false
                    ready = signedIn
                }
            } else {
                result = false
                ready = signedIn
            }
        } else {
            result = false
            ready = true
        }
        success?.apply {
            value = ready
        }
        return result
    }

    /**
     * Checks if a send alert operation can be done for the specified contact.
     *
     * @param contact The contact in question.
     */
    @JvmStatic
    fun canSendAlert(contact: ContactItem?, success: FlagHolder?, summary: NameHolder?, minimal: Boolean, location: Boolean): Boolean {
        // Only users and channels qualify, so a null contact returns false.
        val isUser = contact is User
        var result = false
        if (!isUser && contact !is Channel) return false
        val enabled = AppGlobals.getConfig().allowCallAlertMessage().value as Boolean
        val client = SeldezoBase.getInstance().client
        val signedIn: Boolean
        if (!client.isLoginPending && (client.messageHistory == null || !minimal && !client.canStartMessage(contact, false))) {
            if (summary != null) {
                if (location)
                    summary.name = AppGlobals.getDeviceInfo().formatName("toast_location_send_sign_in")
                            ?.replace("%name%", ContactDisplay.getDisplayName(contact))
                else
                    summary.name = AppGlobals.getDeviceInfo().formatName("toast_alert_send_sign_in")
                            ?.replace("%name%", ContactDisplay.getDisplayName(contact))
            }
            signedIn = false
        } else {
            signedIn = true
        }
        if (contact is User) {
            val mutedBy = contact.matchesName(client.username)
            val direct = !contact.isBlocked && !contact.tags.contains(ContactAction.DIRECT_NON_VOICE_MESSAGE)
            if (enabled && direct && contact.isAuthorized && !mutedBy) result = true
            success?.apply {
                value = signedIn
            }
            return result
        }
        val channel = contact as Channel
        // With offline allowed the channel must be hidden, otherwise it must be selected.
        val current = if (client.isOfflineAllowed) channel.isHidden else channel.isSelected
        if (enabled && channel.isInCall && current) {
            result = true
        }
        success?.apply {
            value = signedIn
        }
        return result
    }
}
