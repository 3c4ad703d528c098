package com.seldezo.client.core.refresh

import com.seldezo.client.core.ClientSession

class ProfileRequestsImpl(private val client: ClientSession) : ProfileRequests {

    /**
     * The status goes out on the session thread; the session sends it only while signed in.
     */
    override fun send() {
        client.runOnSession { client.refresh(false) }
    }
}
