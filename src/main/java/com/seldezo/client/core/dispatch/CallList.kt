/*
 * Holds one channel's dispatch calls plus the id of the active call, where -1 means none. Reads go
 * straight to the backing list through List delegation, while replacing, updating and finishing
 * lock on the instance. A separate changed flag, set by markChanged and cleared once by
 * consumeChanged, makes activeCall report a broadcast placeholder instead of the real call.
 */
package com.seldezo.client.core.dispatch

class CallList(private val calls: MutableList<DispatchCall> = mutableListOf()):
    List<DispatchCall> by calls {
    private var changed = false
    private var activeCallId = -1L

    fun replaceCalls(new: List<DispatchCall>?) = synchronized(this) {
        calls.clear()
        new?.apply { calls.addAll(this) }
    }

    fun setActiveCallId(id: Long) {
       synchronized(this) {
           activeCallId = id
       }
    }
    fun getActiveCallId() = activeCallId

    val activeCall
        get() = synchronized(this) {
            // While marked as changed, a placeholder broadcast call is reported
            if (changed == true) {
                DispatchCall(-2, CallStatus.BROADCAST,"", "")
            } else {
                calls.firstOrNull { it.id == activeCallId }
            }
        }

    /**
     * For example, with 42 active, finishCall(42) empties the list, sets -1 and returns true,
     * while finishCall(7) changes nothing and returns false.
     */
    fun finishCall(callId: Long): Boolean = synchronized(this) {
        if (activeCallId == callId) {
            replaceCalls(listOf())
            setActiveCallId(-1)
            return true
        }
        return false
    }

    fun updateCall(call: DispatchCall) {
        synchronized(this) {
            val index = calls.indexOfFirst { it.id == call.id }
            // An unknown id is ignored, so this never adds a call.
            if (index < 0) { return }

            calls[index] = call
        }
    }

    fun consumeChanged(): Boolean {
        if (changed == false) { return false }
        synchronized(this) {
            changed = false
        }
        return true
    }

    fun markChanged() = synchronized(this) {
        changed = true
    }
}
