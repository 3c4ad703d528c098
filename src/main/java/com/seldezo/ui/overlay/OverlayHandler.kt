package com.seldezo.ui.overlay

import android.app.Activity
import android.content.Context
import app.contacts.ContactItem

/**
 * Floating contact overlays (the overlay service): whether they can be drawn and are on, asking
 * for the permission, starting the service, and putting a contact on the screen. The last four
 * members are the names the screens use for the first ones.
 */
interface OverlayHandler {
    /** Asks the user for the permission to draw over other apps. */
    fun attachToActivity(activity: Activity)

    /** A screen of the app comes to the front: the overlays learn that the app is shown. */
    fun detachFromActivity(activity: Activity?)

    /** Whether the app may draw over other apps. */
    fun hasOverlay(): Boolean

    /** Starts the overlay service. */
    fun hideOverlay(context: Context)

    fun isEnabled(): Boolean

    /** Whether the contact can have an overlay. */
    fun isShowingContact(contact: ContactItem?): Boolean

    /** Puts the contact on the screen as an overlay (asking for the permission first if needed). */
    fun showContact(activity: Activity?, contact: ContactItem?)

    /** Shows how overlays are used. */
    fun showOverlay(context: Context?)

    fun canDraw(): Boolean = hasOverlay()

    fun hasPermission(): Boolean = hasOverlay()

    fun requestPermission(activity: Activity) = attachToActivity(activity)

    fun start(context: Context) = hideOverlay(context)

    fun attach(activity: Activity?) = detachFromActivity(activity)
}
