package com.seldezo.platform.input

import com.seldezo.client.core.PttButton
import com.seldezo.platform.ConnectionInfo

/**
 * Finds connection info about a contact that's associated with a button.
 */
internal interface ContactFinder {
    /**
     * Finds information about a contact that's associated with a button.
     *
     * @param button The button whose contact should be returned.
     * @param isKeyDown `true` if the contact was found during a key-down event.
     * @param backstackIndex The event's index in PressBackstack.
     * @return Information about the contact that's associated with the button.
     */
    fun lookup(button: PttButton,
               isKeyDown: Boolean,
               backstackIndex: Int): ContactLookup

    /**
     * Finds a contact associated with the specified [track].
     *
     * @param track The button whose contact should be returned.
     * @param trackLevel The level of the track.
     * @return A contact associated with the specified [track].
     */
    fun findContact(track: PttButton, trackLevel: Int): ConnectionInfo?

    /**
     * Like [findContact], with an additional flag.
     *
     * @param track The button whose contact should be returned.
     * @param trackLevel The level of the track.
     * @param isKeyDown The additional flag.
     * @return A contact associated with the specified [track].
     */
    fun findContactWithFlag(track: PttButton, trackLevel: Int, isKeyDown: Boolean): ConnectionInfo
}
