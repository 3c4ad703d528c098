/*
 * Builds a location message from a JSON payload, wrapping a received-message envelope and the
 * parsed coordinate and routing fields in a snapshot.
 */
package com.seldezo.client.core.messages

import app.contacts.ChannelUser
import app.contacts.ContactItem
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.TimeUtils
import org.json.JSONObject

@ExperimentalUnsignedTypes
class LocationMessageParser() : MessageFactory {
    override fun createResult(
        json: JSONObject,
        contact: ContactItem,
        author: ChannelUser?,
        useTimestamp: Boolean
    ): LocationMessage {
        // If the value cannot be read as a double, the integer reading is used, and a missing key
        // gives 0.0.
        val latitude = json.optDouble("latitude", json.optInt("latitude", 0).toDouble())
        val longitude = json.optDouble("longitude", json.optInt("longitude", 0).toDouble())
        val pid = json.optLong("pid")
        // Falls back to the timestamp when no pid is given
        val time = if (pid == 0L) json.optLong("timestamp") else pid
        val rid = json.optLong("rid")
        val rgl = json.optString("rgl")
        val acc = json.optDouble("acc", json.optInt("acc", 0).toDouble())
        val emergencyId = json.optString("emergency_id")
        val recipients = json.optInt("recipients", 0)
        val messageId = json.optString("uid")
        val sts = json.optLong("sts")
        // sts 7 gives 7000 ms; when sts is below 1, the seconds timestamp is used if useTimestamp
        // is set, and otherwise the device time.
        val timeMillis = if (sts < 1) {
            if (useTimestamp) (json.optLong("timestamp", 0) * 1000) else TimeUtils.getDeviceTimeBase()
        } else {
            sts * 1000
        }
        val authorFullName = MediaUtils.nullIfEmpty(json.optString("author_full_name"))
        // The envelope time comes from sts, while the snapshot time comes from pid or the raw
        // timestamp.
        val base = ReceivedMessage(contact, authorFullName, author, timeMillis, messageId, useTimestamp)
        return MessageSnapshot(base, latitude, longitude, time, rid, rgl, acc, emergencyId, recipients)
    }
}
