package com.seldezo.ui

import android.os.Bundle
import com.seldezo.platform.addressbook.PictureCache
import com.seldezo.platform.permission.PermissionResultListener

/**
 * Base of the screens that list address-book contacts (ImportUsersActivity): the toolbar search,
 * progress and error display, the contacts permission and Back handling.
 */
abstract class AddressBookActivity : SeldezoActivity() {

    /** Loads the contacts' address-book pictures for the rows while the screen exists. */
    protected val pictures = PictureCache(PICTURE_CACHE_SIZE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pictures.startLoader()
    }

    override fun onDestroy() {
        pictures.stopLoader()
        super.onDestroy()
    }

    /** The toolbar whose search field filters the list. */
    fun searchView(): ActionBarController? = toolbarHelper

    /** Shows an error text as a toast; an empty text shows nothing. */
    override fun showError(text: CharSequence?) {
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

    companion object {
        /** Pictures kept in memory: a few screens of rows. */
        private const val PICTURE_CACHE_SIZE = 100
    }
}
