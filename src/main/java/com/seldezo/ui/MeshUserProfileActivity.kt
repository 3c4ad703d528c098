/*
 * Profile screen for the session account's user, backed by a ProfilePictureEditor built from that
 * username, the session and the global config. The helper's editing flag switches the views
 * between read and edit modes. The edit item, save, back and home all act on it and then re-run
 * the base class's refreshes. A picture from the camera button or from ProfileCaptureListener is
 * stored in the helper, saved through submitProfileChanges, and displayed by updateProfilePicture,
 * which prefers a deleted mark or a new local picture over a loaded one. Save outcomes return
 * through ProfileResultRunnable on the UI thread.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.Log
import com.seldezo.core.icons.IconColor
import com.seldezo.core.icons.IconFactory
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.AppServices
import com.seldezo.platform.ImageBytes
import com.seldezo.platform.TextUtils
import com.seldezo.ui.widget.LabeledModeControlledEditText
import app.contacts.User
import app.picture.cache.RefCounted
import net.beltator.R

class MeshUserProfileActivity : MeshBaseProfileActivity<ProfilePictureEditor>(), ProfileCaptureListener {

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Unlike the base version, a loaded picture is dropped while the helper holds a deleted mark
     * or a new large image, so a pending local change is not replaced by the loaded picture.
     * Retain and release stay paired as in the base.
     */
    override fun onPictureLoaded(data: Any?, contactType: Int, name: String, image: RefCounted) {
        if (!isAlive()) {
            return
        }
        image.retain()
        SeldezoBaseApplication.getInstance().postDelayed({
            if (isAlive()) {
                if (!getHelper().pictureDeleted && getHelper().largeImage == null) {
                    setProfileImage(image, false)
                }
            }
            image.release()
        }, INITIAL_VALUE.toLong())
    }

    /**
     * The first call inflates the toolbar and wires the change-picture button to the helper's
     * picker, whose error text goes to handleSelectFromCamera. Every call then shows the button
     * only when a client exists, that client allows profile edits, and profile images are enabled.
     */
    @SuppressLint("RestrictedApi")
    override fun setupToolbar(toolbar: ViewGroup, inflated: Boolean) {
        if (!inflated) {
            val layoutId = R.layout.mesh_user_profile_edit_toolbar
            LayoutInflater.from(toolbar.context).inflate(layoutId, toolbar, true)
            findViewById<FloatingActionButton>(com.beltator.shared.ViewIds.buttonProfileChangePicture).apply {
                IconFactory.applyIcon(this, "ic_camera", IconColor.WHITE)
                setOnClickListener { getHelper().selectPicture { handleSelectFromCamera(it) } }
            }
        }
        if (getHelper().client?.canEditProfile() != true ||
                !(getHelper().config.profileImagesEnabled().value as Boolean)) {
            findViewById<FloatingActionButton>(com.beltator.shared.ViewIds.buttonProfileChangePicture).visibility = View.GONE
        } else {
            findViewById<FloatingActionButton>(com.beltator.shared.ViewIds.buttonProfileChangePicture).visibility = View.VISIBLE
        }
    }

    /**
     * The deletion is marked in the helper and submitted. The default avatar is then shown in a
     * single reset tile and released here once setProfileImage has been given it.
     */
    override fun resetProfileImage() {
        getHelper().markPictureDeleted()
        submitProfileChanges()
        val image = AvatarBuilder.createDefaultImage(getHelper().user, isThemeLight())
        setProfileImage(image, true)
        image.release()
    }

    /**
     * The name, job and picture-button lookups use ?. and skip a missing view.
     */
    override fun bindLabels() {
        val strings = AppServices.getLocalizer()
        findViewById<LabeledModeControlledEditText>(com.beltator.shared.ViewIds.profileDisplayNameEdit)?.apply {
            setLabelText(strings.getString("profile_user_name"))
        }
        findViewById<LabeledModeControlledEditText>(com.beltator.shared.ViewIds.profileJobNameEdit)?.apply {
            setLabelText(strings.getString("profile_job_title"))
        }
        findViewById<FloatingActionButton>(com.beltator.shared.ViewIds.buttonProfileChangePicture)?.apply {
            contentDescription = strings.getString("menu_change_picture")
        }
        findViewById<View>(com.beltator.shared.ViewIds.profileAccountPassword).apply {
            Clickify.setText(this, strings.getString("profile_change_password"))
        }
        Clickify.setText(findViewById(R.id.profile_account_private_info), strings.getString("private_info_title"))
    }

    /**
     * Without large bytes nothing happens; the small bytes may be null. Liveness is checked only
     * after logging. The views are refreshed 2000 ms later through ProfileImageTask rather than at
     * once.
     */
    override fun onImageCaptured(largeImageBytes: ByteArray?, smallImageBytes: ByteArray?) {
        largeImageBytes ?: return
        Log.info("(PROFILE) Processing new image")
        if (!isAlive()) return
        getHelper().setPictures(largeImageBytes, smallImageBytes)
        submitProfileChanges()
        SeldezoBaseApplication.getInstance().postOnMainThread(ProfileImageTask(this), 2000)
    }

    /**
     * While editing, back leaves edit mode and redraws the views instead of closing. Only outside
     * edit mode does the default back behavior run.
     */
    override fun onBackPressed() {
        if (getHelper().isEditing()) {
            getHelper().setEditing(false)
            attachProfileToolbar()
            refreshMenu()
            showProfileActions()
            showInfoRows()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ProfilePicture.reset runs before register on a fresh start and after register when
        // state is restored.
        if (savedInstanceState == null) {
            ProfilePicture.reset()
        }
        ProfilePicture.register(this)
        if (savedInstanceState != null) {
            ProfilePicture.reset()
        }
    }

    /**
     * Pairs with the register call in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        ProfilePicture.unregister(this)
    }

    /**
     * Home mirrors back: it leaves edit mode, or otherwise calls onBackPressed, and returns true.
     * Edit, save and every other item return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (getHelper().isEditing()) {
                    getHelper().setEditing(false)
                    attachProfileToolbar()
                    refreshMenu()
                    showProfileActions()
                    showInfoRows()
                } else {
                    onBackPressed()
                }
                return true
            }
            R.id.menu_edit -> {
                getHelper().setEditing(true)
                attachProfileToolbar()
                refreshMenu()
                showProfileActions()
                showInfoRows()
                return false
            }
            R.id.menu_save -> {
                // The typed name is copied into the edited profile only while editing and when the
                // name is editable. The save itself runs in every case.
                if (getHelper().canEditName() && getHelper().isEditing()) {
                    val profile = getHelper().editedProfile
                    // A null text gives a null display name.
                    val sequence = findViewById<LabeledModeControlledEditText>(
                        com.beltator.shared.ViewIds.profileDisplayNameEdit
                    ).getEditableView().text?.toString()
                    profile.setDisplayName(sequence)
                }
                submitProfileChanges()
                return false
            }
        }
        return false
    }

    /**
     * The menu is rebuilt on each call. Busy means the helper is busy, a request is pending, or
     * the client is busy, and setToolbarVisible receives that flag. While busy the menu stays
     * empty. Otherwise edit appears outside edit mode when the name is editable, and save appears
     * in edit mode.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val strings = AppServices.getLocalizer()
        menu?.clear()
        val busy = getHelper().isBusy || getHelper().requested || getHelper().client?.isBusy() == true
        setToolbarVisible(busy)

        if (!busy && !getHelper().isEditing() && getHelper().canEditName()) {
            val editItem = menu?.add(0, R.id.menu_edit, 0, strings.getString("menu_edit"))
            editItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setMenuItemAction(editItem, false, true, "ic_edit")
        }
        if (!busy && getHelper().isEditing()) {
            val saveItem = menu?.add(0, R.id.menu_save, 0, strings.getString("menu_save"))
            saveItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
            setMenuItemAction(saveItem, true, true, "ic_save")
        }
        return true
    }

    /**
     * Without a session, the User is built from a null username and a null session is handed to
     * the helper.
     */
    override fun createHelper(): ProfilePictureEditor {
        val session: ClientSession? = AppServices.getSession()
        val remoteContact = User((session?.getAccount())?.username)
        val config: ConfigSet = AppGlobals.getConfig()
        return ProfilePictureEditor(remoteContact, session, config, this)
    }

    /**
     * The first call inflates the buttons and wires password to the helper and private info to
     * PrivateInfoActivity. Later calls only toggle visibility.
     */
    override fun setupActions(container: ViewGroup, inflated: Boolean) {
        if (!inflated) {
            LayoutInflater.from(container.context).inflate(R.layout.mesh_user_profile_action_buttons, container, true)
            findViewById<View>(com.beltator.shared.ViewIds.profileAccountPassword).apply {
                Clickify.setup(this, "ic_change_password", false, false, null) {
                    getHelper().openChangePassword()
                }
            }
            Clickify.setup(findViewById(R.id.profile_account_private_info), null, false, false, null) {
                startActivity(Intent(this, PrivateInfoActivity::class.java))
            }
        }
        // The password and private info actions are shown only when a session exists and allows profile edits.
        if (getHelper().client?.canEditProfile() != true) {
            findViewById<View>(com.beltator.shared.ViewIds.profileAccountPassword).visibility = View.GONE
            findViewById<View>(R.id.profile_account_private_info).visibility = View.GONE
        } else {
            findViewById<View>(com.beltator.shared.ViewIds.profileAccountPassword).visibility = View.VISIBLE
            findViewById<View>(R.id.profile_account_private_info).visibility = View.VISIBLE
        }
    }

    /**
     * Invalidating makes the system call onPrepareOptionsMenu again, which recomputes the same
     * busy flag.
     */
    override fun refreshMenu() {
        invalidateOptionsMenu()
        val busy = getHelper().isBusy || getHelper().requested || getHelper().client?.isBusy() == true
        setToolbarVisible(busy)
    }

    /**
     * The name field is editable in edit mode, while the job title never is. For the name, the
     * last argument is true on the first call or while editing. For the job title, it is true only
     * on the first call. For example, a later refresh outside edit mode passes false for both.
     */
    override fun setupInfoRows(container: ViewGroup, inflated: Boolean) {
        if (!inflated) {
            LayoutInflater.from(container.context).inflate(R.layout.mesh_user_profile_info_rows, container, true)
        }

        val editing = getHelper().isEditing()
        val fromProfile = SeldezoBaseApplication.getInstance().let {
            SeldezoBase.get().getClient().getProfileInfo().getDisplayName()
        }
        // Falls back to the helper's profile name when the client has none
        val handle = fromProfile.takeUnless { it.isNullOrEmpty() } ?: getHelper().editedProfile.getDisplayName()

        val profileDisplayNameEdit = com.beltator.shared.ViewIds.profileDisplayNameEdit
        findViewById<LabeledModeControlledEditText>(profileDisplayNameEdit).let { nameView ->
            ProfileImageUtils.bindEditableText(
                true,
                editing,
                handle,
                null,
                nameView,
                !inflated || getHelper().isEditing(),
            )
        }

        val jobTitle = SeldezoBaseApplication.getInstance().let {
            SeldezoBase.get().getClient().getProfileInfo().getJobTitle()
        }
        val profileJobNameEdit = com.beltator.shared.ViewIds.profileJobNameEdit
        findViewById<LabeledModeControlledEditText>(profileJobNameEdit).let { jobView ->
            ProfileImageUtils.bindEditableText(
                true,
                false,
                jobTitle,
                null,
                jobView,
                !inflated,
            )
        }

        if (getHelper().isEditing()) {
            findViewById<LabeledModeControlledEditText>(profileDisplayNameEdit).requestFocus()
        }

        // The container is hidden only when both fields ended up GONE after binding.
        if (findViewById<LabeledModeControlledEditText>(profileDisplayNameEdit).visibility == View.GONE &&
                findViewById<LabeledModeControlledEditText>(profileJobNameEdit).visibility == View.GONE) {
            container.visibility = View.GONE
        } else {
            container.visibility = View.VISIBLE
        }
    }

    /**
     * A deleted mark wins over a new picture. With neither, the base class loads the picture or
     * sets the default. A new picture's bytes are copied into ImageBytes, wrapped in a RefCounted
     * and shown in one reset tile.
     */
    override fun updateProfilePicture() {
        if (getHelper().pictureDeleted || getHelper().largeImage != null) {
            if (getHelper().pictureDeleted) {
                val image = AvatarBuilder.createDefaultImage(getHelper().user, isThemeLight())
                setProfileImage(image, true)
                image.release()
            } else {
                val picture = getHelper().largeImage
                val path = ImageBytes(TextUtils.copy(picture))
                val image = RefCounted(path, "new profile picture", 0)
                setProfileImage(image, true)
            }
            return
        }
        super.updateProfilePicture()
    }

    /** A new picture was processed (ProfileImageTask): the views are rebuilt from the helper's state. */
    fun onSearchPrepared() = ProfileRefreshRunnable(this).run()

    /**
     * Hiding the keyboard and setToolbarVisible(true) are posted to the UI thread, while the save
     * starts from the calling thread. Its callback maps SUCCESS to 0 and any other result to 1,
     * and it ignores the outcome once the activity is dead.
     */
    private fun submitProfileChanges() {
        runOnUiThread {
            KeyboardUtils.hideKeyboard(this)
            setToolbarVisible(true)
        }
        getHelper().savePicture { result ->
            if (isAlive()) {
                if (result == ImportResult.SUCCESS) {
                    runOnUiThread(ProfileResultRunnable(0, this))
                } else {
                    runOnUiThread(ProfileResultRunnable(1, this))
                }
            }
        }
    }

    /**
     * The picker's error text (a failed resize or a missing permission) is shown as a toast.
     */
    private fun handleSelectFromCamera(text: CharSequence) {
        // Empty text means no error, so no toast is shown.
        if (!TextUtils.isEmpty(text)) {
            showToast(text)
        }
    }

    /**
     * Posted after a new picture was submitted: the views are rebuilt from the helper's state.
     */
    private class ProfileRefreshRunnable(private val activity: MeshUserProfileActivity) : Runnable {
        /**
         * Does nothing once the activity is dead; otherwise it runs the same four refreshes used
         * when leaving edit mode.
         */
        override fun run() {
            if (!activity.isAlive()) {
                return
            }
            activity.attachProfileToolbar()
            activity.refreshMenu()
            activity.showProfileActions()
            activity.showInfoRows()
        }
    }

    /**
     * Runs on the UI thread once a save has finished: 0 success, 1 failure. The progress goes
     * away with the menu refresh; a success ends the wait for the profile name, a failure shows
     * a toast.
     */
    private class ProfileResultRunnable(private val result: Int, private val activity: MeshUserProfileActivity) : Runnable {
        override fun run() {
            if (result == 0) {
                // Only a success clears nameCheckPending.
                activity.getHelper().nameCheckPending = false
            }
            activity.refreshMenu()
            activity.showProfileActions()
            if (result != 0) {
                activity.showToast(AppServices.getLocalizer().getString("toast_profile_update_failed"))
            }
        }
    }
}
