/*
 * Base screen for a profile. onCreate sets the layout and builds the helper through createHelper.
 * It then asks the subclass to fill the toolbar, info rows and actions with inflated=false, and
 * later refreshes call the same setup methods with inflated=true. Events passed to onEvent drive
 * those refreshes: each handled type re-applies the toolbar and some of the menu, actions or info
 * rows, and one type also starts a new helper save. Loaded pictures arrive through PictureListener
 * and are applied to the profile picture view in a later post, and windowRect keeps the last rect
 * for ProfileImageHost.
 */
package com.seldezo.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.picture.cache.PictureListener
import app.picture.cache.RefCounted
import lib.core.events.AppEvent
import com.seldezo.client.core.events.Event
import net.beltator.R

abstract class MeshBaseProfileActivity<Helper : UserProfileEditor> : SeldezoActivity(), PictureListener,
    ProfileImageUtils.ProfileImageHost {

    /**
     * Backs lastRect and stays null until a rect is assigned through it.
     */
    private var windowRect: Rect? = null

    /**
     * Creates the helper that backs this profile screen. Called once from [onCreate].
     */
    abstract fun createHelper(): Helper
    /**
     * Assigned in onCreate before any setup call; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var helper: Helper
    fun getHelper(): Helper = helper

    /**
     * Applies the helper's state to the toolbar. [inflated] is false on the first call,
     * when the toolbar content still has to be inflated.
     */
    abstract fun setupToolbar(toolbar: ViewGroup, inflated: Boolean)

    /**
     * Applies the helper's state to the info rows container. [inflated] is false on the first call,
     * when the rows still have to be inflated.
     */
    abstract fun setupInfoRows(container: ViewGroup, inflated: Boolean)

    /**
     * Applies the helper's state to the action container. [inflated] is false on the first call,
     * when the actions still have to be inflated.
     */
    abstract fun setupActions(container: ViewGroup, inflated: Boolean)

    /**
     * Refreshes the options menu state.
     */
    abstract fun refreshMenu()

    /**
     * Sets the localized labels of the views; called once at the end of [onCreate].
     */
    abstract fun bindLabels()

    /**
     * Re-applies state to the toolbar without inflating, so it is only valid after onCreate has
     * inflated the toolbar once with inflated=false.
     */
    protected fun attachProfileToolbar() {
        val instance = findViewById<FrameLayout>(com.beltator.shared.ViewIds.profileToolbar)
        setupToolbar(instance, true)
    }

    /**
     * When the activity is no longer alive, no retain is taken. Otherwise the image is retained
     * before posting so it stays valid until the posted block runs, and the block releases it
     * whether or not the activity is alive by then, keeping retain and release paired.
     */
    override fun onPictureLoaded(data: Any?, contactType: Int, name: String, image: RefCounted) {
        if (!isAlive()) {
            return
        }
        image.retain()
        SeldezoBaseApplication.getInstance().postDelayed({
            if (isAlive()) {
                findViewById<ProfileImageView>(com.beltator.shared.ViewIds.profilePicture).setOnlyTileIcon(image, null)
            }
            image.release()
        }, 0L)
    }

    override fun onPictureMiss(data: Any?, contactType: Int, name: String?) {}
    final override val isActive: Boolean get() = isAlive()

    final override val currentRect: Rect get() {
        return getScreenRect()
    }

    /**
     * Handled types never reach super.onEvent. Every one re-applies the toolbar, and all but 69
     * also refresh the menu. Type 1 additionally starts a new save with fresh callbacks, as
     * onCreate does, and type 7 refreshes the info rows and picture instead of the actions.
     */
    override fun onEvent(event: Event) {
        when (event.getType()) {
            1 -> {
                attachProfileToolbar()
                refreshMenu()
                showProfileActions()
                getHelper().startSave(ProfileLayoutCallback(this), ProfileCallback(this))
            }
            2 -> {
                attachProfileToolbar()
                refreshMenu()
                showProfileActions()
            }
            7 -> {
                attachProfileToolbar()
                refreshMenu()
                showInfoRows()
            }
            22, 23 -> {
                attachProfileToolbar()
                refreshMenu()
                showProfileActions()
            }
            69 -> {
                attachProfileToolbar()
            }
            else -> super.onEvent(event)
        }
    }

    final override var lastRect: Rect? get() = windowRect
        set(rect) {
        windowRect = rect
    }

    /**
     * Returns without change when the picture view is not in the layout. With reset, the tiles are
     * cleared and the count is set to 1 before the image is placed.
     */
    fun setProfileImage(image: RefCounted, reset: Boolean) {
        val profilePicture = com.beltator.shared.ViewIds.profilePicture
        if (findViewById<ProfileImageView>(profilePicture) == null) {
            return
        }
        if (reset) {
            findViewById<ProfileImageView>(profilePicture).clearTiles()
            findViewById<ProfileImageView>(profilePicture).setTileCount(1)
        }
        findViewById<ProfileImageView>(profilePicture).setOnlyTileIcon(image, null)
    }

    protected fun showProfileActions() {
        val actions = findViewById<LinearLayout>(com.beltator.shared.ViewIds.profileActions)
        setupActions(actions, true)
    }

    /**
     * The tiles are always cleared first. When profile images are disabled in config, the default
     * image is set; otherwise loading starts with this activity as the listener, so
     * onPictureLoaded or onPictureMiss receives the outcome. The config value is cast to Boolean,
     * so a non-Boolean value throws.
     */
    protected open fun updateProfilePicture() {
        val profilePicture = com.beltator.shared.ViewIds.profilePicture
        findViewById<ProfileImageView>(profilePicture).clearTiles()
        if (!(getHelper().config.profileImagesEnabled().value as Boolean)) {
            val user = getHelper().user
            val view = findViewById<ProfileImageView>(profilePicture)
            ProfileImageUtils.setDefaultProfileImage(user, view, isThemeLight())
            return
        }
        val user = getHelper().user
        val view = findViewById<ProfileImageView>(profilePicture)
        ProfileImageUtils.loadProfileImage(user, view, isThemeLight(), this)
    }

    /**
     * The picture is updated before the rows are re-applied.
     */
    protected fun showInfoRows() {
        updateProfilePicture()
        val rows = findViewById<FrameLayout>(com.beltator.shared.ViewIds.infoRows)
        setupInfoRows(rows, true)
    }

    /**
     * Order matters here. The layout must be set before any findViewById. The helper must exist
     * before setupToolbar and the other setup methods read it. Each setup method runs here exactly
     * once with inflated=false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mesh_profile)
        helper = createHelper()
        val instance = findViewById<FrameLayout>(com.beltator.shared.ViewIds.profileToolbar)
        setupToolbar(instance, false)
        getHelper().startSave(ProfileLayoutCallback(this), ProfileCallback(this))

        val scrollView = findViewById<ScrollViewEx>(com.beltator.shared.ViewIds.scroll)
        val wrapper = findViewById<FrameLayout>(com.beltator.shared.ViewIds.profilePictureWrapper)
        scrollView.setEvents(ScrollSizeListener(this, scrollView, wrapper, false))
        updateProfilePicture()

        val infoRows = findViewById<FrameLayout>(com.beltator.shared.ViewIds.infoRows)
        setupInfoRows(infoRows, false)
        setTitle(UiUtils.getContactTitle(getHelper().user))
        val actions = findViewById<LinearLayout>(com.beltator.shared.ViewIds.profileActions)
        setupActions(actions, false)
        // Labels are bound last, once every inflation has produced the views they label.
        bindLabels()
    }
}
