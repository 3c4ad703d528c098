/*
 * Supplies an InviteEnvironment: each read of httpClient builds a new HttpClient, while analytics
 * returns PowerManagerImpl.get() and packageName is the constructor value.
 */
package com.seldezo.platform.services

import app.collections.TimerService
import app.invite.InviteEnvironment
import app.transport.MessageStore
import com.seldezo.platform.HttpClient
import com.seldezo.platform.PowerManagerImpl

class PlatformFactory(override val packageName: String) : InviteEnvironment {
    override val httpClient: MessageStore
        get() {
        return HttpClient()
    }

    override val analytics: TimerService
        get() {
        return PowerManagerImpl.get()
    }
}
