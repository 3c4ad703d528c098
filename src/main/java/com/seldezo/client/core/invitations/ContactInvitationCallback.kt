/*
 * One-shot listener for a contact-info reply. It reads a "from" string and the non-empty "name" of
 * each entry in the "channels" array, then reports to the weakly held ConnectionCallback:
 * acceptance first, then either the channels or a failure. On data and on status alike, it
 * detaches itself from the store and logs.
 */
package com.seldezo.client.core.invitations

import app.collections.StringUtils
import app.transport.MessageStore
import app.transport.MessageStoreListener
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class ContactInvitationCallback(private val owner: InvitationManager, private val callbackRef: WeakReference<ConnectionCallback>, private val contact: String, private val connection: MessageStore) : MessageStoreListener {

    override fun onChunks(messageStore: MessageStore?, data: Array<out ByteArray>?) {
        val channels = arrayListOf<String>()
        var from: String? = null
        // Failures are swallowed, so from stays null only when the reply is not a JSON object at
        // all.
        try {
            val j = JSONObject(StringUtils.decodeChunks(data))
            from = j.optString("from")
            val jsonChannels = j.getJSONArray("channels")
            for (i in 0 until jsonChannels.length()) {
                val channel = jsonChannels.getJSONObject(i)
                if (channel != null) {
                    val name = channel.optString("name")
                    if (name.isNotEmpty()) {
                        channels.add(name)
                    }
                }
            }
        } catch (_: Throwable) {
        }

        callbackRef.get()?.onContactAccepted(from ?: "", contact)

        // A paused environment or an empty channel list reports failure only when from is
        // non-null; for example, an unparseable reply produces just an acceptance with an empty
        // sender.
        if (channels.isEmpty() || owner.environment.isPaused) {
            if (from != null) {
                callbackRef.get()?.onContactFailed(from, contact)
            }
        } else {
            callbackRef.get()?.onChannelsAccepted(channels.toTypedArray(), from, contact)
        }

        connection.setListener(null)
        owner.logger.log("accept contact invitation")
    }

    override fun onStatus(messageStore: MessageStore?, code: Int, message: String?) {
        connection.setListener(null)
        owner.logger.log("accept contact invitation")
    }
}
