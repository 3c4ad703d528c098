package com.seldezo.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import com.seldezo.client.core.Log
import com.seldezo.platform.AppServices
import com.seldezo.platform.TextUtils
import net.beltator.R

@SuppressLint("SetJavaScriptEnabled", "InlinedApi")
open class FilePickActivity : SeldezoActivityBase() {
    private var pendingPick = false
    private var pendingEvents: ImagePickCallback? = null
    @JvmField
    internal var pickerDialog: DialogHolder? = null

    /**
     * Events are cleared first, so a later instance will not pick them up from the holder. A
     * new-task launch on KitKat+ delays the real finish by 1000 ms.
     */
    override fun finish() {
        ActiveStateHolder.current = null
        val shouldFinish = if ((intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SeldezoBaseApplication.getInstance().postOnMainThread({ super.finish() }, 1000)
            false
        } else {
            true
        }
        if (shouldFinish) {
            super.finish()
        }
    }

    /**
     * Only a result with data and a uri reaches the listener. Every outcome ends the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val events = this.pendingEvents
            if (events != null && data != null) {
                val uri = data.data
                if (uri != null) {
                    try {
                        // Failing to grant the permission is only logged. The uri is still
                        // delivered.
                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    } catch (t: Throwable) {
                        Log.error("Failed to obtain a uri permission for " + uri.toString(), t)
                    }
                    events.setImage(uri)
                }
            }
        }
        finish()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The activity is translucent, with no window or decor background, so only the chooser is
     * visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val showSystemWallpaper = AppServices.config.lightTheme().value as Boolean
        setLightTheme(showSystemWallpaper)
        setTheme(if (isLightTheme()) R.style.Invisible_White else R.style.Invisible_Black)
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(null)
        window.decorView.setBackgroundDrawable(null)
        setShowOnLockScreen(true, false, false, true)
        // Fresh events start a pick and are parked in PendingActivityHolder. A recreated instance
        // finds none in EventHub, takes them from the holder and waits for the result without
        // opening the chooser again. With neither source, it finishes.
        val events = EventHub.getPendingEvents()
        this.pendingEvents = events
        if (events == null) {
            this.pendingEvents = ActiveStateHolder.current
            if (this.pendingEvents == null) {
                finish()
            }
        } else {
            ActiveStateHolder.current = events
            this.pendingPick = true
            showChooser()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        this.pendingEvents = null
    }

    /**
     * Back is consumed here and never reaches the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event);
    }

    override fun onPause() {
        super.onPause()
        // Turns off the transition animation, so the invisible activity does not flash.
        overridePendingTransition(0, 0)
    }

    /**
     * The first focus gain opens the chooser. Later gains end the activity if no picker dialog is
     * showing and it is in the foreground.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            showChooser()
        }
    }

    fun isTranslucent(): Boolean {
        return true
    }

    private fun showChooser() {
        if (this.pendingPick) {
            this.pendingPick = false
            val events = this.pendingEvents
            if (events != null) {
                val intent = Intent()
                var contentType = events.url
                if (TextUtils.isEmpty(contentType)) {
                    contentType = "*/*"
                }
                intent.setType(contentType)
                intent.setAction("android.intent.action.GET_CONTENT")
                val resolveInfo = SeldezoBaseApplication.getInstance().packageManager.queryIntentActivities(intent, 0)
                if (resolveInfo != null && resolveInfo.size > 0) {
                    // With a single handler, it is launched directly and no menu is shown. If
                    // launching fails, control falls through to finish() and onCancelled().
                    if (resolveInfo.size == 1) {
                        val info = resolveInfo.get(0).activityInfo
                        if (info != null && !TextUtils.isEmpty(info.packageName)) {
                            val subintent = Intent(intent)
                            try {
                                subintent.setClassName(info.packageName, info.name)
                                startActivityForResult(subintent, 36)
                                return
                            } catch (e: Throwable) {
                                Log.warn("(BROWSE) Failed to open the only file chooser (" + info.packageName + ")")
                            }
                        } else {
                            Log.warn("(BROWSE) Failed to open the only file chooser (missing package name)")
                        }
                    } else {
                        this.pickerDialog = ChooserAdapter(this, true, true, resolveInfo, intent)
                        val builder = this.pickerDialog?.createMenuDialog(this, null, R.layout.menu_check)
                        if (builder != null) {
                            builder.show()
                            return
                        }
                    }
                }
                // Reached when no handler exists, when the single handler fails, or when no menu
                // dialog could be built.
                finish()
                events.clear()
            }
        } else {
            val dialog = this.pickerDialog
            if ((dialog == null || !dialog.isShowing()) && isForeground()) {
                finish()
            }
        }
    }
}
