/*
 * One dispatch call, whose status and dispatcher change in place.
 */
package com.seldezo.client.core.dispatch

data class DispatchCall(val id: Long, var status: CallStatus, val user: String, var dispatcher: String)
