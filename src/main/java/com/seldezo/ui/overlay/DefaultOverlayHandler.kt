/*
 * Decides whether and how a floating overlay appears, and talks to OverlayService through
 * broadcasts on the "com.seldezo.overlay" action. hideOverlay starts the service and keeps its
 * context, and hasOverlay uses that context to check the overlay permission. showContact filters
 * the contact, shows the permission dialog when permission is missing, shows a one-time tip, then
 * broadcasts the contact key. isEnabled takes its answer from the end-shift session, the connected
 * audio flag or remote config, in that order.
 */
package com.seldezo.ui.overlay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import app.contacts.ContactItem
import app.contacts.Channel
import com.seldezo.platform.RemoteConfigManager
import com.seldezo.ui.endshift.DefaultEndShiftManager

class DefaultOverlayHandler(private val environment: OverlayEnvironment) : OverlayHandler {
    // Context kept from starting the overlay service, used for the overlay permission check
    private var canDrawOverlays: Context? = null

    companion object

    @SuppressLint("InlinedApi")
    override fun attachToActivity(activity: Activity) {
        // Cancel has a null listener and only closes the dialog; the positive button passes these
        // same strings and the activity to OverlayPermissionClickListener.
        var title: String? = environment.preferences.formatName("overlay_permission_title")
        var message: String? = environment.preferences.formatName("overlay_permission_explain")
        var buttonPositive: String? = environment.preferences.formatName("overlay_permission_settings")
        var buttonNegative: String? = environment.preferences.formatName("button_cancel")
        var builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setNegativeButton(buttonNegative, null)
        builder.setPositiveButton(buttonPositive,
                OverlayPermissionClickListener(title, message, buttonNegative, buttonPositive, activity))
        var dialog = builder.create()
        dialog?.show()
    }

    override fun detachFromActivity(activity: Activity?) {
        if (activity == null)
            return
        // The resuming signal is sent only while OverlayService reports running; otherwise the
        // call does nothing.
        if (OverlayService.isRunning()) {
            activity.sendBroadcast(Intent("com.seldezo.overlay").putExtra("EXTRA_TASK_RESUMING", true))
        }
    }

    override fun hasOverlay(): Boolean {
        // With no stored context the permission can't be checked, so this defaults to true, and
        // showContact then skips the permission dialog.
        return canDrawOverlays?.let { Settings.canDrawOverlays(it) } ?: true
    }

    override fun hideOverlay(context: Context) {
        canDrawOverlays = context
        context.startService(Intent(context, OverlayService::class.java))
    }

    override fun isEnabled(): Boolean {
        // An active end-shift session wins over everything; a null session or a false value falls
        // through. When connected, the audio flag must be a non-null Boolean for the cast to
        // succeed.
        if (DefaultEndShiftManager.currentSession?.value == true) {
            return false
        }
        if (environment.isConnected) {
            return environment.audio.enableOverlays().value as Boolean
        }
        return RemoteConfigManager.instance.isOverlaysEnabled()
    }

    /**
     * Applies the same filters as the early returns in showContact. Contacts that are not a
     * Channel skip the pinned check and are judged only by isSelectable.
     */
    override fun isShowingContact(contact: ContactItem?): Boolean {
        if (contact == null) {
            return false
        }
        if ((contact as? Channel)?.isPinned == true) {
            return false
        }
        if (!contact.isSelectable) {
            return false
        }
        return true
    }

    @SuppressLint("InlinedApi")
    override fun showContact(activity: Activity?, contact: ContactItem?) {
        // Logged before any guard, so every call logs, even one that returns early.
        environment.platformServices.log("(XOLO) createOverlay")

        if (activity == null) return
        if (contact == null) return
        if ((contact as? Channel)?.isPinned == true) return
        if (!contact.isSelectable) return
        // When permission is missing, only the permission dialog appears and no broadcast is sent.
        if (!hasOverlay()) {
            attachToActivity(activity)
            return
        }

        // The overlay tip is shown only once
        if (!environment.accounts.getConfigBoolean("key_overlay_tip_shown", false)) {
            var title: String? = environment.preferences.formatName("overlay_tips_title")
            var message: String? = environment.preferences.formatName("overlay_tips_explain")
            var buttonPositive: String? = environment.preferences.formatName("overlay_tips_ok")
            var builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(buttonPositive, NoOpClickListener)
            var dialog = builder.create()
            dialog?.show()
            // The flag is saved as soon as the dialog is shown, so later calls skip the tip
            // whether or not OK was tapped.
            environment.accounts.setConfigBoolean("key_overlay_tip_shown", true)
        }


        // Sent even while the tip dialog is open; receivers read the contact key from
        // EXTRA_OVERLAY_ID.
        activity.sendBroadcast(Intent("com.seldezo.overlay").putExtra("EXTRA_OVERLAY_ID", contact.key))
    }

    @SuppressLint("InlinedApi")
    override fun showOverlay(context: Context?) {
        if (context == null) return
        // Shows the same tip as showContact, but every time and without reading or setting
        // key_overlay_tip_shown.
        var title: String? = environment.preferences.formatName("overlay_tips_title")
        var message: String? = environment.preferences.formatName("overlay_tips_explain")
        var buttonPositive: String? = environment.preferences.formatName("overlay_tips_ok")
        var builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(buttonPositive, NoOpClickListener)
        var dialog = builder.create()
        dialog?.show()
    }
}
