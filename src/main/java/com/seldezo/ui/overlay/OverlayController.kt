/*
 * Contract for showing, hiding and targeting the floating contact overlay from app screens. An
 * implementation tracks activities through attach and detach calls and reports which contact the
 * overlay currently shows.
 */
package com.seldezo.ui.overlay

import android.app.Activity
import android.content.Context
import app.contacts.ContactItem

interface OverlayController {
    val isEnabled: Boolean

    fun attachToActivity(activity: Activity)
    fun detachFromActivity(activity: Activity)

    fun showOverlay(activity: Context)
    fun hideOverlay(context: Context)
    fun hasOverlay(): Boolean

    fun isShowingContact(contact: ContactItem): Boolean
    fun showContact(activity : Activity, contact: ContactItem)
}
