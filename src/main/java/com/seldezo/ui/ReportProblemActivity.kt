/*
 * A screen where the user types a problem report and sends it through the client. onCreate
 * inflates the layout and runs initViews, whose invalidateOptionsMenu leads to
 * onPrepareOptionsMenu adding the send action. Choosing send hides the keyboard, shows a progress
 * message and passes two ResultRunnable callbacks to sendFeedback, one for success and one for
 * failure; the static helpers let those callbacks hide or show the progress. Auto-hide on the
 * application is turned off in onCreate and back on in onDestroy.
 */
package com.seldezo.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import com.seldezo.client.core.Analytics
import com.seldezo.client.core.Log
import com.seldezo.platform.AppServices
import common.analytics.events.screens.trackScreen
import net.beltator.R

class ReportProblemActivity : SeldezoActivity() {
    fun initViews() {
        val strings = AppServices.getStrings()
        title = strings.getString("report_a_problem")
        findViewById<TextView>(com.beltator.shared.R.id.reportProblemCaption).text = strings.getString("feedback_caption")
        // Keeps the sending message on screen if a progress is already showing when the views are
        // set up.
        if (isProgressShown()) {
            showProgress(AppServices.getStrings().getString("feedback_sending"))
        }
        invalidateOptionsMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SeldezoBaseApplication.getInstance().disableAutoHide()
        // A failed inflation is logged and ends the activity before initViews, since the views it
        // looks up would not exist.
        try {
            setContentView(R.layout.activity_report_problem)
        } catch (e: Throwable) {
            Log.error("Can't start report problem activity", e)
            finish()
            return
        }
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        SeldezoBaseApplication.getInstance().enableAutoHide()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.menu_send -> {
                val text: String = findViewById<EditText>(com.beltator.shared.R.id.reportProblemEditText).text.toString()
                val service = AppServices.getClient()
                // Without a client nothing is sent, yet the item still counts as handled.
                if (service != null) {
                    KeyboardUtils.hideKeyboard(this)
                    showProgress(AppServices.getStrings().getString("feedback_sending"))
                    service.sendFeedback(
                        text,
                        ResultRunnable(resultMethod = ResultRunnable.M_CLOSE_ACTIVITY, activity = this),
                        ResultRunnable(resultMethod = ResultRunnable.M_SHOW_ERROR, activity = this))
                }
                return true
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideKeyboard(this)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is rebuilt from scratch each time, so repeated invalidation never adds a second
        // send item.
        menu.clear()
        val b = AppServices.getStrings()
        var item: MenuItem

        item = menu.add(0, R.id.menu_send, 0, b.getString("feedback_submit"))
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        setMenuIcon(item, true, true, "ic_send")

        return true
    }

    override fun onResume() {
        super.onResume()
        Analytics.getAnalytics().trackScreen("/Feedback")
        findViewById<EditText>(com.beltator.shared.R.id.reportProblemEditText).requestFocus()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true lets the menu show; its items come only from onPrepareOptionsMenu.
        return true
    }

    companion object {
        @JvmStatic
        fun closeActivity(activity: ReportProblemActivity) { activity.hideProgress() }

        /** Busy is the sending progress: shown while the report goes out, closed after. */
        @JvmStatic
        fun setBusy(activity: ReportProblemActivity, busy: Boolean) {
            if (busy) {
                activity.showProgress(AppServices.getStrings().getString("feedback_sending"))
            } else {
                activity.hideProgress()
            }
        }
    }
}
