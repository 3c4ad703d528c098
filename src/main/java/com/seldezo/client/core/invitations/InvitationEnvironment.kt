package com.seldezo.client.core.invitations

import app.collections.TimerService
import app.transport.MessageStore

/**
 * This interface specifies the environment required for [InvitationManager].
 */
interface InvitationEnvironment {

    val connection: MessageStore
    val logger: TimerService
    val isClosed: Boolean
    val isOffline: Boolean
    val isPaused: Boolean
    val isReady: Boolean
}
