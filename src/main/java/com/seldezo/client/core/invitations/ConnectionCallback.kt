/*
 * Receives results of contact and channel invitation requests from InvitationManager and its
 * listeners.
 */
package com.seldezo.client.core.invitations

interface ConnectionCallback {
    fun onContactAccepted(from: String, contact: String)
    fun onChannelsAccepted(channels: Array<String>, from: String?, contact: String?)
    fun onContactFailed(from: String, contact: String)
}
