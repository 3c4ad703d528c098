package com.seldezo.client.core.clientstate

/**
 * The client's state as the message environments hand it out: the read-only view of
 * [ClientStateSource].
 */
typealias ClientState = ClientStateSource
