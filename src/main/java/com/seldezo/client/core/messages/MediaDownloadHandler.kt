package com.seldezo.client.core.messages

import app.history.ChatMessage
import app.history.HistoryStore
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ImageDownloadRequest

/**
 * Downloads the image of a received image message from the servers the message names (the
 * thumbnail and/or the full image) and stores each part in the history's media cache as it
 * arrives. Once the request has ended, isSuccess, errorMessage and isRetryable tell DownloadTask
 * what happened.
 */
@ExperimentalUnsignedTypes
class MediaDownloadHandler(
    session: ClientSession,
    servers: Array<String>,
    imageId: String,
    thumbnail: Boolean,
    fullImage: Boolean,
    receivedAtMillis: Long,
    private val history: HistoryStore?,
    private val item: ChatMessage?
) : ImageDownloadRequest(session, servers, imageId, thumbnail, fullImage, receivedAtMillis) {

    private var small: ByteArray? = null
    private var large: ByteArray? = null

    /**
     * Keeps the part and writes what has arrived so far; a thumbnail stands in for the full image
     * until that comes. Without a history item the data is only counted as received.
     */
    override fun handleResponseData(fullImage: Boolean, data: ByteArray): Boolean {
        if (fullImage) {
            large = data
        } else {
            small = data
        }
        val h = history
        val i = item
        if (h != null && i != null) {
            h.updateItemData(i, small ?: data, large ?: data)
        }
        return true
    }

    /** Every wanted part arrived. */
    val isSuccess: Boolean
        get() = isComplete

    /**
     * The server no longer has the image: the sender can be asked to send it again. Other
     * failures (no server reached, an empty answer) are not retried.
     */
    val isRetryable: Boolean
        get() = isNotFound
}
