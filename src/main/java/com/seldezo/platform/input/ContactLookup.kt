package com.seldezo.platform.input

import com.seldezo.platform.ConnectionInfo

/**
 * A result from a lookup performed by the [com.seldezo.platform.input.ContactFinder].
 *
 * @property contact The contact that was found from the lookup.
 * @property isError Whether or not the lookup failed.
 */
class ContactLookup(val contact: ConnectionInfo,
                    private val error: Boolean = false) {
    /**
     * error defaults to false, so a lookup built with only a contact is a success.
     */
    val isError: Boolean
        get() = error
}
