package com.seldezo.client.core.clientstate

import app.accounts.state.ContactDisplay
import app.accounts.state.TargetType
import com.seldezo.client.core.ClientSession

class ContactDisplayFactoryImpl(private val client: ClientSession) : ContactDisplayFactory {

    override fun create(targetType: TargetType): ContactDisplay {
        // A fresh display is returned on every call.
        return ContactDisplay(client, targetType)
    }
}
