package com.seldezo.client.core.refresh

/**
 * Requests that tell the server about a change of the user's own profile.
 */
fun interface ProfileRequests {

    /** Sends the user's status again, so contacts see the new profile timestamp. */
    fun send()
}
