/*
 * Shows a form for sharing one or more messages of a conversation under an editable title and
 * description, and sends the share text out through the system chooser. onCreate builds the
 * contact and the message ids from intent extras, and closes the screen at once if either is
 * missing. Pressing the share item does one of two things. If a link already exists and both
 * fields are unchanged, the chooser opens directly. Otherwise a ShareInviteCallback is kept in
 * pendingShare while a cancellable progress dialog shows. Cancelling, destroying or dismissing
 * clears pendingShare and progressDialog, and the chooser result (request 44) closes the screen.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import app.util.BufferPool
import app.contacts.Channel
import app.contacts.ContactItem
import app.contacts.User
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.MessageShareSender
import com.seldezo.client.core.ServiceLocator
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.Strings
import net.beltator.R

@SuppressLint("Registered")
open class ShareActivity: SeldezoActivity() {
    /**
     * Set only for contact types 0, 1 and 4; if it stays null, onCreate finishes the activity.
     */
    private var contact: ContactItem? = null
    /**
     * Cleared in onDestroy, so a later share press finds null and starts nothing.
     */
    private var messageIds: Array<String>? = null
    /**
     * Every cancel path copies this to a local and nulls it before calling cancel, so a second
     * cancel path finds nothing to cancel.
     */
    private var pendingShare: MessageShareSender? = null
    @JvmField
    internal var originalTitle: String? = null
    @JvmField
    internal var originalDescription: String? = null
    @JvmField
    internal var originalLink: String? = null
    @JvmField
    internal var shareData: String? = null

    /**
     * Sent as EXTRA_TEXT by shareWithSystemChooser, even when it is null.
     */
    @JvmField
    internal var shareText: String? = null
    /**
     * At most one dialog exists; showWorkingMessage reuses it and dismissProgress nulls it.
     */
    @JvmField
    internal var progressDialog: ProgressDialogController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        // The default of -1 matches no branch below, so contact stays null and the activity
        // finishes.
        val contactType = intent.getIntExtra("contactType", -1)
        val contactName = intent.getStringExtra("contactName")

        messageIds = intent.getStringArrayExtra("messageId")

        when (contactType) {
            0 -> {
                contact = User(contactName)
            }
            // Types 1 and 4 reuse a known conversation with that name and fall back to a new
            // Channel object when none is found.
            1, 4 -> {
                contact = SeldezoBase.getInstance().client.contacts.findConversation(contactName)
                if (contact == null) {
                    contact = Channel(contactName)
                }
            }
        }

        if (contact == null || messageIds.isNullOrEmpty()) {
            finish()
            return
        }

        onRefreshEnd()

        val titleView = findViewById<EditText>(R.id.share_messages_title_value)
        // The 100 ms delay postpones focus and keyboard; the isAlive check skips them if the
        // activity went away meanwhile.
        SeldezoBase.getInstance().postRunnable({
            if (isAlive) {
                titleView.requestFocus()
                BufferPool.showKeyboard(titleView)
            }
        }, 100)
    }

    override fun onDestroy() {
        super.onDestroy()
        val share = pendingShare
        pendingShare = null
        share?.cancel()
        dismissProgress()
        messageIds = null
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Clearing first keeps repeated menu invalidations from adding the share item twice.
        menu.clear()

        val item = menu.add(Menu.NONE, R.id.menu_share, 0, AppGlobals.getDeviceInfo().formatName("menu_share"))
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setMenuItemAction(item, false, true, "ic_share")

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.menu_share -> {
                BufferPool.hideKeyboard(this)
                val ids = messageIds
                if (ids != null) {
                    val title = findViewById<EditText>(R.id.share_messages_title_value).text.toString()
                    val description = findViewById<EditText>(R.id.share_messages_description_value).text.toString()

                    // An existing link is reused when the title and description are unchanged
                    if (!Strings.isEmpty(originalLink) && title == (originalTitle ?: "") &&
                        description == (originalDescription ?: "")) {
                        // For example, with a non-empty originalLink, a null originalTitle and an
                        // empty title field, "" equals "" and this path is taken.
                        shareWithSystemChooser()
                        return true
                    }

                    // Stored before the dialog is shown, so the dialog's cancel runnable can reach
                    // it.
                    pendingShare = ShareInviteCallback(this, title, description)
                    showWorkingMessage("share_messages_working", Runnable {
                        val share = pendingShare
                        pendingShare = null
                        share?.cancel()
                    })
                    pendingShare?.startShare(SeldezoBase.getInstance().client, ids, title, description)
                }
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()

        val contact = this.contact
        if (contact != null) {
            // Only type 1 contacts pass their rawName to screen tracking; the others pass null.
            val nickname: String? = if (contact.type == 1) contact.rawName else null
            ServiceLocator.getCallHandler().trackScreen(
                AppLog.startPath("/Details/")
                    .append(contact.typeLabel)
                    .append("/ShareMessages").toString(),
                nickname)
        }
    }

    override fun onPause() {
        super.onPause()
        // The keyboard is hidden only when the screen is closing, not on an ordinary pause.
        if (isFinishing) {
            BufferPool.hideKeyboard(this)
        }
    }

    override fun onRefreshEnd() {
        val deviceInfo = AppGlobals.getDeviceInfo()
        var title: String? = ""
        // Without a contact the title stays empty and the labels keep their layout text.
        if (contact != null) {
            title = deviceInfo.formatName("share_messages_title")
            findViewById<TextView>(R.id.share_messages_title_label).text = deviceInfo.formatName("share_messages_title_label")
            findViewById<TextView>(R.id.share_messages_description_label).text = deviceInfo.formatName("share_messages_description_label")
        }

        setTitle(title)
        supportInvalidateOptionsMenu()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!isAlive) {
            return
        }
        // 44 is the chooser's request code. resultCode is never checked, so even a cancelled
        // chooser closes the screen.
        if (requestCode != 44) {
            return // ignore all other requests
        }
        finish()
    }

    private fun showWorkingMessage(messageId: String, onCancel: Runnable?) {
        // Calls from other threads are reposted to the UI thread and then run this same method
        // there.
        if (mainLooper.thread.id != Thread.currentThread().id) {
            runOnUiThread { showWorkingMessage(messageId, onCancel) }
        } else if (isAlive) {
            val s = AppGlobals.getDeviceInfo().formatName(messageId)

            var dialog = progressDialog
            // The first call creates the dialog, which is cancellable only when onCancel is given;
            // later calls only replace the message.
            if (dialog == null) {
                dialog = ShareCleanupTask(this, onCancel)
                progressDialog = dialog
                dialog.show(this, s, isLightTheme)
                dialog.setCancelable(onCancel != null)
            } else {
                dialog.setMessage(s)
            }
        }
    }

    fun dismissProgress() {
        runOnUiThread {
            // The field is nulled before dismiss runs, so repeated calls do nothing, and an
            // IllegalArgumentException from dismiss is swallowed.
            val d = progressDialog ?: return@runOnUiThread
            progressDialog = null

            try {
                d.dismiss()
            } catch (ignore: IllegalArgumentException) {
                // do nothing
            }
        }
    }

    fun shareWithSystemChooser() {
        val link = shareText
        val intent = Intent().apply {
            setAction(Intent.ACTION_SEND)
            putExtra(Intent.EXTRA_TEXT, link)
            setType("text/plain")
        }

        // Any Throwable from createChooser or startActivityForResult leaves this false, which
        // leads to a toast and a logged event; the progress dialog is dismissed either way.
        var success = false
        try {
            val chooser = Intent.createChooser(intent, AppGlobals.getDeviceInfo().formatName("menu_share"))
            startActivityForResult(chooser, 44)
            success = true
        } catch (ignored: Throwable) {
        }

        if (success) {
            dismissProgress()
        } else {
            showToast(AppGlobals.getDeviceInfo().formatName("share_messages_error"))
            AppGlobals.getFileStore().logEvent("(SHARE) Failed to share using the system selector", null)
            dismissProgress()
        }
    }

    companion object {
        /**
         * Same key strings as the literals onCreate reads.
         */
        @JvmField
        var EXTRA_MESSAGE_ID = "messageId"
        @JvmField
        var EXTRA_CONTACT_TYPE = "contactType"
        @JvmField
        var EXTRA_CONTACT_NAME = "contactName"
    }
}
