/*
 * Joins the chunks a message store delivers into one byte array, in array order, and passes it to
 * the callback; status reports are ignored.
 */
package com.seldezo.client.core.messages

import app.transport.MessageStore
import app.transport.MessageStoreListener

class ChunkJoiner internal constructor(internal val callback: Function1<ByteArray, Unit>): MessageStoreListener {

    override fun onChunks(store: MessageStore?, chunks: Array<ByteArray?>?) {
        if (chunks == null || chunks.isEmpty()) {
            return
        }

        var image = chunks[0]!!
        var i = 1
        while (i < chunks.size) {
            // Each += builds a new array holding the bytes so far followed by chunk i.
            image += chunks[i]!!
            ++i
        }
        callback(image)
    }

    override fun onStatus(store: MessageStore?, result: Int, sessionId: String?) {
    }
}
