/*
 * Applies server call commands to a channel's call list, then publishes the channel through the
 * environment. A command is ignored unless the item is a Channel. A call id that matches the
 * existing call updates that call in place, while any other id replaces the whole list with just
 * that call and makes it active. An ended call stays visible with its final status until a delayed
 * task removes it.
 */
package com.seldezo.client.core.dispatch

import app.contacts.Channel
import app.contacts.ContactItem
import com.seldezo.platform.AppGlobals
import org.json.JSONObject

class CallEventHandler(internal val environment: CallEnvironment) {
    companion object {
        /**
         * These are the commands handleCallCommand reacts to; any other command falls through the
         * when and does nothing.
         */
        @JvmStatic
        val commands = arrayOf("call_update",
            "call_taken",
            "call_ended")
    }

    private val parser = DispatchCallParser()

    fun handleCallCommand(command: String, json: JSONObject, item: ContactItem?) {
        // A null item or one that is not a channel ends the call here with no effect.
        val channel = item as? Channel ?: return

        when (command) {
            "call_update" -> {
                // A payload without a "call" object is dropped without publishing.
                val call = parser.parseCallUpdate(json) ?: return
                // This test is also true when the channel has no dispatch info, and then the safe
                // calls below do nothing. For example, with list [5] and 5 active, an update for
                // call 7 leaves list [7] with 7 active, while an update for call 5 replaces entry
                // 5 and keeps 5 active.
                if (channel.dispatchInfo?.firstOrNull { it.id == call.id } == null) {
                    channel.dispatchInfo?.replaceCalls(listOf(call))
                    channel.dispatchInfo?.setActiveCallId(call.id)
                } else {
                    channel.dispatchInfo?.updateCall(call)
                }
                environment.updateChannel(channel)
            }
            "call_taken" -> {
                // A missing id gives -1. When no call is active, that equals the active id, so the
                // else branch runs and finds no call to change.
                val callId = json.optLong("id", -1)
                val user = json.optString("user") ?: ""
                val dispatcher = json.optString("dispatcher") ?: ""
                val call = DispatchCall(callId, CallStatus.ACTIVE, user, dispatcher)

                AppGlobals.getFileStore().warn("(DISPATCH) call with id " + callId + " taken")

                // Only a different id resets the list. The same id keeps the existing entry: its
                // user stays, while its status and dispatcher are overwritten.
                if (channel.dispatchInfo?.getActiveCallId() != call.id) {
                    channel.dispatchInfo?.replaceCalls(listOf(call))
                    channel.dispatchInfo?.setActiveCallId(call.id)
                } else {
                    channel.dispatchInfo?.activeCall?.apply {
                        status = call.status
                    }
                    channel.dispatchInfo?.activeCall?.apply {
                        this.dispatcher = call.dispatcher
                    }
                }

                environment.updateChannel(channel)
            }

            "call_ended" -> {
                val callId = json.optLong("id", -1)
                val reason = json.optString("reason")
                // Only the exact reason "disconnect" gives DISCONNECTED; any other text, including
                // a missing reason, gives ENDED.
                val status = if (reason == "disconnect") {
                    CallStatus.DISCONNECTED
                } else {
                    CallStatus.ENDED
                }

                AppGlobals.getFileStore().warn("(DISPATCH) call with id $callId ended with reason: $reason")
                val call = DispatchCall(callId, status, "", "")

                // An ending for any call other than the active one is ignored, so nothing is
                // published or scheduled.
                if (channel.dispatchInfo?.getActiveCallId() != call.id) { return }

                channel.dispatchInfo?.apply {
                    activeCall?.status = call.status
                }

                // The final status is published first, so it is shown before the call is cleared.
                environment.updateChannel(channel)

                // The id captured here is the ended call's id. The task scheduled with 2000 clears
                // the list only if that id is still active when it runs, so a newer call that
                // started in the meantime is kept.
                channel.dispatchInfo?.let {
                    environment.backgroundRunner.schedule(
                        DelayedClearTask(handler = this, channel = channel, callId = it.getActiveCallId()),
                        2000)
                }
            }
        }
    }
}
