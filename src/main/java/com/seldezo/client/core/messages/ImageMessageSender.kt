package com.seldezo.client.core.messages

import app.chatitems.ChatItem
import app.contacts.ContactItem
import app.history.ChatMessage
import app.util.BufferPool
import com.seldezo.client.core.Logger
import com.seldezo.platform.TimeUtils

/**
 * Fetches the images of received image messages: ImageMessageHandler hands it each message whose
 * image is not stored yet; the download runs in the background and its outcome is applied on the
 * message thread by DownloadTask (store, mark failed, or ask the sender to resend).
 */
@ExperimentalUnsignedTypes
class ImageMessageSender(
    private val environment: MessageEnvironment,
    private val imageEnvironment: ClientHost
) : MessageHandler {

    fun getEnvironment(): MessageEnvironment = environment

    fun getImageEnvironment(): ClientHost = imageEnvironment

    /**
     * Only captioned images ask (the news feed's images, whose caption is the image's address;
     * server images carry no caption): the image is downloaded in the background and its bytes
     * are handed over on the message thread. A failed download is logged and nothing is stored.
     */
    override fun onPrompt(text: CharSequence, callback: Function1<ByteArray, Unit>) {
        val url = text.toString()
        imageEnvironment.backgroundRunner.post(Runnable {
            val result = imageEnvironment.getHandler().get(url, null, true, true, null)
            val data = if (result != null && result.complete) BufferPool.concat(result.chunks) else null
            if (data == null || data.isEmpty()) {
                Logger.logWarning("(IMAGE) Failed to download $url")
            } else {
                environment.runOnMessageThread(Runnable { callback(data) })
            }
        })
    }

    /**
     * Starts the download of data's image for contact into message (the history item).
     * isIncoming: the item has no image yet, so the thumbnail is fetched first; the full image
     * follows. text is the history item's id; notify: state changes are announced when done.
     */
    override fun onContactMessage(
        data: ImageMessageData,
        contact: ContactItem,
        message: ChatMessage?,
        isIncoming: Boolean,
        text: String,
        notify: Boolean
    ) {
        if (isIncoming) {
            // The image's recents entry (a captioned image gets its own where it is stored), which DownloadTask marks.
            val recent = ChatItem(8, contact.key, data.timeMillis, true, data.text5?.toString(), contact.type, contact.rawName, data.messageId ?: "", text)
            recent.setChannelUser(data.author?.name)
            recent.setServers(data.serverAddresses, data.text)
            recent.setSource(data.source)
            recent.setDtime(TimeUtils.getDeviceTimeBase())
            recent.setRecord(contact)
            environment.history.updateKeys(recent, null, null, null)
        }
        val history = environment.historyStore
        val request = MediaDownloadHandler(
            imageEnvironment.client,
            data.serverAddresses,
            data.text,
            isIncoming,
            true,
            data.timeMillis,
            history,
            message
        )
        val task = DownloadTask(
            this,
            history,
            environment.sessionId,
            environment.contacts,
            contact,
            request,
            message,
            data.text,
            text,
            notify,
            isIncoming
        )
        request.start(imageEnvironment.backgroundRunner, Runnable { environment.runOnMessageThread(task) })
    }
}
