/*
 * A Runnable that carries one of seven UI actions, picked by kind 0 to 6, with target and payload
 * cast per case; any other kind throws. The cases finish an address book invitation, deliver a
 * cloud message (queuing it and starting the application first if it has not started), show an
 * import error, set a profile tile icon, complete a profile reload callback, set a profile image,
 * and restore a scroll position. The cases that receive a RefCounted release it after use, whether
 * or not the activity is still alive.
 */
package com.seldezo.ui

import com.google.firebase.messaging.RemoteMessage
import com.seldezo.client.core.analytics.ChannelSource
import app.picture.cache.RefCounted
import app.collections.ItemList
import com.seldezo.platform.MediaUtils
import net.beltator.R

/**
 * Runs one of several UI actions, chosen by [kind], on [target] with [payload].
 */
class UiDispatchTask(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val payload: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val callback = target as ContactJoinedDispatcherCallback
                // If the activity is gone, nothing is done: no invitation is saved or sent.
                val activity = callback.owner!!.contextRef.get()
                if (activity != null) {
                    val self = callback.owner!!.owner
                    val key: String? = callback.key
                    val users: ItemList? = callback.onSuccess
                    val groups: ItemList? = callback.onError
                    val text: String = payload as String
                    if (!MediaUtils.isEmpty(key)) {
                        // Null lists count as zero, so 2 users and no groups give 2.
                        val invitationCount: Int = (users?.size ?: 0) + (groups?.size ?: 0)
                        val client = SeldezoBase.get().client
                        client.runOnSession {
                            client.saveInvitation(key, invitationCount)
                        }
                    }
                    ContactViews.sendInvitation(activity, text, users, groups, ChannelSource.ADDRESS_BOOK)
                    // The session contact is hidden, then clearContactState unpins it and calls
                    // onHide on the listener.
                    callback.owner!!.session!!.isHidden = true
                    self.clearContactState(
                        callback.owner!!.session!!,
                        callback.owner!!.listener!!,
                    )
                }
                return
            }

            1 -> {
                val service = target as FirebaseCloudMessagingService
                if (!SeldezoBase.get().isStarted()) {
                    // Queue the message until the application has started.
                    service.pendingMessages.add(payload as RemoteMessage)
                    SeldezoBase.start(service)
                    return
                }

                // Only when the application has started is the message handled directly.
                service.handleMessage(payload as RemoteMessage)
                return
            }
            2 -> {
                (target as ImportUsersActivity).showError(payload as String)
                return
            }
            3 -> {
                (target as MeshBaseProfileActivity<*>).let { activity ->
                    if (activity.isAlive()) {
                        val profileImageView = activity.findViewById<ProfileImageView>(R.id.profilePicture)
                        profileImageView.setOnlyTileIcon(payload as RefCounted, null)
                    }
                }
                (payload as RefCounted).release()
                return
            }
            4 -> {
                (target as UserProfileEditor).let { editor ->
                    if (editor.isBusy) {
                        // Clearing isBusy first means a repeated dispatch for the same editor does
                        // nothing until it is busy again.
                        editor.isBusy = false
                        editor.reloadProfileFor()

                        @Suppress("UNCHECKED_CAST")
                        val result = payload as (ImportResult) -> Unit
                        result.invoke(ImportResult.SUCCESS)
                    }
                }
                return
            }
            5 -> {
                (target as MeshUserProfileActivity).let { activity ->
                    if (activity.isAlive()) {
                        val editor = activity.getHelper()
                        val hasLargeImage = editor.largeImage != null
                        // A deleted picture or a large image on the editor keeps the payload from
                        // being shown; it is still released.
                        if (!editor.pictureDeleted && !hasLargeImage) {
                            activity.setProfileImage(payload as RefCounted, false)
                        }
                    }
                }
                (payload as RefCounted).release()
                return
            }
            6 -> {
                // Restores the scroll offsets kept in the saved state.
                val state = payload as ScrollViewEx.SavedState
                (target as ScrollViewEx).scrollTo(state.scrollX2, state.scrollY2)
                return
            }
            else -> throw NullPointerException()
        }
    }
}
