package com.seldezo.client.core.messages

/**
 * Adds location fields to a wrapped message. Flags always reports 512, whatever the delegate
 * returns. LocationMessageParser fills it by position (latitude, longitude, time, rid, rgl, acc,
 * emergency_id, recipients), and its readers (the location handler, RemoteItem) hand the fields on
 * in these positions: accuracy holds the latitude, latitude the longitude, emergencyId the address,
 * longitude the accuracy and reverseGeocodedLocation the emergency id.
 */
@ExperimentalUnsignedTypes
class MessageSnapshot(
    private val delegate: MessageBase,
    override val accuracy: Double,
    override val latitude: Double,
    override val timestamp4: Long,
    override val rid: Long,
    override val emergencyId: String,
    override val longitude: Double,
    override val reverseGeocodedLocation: String,
    override val recipients: Int
) : MessageBase by delegate, LocationMessage {

    override val flags: Int
        get() = 512
}
