/*
 * Exposes a received location with coordinates, accuracy, emergency id, reverse-geocoded text,
 * time and recipient data.
 */
package com.seldezo.client.core.messages

/**
 * A message with a geo-location.
 */
@ExperimentalUnsignedTypes
interface LocationMessage : MessageBase {
    val longitude: Double
    val accuracy: Double
    val emergencyId: String
    val reverseGeocodedLocation: String
    val timestamp4: Long
    val rid: Long
    val recipients: Int
    val latitude: Double
}
