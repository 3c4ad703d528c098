package com.seldezo.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import app.analytics.tracking.screens.trackScreenView
import app.contacts.ChannelUser
import app.contacts.ContactItem
import lib.core.events.AppEvent
import com.seldezo.client.core.Analytics
import com.seldezo.client.core.emergency.ExitMethod
import com.seldezo.platform.AppServices
import net.beltator.R
import org.json.JSONObject

/**
 * Inflating with a null parent is intended: the view becomes the content of a dialog, not of this
 * activity's layout.
 */
@SuppressLint("InflateParams")
class ConfirmEmergencyExitActivity : SeldezoActivityBase(), ActivityExitListener {

    /**
     * Read from the extras on every access. The extra must hold the exact name of an ExitMethod
     * constant, or valueOf throws.
     */
    internal val exitMethod: ExitMethod
        get() {
            val s = intent?.extras?.getString("exitMethod").orEmpty()
            return ExitMethod.valueOf(s)
        }
    override fun exitActivity() {
        finish()
    }

    private var dialogView: View? = null

    private var exitButton: Button? = null
    private var cancelButton: Button? = null

    internal var contact: ContactItem? = null
    internal var subchannel: String? = null
    internal var channelUser: ChannelUser? = null
    internal var history: Boolean = false

    override fun onRefreshEnd() {
        exitButton?.text = AppServices.getLocalizer().getString("emergency_mode_exit")
        cancelButton?.text = AppServices.getLocalizer().getString("button_cancel")
        dialog?.setTitle(AppServices.getLocalizer().getString("emergency_mode_exit_subtitle"))
    }

    override fun onEvent(ev: com.seldezo.client.core.events.Event) {
        super.onEvent(ev)
        when (ev.getType()) {
            // For this event type, the dialog closes once the client has left emergency mode by
            // some other route.
            72 -> {
                if (!SeldezoApp.getClient().isInEmergencyMode()) {
                    dismissDialog()
                }
            }
        }
    }

    @TargetApi(27)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate, because the window takes its theme when it
        // is created.
        val showSystemWallpaper = AppServices.getConfig().lightTheme().value as Boolean
        setLightTheme(showSystemWallpaper)
        setTheme(if (isLightTheme()) R.style.Invisible_White else R.style.Invisible_Black)
        super.onCreate(savedInstanceState)

        val client = SeldezoApp.getClient()
        // The dialog appears only while the client is in emergency mode and the manager allows an
        // exit. Otherwise the activity finishes at once.
        if (client.isInEmergencyMode() && client.getEmergencyManager().isSessionReady) {
            val app = SeldezoBaseApplication.getInstance()
            // This is paired with enableAutoHide in onStop.
            app.disableAutoHide()

            setShowOnLockScreen(true, true, true, true)

            // Every extra is optional. If parsing fails, the fields not yet set keep null/false,
            // and the exit still runs with those defaults.
            try {
                if (true == intent?.hasExtra("contactId")) {
                    val contacts = client.getContacts()
                    contact = contacts.findById(intent?.getStringExtra("contactId"))
                }
                if (true == intent?.hasExtra("subchannel")) {
                    subchannel = intent?.getStringExtra("subchannel")
                }
                if (true == intent?.hasExtra("channelUser")) {
                    channelUser = ChannelUser.fromJson(JSONObject(intent?.getStringExtra("channelUser").orEmpty()))
                }
                history = intent?.getBooleanExtra("history", false) ?: false
            } catch (e: Throwable) {
            }

            var inflater = LayoutInflater.from(this)
            dialogView = inflater.inflate(R.layout.dialog_emergency_exit, null)
            exitButton = dialogView?.findViewById(R.id.exitButton)
            cancelButton = dialogView?.findViewById(R.id.cancelButton)

            exitButton?.setOnClickListener(ActionClickListener(0, this))
            cancelButton?.setOnClickListener(ActionClickListener(1, this))

            onRefreshEnd()

            // The null check keeps a second dialog from being built if one already exists.
            if (!isFinishing) {
                if (dialog == null) {
                    dismissDialog()
                    val builder = EmergencyExitConfirmation(this, false, true, true)
                    dialog =
                        builder.createDialog(this, AppServices.getLocalizer().getString("emergency_mode_exit_subtitle"), dialogView, false)
                    builder.setRegistered(true)
                    // show() returns Unit, so finish() runs only when createDialog produced no
                    // dialog.
                    dialog?.show() ?: finish()
                }
            }
            return
        }
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return false
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.getTracker().trackScreenView("/ConfirmEmergencyExit")
    }

    override fun onStop() {
        super.onStop()
        val app = SeldezoBaseApplication.getInstance()
        app.enableAutoHide()
        setShowOnLockScreen(false, true, true, true)
    }

    override fun onRestart() {
        super.onRestart()
        SeldezoBaseApplication.getInstance().disableAutoHide()
    }

    /**
     * type 0 is the exit button and type 1 is cancel. Both close the dialog after telling the
     * emergency manager.
     */
    class ActionClickListener(private val type: Int, private val activity: ConfirmEmergencyExitActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            when (type) {
                0 -> {
                    AppServices.getClient()?.getEmergencyManager()?.endEmergency(activity.exitMethod, activity.contact, activity.subchannel, activity.channelUser, activity.history)
                    activity.dismissDialog()
                }
                1 -> {
                    AppServices.getClient()?.getEmergencyManager()?.notifyExit(activity.exitMethod)
                    activity.dismissDialog()
                }
            }
        }
    }

}
