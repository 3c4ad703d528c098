/*
 * Shows contact names and mode text on a secondary LCD through SublcdManager. When that manager is
 * null, every drawing and event call is skipped. addText draws its text and schedules LcdTask kind
 * 0 after 5000 ms. restoreDefault flushes the display, unregisters events, and 250 ms later
 * LcdTask kind 1 registers them again.
 */
package com.seldezo.ui.sublcd

import android.content.Context
import android.graphics.Color
import android.os.SublcdManager
import app.contacts.ContactItem
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.Logger
import com.seldezo.client.core.SearchResultSink
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.timer.BackgroundTimer
import com.seldezo.ui.ContactDisplay

class SublcdDisplay(internal val context: Context, private val runner: Dispatcher, internal val client: ClientSession) : SearchResultSink {
    internal val timer: BackgroundTimer
    internal val manager: SublcdManager?

    internal fun restoreDefault() {
        ServiceLocator.getFileStore().log("(TELO) Restoring LCD to default")
        manager?.flush(context)
        manager?.unregisterEvent(context)
        runner.schedule(LcdTask(1, this), 250)
    }

    override fun clear() {
        manager?.unregisterEvent(context)
    }

    override fun addItem(item: ContactItem) {
        val text = if (item == null)
            null
        else
            ContactDisplay.getContactName(item)
        if (text != null) {
            showText(text)
        } else {
            ServiceLocator.getFileStore().log("(TELO) Text for LCD was null")
            restoreDefault()
        }
    }

    private fun showText(item: CharSequence) {
        // The timer is stopped before drawing, so an auto-clear scheduled by an earlier addText is
        // stopped too.
        timer.stop()
        manager?.clearContentArea(context, true)
        Logger.logInfo("(TELO) Setting LCD text to $item")
        manager?.drawText(context, 8, 20, 112, 36, 20, item.toString(), Color.WHITE, 1, 1)
    }

    override fun addText(modeName: CharSequence) {
        showText(modeName)
        timer.schedule(5000, LcdTask(0, this), "auto clear lcd")
    }

    init {
        timer = BackgroundTimer()
        // The manager is read once here, so it stays null for this instance if SublcdHelper had
        // not found one by then.
        manager = SublcdHelper.manager
        manager?.registerEvent(context)
    }
}
