package com.seldezo.ui

import com.seldezo.platform.permission.PermissionResultListener

/**
 * Base of the screens that list address-book contacts (ImportUsersActivity): the toolbar search,
 * progress and error display, the contacts permission and Back handling.
 */
abstract class AddressBookActivity : SeldezoActivity() {

    /** The toolbar whose search field filters the list. */
    fun searchView(): ActionBarController? = toolbarHelper

    /** Shows an error text as a toast; an empty text shows nothing. */
    fun showError(text: CharSequence?) {
        if (!android.text.TextUtils.isEmpty(text)) {
            showToast(text)
        }
    }

    /** Whether the screen is hosted inside another activity rather than standing alone. */
    fun isEmbedded(): Boolean = parent != null

    /** Asks for the permissions in [permissions] (the SeldezoActivityBase flags). */
    fun checkPermissions(friendly: Boolean, permissions: Int, listener: PermissionResultListener?): Boolean =
        requestPermissionsFlags(friendly, permissions, listener)

    /** Sets the screen title. */
    open fun updateTitle() {
    }

    /** Rebuilds the views after a display change. */
    open fun refreshView() {
        updateTitle()
    }

    /** Handles Back inside the screen; returns true when it was consumed. */
    open fun handleBackNavigation(): Boolean = false

    /** Loads the contacts once the contacts permission is there. */
    open fun loadUsers() {
    }

    override fun onContactsPermission() {
        super.onContactsPermission()
        loadUsers()
    }

    override fun onBackPressed() {
        if (!handleBackNavigation()) {
            super.onBackPressed()
        }
    }

    override fun onDisplaySettingsChanged() {
        super.onDisplaySettingsChanged()
        refreshView()
    }
}
