/*
 * Hosts the behaviour shared by the app's activities: theme and orientation setup, toolbar wiring,
 * dialogs for updates, passwords, sign-in, gagging and blocking, and the checks that decide
 * whether text, images, locations or alerts can be sent to a contact. Lifecycle callbacks keep
 * weak references to the main and the most recently resumed instance in the companion object, so
 * static helpers can reach the activity on screen. Each instance gets a numeric id that survives
 * recreation through the saved state bundle. That id keys a shared map of value stores, which
 * keeps sign-in handlers alive across rotation until the activity really finishes. The sign-in and
 * link flows save their dialog tag in a Bundle so restoreDialog can rebuild the same dialog later.
 */
package com.seldezo.ui

import com.seldezo.ui.ContactDisplay as DisplayNames
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.InputFilter
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat

import app.util.BufferPool
import com.seldezo.client.core.AppLog
import app.contacts.AdhocConversation
import app.contacts.Channel
import app.contacts.ContactAction
import app.contacts.ContactItem
import lib.client.data.contacts.SendOptions
import app.contacts.User
import app.links.LinkFinder
import app.picture.cache.ChannelInfo
import lib.client.data.accounts.ApplyFlags
import app.collections.FlagHolder
import app.collections.NameHolder
import app.collections.StringUtils
import com.seldezo.client.accounts.AccountImpl
import com.seldezo.client.accounts.AccountHolder
import com.seldezo.client.core.CallHandlers
import com.seldezo.client.core.ConfigObserver
import com.seldezo.client.core.CredentialsFetcher
import com.seldezo.client.core.analytics.SignInContext
import com.seldezo.client.core.analytics.SignInMethod
import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.DeviceInfo
import com.seldezo.platform.Strings
import com.seldezo.platform.TimeUtils
import com.seldezo.platform.permission.PermissionHelper
import com.seldezo.ui.overlay.OverlayControllerHolder
import com.seldezo.ui.settings.root.SettingsRootActivity

import net.beltator.R

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicLong

import kotlin.math.max
import kotlin.math.min

/**
 * Base activity
 * See [SeldezoActivityBase] for the basic functionality.
 */
abstract class SeldezoActivity : SeldezoActivityBase() {

    /**
     * Set in setTheme when the intent asks for no animation; onResume then restores the default
     * window animations after a delay instead of at once, and onPause or onDestroy clears it.
     */
    private var pendingAnimation = false
    /**
     * Changed only through setNoAnimation while the activity is not alive. When true, the activity
     * is not recorded as active or current, does not update lastInteractionTime, and reports that
     * it needs no service.
     */
    private var noAnimation = false
    /**
     * Created once in setUpToolbar when a toolbar exists and shouldShowToolbar allows it; cleared
     * and dropped in onDestroy, so every use goes through a null-safe call.
     */
    private var toolbarHelper: ActionBarController? = null
    /**
     * Guards showUpdatePrompt so the update dialog is built at most once per instance, and only
     * after dlg.show() returned a dialog.
     */
    internal var updateDialogShown = false
    /**
     * Becomes true only after setTheme has run, and the dialog methods refuse to build UI before
     * then.
     */
    private var themeApplied = false
    /**
     * Key into instanceStates. It is restored from the saved bundle on recreation, so the rebuilt
     * activity finds the same ValueStore, and it is freshly allocated only on a first creation.
     */
    private var instanceId = 0L
    /**
     * Together with lastClickTime, this holds the last click accepted by isDuplicateClick.
     */
    private var lastClickId = 0
    private var lastClickTime = 0L
    /**
     * Elapsed-time deadline that extendKeepAlive only ever moves forward; keepAliveRemaining
     * reports the time left, clamped to zero below and to Int.MAX_VALUE above.
     */
    private var keepAliveUntil = 0L
    /**
     * Registered once in onCreate to re-apply the orientation whenever the config value changes,
     * and removed in onDestroy so the global config does not keep this activity referenced.
     */
    private var orientationListener: ConfigObserver? = null

    /**
     * The inverse of the noAnimation flag: an instance created with noAnimation set reports that
     * it does not need the service.
     */
    override fun isServiceRequired(): Boolean = !noAnimation

    /**
     * Remaining keep alive time, if set (see [extendKeepAlive]).
     */
    val keepAliveRemaining: Int
        get() = max(0L, keepAliveUntil - TimeUtils.getElapsedMillis())
                .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    protected open val screenRect: Rect
        get() {
            // Without a WindowManager this returns an empty rectangle instead of failing, so
            // callers have to cope with zero width and height.
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                    ?: return Rect(0, 0, 0, 0)
            // Uses the deprecated default display size, which gives the display's usable width and
            // height in pixels rather than the window's size.
            @Suppress("DEPRECATION")
            val display = wm.defaultDisplay
            @Suppress("DEPRECATION")
            return Rect(0, 0, display.width, display.height)
        }

    protected open val themeResId: Int
        get() = if (isLightTheme)
            R.style.White_NoActionBar
        else
            R.style.Black_NoActionBar

    open fun isActionBarEnabled(): Boolean = true

    protected open fun shouldShowToolbar() = true

    internal open fun isMainActivity(): Boolean = false

    /**
     * Subclasses override this to change or skip the home-as-up arrow; onContentChanged calls it
     * after the toolbar is set up, so the support action bar exists by then.
     */
    protected open fun enableHomeUp() {
        setHomeUpEnabled(true)
    }

    /**
     * Applies the activity's theme.
     */
    override fun setTheme(resId: Int) {
        // The requested resId is ignored and themeResId is used instead. Night mode and the window
        // background are set before super.setTheme, and the background falls back to a plain white
        // or black ColorDrawable if loading the drawable throws.
        setNightMode(AppGlobals.config.themeLight.value as Boolean)
        window.setBackgroundDrawable(try {
            ContextCompat.getDrawable(this,
                    if (isLightTheme)
                        R.drawable.screen_background_light
                    else
                        R.drawable.screen_background_dark)
        } catch (e: Throwable) {
            ColorDrawable(if (isLightTheme) Color.WHITE else Color.BLACK)
        })
        super.setTheme(themeResId)
        // Marks the activity as themed; showUpdatePrompt, showChannelPasswordDialog and
        // showListDialog check this before they build dialogs.
        themeApplied = true
        // With the no_animation extra, window animations are switched off for the entry, and
        // pendingAnimation tells onResume to switch them back on later.
        if (intent.getBooleanExtra("no_animation", false)) {
            window.setWindowAnimations(R.style.AnimationNone)
            pendingAnimation = true
        }
    }

    /**
     * Displays the Add Contact modal.
     */
    fun openAddContact() {
        // When offline use is allowed the screen is never opened, not even with a message; a
        // client that is not signed in gets a toast instead.
        if (SeldezoBase.getInstance().client.isOfflineAllowed) {
            return
        }

        if (!SeldezoBase.getInstance().client.isSignedIn) {
            showToast(AppGlobals.getDeviceInfo().formatName("error_not_signed_in"))
            return
        }

        // Request code 11 is shared with openImportUsers; onActivityResult here only forwards to
        // the superclass.
        startActivityForResult(Intent(this, AddUserActivity::class.java), 11)
    }

    /**
     * Load settings in an activity.
     */
    internal fun openSettings() {
        // Opens the settings root with request code 25.
        startActivityForResult(Intent(this@SeldezoActivity, SettingsRootActivity::class.java), 25)
    }

    /**
     * Shows the application update prompt if an update is pending.
     *
     * @return False if the activity can't show dialogs, true otherwise.
     */
    @SuppressLint("InflateParams")
    internal fun showUpdatePrompt(): Boolean {
        // Returns false when the activity cannot host a dialog yet (theme not applied, not alive,
        // or finishing), so the caller can try again later. It returns true when the prompt has
        // already been shown or when there is no pending update.
        if (!themeApplied || !isAlive || isFinishing)
            return false

        if (updateDialogShown)
            return true

        val client = SeldezoBase.getInstance().client
        val pendingUpdate = client.contactsList.pendingUpdate
                ?: return true

        // Any dialog or context menu already open is closed first, because dialog holds only one
        // dialog at a time.
        dismissDialog()
        closeContextMenu()

        val profile = client.activeProfile
        val ce = AppGlobals.getDeviceInfo()

        val title = ce.formatWithArg(profile.caption, pendingUpdate.version)

        val dlg = LinkMessageDialog(this, true, true, true)

        // The message text comes from the pending update's downloadUrl field. The two replacements
        // start each list item on a new line; for example "Fixes: - a; - b" becomes "Fixes:\n-
        // a;\n- b" before link spans are added.
        var msg = pendingUpdate.downloadUrl
        msg = StringUtils.replaceAll(msg, "; - ", ";\n- ")
        msg = StringUtils.replaceAll(msg, ": - ", ":\n- ")
        dlg.setMessage(LinkSpans.applyLinkSpans(msg, LinkFinder.find(msg, 3)))

        dlg.setIcon(ImageLoader.loadDrawableStyled("ic_flag", IconStyle.BLUE))

        // Stored in dialog so dismissDialog and onDestroy can close it; the buttons are attached
        // after the dialog is created.
        dialog = dlg.createDialog(this, title, null, isLightTheme)

        var text = ce.formatName("update_now")
        dlg.setPositiveButton(text, DialogInterface.OnClickListener { _, _ ->
            BufferPool.hideDialog(dlg.dialog)
            dlg.dismiss()
            // The target URL comes from the pending update's hash field. When that is empty, a
            // fixed market URL is opened instead.
            var url = pendingUpdate.hash
            if (Strings.isEmpty(url))
                url = "market://details?id=com.example.app"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        })

        text = ce.formatName("remind_later")
        dlg.setNegativeButton(text, DialogInterface.OnClickListener { _, _ ->
            BufferPool.hideDialog(dlg.dialog)
            // Choosing later records this update through the client and leaves updateDialogShown
            // set, so this instance does not show the prompt again.
            SeldezoBase.getInstance().client.updateLastTime(pendingUpdate)
            dlg.dismiss()
        })

        // The flag is set only when show() returned something, so a failed show lets a later call
        // try again.
        val shown = dlg.show()
        if (shown != null)
            updateDialogShown = true
        ListUtils.setDialogTag(dlg.dialog, true)

        return true
    }

    internal fun hideOverlayMenu() {
        // Refreshes the toolbar controller only while the activity is alive; it is called on
        // refresh start, on focus changes and for certain event types.
        if (isAlive) toolbarHelper?.refresh()
    }

    override fun onRefreshStart() {
        hideOverlayMenu()
    }

    fun setHomeUpEnabled(enabled: Boolean) {
        // Changes both the support action bar's up arrow and the controller's overlay state, so
        // the two stay in step.
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
        toolbarHelper?.setOverlayActive(enabled)
    }

    /**
     * Forwarded to the controller's setHomeVisible; this does nothing before setUpToolbar has
     * created the controller.
     */
    fun setActionBarVisible(visible: Boolean) { toolbarHelper?.setHomeVisible(visible) }

    protected fun setActionBarEnabled(enabled: Boolean) {
        // Forwarded to the controller's setProgressVisible.
        toolbarHelper?.setProgressVisible(enabled)
    }

    protected open fun dismissToast() {
        // Despite its name, this applies the configured orientation to the activity. It runs in
        // onCreate and again each time the orientation setting changes.
        val ori = AppGlobals.getConfig().orientation.value as Int

        // Landscape (0), portrait (1), reverse landscape (8) and reverse portrait (9) are kept, anything else is user (2)
        val req = if (ori != 0 && ori != 9 && ori != 8 && ori != 1)
            2
        else
            ori

        // Any exception from setting requestedOrientation is swallowed, so a rejected value leaves
        // the current orientation as it was.
        try {
            requestedOrientation = req
        } catch (e: Throwable) {
        }
    }

    internal fun setNoAnimation(value: Boolean) {
        // The flag can be changed only while isAlive is false, so it cannot flip on an activity
        // that is already running.
        if (!isAlive)
            noAnimation = value
    }

    protected open fun pauseService() {
        // Only runs when there is a network client and a current Svc; onResume calls this for
        // every activity except the main one.
        if (AppGlobals.getNetwork() == null) return
        val service = Svc.current() ?: return
        service.pause()
        service.release()
    }

    fun exitApp() {
        // Finishing and broadcasting come first, then the client is torn down. signOutOnExit is
        // read before applyAccount(null), and switchAccount(null) runs last, only when that flag
        // was set.
        AppLog.logEntry("Menu > Exit", "entry", "Menu > Exit")
        sendFinishBroadcast()
        finish()

        val client = SeldezoBase.getInstance().client
        val always = client.accountConfig.signOutOnExit.value as Boolean
        if (always) client.setAlwaysShowContacts(false)
        client.applyAccount(null, ApplyFlags.DEFAULT_CHANGE)
        client.stop()
        // The explicit casts select the three-argument overload with every argument null, which
        // clears the selected contact.
        client.setSelectedContact(null as ContactItem?, null as String?, null as SendOptions?)
        client.stopVox()
        client.disconnectAll()
        client.contacts.close()
        // Stops the call handlers only if CallHandlers.get() returns one.
        CallHandlers.get()?.stop()
        if (always) client.switchAccount(null as AccountImpl?)
    }

    private fun getDialogState(key: String?, value: Any?): Any? {
        // Passes the key and value to this instance's ValueStore through put and returns put's
        // result. With a null value, restoreDialog uses the result to get back the handler that
        // startSignIn or showAsoLinkProgress stored earlier.
        if (key == null)
            return null

        // After the process has been recreated the companion map starts empty, so a restored
        // instanceId finds no store and this returns null.
        val storage = instanceStates[instanceId]
                ?: return null

        return storage.put(key, value)
    }

    override fun onEvent(ev: Event) {
        super.onEvent(ev)
        when (ev.type) {
            // Some event types only close the overlay menu, and one other type finishes the
            // activity; the superclass sees every event first.
            7, 25, 69 -> hideOverlayMenu()
            92 -> finish()
        }
    }

    protected fun setUpToolbar() {
        // Layouts without a toolbar view get no support action bar and no controller.
        val bar = findViewById<Toolbar>(R.id.toolbar) ?: return
        setSupportActionBar(bar)
        // The controller is created only once per instance, even though onContentChanged may call
        // this on every setContentView.
        if (toolbarHelper == null && isAlive && shouldShowToolbar()) {
            toolbarHelper = ActionBarController(this).also { it.refresh() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // The toolbar is wired here rather than in onCreate, because the view exists only after
        // the content has been set.
        setUpToolbar()
        enableHomeUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only the main activity, and only when animations are enabled, becomes the activeActivity
        // that deliverIntent sends intents to.
        if (isMainActivity() && !noAnimation)
            activeRef = WeakReference(this)

        if (savedInstanceState != null)
            // Reusing the saved id lets restoreDialog reach handlers stored by this same logical
            // screen before it was recreated.
            instanceId = savedInstanceState.getLong(STATE_INSTANCE_ID)
        else {
            instanceId = instanceCounter.getAndIncrement()
            instanceStates[instanceId] = ValueStore(null)
        }

        // Both initLayout and the orientation are applied before super.onCreate.
        initLayout()
        dismissToast()
        // The null check keeps a single observer registered per instance.
        if (orientationListener == null) {
            val listener = ConfigObserver { dismissToast() }
            orientationListener = listener
            AppGlobals.config.orientation.addObserver(listener)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Clears activeRef only for the main activity, mirroring the condition in onCreate.
        if (isMainActivity() && !noAnimation)
            activeRef = null

        currentActivityRef?.let {
            // Compares by identity, so when a newer activity has already resumed, its reference is
            // not cleared by this older one's destruction.
            if (this === it.get())
                currentActivityRef = null
        }

        orientationListener?.let {
            AppGlobals.config.orientation.removeObserver(it)
            orientationListener = null
        }

        // The dialog and the toolbar controller are released before super.onDestroy; the flags and
        // views are cleaned up after it.
        dismissDialog()
        toolbarHelper?.let {
            it.clear()
            toolbarHelper = null
        }
        super.onDestroy()
        pendingAnimation = false
        ListUtils.releaseActivityViews(this)

        // The value store is dropped only on a real finish, so it survives configuration changes,
        // where the same instanceId comes back.
        if (isFinishing) {
            instanceStates.remove(instanceId)?.clear()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When the activity is not alive, or the superclass throws, the key is reported as handled
        // by returning true.
        if (isAlive) {
            try {
                return super.onKeyDown(keyCode, event)
            } catch (e: Throwable) {
            }
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        pendingAnimation = false
    }

    override fun onResume() {
        super.onResume()

        // Removes the transition animation for activities started with the no_animation extra.
        if (intent.getBooleanExtra("no_animation", false))
            overridePendingTransition(0, 0)

        if (!noAnimation) {
            // Only activities with animations enabled are recorded as current and update
            // lastInteractionTime.
            currentActivityRef = WeakReference(this)
            lastInteractionTime = SystemClock.elapsedRealtime()
        }

        // After a no-animation entry, the default animations are restored 500 ms later through the
        // app's runnable queue instead of at once; otherwise they are set immediately.
        if (pendingAnimation) {
            SeldezoBase.getInstance().postRunnable(Runnable { window.setWindowAnimations(R.style.AnimationDefault) },
                                       500)
            pendingAnimation = false
        } else
            window.setWindowAnimations(R.style.AnimationDefault)

        // The main activity never pauses the service from here; every other activity does so on
        // each resume.
        if (!isMainActivity()) pauseService()

        OverlayControllerHolder.get().attach(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the id that onCreate reads back, keeping the link to the ValueStore in
        // instanceStates.
        outState.putLong(STATE_INSTANCE_ID, instanceId)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Keeps the companion's lastInteractionTime current for each touch or key, unless the
        // activity was created with noAnimation.
        if (!noAnimation) lastInteractionTime = SystemClock.elapsedRealtime()
    }

    override fun takeKeyEvents(get: Boolean) {
        // Exceptions from takeKeyEvents are logged instead of being thrown to the caller.
        try {
            super.takeKeyEvents(get)
        } catch (e: Throwable) {
            AppLog.logError("Can't set up ptt key in the main activity", "entry",
                    "Can't set up ptt key in the main activity", e)
        }
    }

    protected open fun getAlertIcon(): Drawable? {
        // Gives the drawable bounds equal to its intrinsic size, because a drawable draws within
        // its bounds and returns null if the icon cannot be loaded.
        val drawable = ImageLoader.loadDrawableStyled("ic_alert", IconStyle.ORANGE)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        return drawable
    }

    internal fun setToolbarText(text: CharSequence?) {
        // Forwarded to the toolbar controller, if one exists.
        toolbarHelper?.setTitleDescription(text)
    }

    @SuppressLint("InflateParams")
    internal fun showVerifiedPhoneRequired(channel: Channel) {
        val n = AppGlobals.getNetwork()
        if (n == null || !n.isBusy) return
        val ce = AppGlobals.getDeviceInfo()
        val title = ce.formatName("verified_phone_required_title")

        val msg = if (channel.pendingCount2 == 1) {
            ce.formatName("verified_phone_required_to_speak_message")
        } else {
            ce.formatName("verified_phone_required_message")
        }
        ListUtils.formatLinkText(msg,
            "%name%",
            DisplayNames.getDisplayName(channel),
            if (isLightTheme) R.style.TextStyle_White_Link else R.style.TextStyle_Black_Link
        )
    }

    internal fun showGagDialog(channel: Channel?, from: String?, userName: String, callback: Runnable?) {
        // Nothing happens when there is no channel, the sender name is empty, or the sender is the
        // signed-in user, so users cannot gag themselves.
        if (channel == null || Strings.isEmpty(from) || ContactItem.namesEqual(from,
                        SeldezoBase.getInstance().client.username)) return
        dismissDialog()
        val items: MutableList<Any> = ArrayList()
        // The adapter fills the empty items list and shows the check menu. The callback is handed
        // to the adapter, and the activity keeps the returned dialog.
        val adapter = GagUserListAdapter(this, true, true, items, channel, from, callback)
        adapter.setDismissOnClick(true)
        dialog = adapter.showDialog(this, AppGlobals.getDeviceInfo().formatName("gag_title").replace("%user%", userName),
                                    R.layout.menu_check,
                                    isLightTheme)
    }

    internal fun gagUserFor(channel: Channel?, from: String?, timeout: Long, callback: Runnable?) {
        if (channel == null || Strings.isEmpty(from)) return
        val client = SeldezoBase.getInstance().client
        val channelName = channel.rawName
        // The channel name is captured before posting, and the mute runs through runOnSession. The
        // callback runs right after runOnSession returns, not when the mute has finished.
        client.runOnSession(Runnable { client.muteUser(channelName, from, timeout) })
        callback?.run()
    }

    internal fun saveDialogState(bundle: Bundle?) {
        if (bundle == null)
            return

        val dlg = dialog ?: return
        // Only the three sign-in and link dialogs are saved; any other dialog tag leaves the
        // bundle unchanged.
        val data = dlg.onSaveInstanceState()
        val tag = data.getString("shown_dialog")
        if (StringUtils.compareText(tag, "aso_link_progress") != 0 && StringUtils.compareText(tag,
                        "aso_signin_confirm") != 0 && StringUtils.compareText(tag,
                        "aso_signin_progress") != 0) return
        // Stored under the same "shown_dialog" key that restoreDialog reads, and that key also
        // names the tag inside the nested bundle.
        bundle.putBundle("shown_dialog", data)
    }

    @SuppressLint("InflateParams")
    internal fun sendLocation(c: ContactItem?) {
        if (c == null) return
        val log = AppGlobals.getEventLog()
        // The action is dropped when the event log's setEnabled(true) call returns true.
        if (log != null && log.setEnabled(true)) return
        closeDialogAndMenu()
        // A disabled location setting stops the flow with a toast, before any permission is
        // checked.
        if (!DeviceInfo.isLocationEnabled()) {
            showToastWithIcon(AppGlobals.getDeviceInfo().formatName("send_location_disabled_error"), null)
            return
        }
        // When fine location is already granted, the send starts at once without a permission
        // request.
        if (PermissionHelper.hasFineLocation()) {
            ListUtils.startSendLocation(this, c) { this }
            return
        }
        val hasPermission = FlagHolder()
        // A non-zero result starts the send. Otherwise, when the request set hasPermission, a
        // dialog offers the app settings, and in all other cases a plain message is shown.
        requestPermissionsFor128(hasPermission) { result, _ ->
            if (result != 0) {
                ListUtils.startSendLocation(this, c) { this }
                return@requestPermissionsFor128
            }
            if (hasPermission.value) {
                // The settings dialog appears only when the activity can still host it and no
                // other dialog is showing.
                if (isAlive && !isFinishing && !isDialogShowing) {
                    val ce = AppGlobals.getDeviceInfo()
                    val title = ce.formatName("location_permission_error")
                    val msg = ce.formatName("location_permission_error_info")
                    val dlg = SignalDialog(true, true, true, null)
                    dlg.setMessage(msg)
                    dialog = dlg.createDialog(this, title, null, isLightTheme)
                    dlg.setPositiveButton(ce.formatName("location_permission_error_app_manager"),
                            DialogInterface.OnClickListener { _, _ ->
                                dlg.dismiss()
                                if (isAlive) ListUtils.openAppSettings(this, packageName)
                            })
                    dlg.setNegativeButton(ce.formatName("button_close"),
                            DialogInterface.OnClickListener { _, _ -> dlg.dismiss() })
                    dlg.show()
                    ListUtils.setDialogTag(dlg.dialog, true)
                }
                return@requestPermissionsFor128
            }
            Svc.showMessage(AppGlobals.getDeviceInfo().formatName("send_location_location_permission"), null)
        }
    }

    @SuppressLint("InflateParams")
    internal fun showChannelPasswordDialog(channel: String?, joinChannel: Boolean) {
        // Thread identity is checked by comparing the main looper's thread id; calls from other
        // threads are logged and dropped.
        if (mainLooper.thread.id != Thread.currentThread().id) {
            AppLog.logError("Can't show channel password dialog from non-ui thread", "entry",
                    "Can't show channel password dialog from non-ui thread", null)
            return
        }
        // Shown only after the theme is applied, while a login is pending, and on a live activity
        // that is not finishing.
        if (!themeApplied || !SeldezoBase.getInstance().client.isLoginPending || !isAlive || isFinishing) {
            return
        }

        dismissDialog()
        val contentView = layoutInflater.inflate(R.layout.dialog_password, null)
        val tv = contentView.findViewById<EditText>(R.id.edit)
        // The field is prefilled with the client's domain and limited to 40 characters.
        tv.setText(SeldezoBase.getInstance().client.domain)
        tv.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
        val ce = AppGlobals.getDeviceInfo()
        val menu = SignalDialog(false, true, true)
        // If no dialog could be created, the method returns before any listeners are attached.
        val dlg = menu.createDialog(this, ce.formatName("enter_channel_password"), contentView, isLightTheme)
                ?: return

        val listener = DialogInterface.OnClickListener { _, _ ->
            val password = StringUtils.hashToHex(tv.text.toString())
            if (joinChannel) {
                AppGlobals.getFileStore().logEvent("Password request from invite - no need to re-connect")
                val client = SeldezoBase.getInstance().client
                // For invites, the note is stored only for named channels that are not ad-hoc, and
                // the import screen is opened after that for the channel session found by name.
                if (!Strings.isEmpty(channel) && !AdhocConversation.isAdhocId(channel)) {
                    client.runOnSession(Runnable { client.setContactNote(channel, password) })
                }
                openImportUsers(SeldezoBase.getInstance().client.contacts.getSessionFor(channel, 1) as Channel?)
            } else {
                val client = SeldezoBase.getInstance().client
                client.runOnSession(Runnable { client.startChat(channel, password) })
            }
            BufferPool.hideDialog(dlg)
            menu.dismiss()
        }

        tv.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                listener.onClick(null, DialogInterface.BUTTON_POSITIVE)
                return@OnEditorActionListener true
            }
            false
        })
        menu.setPositiveButton(ce.formatName("button_ok"), listener)
        menu.setNegativeButton(ce.formatName("button_cancel"),
                               DialogInterface.OnClickListener { _, _ ->
                                   BufferPool.hideKeyboard(tv)
                                   menu.dismiss()
                               })
        // The text is selected so typing replaces the prefilled domain; the keyboard is requested
        // 50 ms after show through the runnable queue.
        tv.selectAll()
        dlg.show()
        SeldezoBase.getInstance().postRunnable(Runnable { BufferPool.showKeyboard(tv) }, 50)
    }

    fun isDuplicateClick(id: Int): Boolean {
        // A repeat of the same id within 500 ms counts as a duplicate and does not move the
        // window. For example, id 5 at 1000 ms is accepted, at 1400 ms rejected, and at 1500 ms
        // accepted again, because 1000 + 500 is not greater than 1500.
        val now = TimeUtils.getElapsedMillis()
        if (id == lastClickId && lastClickTime + 500 > now)
            return true

        lastClickTime = now
        lastClickId = id
        return false
    }

    /**
     * Hook called from onCreate before super.onCreate; the base version does nothing.
     */
    protected open fun initLayout() {}

    internal fun isNoAnimation() = noAnimation

    override fun hideMenuOnFocus() {
        hideOverlayMenu()
    }

    fun extendKeepAlive(value: Long) {
        // Zero or negative values are ignored. The deadline only moves forward; for example, 2000
        // ms at elapsed 10000 gives 12050, and a later call yielding 11000 leaves 12050 in place.
        if (value < 1)
            return
        val until = TimeUtils.getElapsedMillis() + value + 50
        if (until > keepAliveUntil)
            keepAliveUntil = until
    }

    @SuppressLint("InflateParams")
    private fun showSignInConfirm(type: CodeType, username: String?, password: String?, networkUrl: String?, sourceUrl: String?, analytics: SignInContext?): Boolean {
        // The message uses the network variant only when sourceUrl is given, and %network% is
        // replaced only then.
        dismissDialog()
        closeOptionsMenu()
        val ce = AppGlobals.getDeviceInfo()
        val title = ce.formatName("login_sign_in")
        val format = ce.formatName(if (sourceUrl == null) "login_sign_in_as" else "login_sign_in_as_with_network")
        var msg = StringUtils.replaceAll(format, "%username%", username)
        if (sourceUrl != null) msg = StringUtils.replaceAll(msg, "%network%", sourceUrl)
        // This bundle lets saveDialogState keep the dialog and restoreDialog rebuild it with the
        // same credentials and analytics. The type is stored as its ordinal.
        val dialogState = Bundle()
        dialogState.putString("shown_dialog", "aso_signin_confirm")
        dialogState.putInt("signin_type", type.ordinal)
        dialogState.putSerializable("signin_analytics", analytics)
        dialogState.putString("username", username)
        dialogState.putString("password", password)
        dialogState.putString("com.seldezo.networkUrl", networkUrl)
        dialogState.putString("networkName", sourceUrl)
        val dlg = SignalDialog(true, true, true)
        dlg.savedState = dialogState
        dlg.setMessage(msg)
        dialog = dlg.createDialog(this, title, null, isLightTheme)
        dlg.setPositiveButton(ce.formatName("button_cancel"), DialogInterface.OnClickListener { _, _ -> dismissDialogIfCurrent(dlg) })
        // Only this button starts the sign-in, and it dismisses the dialog first when that dialog
        // is still the current one.
        dlg.setNegativeButton(ce.formatName("button_ok"), DialogInterface.OnClickListener { _, _ ->
            dismissDialogIfCurrent(dlg)
            startSignIn(type, username, password, networkUrl, analytics)
        })
        val shown = dlg.show()
        ListUtils.setDialogTag(shown, true)
        // The returned dialog replaces the one stored from createDialog.
        dialog = shown
        return true
    }

    private fun startSignIn(type: CodeType?, username: String?, password: String?, networkUrl: String?, analytics: SignInContext?) {
        // The handler is stored in the instance's ValueStore before the progress dialog and the
        // connect call, so a recreated activity can reattach to the same handler.
        val handler = AsoLinkHandler(type, networkUrl)
        getDialogState("aso_signin_progress", handler)
        showAsoSignInProgress(handler)
        SeldezoBase.getInstance().client.connect(networkUrl, username, password, false, false, false,
                AppGlobals.getRunner(), handler, null, analytics)
    }

    private fun showAsoLinkProgress(handler: QrCaptureHandler?): Boolean {
        // With no handler, or one whose deliver() returns true, no dialog is shown and false is
        // returned. Otherwise the handler is attached to a new progress dialog and stored for
        // restoreDialog.
        if (handler != null && !handler.deliver()) {
            val dialogState = Bundle()
            dialogState.putString("shown_dialog", "aso_link_progress")
            val dlg = ProgressDialogController()
            dlg.savedState = dialogState
            handler.attach(this, dlg)
            getDialogState("aso_link_progress", handler)
            dialog = dlg.showWithProgress(this,
                                          AppGlobals.getDeviceInfo().formatName("aso_preparing"),
                                          null,
                                          false,
                                          false,
                                          isLightTheme)
            return true
        }
        return false
    }

    private fun showAsoSignInProgress(handler: AsoLinkHandler?): Boolean {
        // Same steps as showAsoLinkProgress, but with the sign-in tag and downloading text, for
        // AsoLinkHandler.
        if (handler != null && !handler.deliver()) {
            val dialogState = Bundle()
            dialogState.putString("shown_dialog", "aso_signin_progress")
            val dlg = ProgressDialogController()
            dlg.savedState = dialogState
            handler.attach(this, dlg)
            getDialogState("aso_signin_progress", handler)
            dialog = dlg.showWithProgress(this,
                                          AppGlobals.getDeviceInfo().formatName("initial_setup_downloading"),
                                          null,
                                          false,
                                          false,
                                          isLightTheme)
            return true
        }
        return false
    }

    protected fun startAsoLink(host: String?, code: String?, analytics: SignInContext?) {
        dismissDialog()
        closeContextMenu()
        // The progress dialog is shown before the fetch starts, so the handler has a dialog
        // attached before results come in.
        val handler = QrCaptureHandler(CodeType.ASO, host, analytics)
        val fetcher = CredentialsFetcher(SeldezoBase.getInstance(), handler)
        showAsoLinkProgress(handler)
        fetcher.fetch(AppLog.concat("https://", host, "/app/aso", "/", code).append("/credentials").toString())
    }

    internal fun handleQrResult(requestCode: Int, data: Intent): Boolean {
        // Only results for request code 16 are handled; any other code returns false so other
        // handlers can process it.
        if (requestCode != 16) {
            return false
        }

        if (!isAlive || isFinishing) return false
        val username = data.getStringExtra("username")
        // Brackets are stripped from the password extra, and no source name is passed, so the
        // confirm text uses the format without a network.
        val cleanPassword = Strings.stripBrackets(data.getStringExtra("password")) as String?
        val networkUrl = data.getStringExtra("com.seldezo.networkUrl")
        val analytics = SignInContext(SignInMethod.QR)
        showSignInConfirm(CodeType.QR, username, cleanPassword, networkUrl, null, analytics)

        return true
    }

    internal fun restoreDialog(bundle: Bundle?): Boolean {
        if (bundle == null)
            return false

        val dialogState = bundle.getBundle("shown_dialog")
                ?: return false
        val tag = dialogState.getString("shown_dialog")
        // Each tag rebuilds its matching dialog; the progress tags get their handler back from the
        // value store through getDialogState(key, null).
        if (StringUtils.compareText(tag, "aso_link_progress") == 0)
            return showAsoLinkProgress(getDialogState("aso_link_progress",
                                                      null) as QrCaptureHandler?)
        if (StringUtils.compareText(tag, "aso_signin_confirm") == 0) {
            val typeValue = dialogState.getInt("signin_type")
            var type = CodeType.QR
            // Turns the saved ordinal back into a type: 2 gives QR, 0 gives TRANSFORMERS_ASO, and
            // anything else gives ASO. This round-trips only while those ordinals match CodeType's
            // declaration order.
            if (typeValue != 2) {
                type = CodeType.TRANSFORMERS_ASO
                if (typeValue != 0) {
                    type = CodeType.ASO
                }
            }
            val username = dialogState.getString("username")
            val password = dialogState.getString("password")
            val networkUrl = dialogState.getString("com.seldezo.networkUrl")
            val sourceUrl = dialogState.getString("networkName")
            val analytics = dialogState.getSerializable("signin_analytics") as SignInContext?
            showSignInConfirm(type, username, password, networkUrl, sourceUrl, analytics)
            return true
        }
        if (StringUtils.compareText(tag, "aso_signin_progress") == 0) return showAsoSignInProgress(
                getDialogState("aso_signin_progress", null) as AsoLinkHandler?)
        return false
    }

    override fun setTitle(title: CharSequence?) {
        // Exceptions from the platform title are swallowed, and the toolbar title is set either
        // way.
        try {
            super.setTitle(title)
        } catch (ignored: Throwable) {
        }
        toolbarHelper?.setTitle(title)
    }

    fun getToolbarHelper(): ActionBarController? = toolbarHelper

    internal fun openImportUsers(channel: Channel?) {
        val client = SeldezoBase.getInstance().client
        // Nothing opens when offline use is allowed, when the user is not signed in, or when the
        // channel is null.
        if (client.isOfflineAllowed) return
        if (client.isSignedIn && channel != null) startActivityForResult(ImportUsersActivity.createIntent(this, false,
                                                                                               false,
                                                                                               channel.rawName),
                                                                         11)
    }

    internal fun sendImage(contact: ContactItem?, listener: ImageSendListener?, text: String?, options: SendOptions?) {
        if (contact == null) return
        val client = AppGlobals.getNetwork() ?: return
        val log = AppGlobals.getEventLog()
        // Gated like sendLocation; then canSendImage must both allow the action and report ready
        // in the flag.
        if (log != null && log.setEnabled(true)) return
        closeDialogAndMenu()
        val ready = FlagHolder()
        val summary = NameHolder()
        if (canSendImage(contact, ready, summary, false) && ready.value) {
            // The picker opens only once the client is connected; otherwise the second lambda
            // shows a sign-in toast naming the contact.
            client.runWhenConnected(contact, AppGlobals.getRunner(), {
                val holder = AccountHolder()
                holder.setAccount(client.account)
                // Slow connections get smaller images
                val lowQuality = !client.isHighBandwidth && client.connectionQuality == 0
                // On a poor link the limits are 320 px and 102400 bytes, otherwise 1280 px and
                // 307200 bytes. Both byte limits are capped at the server maximum minus 15360; for
                // example, a maximum of 204800 gives min(307200, 189440) = 189440.
                val maxDimension = if (lowQuality) 320 else 1280
                val maxSize = min(if (lowQuality) 102400 else 307200, AppGlobals.getLimits().maxImageSize - 15360)
                ListUtils.startImagePicker(this,
                        ImageSendTask(this, client, contact, listener, maxDimension, holder, maxSize, text, options),
                        null, false)
            }, {
                showToast(AppGlobals.getDeviceInfo().formatName("toast_image_send_sign_in")
                        .replace("%name%", DisplayNames.getDisplayName(contact)))
            })
        } else if (summary.name != null) {
            showToast(summary.name)
        }
    }

    internal open fun handleMenuItem(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Handles options and exit here; any other item returns false so subclasses or the
        // framework can handle it.
        if (itemId == R.id.menu_options) {
            openSettings()
            return true
        }
        if (itemId == R.id.menu_exit) {
            exitApp()
            return true
        }
        return false
    }

    protected open fun populateMenu(menu: Menu) {
        // The menu is cleared first, so repeated calls do not add duplicate items. If inflation
        // fails, the menu stays empty.
        menu.clear()
        val inflater = menuInflater
        try {
            inflater.inflate(R.menu.signup, menu)
        } catch (e: Throwable) {
            AppLog.logError("Can't inflate base options menu", "entry", "Can't inflate base options menu", e)
            return
        }
        val ce = AppGlobals.getDeviceInfo()

        ListUtils.findMenuItem(menu, R.id.menu_options)?.apply {
            isVisible = true
            title = ce.formatName("menu_options")
        }

        ListUtils.findMenuItem(menu, R.id.menu_exit)?.apply {
            isVisible = true
            title = ce.formatName("menu_exit")
        }
    }

    /**
     * Displays a simple dialog containing the range of items contained in the specified data source.
     *
     * @param context The context of the calling object.
     * @param data    The data source.
     */
    fun showListDialog(context: Context, data: List<Any?>?) {
        // A null or empty list, or an activity not ready for dialogs, shows nothing.
        if (data == null || data.isEmpty())
            return
        if (!themeApplied || !isAlive || isFinishing)
            return

        dismissDialog()
        closeContextMenu()

        val wrapper = PopupMenuHelper(this, data)
        val menu = wrapper.createMenu(context)
        // The dialog is null when createMenu returns null.
        dialog = menu?.dialog
    }

    internal fun showBlockDialog(channel: Channel?, from: String?, userName: String, callback: Runnable?) {
        // Uses the same guard as showGagDialog: users cannot block themselves.
        if (channel == null || Strings.isEmpty(from) || ContactItem.namesEqual(from,
                        SeldezoBase.getInstance().client.username)) return
        dismissDialog()
        val items: MutableList<Any> = ArrayList()
        val adapter = BlockUserListAdapter(this, true, true, items, channel, from, callback)
        adapter.setDismissOnClick(true)
        dialog = adapter.showDialog(this, AppGlobals.getDeviceInfo().formatName("block_title").replace("%user%", userName),
                                    R.layout.menu_check,
                                    isLightTheme)
    }

    internal fun blockUserFor(channel: Channel?, from: String?, timeout: Long, callback: Runnable?) {
        if (channel == null || Strings.isEmpty(from)) return
        // Unlike gagUserFor, this calls the client directly rather than through runOnSession, and
        // then runs the callback.
        SeldezoBase.getInstance().client.blockUser(channel.rawName, from, timeout)
        callback?.run()
    }

    internal fun openReputation(username: String?, channelName: String?, rep: Int) {
        val intent = Intent(this, ReputationActivity::class.java)
        intent.putExtra("contact_name", username)
        // The channel name is added only when a voice-capable session for it exists.
        if (!Strings.isEmpty(channelName)) {
            val activeSession = SeldezoBase.getInstance().client.contacts.getSessionFor(channelName, 1) as Channel?
            if (activeSession != null && activeSession.supportsVoice()) intent.putExtra(
                    "channel_name",
                    channelName)
        }
        intent.putExtra("rep", rep)
        startActivity(intent)
    }

    companion object {

        /**
         * Hands out a new instance id for each first creation; the values keep growing within a
         * process.
         */
        private val instanceCounter = AtomicLong()

        /**
         * Weak, so the main activity can be collected; set and cleared only under the conditions
         * checked in onCreate and onDestroy.
         */
        private var activeRef: WeakReference<SeldezoActivity>? = null
        /**
         * Points to the last resumed activity with animations enabled; onDestroy clears it only if
         * it still points to that same instance.
         */
        internal var currentActivityRef: WeakReference<SeldezoActivity>? = null
        /**
         * Maps an instance id to its ValueStore; entries are added in onCreate and removed only
         * when the activity finishes.
         */
        private val instanceStates: MutableMap<Long, ValueStore> = ArrayMap()

        internal const val STATE_INSTANCE_ID = "instance_id"

        @JvmStatic
        var lastInteractionTime = 0L
            private set

        @JvmStatic
        val activeActivity: SeldezoActivity?
            get() = activeRef?.get()

        /**
         * Gets the intended size for a profile picture.
         *
         * @return The desired size.
         */
        @JvmStatic
        val profilePictureSize: Int
            get() {
                // The picture size is the dimension resource, but never larger than the shorter
                // screen side; for example, 480 on a 360 × 640 screen gives 360.
                val inst = SeldezoBase.getInstance()
                return min(ListUtils.getDimensionPixelSize(R.dimen.profile_picture_size),
                        min(Strings.getOrientedWidth(inst), Strings.getOrientedHeight(inst)))
            }

        /**
         * Gets the intended inner size for a profile picture, that is, not including the padding.
         *
         * @return The desired size.
         */
        @JvmStatic
        val profilePictureInnerSize: Int
            get() {
                val inst = SeldezoBase.getInstance()
                // The same size minus small_padding on both sides; for example, 360 with a padding
                // of 8 gives 344.
                return min(ListUtils.getDimensionPixelSize(R.dimen.profile_picture_size),
                        min(Strings.getOrientedWidth(inst), Strings.getOrientedHeight(inst))) -
                        ListUtils.getDimensionPixelSize(R.dimen.small_padding) * 2
            }

        /**
         * Gets the last resumed SeldezoActivity.
         */
        @JvmStatic
        val currentActivity: SeldezoActivity?
            get() = currentActivityRef?.get()

        @JvmStatic
        val visibleActivity: SeldezoActivity?
            get() {
                // Returns the current activity only while it is resumed, or started and counted;
                // otherwise null.
                val ref = currentActivityRef ?: return null

                val activity = ref.get()
                if (activity != null && (activity.isResumed ||
                                                 activity.isStarted && activity.isCounted))
                    return activity

                return null
            }

        /**
         * Checks if a send text operation can be done for the specified contact.
         *
         * @param contact The contact in question.
         */
        @JvmStatic
        fun canSendText(contact: ContactItem?, success: FlagHolder?, summary: NameHolder?, minimal: Boolean): Boolean {
            // The return value says whether the text action applies to this contact, and
            // success.value says whether it can run now. summary receives the first reason found,
            // because the channel branches write it only while it is still null.
            var ready = false
            if (contact == null) return false
            val client = AppGlobals.getNetwork() ?: return false
            // Returns false at once when messages are turned off, the contact is silent or not
            // direct-only, or the event log's setEnabled(false) returns true.
            if (!(AppGlobals.getConfig().messages.value as Boolean))
                return false
            val events = AppGlobals.getEventLog()
            if (contact.isSilent || !contact.isDirectOnly || events != null && events.setEnabled(false))
                return false
            val loginPending = client.isLoginPending
            var result = true
            val signedIn: Boolean
            // While a login is pending, signedIn is true. Otherwise it requires the mute flag, a
            // connected channel (or a non-channel contact), and either minimal mode or
            // canUseContact.
            if (!loginPending) {
                if (client.hasMuteFlag()) {
                    if ((contact !is Channel || contact.isConnected) &&
                            (minimal || client.canUseContact(contact, false))) {
                        signedIn = true
                    } else {
                        if (summary != null) summary.name =
                                AppGlobals.getDeviceInfo().formatName("toast_text_send_sign_in")
                                        .replace("%name%", DisplayNames.getDisplayName(contact))
                        signedIn = false
                    }
                } else {
                    signedIn = false
                }
            } else {
                signedIn = true
            }
            if (contact is User) {
                // A user gets the action unless they are an admin, not yet accepted, or the
                // signed-in user; ready is then just signedIn.
                result = !contact.isAdmin && contact.isAccepted &&
                        !ContactItem.namesEqual(contact.rawName, client.username)
                ready = signedIn
            } else if (contact is Channel) {
                // The channel kind is the history's textType for type 1, is 1 for type 4, and is 0
                // otherwise.
                val channelType = if (contact.type == 1) {
                    val info = contact.history
                    if (info is ChannelInfo) info.textType else 0
                } else if (contact.type == 4) 1 else 0
                // The branches are checked in order, so the channelType cases are reached only
                // when a login is pending, the effective status is 2, and offline use is not
                // allowed.
                if (!contact.allowsTextMessages()) {
                    if (summary != null && summary.name == null) summary.name =
                            AppGlobals.getDeviceInfo().formatName("toast_channel_texts_blocked")
                                    .replace("%channel%", DisplayNames.getDisplayName(contact))
                } else if (contact.resetPending()) {
                    if (summary != null && summary.name == null) summary.name =
                            AppGlobals.getDeviceInfo().formatRequest(38, contact, null, null,
                                    contact.blockedTimeRemaining)
                } else if (!loginPending) {
                    // Without a pending login, an offline-capable client blocks only listen-only
                    // channels. A client without offline use needs textType 1 in the channel
                    // history.
                    if (client.isOfflineAllowed) {
                        if (contact.isListenOnly) {
                            if (summary != null && summary.name == null) summary.name =
                                    AppGlobals.getDeviceInfo().formatName("toast_channel_cant_send_texts")
                                            .replace("%channel%", DisplayNames.getDisplayName(contact))
                        } else ready = signedIn
                    } else {
                        val info = contact.history
                        if ((if (info is ChannelInfo) info.textType else 0) != 1) {
                            if (summary != null && summary.name == null) summary.name =
                                    AppGlobals.getDeviceInfo().formatName("toast_text_send_sign_in")
                                            .replace("%name%", DisplayNames.getDisplayName(contact))
                        } else ready = signedIn
                    }
                } else if (contact.effectiveStatus != 2) {
                    if (contact.isConnected && (minimal || client.canUseContact(contact, false))) {
                        ready = signedIn
                    } else if (summary != null && summary.name == null) summary.name =
                            AppGlobals.getDeviceInfo().formatName("toast_text_send_connect_channel")
                                    .replace("%name%", DisplayNames.getDisplayName(contact))
                } else if (client.isOfflineAllowed) {
                    // Here result is the channel's private flag. A listen-only channel is not
                    // ready, and gets the cannot-send text only when result is true.
                    result = contact.isPrivate
                    ready = !contact.isListenOnly
                    if (summary != null && summary.name == null && result && !ready) summary.name =
                            AppGlobals.getDeviceInfo().formatName("toast_channel_cant_send_texts")
                                    .replace("%channel%", DisplayNames.getDisplayName(contact))
                } else if (channelType == 1) {
                    // For channelType 1: admin-only channels apply when isOnline2 is true.
                    // Restricted channels are ready when online or recording is allowed, and
                    // otherwise fall back to signedIn with a prohibited or untrusted message.
                    if (contact.isAdminOnly) {
                        result = contact.isOnline2
                        ready = true
                    } else if (contact.isRestrictedType) {
                        if (contact.isOnline2 || contact.isRecordingAllowed) {
                            ready = true
                        } else if (contact.resetPending()) {
                            if (summary != null && summary.name == null) summary.name =
                                    AppGlobals.getDeviceInfo().formatName("toast_channel_texts_prohibited")
                                            .replace("%channel%", DisplayNames.getDisplayName(contact))
                            ready = signedIn
                        } else if (contact.isRecordingAllowed) {
                            ready = true
                        } else {
                            if (summary != null && summary.name == null) summary.name =
                                    AppGlobals.getDeviceInfo().formatName("toast_channel_texts_untrusted")
                                            .replace("%channel%", DisplayNames.getDisplayName(contact))
                            ready = signedIn
                        }
                    } else if (contact.isOnline2 || !contact.resetPending()) {
                        ready = true
                    } else {
                        if (summary != null && summary.name == null) summary.name =
                                AppGlobals.getDeviceInfo().formatName("toast_channel_texts_prohibited")
                                        .replace("%channel%", DisplayNames.getDisplayName(contact))
                        ready = signedIn
                    }
                } else if (channelType == 2) {
                    // For channelType 2, result follows isOnline2 and ready is always true.
                    result = contact.isOnline2
                    ready = true
                } else {
                    // Any other channel kind, or any contact that is neither user nor channel, is
                    // not offered, and ready takes the signedIn value.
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

        @JvmStatic
        internal fun signInErrorText(error: Int): String {
            val ce = AppGlobals.getDeviceInfo()
            // Error 2 maps to the duplicate-contact text, 3 to not signed in, and every other
            // value to the unknown error.
            return if (error != 2) {
                if (error != 3) ce.formatName("error_unknown") else ce.formatName("error_not_signed_in")
            } else ce.formatName("add_contact_duplicate")
        }

        @JvmStatic
        internal fun openChannel(name: String?) {
            val client = SeldezoBase.getInstance().client
            // Looks the channel up by name and passes it to canStartMessage; the result is not
            // used.
            client.canStartMessage(client.contacts.findChannel(name), false)
        }

        @JvmStatic
        internal fun startSignIn(activity: SeldezoActivity, type: CodeType?, username: String?, password: String?, networkUrl: String?, analytics: SignInContext?) {
            // Static entry point to the private sign-in start, so code outside this instance can
            // trigger it on a given activity.
            activity.startSignIn(type, username, password, networkUrl, analytics)
        }

        @JvmStatic
        internal fun showSignInConfirm(activity: SeldezoActivity, type: CodeType, username: String?, password: String?, networkUrl: String?, sourceUrl: String?, analytics: SignInContext?): Boolean {
            // Always returns true, whatever the instance method returns.
            activity.showSignInConfirm(type, username, password, networkUrl, sourceUrl, analytics)
            return true
        }

        @JvmStatic
        internal fun deliverIntent(intent: Intent) {
            // Sends the intent only to the main activity; nothing happens when none is alive.
            val activity = activeActivity
            activity?.onNewIntent(intent)
        }

        @JvmStatic
        internal fun isCurrentActivity(activity: SeldezoActivity): Boolean {
            val ref = currentActivityRef
            // Identity check against the current weak reference; returns false when the reference
            // is null or already cleared.
            return ref != null && activity === ref.get()
        }

        /**
         * Checks if a send location operation can be done for the specified contact.
         *
         * @param contact The contact in question.
         */
        @JvmStatic
        fun canSendLocation(contact: ContactItem?, success: FlagHolder?, summary: NameHolder?, minimal: Boolean): Boolean {
            // success.value is needSignIn, which starts as true and becomes false only for a user
            // whose sign-in check fails. The result says whether the action applies at all.
            var result = false
            if (contact == null)
                return false

            val client = SeldezoBase.getInstance().client
            var needSignIn = true

            if (contact is Channel) {
                val offlineAllowed = client.isOfflineAllowed
                // A channel applies when it can be listed, is not live, and is not listen-only
                // while offline use is allowed.
                val offlineOnly = offlineAllowed && contact.isListenOnly
                if (contact.canShowInList(offlineAllowed) && contact.isNotLive && !offlineOnly)
                    result = true
            } else if (contact is User) {
                // For users, the sign-in text is set when no login is pending and either there is
                // no message history or, outside minimal mode, the user is not available.
                if (!client.isLoginPending && (client.messageHistory == null || !minimal && !client.isAvailableFor(
                                contact,
                                false))) {
                    if (summary != null) summary.name =
                            AppGlobals.getDeviceInfo().formatName("toast_location_send_sign_in")
                                    .replace("%name%", contact.displayName)
                    needSignIn = false
                } else {
                    needSignIn = true
                }

                // The result is independent of the sign-in check: it needs a non-admin, accepted
                // user who has not blocked the signed-in user.
                if (!contact.isAdmin && contact.isAccepted && !contact.isBlockedBy(client.username))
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
            // Follows canSendText's layout, with result for applicability and success.value for
            // readiness, but it depends on imageAccess and shouldLoadImage. A missing client or
            // contact gives false with ready set to true.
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
                                        .replace("%name%", DisplayNames.getDisplayName(contact))
                            signedIn = false
                        }
                    } else {
                        signedIn = false
                    }
                } else {
                    signedIn = true
                }
                val imageAccess = contact.imageAccess
                // For users, imageAccess 2 allows sending. Value 1 still counts as applicable but
                // sets signedIn false with a disabled message. Any other value leaves the action
                // unavailable. For example, an accepted user with imageAccess 1 returns true, with
                // success false.
                if (contact is User) {
                    if (!contact.isAdmin && contact.isAccepted &&
                            !ContactItem.namesEqual(contact.rawName, client.username)) {
                        if (imageAccess != 2) {
                            if (imageAccess == 1) {
                                if (summary != null && summary.name == null) summary.name =
                                        AppGlobals.getDeviceInfo().formatName("toast_user_images_disabled")
                                                .replace("%user%", DisplayNames.getDisplayName(contact))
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
                    // The channel checks run in the same order as for text: blocked images first,
                    // then a pending reset, then the no-login cases, then effective status, and
                    // last the channel's imageAccess.
                    if (!contact.imagesAllowed()) {
                        if (summary != null && summary.name == null) summary.name =
                                AppGlobals.getDeviceInfo().formatName("toast_channel_images_blocked")
                                        .replace("%channel%", DisplayNames.getDisplayName(contact))
                    } else if (contact.resetPending()) {
                        if (summary != null && summary.name == null) summary.name =
                                AppGlobals.getDeviceInfo().formatRequest(39, contact, null, null,
                                        contact.blockedTimeRemaining)
                    } else if (!loginPending) {
                        if (client.isOfflineAllowed) {
                            if (contact.isListenOnly) {
                                if (summary != null && summary.name == null) summary.name =
                                        AppGlobals.getDeviceInfo().formatName("toast_channel_cant_send_images")
                                                .replace("%channel%", DisplayNames.getDisplayName(contact))
                            } else {
                                ready = signedIn
                            }
                        } else {
                            val info = contact.history
                            val imageType = if (info is ChannelInfo) info.imageType else 0
                            // Without a pending login and offline use, the channel history's
                            // imageType has to be 1 or 2.
                            if (imageType != 1 && imageType != 2) {
                                if (summary != null && summary.name == null) summary.name =
                                        AppGlobals.getDeviceInfo().formatName("toast_image_send_sign_in")
                                                .replace("%name%", DisplayNames.getDisplayName(contact))
                            } else {
                                ready = signedIn
                            }
                        }
                    } else if (contact.effectiveStatus != 2) {
                        if (contact.isConnected && (minimal || client.shouldLoadImage(contact, false))) {
                            ready = signedIn
                        } else if (summary != null && summary.name == null) summary.name =
                                AppGlobals.getDeviceInfo().formatName("toast_image_send_connect_channel")
                                        .replace("%name%", DisplayNames.getDisplayName(contact))
                    } else if (client.isOfflineAllowed && contact.isListenOnly) {
                        if (summary != null && summary.name == null) summary.name =
                                AppGlobals.getDeviceInfo().formatName("toast_channel_cant_send_images")
                                        .replace("%channel%", DisplayNames.getDisplayName(contact))
                    } else if (imageAccess == 2 || imageAccess == 3) {
                        if (contact.isAdminOnly) {
                            result = contact.isOnline2
                            ready = true
                        } else if (contact.isRestrictedType) {
                            if (contact.isOnline2 || contact.isRecordingAllowed) {
                                ready = true
                            } else if (contact.resetPending()) {
                                if (summary != null && summary.name == null)
                                    summary.name = AppGlobals.getDeviceInfo().formatName("toast_channel_images_prohibited")
                                            .replace("%channel%", DisplayNames.getDisplayName(contact))
                                ready = signedIn
                            } else if (contact.isRecordingAllowed) {
                                ready = true
                            } else {
                                if (summary != null && summary.name == null)
                                    summary.name = AppGlobals.getDeviceInfo().formatName("toast_channel_images_untrusted")
                                            .replace("%channel%", DisplayNames.getDisplayName(contact))
                                ready = signedIn
                            }
                        } else if (contact.isOnline2 || !contact.resetPending()) {
                            ready = true
                        } else {
                            if (summary != null && summary.name == null)
                                summary.name = AppGlobals.getDeviceInfo().formatName("toast_channel_images_prohibited")
                                        .replace("%channel%", DisplayNames.getDisplayName(contact))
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
            val isUser = contact is User
            var result = false
            // Anything other than a user or channel, null included, returns false without touching
            // success or summary.
            if (!isUser && contact !is Channel) return false
            val enabled = AppGlobals.getConfig().alerts.value as Boolean
            val client = SeldezoBase.getInstance().client
            val signedIn: Boolean
            // Unlike the other checks, this one overwrites summary unconditionally, choosing the
            // location or the alert sign-in text according to the location flag.
            if (!client.isLoginPending && (client.messageHistory == null || !minimal && !client.canStartMessage(contact, false))) {
                if (summary != null) {
                    if (location)
                        summary.name = AppGlobals.getDeviceInfo().formatName("toast_location_send_sign_in")
                                .replace("%name%", DisplayNames.getDisplayName(contact))
                    else
                        summary.name = AppGlobals.getDeviceInfo().formatName("toast_alert_send_sign_in")
                                .replace("%name%", DisplayNames.getDisplayName(contact))
                }
                signedIn = false
            } else {
                signedIn = true
            }
            if (contact is User) {
                val mutedBy = contact.isBlockedBy(client.username)
                // A user is eligible when alerts are enabled, the user is not an admin, has no
                // direct non-voice-message restriction, is accepted, and has not blocked the
                // signed-in user.
                val direct = !contact.isAdmin && !contact.restrictions.contains(ContactAction.DIRECT_NON_VOICE_MESSAGE)
                if (enabled && direct && contact.isAccepted && !mutedBy) result = true
                success?.apply {
                    value = signedIn
                }
                return result
            }
            val channel = contact as Channel
            // A channel needs alerts enabled and an active call, and it must be hidden when
            // offline use is allowed, or selected otherwise.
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
}
