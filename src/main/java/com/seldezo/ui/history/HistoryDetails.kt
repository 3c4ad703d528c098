/*
 * Fills the title, message and link of a history details panel from the list contents, the
 * retention state, a retention setting and an optional permission check. update clears every field
 * and moves the observer registration to the given setting. It then shows a retention summary
 * through applyCount when the list holds more items than expected, or a status message otherwise.
 * Changes to the observed setting post callback through the dispatcher, and clearing callback
 * detaches the observer.
 */
package com.seldezo.ui.history

import app.history.RetentionState
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.ILanguageManager
import com.seldezo.client.core.Setting
import com.seldezo.client.core.SettingObserver
import java.util.concurrent.TimeUnit

class HistoryDetails(private val locale: ILanguageManager, private val runner: Dispatcher) : SettingObserver {
    var listValid : Boolean = false
        private set
    var title: String? = null
        private set
    var message: String? = null
        private set
    var linkText: String? = null
        private set
    var linkAction: PermissionAction? = null
        private set
    var isReady = false
        private set
    var isExpanded = false
        private set

    var callback: ((HistoryDetails) -> Unit)? = null
        set(value) {
            // Assigning null unregisters from the setting, so no further callbacks are posted.
            field = value
            if (value == null) {
                dataSource?.removeObserver(this)
                dataSource = null
            }
        }
    private var dataSource: Setting? = null

    fun update(items: List<*>?, retention: RetentionState?, dataSource: Setting?, unpack: Boolean, permissionState: (() -> PermissionState?)?) {
        isReady = false
        isExpanded = false
        title = null
        message = null
        linkText = null
        linkAction = null
        // The registration changes only when a different setting is passed, so repeated updates
        // with the same setting leave it alone.
        if (dataSource != this.dataSource) {
            val previousDataSource = this.dataSource
            this.dataSource = dataSource
            previousDataSource?.removeObserver(this)
            dataSource?.addObserver(this)
        }
        // The list counts as valid when it is null or holds exactly 1 item when unpacking and 0
        // otherwise; e.g. unpack with 3 items gives the retention summary.
        listValid = items == null || items.size == if (unpack) 1 else 0
        if (!listValid) {
            applyCount(dataSource)
            return
        }

        val count = dataSource?.value as Int?
        isReady = true
        isExpanded = false
        if (retention == RetentionState.OFF) {
            title = locale.formatName("details_history_error")
            message = locale.formatName("details_history_disabled_description")
            // The link to enable history appears only while the setting has no value.
            if (dataSource?.hasValue() != true) {
                linkText = locale.formatName("details_history_disabled_link")
                linkAction = PermissionAction.APP_SETTING
            }
        } else if (retention == RetentionState.UNAVAILABLE) {
            val state = permissionState?.invoke()
            // A missing check, or a null result, is treated as granted.
            if (state == null || state.isGranted) {
                title = locale.formatName("details_history_unavailable")
            } else {
                title = locale.formatName("details_history_error")
                message = locale.formatName("details_history_unavailable_permission_description")
                // A permanent denial leads to system settings; any other denial asks for the
                // permission again.
                if (state.isPermanent) {
                    linkText = locale.formatName("details_history_unavailable_permission_link")
                    linkAction = PermissionAction.SYSTEM_SETTING
                } else {
                    linkText = locale.formatName("details_history_grant_permission_link")
                    linkAction = PermissionAction.PERMISSIONS
                }
            }
        } else if (retention == RetentionState.LOADING) {
            title = locale.formatName("details_history_loading")
        } else if (retention == RetentionState.ERROR) {
            title = locale.formatName("details_history_error")
        } else {
            // -2 stands for a missing retention period
            when (count) {
                -2 -> {
                    title = locale.formatName("details_history_empty")
                }
                else -> {
                    applyCount(dataSource)
                }
            }
        }
    }

    private fun applyCount(dataSource: Setting?) {
        title = null
        // A missing setting or value falls back to -2, which leaves the panel collapsed.
        val count = dataSource?.value as Int? ?: -2

        // -1 means that history is deleted on sign out, other values are hours
        if(count == -1) {
            message = locale.formatName("details_history_deleted_on_sign_out")
        } else {
            val hours = count.toLong()
            // The conversion truncates: 47 hours gives 1 day, and 23 hours gives 0, so the raw
            // hour count is shown instead.
            val days = TimeUnit.DAYS.convert(hours, TimeUnit.HOURS)
            val format = locale.formatName("details_history_older_deleted")
            message = when(days) {
                0L -> String.format(format, count, locale.formatName("history_time_unit_hours"))
                1L -> String.format(format, days, locale.formatName("history_time_unit_day"))
                else -> String.format(format, days, locale.formatName("history_time_unit_days"))
            }
        }
        // The settings link and its action are offered only while the setting has no value.
        linkText = if (dataSource?.hasValue() == true) null else locale.formatName("details_history_disabled_link")

        linkAction = if (dataSource?.hasValue() == true) null else PermissionAction.APP_SETTING
        isReady = false
        isExpanded = count != -2
    }

    override fun onChanged() {
        // The callback is posted through the dispatcher rather than invoked inside onChanged.
        runner.post { callback?.invoke(this)}
    }
}
