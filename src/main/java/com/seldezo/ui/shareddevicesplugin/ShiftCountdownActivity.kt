/*
 * Shows a full-screen countdown dialog, on the lock screen as well, with a cancel button. onCreate
 * chooses the theme, registers a power-disconnect receiver, inflates the layout, starts the
 * countdown coroutine in a fresh scope, takes a screen lock and then opens the dialog. The
 * countdown job and dialog helper are shared with the companion's cancelCountdown, which the
 * receiver calls to stop the job and close the dialog. onDestroy cancels the job and scope, drops
 * the view references and unregisters the receiver. Auto-hide stays disabled while the activity is
 * started.
 */
package com.seldezo.ui.shareddevicesplugin

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.collections.ThemedViewFactory
import app.util.BufferPool
import com.seldezo.platform.AppGlobals
import com.seldezo.client.core.ServiceLocator
import com.seldezo.ui.IconStyle
import com.seldezo.ui.ImageLoader
import com.seldezo.ui.ListUtils
import com.seldezo.ui.Refreshable
import com.seldezo.ui.SignalDialog
import com.seldezo.ui.SeldezoActivityBase
import com.seldezo.ui.SeldezoBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lib.app.util.ext.trackScreen
import net.beltator.R

/**
 * Shows a countdown before the shift ends,
 * with a last chance to cancel
 */

class ShiftCountdownActivity : SeldezoActivityBase(), Refreshable {
    /**
     * Kept until onDestroy, and used both for the dialog content and for onRefreshEnd.
     */
    private var rootView: View? = null
    /**
     * Internal so that cancelCountdown can dismiss it.
     */
    internal var dialogHelper: SignalDialog? = null
    private var scope: CoroutineScope? = null
    /**
     * Internal so that cancelCountdown can cancel it.
     */
    internal var countdown: Job? = null

    private val disconnectReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Power disconnected: stop the countdown and close the dialog
            cancelCountdown(this@ShiftCountdownActivity)
        }
    }

    /**
     * Clearing the reference lets the null check in dismissToast open a new dialog later.
     */
    override fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    @SuppressLint("InflateParams")
    private fun dismissToast() {
        // No dialog is opened once the activity is finishing.
        if (!isFinishing) {
            // Show the countdown dialog unless one is already open
            if (dialog == null) {
                dialog?.dismiss()
                dialog = null
                val helper = CountdownDialog(this, false, true, true)
                val newDialog = helper.createDialogWithOptions(this, "", rootView, isLightTheme, true)
                newDialog?.window?.addFlags(ListUtils.buildWindowFlags(true, true))
                // Stored before show, so the dismiss path can find it.
                setDialog(newDialog)
                dialogHelper = helper
                // A null result from show ends the activity instead of leaving it without a
                // dialog.
                if (helper.show() == null) {
                    finish()
                    return
                }
            }
        }
    }

    override fun onRefreshEnd() {
        ThemedViewFactory.applyLanguage(rootView, AppGlobals.deviceInfo)
    }

    /**
     * Any refresh closes this screen instead of redrawing it.
     */
    override fun refresh() {
        finish()
    }

    @SuppressLint("InflateParams")
    @TargetApi(27)
    override fun onCreate(savedInstanceState: Bundle?) {
        val config = AppGlobals.config
        val light = config.lightTheme().value as Boolean
        isLightTheme = light
        // The theme must be set before super.onCreate for it to apply to the window.
        if (light) {
            setTheme(R.style.Invisible_White)
        }
        else {
            setTheme(R.style.Invisible_Black)
        }
        super.onCreate(savedInstanceState)
        // Disabled here and in onRestart, and re-enabled in onStop, so auto-hide is off only while
        // the activity is started.
        SeldezoBase.getInstance().disableAutoHide()
        setShowOnLockScreen(true, true, true, true)
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        // Unregistered in onDestroy; until then, every power disconnect cancels the countdown.
        registerReceiver(disconnectReceiver, filter)
        val v = ThemedViewFactory.inflate(this, AppGlobals.deviceInfo, R.layout.dialog_end_shift, null, false)
        rootView = v
        val iconSize = ListUtils.getDimensionPixelSize(R.dimen.grid9)
        val iconBitmap = ImageLoader.helper.loadBitmap("ic_logo_icon", IconStyle.ORANGE, iconSize)
        v?.findViewById<ImageView>(R.id.logo)?.setImageBitmap(iconBitmap)
        // Starting figure written into the countdown view, passed along with the %02d pattern.
        val displaySeconds = 10
        val text = AppGlobals.deviceInfo.formatWithArg(displaySeconds, "%02d")
        val countdownView = v?.findViewById<TextView>(R.id.countdown)
        countdownView?.text = text
        // Cancels any scope left from an earlier call; on a first create the scope is null and
        // nothing happens.
        scope?.let {
            BufferPool.cancelScope(it)
        }
        scope = BufferPool.newScope()
        v?.findViewById<Button>(R.id.cancel)?.setOnClickListener(CountdownCancelClickListener(this))
        // The same guard applies to a previous countdown job.
        countdown?.let {
            BufferPool.cancelJob(it)
        }
        // The job stays null if the scope is null, and the coroutine receives the TextView even
        // when it is null.
        countdown = scope?.launch {
            countdownCoroutine(countdownView)
        }
        ListUtils.acquireScreenLock("emergency")
        // Opened last, after rootView and the countdown exist.
        dismissToast()
    }

    override fun onDestroy() {
        // The job is cancelled before its scope, and the scope is nulled so a later onCreate
        // starts fresh.
        super.onDestroy()
        countdown?.let {
            BufferPool.cancelJob(it)
        }
        scope?.let {
            BufferPool.cancelScope(it)
        }
        scope = null
        closeDialogAndMenu()
        rootView = null
        dialogHelper = null
        // Matches the registration in onCreate.
        unregisterReceiver(disconnectReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, not only on the first display.
        ServiceLocator.callHandler.trackScreen("/ShiftCountdownUI")
    }

    public override fun onStop() {
        super.onStop()
        SeldezoBase.getInstance().enableAutoHide()
    }

    override fun onRestart() {
        super.onRestart()
        SeldezoBase.getInstance().disableAutoHide()
    }
    companion object {

        /**
         * Called by the disconnect receiver. A null job or helper is skipped, so this can run
         * after onDestroy has cleared them.
         */
        internal fun cancelCountdown(activity: ShiftCountdownActivity) {
            activity.countdown?.let {
                BufferPool.cancelJob(it)
            }
            activity.dialogHelper?.dismiss()
        }

        /** Sets (null: forgets) the dialog the activity tracks; the countdown dialog calls it once it is dismissed. */
        internal fun setDialog(activity: ShiftCountdownActivity, dialog: android.app.Dialog?) {
            activity.setDialog(dialog)
        }
    }
}
