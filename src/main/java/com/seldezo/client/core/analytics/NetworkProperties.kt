/*
 * Supplies one trait, network, computed by UsernameHelper.makeUserKey from the transport and
 * customization on every getTraits call.
 */
package com.seldezo.client.core.analytics

import app.collections.EntryDescriptor

class NetworkProperties(
    private val transport: String?,
    private val customization: EntryDescriptor
) : TraitProvider {

    companion object NetworkCompanion {
        private const val KEY = "network"
    }

    override fun getTraits(): Map<String, Any> {
        return hashMapOf(
            KEY to UsernameHelper.makeUserKey(transport, customization)
        )
    }
}
