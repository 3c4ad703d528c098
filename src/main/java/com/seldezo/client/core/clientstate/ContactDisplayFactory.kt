package com.seldezo.client.core.clientstate

import app.accounts.state.ContactDisplay
import app.accounts.state.TargetType

/**
 * Produces a contact display bound to a target type.
 */
interface ContactDisplayFactory {

    fun create(targetType: TargetType): ContactDisplay
}
