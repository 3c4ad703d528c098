package com.seldezo.client.core.messages

/**
 * Adds location fields to a wrapped message. Flags always reports 512, whatever the delegate
 * returns.
 */
@ExperimentalUnsignedTypes
class MessageSnapshot(
    private val delegate: MessageBase,
    override val latitude: Double,
    override val longitude: Double,
    override val timestamp4: Long,
    override val rid: Long,
    override val reverseGeocodedLocation: String,
    override val accuracy: Double,
    override val emergencyId: String,
    override val recipients: Int
) : MessageBase by delegate, LocationMessage {

    override val flags: Int
        get() = 512
}
