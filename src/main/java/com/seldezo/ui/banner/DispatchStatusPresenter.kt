/*
 * Derives a dispatch banner's text, colors and one-shot transition state from the active call of a
 * Channel contact. The text and color getters read the call status fresh each time. update instead
 * compares the status with the one cached on its previous run, so it reports a BannerState only on
 * a change. It also tracks a connected flag that can switch on while a call is pending. For any
 * contact that is not a Channel the status is always null, so every getter returns null and
 * connected stays false.
 */
package com.seldezo.ui.banner

import app.contacts.Channel
import app.contacts.ContactItem
import app.contacts.ContactList
import com.seldezo.client.core.ILanguageManager
import com.seldezo.client.core.dispatch.CallStatus
import net.beltator.R

class DispatchStatusPresenter(contact: ContactItem, private val locale: ILanguageManager, private val contacts: ContactList) {
    /**
     * update resets this to null on every run, so it only holds the transition detected by the
     * most recent update.
     */
    var state: BannerState? = null
        private set
    var connected: Boolean
        private set
    private var status: CallStatus? = null
    /**
     * This is null unless the contact is a Channel.
     */
    private val contact = (contact as? Channel)
    private var suppressed: Boolean = false
    val text: String?
        get() {
            val status = currentStatus() ?: return null
            return when (status) {
                CallStatus.PENDING -> locale.formatName("dispatch_connecting")
                CallStatus.ACTIVE -> {
                    val format = locale.formatName("dispatch_connected")
                    // Show the dispatcher's display name when the contact is known
                    val name = contact?.contactProfile?.activeCall?.dispatcher
                    // The dispatcher name is looked up as a contact of type 0 to show its title,
                    // falling back to the raw name; a null name inserts an empty string.
                    val user = contacts.findByNameAndType(name, 0)?.title ?: name
                    format.replace("%user%", user ?: "", false)
                }
                CallStatus.ENDED -> locale.formatName("dispatch_call_ended")
                CallStatus.DISCONNECTED -> locale.formatName("dispatch_call_disconnected")
                CallStatus.BROADCAST -> locale.formatName("dispatch_call_broadcast")
                CallStatus.UNKNOWN -> null
            }
        }
    val textColor: Int?
        get() {
            val status = currentStatus() ?: return null
            return when (status) {
                CallStatus.PENDING,
                CallStatus.ACTIVE,
                CallStatus.ENDED,
                CallStatus.BROADCAST -> R.attr.dispatchTextNormalColor
                CallStatus.DISCONNECTED -> R.attr.dispatchTextErrorColor
                CallStatus.UNKNOWN -> null
            }
        }
    val backgroundColor: Int?
        get() {
            val status = currentStatus() ?: return null
            return when (status) {
                CallStatus.PENDING -> R.attr.dispatchBackgroundWaitingColor
                CallStatus.ACTIVE,
                CallStatus.BROADCAST -> R.attr.dispatchBackgroundActiveColor
                CallStatus.ENDED,
                CallStatus.DISCONNECTED -> R.attr.talkPanelColor
                CallStatus.UNKNOWN -> null
            }
        }

    init {
        // suppressed is still false here, so a call that is already pending starts out connected.
        connected = computeConnected(false)
        status = currentStatus()
    }

    fun setSuppressed(suppressed: Boolean) {
        this.suppressed = suppressed
        update()
    }
    fun update() {
        val old = status
        state = null
        status = currentStatus()
        val connected = connected
        this.connected = computeConnected(this.connected)
        // RECEIVED fires only when connected flips from false to true during a pending call. For
        // example, with no call, connected is false; once the call turns pending, the next update
        // sets it true and returns RECEIVED. If suppressed, the flip waits for
        // setSuppressed(false).
        if (!connected && this.connected && status == CallStatus.PENDING) {
            state = BannerState.RECEIVED
            return
        }
        // status was already stored above, so even after a RECEIVED return the next update
        // compares against the pending status.
        val changed = status != old
        if (!changed) {
            return
        }
        state = when (status) {
            CallStatus.PENDING -> null
            CallStatus.ACTIVE -> BannerState.ACCEPTED
            CallStatus.ENDED -> BannerState.ENDED
            CallStatus.DISCONNECTED -> BannerState.ERROR
            CallStatus.BROADCAST -> null
            CallStatus.UNKNOWN -> null
            else -> null
        }
    }
    private fun currentStatus() : CallStatus? = contact?.contactProfile?.activeCall?.status

    // A pending call counts as connected unless suppressed, or when it already was connected
    private fun computeConnected(current: Boolean) : Boolean {
        val call = contact?.contactProfile?.activeCall?: return false
        // Once connected, suppression no longer drops a pending call back to disconnected.
        if (call.status == CallStatus.PENDING && (!suppressed || current)) {
            return true
        }
        val status = call.status ?: return false
        // UNKNOWN and a null status count as not connected.
        return when (status) {
            CallStatus.ACTIVE,
            CallStatus.ENDED,
            CallStatus.DISCONNECTED,
            CallStatus.BROADCAST -> true
            else -> false
        }
    }
}
