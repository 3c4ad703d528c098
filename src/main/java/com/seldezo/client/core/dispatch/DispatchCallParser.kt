/*
 * Turns server JSON into DispatchCall values and writes them into a channel's call list. A full
 * call array replaces the list, and a call-started response installs one pending call. A single
 * call update is returned for CallEventHandler to apply. Each step is logged through the file
 * store.
 */
package com.seldezo.client.core.dispatch

import app.contacts.Channel
import com.seldezo.platform.AppGlobals
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class DispatchCallParser {
    private fun parseCall(json: JSONObject): DispatchCall {
        // Missing fields fall back to the org.json defaults, which are id 0 and empty strings.
        val id = json.optLong("id")
        val user = json.optString("user")
        val dispatcher = json.optString("dispatcher")
        // Status text is matched case-insensitively: "active" gives ACTIVE, while an unknown or
        // empty value gives UNKNOWN.
        val status = try {
            CallStatus.valueOf(json.optString("status").uppercase(Locale.ROOT))
        } catch (ex: IllegalArgumentException) {
            CallStatus.UNKNOWN
        }
        return DispatchCall(id, status, user, dispatcher)
    }

    fun updateCalls(dispatch: Channel, array: JSONArray?) {
        if (array == null) {
            return
        }
        val calls = mutableListOf<DispatchCall>()

        for (i in 0 until array.length()) {
            // An element that is not an object makes getJSONObject throw a JSONException.
            val callObject = array.getJSONObject(i)
            calls.add(parseCall(callObject))
        }

        dispatch.dispatchInfo?.replaceCalls(calls)

        if (calls.isNotEmpty() == true) {
            // When the previous active id is not among the new calls, the last call in the array
            // becomes active. An empty array leaves the old id in place.
            if (dispatch.dispatchInfo?.activeCall == null) {
                dispatch.dispatchInfo?.setActiveCallId(calls.last().id)
            }
        }

        AppGlobals.getFileStore().warn("(DISPATCH) Got updated dispatch calls from the server, " +
            "current call is ${dispatch.dispatchInfo?.activeCall?.status}")
    }

    fun applyCallStarted(dispatch: Channel, response:JSONObject) {
        val callId = response.optLong("call_id", -1)
        // A response without call_id changes nothing.
        if (callId == -1L) { return }

        // A repeat of the active call's id is only logged, so that call keeps its current status.
        if (dispatch.dispatchInfo?.activeCall?.id == callId) {
            AppGlobals.getFileStore().warn("(DISPATCH) Additional message sent for call with Id " + callId)
            return
        }

        AppGlobals.getFileStore().warn("(DISPATCH) call started with Id " + callId)
        val call = DispatchCall(callId, CallStatus.PENDING, "", "")
        dispatch.dispatchInfo?.replaceCalls(listOf(call))
        dispatch.dispatchInfo?.setActiveCallId(callId)
    }

    fun parseCallUpdate(updateJson: JSONObject): DispatchCall? {
        // This returns null when "call" is absent or is not an object.
        val call = updateJson.optJSONObject("call") ?: return null
        return parseCall(call).also {
            AppGlobals.getFileStore().warn("(DISPATCH) call updated to ${it}")
        }
    }
}
