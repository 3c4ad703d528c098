/*
 * Logs whether a feedback report went out and runs the task's matching hook. onChunks logs the
 * current customization's URL and runs onSaved; onStatus logs the code and message and runs
 * onDone.
 */
package com.seldezo.client.core

import app.collections.EntryDescriptor
import app.transport.MessageStore
import app.transport.MessageStoreListener
import com.seldezo.platform.AppGlobals

class ReportCallback(private val task: FeedbackReportTask) : MessageStoreListener {
    override fun onChunks(sender: MessageStore, data: Array<ByteArray>?) {
        val logger = AppGlobals.getLogger()
        val builder = AppLog.newStringBuilder("Report sent to ")
        val customization: EntryDescriptor = task.client.currentCustomization
        builder.append(customization.getUrl())
        logger.warn(builder.toString())
        // Either hook may be null, and then nothing runs.
        task.onSaved?.run()
    }

    override fun onStatus(sender: MessageStore, code: Int, message: String?) {
        val logger = AppGlobals.getLogger()
        logger.warn("Report not sent: $code; $message")
        task.onDone?.run()
    }
}
