/*
 * Holds one emergency keyed by contact, channel user and emergency ID, with a mutable label and
 * time. Sorting uses only the ID, equality compares all five fields, and isSameEmergency matches
 * the first three through their own checks while ignoring label and time.
 */
package com.seldezo.client.core.emergency

import app.contacts.ChannelUser
import app.contacts.ContactItem

/** Contains data about an emergency sent by a channel user. */
class EmergencyRecord(val contact: ContactItem, val channelUser: ChannelUser, val emergencyId: String, var label: String?, var time: Long?) : Comparable<EmergencyRecord> {

    /**
     * Orders lexicographically by emergency ID alone; contact, user, label and time play no part.
     */
    override fun compareTo(other: EmergencyRecord): Int = emergencyId.compareTo(other.emergencyId)

    override fun toString(): String = "$contact : $channelUser $emergencyId"

    /** Returns true if another emergency has the same contact, channel user and emergency ID. */
    fun isSameEmergency(otherEmergency: EmergencyRecord): Boolean =
        contact.sameIdentity(otherEmergency.contact) &&
        channelUser.sameUser(otherEmergency.channelUser) && emergencyId == otherEmergency.emergencyId

    override fun equals(other: Any?): Boolean =
        when {
            this === other -> true
            other !is EmergencyRecord -> false
            else -> contact == other.contact &&
                    channelUser == other.channelUser &&
                    emergencyId == other.emergencyId &&
                    label == other.label &&
                    time == other.time
        }

    /**
     * A 31-multiplier hash over the same five fields as equals; a null label or time contributes
     * 0.
     */
    override fun hashCode(): Int {
        var result = contact.hashCode()
        result = 31 * result + channelUser.hashCode()
        result = 31 * result + emergencyId.hashCode()
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (time?.hashCode() ?: 0)
        return result
    }
}
