/*
 * Handles an incoming location message by recording an analytics event, handing addressed
 * locations with an author to the emergency manager, and then either refreshing a stored location
 * or storing a new history item and account entry. A new item is added to the session as pending,
 * which may start and then stop sending. For type 0 sessions with text, the text is saved or
 * flagged. When there is no reverse geocoded address, the listener is told and a history event is
 * posted.
 */
package com.seldezo.client.core.messages

import app.collections.FlagHolder
import app.history.HistoryItem
import app.history.MessageHistory
import app.history.RemoteItem
import app.shared.history.HistoryEvent
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.analytics.EventWrapper
import com.seldezo.client.core.emergency.EmergencyManager
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils

/**
 * The emergency manager gets every location that has both a reverse geocoded address and an
 * author, before the history is checked for an earlier copy.
 */
class LocationMessageHandler(
    environment: MessageEnvironment,
    private val emergency: EmergencyManager
) : BaseMessageHandler(environment) {

    /**
     * Always returns true, even when a stored location for the same contact and text ends handling
     * early; the cast throws ClassCastException for anything that is not a LocationMessage.
     */
    override fun handleMessage(message: MessageBase, environment: MessageEnvironment): Boolean {
        val location = message as LocationMessage

        AppGlobals.getFileStore().logWarning("Incoming location from ${location.session}")

        val store = environment.historyStore
        val author = location.author
        val session = location.session
        // This flag decides both the emergency hand-off and the closing notification branch.
        val hasReverseGeocodedLocation = !MediaUtils.isEmpty(location.reverseGeocodedLocation)

        environment.messageLog.track(
            EventWrapper(
                BasicAnalyticsEvent("message_received").also { event ->
                    event.putProperty("type", "location")
                    // Echo sessions report "echo" whatever their type; otherwise types 1 and 3
                    // give "channel", 0 "user", 4 "adhoc" and any other "unknown", so a disabled
                    // type 3 session reports "channel".
                    event.putProperty("from", when {
                        location.session.isEnabled -> "echo"
                        else -> when (location.session.type) {
                            1,
                            3 -> "channel"
                            0 -> "user"
                            4 -> "adhoc"
                            else -> "unknown"
                        }
                    })
                }
            )
        )

        if (hasReverseGeocodedLocation && author != null) {
            emergency.receiveEmergency(
                session,
                author,
                location.reverseGeocodedLocation,
                location.timestamp
            )
        }

        val historyItem: HistoryItem?
        val messageId: String?

        if (store != null) {
            // An already stored location is only refreshed when the new one is more recent
            val existingItem = store.getItemForContact(session, location.text)
            // A match ends handling whether or not it is newer, so a repeated copy adds no pending
            // entry, saves no text and posts no event; e.g. stored 2000 and incoming 2000 changes
            // nothing and returns true.
            if (existingItem != null) {
                if (location.timestamp > existingItem.timestamp) {
                    AppGlobals.getFileStore().logWarning("Updating existing location history and recents from ${location.session}")
                    store.updateItemLocation(
                        existingItem,
                        location.accuracy,
                        location.latitude,
                        location.emergencyId,
                        location.longitude,
                        location.reverseGeocodedLocation
                    )
                    // Reuses the existing item's id so the account history entry matches the
                    // refreshed store item.
                    environment.history.insertLocationForAccount(
                        session,
                        author,
                        location.timestamp,
                        location.accuracy,
                        location.latitude,
                        location.emergencyId,
                        location.longitude,
                        location.reverseGeocodedLocation,
                        existingItem.id
                    )
                }
                return true
            }

            // historyItem is non-null whenever store is non-null, which the store flag call
            // further down relies on.
            historyItem = RemoteItem(location)
            store.addItem(historyItem)
            messageId = historyItem.id
        } else {
            historyItem = null
            // Without a store there is no history item, so addPending below receives null and the
            // id comes only from MessageHistory.
            messageId = MessageHistory.generateId()
        }

        environment.history.insertLocationForAccount(
            session,
            author,
            location.timestamp,
            location.accuracy,
            location.latitude,
            location.emergencyId,
            location.longitude,
            location.reverseGeocodedLocation,
            messageId
        )

        val flag = FlagHolder()
        val activeChannel = environment.channelState.activeChannel
        // The third argument is true when this session is not the active channel or the client is
        // disconnected; startSending runs when addPending returns true and stopSending when it set
        // the flag, so both can run for one message.
        if (session.addPending(
                historyItem,
                flag,
                !session.sameIdentity(activeChannel) || !environment.isConnected
            )
        ) {
            environment.startSending()
        }
        if (flag.value) {
            environment.stopSending()
        }

        if (!MediaUtils.isEmpty(location.text)) {
            if (session.type == 0) {
                if (environment.isSessionReady) {
                    environment.saveMessage(
                        session,
                        historyItem,
                        512,
                        location.text,
                        messageId,
                        false
                    )
                } else {
                    environment.history.setFlag(session, messageId, false)
                    // The safe call skips the whole call, including the !! argument, when there is
                    // no store; with a store, historyItem was set above.
                    store?.setItemFlag(historyItem!!, false)
                }
            }
        }

        if (!hasReverseGeocodedLocation) {
            if (environment.isNotificationsEnabled && !session.isVisible) {
                // The listener is nullable, so the notice is dropped when none is set.
                environment.listener?.onFailure(session, "rgl")
            }
            environment.messageStoreEvents.post(
                HistoryEvent(location, messageId, 120)
            )
        }

        return true
    }
}
