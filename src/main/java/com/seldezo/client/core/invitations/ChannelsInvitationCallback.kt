/*
 * One-shot listener for a channel-names reply. It parses the reply as a JSON array of objects,
 * collects each non-empty "channel" string, and hands them to the weakly held ConnectionCallback.
 * On data and on status alike, it detaches itself from the store and logs a line.
 */
package com.seldezo.client.core.invitations

import app.collections.StringUtils
import app.transport.MessageStore
import app.transport.MessageStoreListener
import java.lang.ref.WeakReference
import org.json.JSONArray

internal class ChannelsInvitationCallback(private val owner: InvitationManager, private val callbackRef: WeakReference<ConnectionCallback>, private val connection: MessageStore) : MessageStoreListener {

    override fun onChunks(messageStore: MessageStore?, data: Array<out ByteArray>?) {
        val channels = arrayListOf<String>()
        // Any failure, including a reply that is not an array, is swallowed; names gathered before
        // it are kept.
        try {
            val j = JSONArray(StringUtils.decodeChunks(data))
            j.let { jsonChannels ->
                for (i in 0 until jsonChannels.length()) {
                    val channel = jsonChannels.getJSONObject(i)
                    if (channel != null) {
                        val name = channel.optString("channel")
                        if (name.isNotEmpty()) {
                            channels.add(name)
                        }
                    }
                }
            }
        } catch (_: Throwable) {}

        // An empty result is not reported, and a cleared weak reference drops the names without
        // notice.
        if (channels.isNotEmpty()) {
            callbackRef.get()?.onChannelsAccepted(channels.toTypedArray(), null, null)
        }

        connection.setListener(null)
        owner.logger.log("accept channels connections")
    }

    override fun onStatus(messageStore: MessageStore?, code: Int, message: String?) {
        connection.setListener(null)
        owner.logger.log("accept channels connections")
    }
}
