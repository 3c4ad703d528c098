/*
 * Manages ad hoc group conversations for the signed-in account. It creates, leaves and renames
 * them and adds users through asynchronous server tasks, and it applies invitations and update
 * messages pushed by the server. Each user-started operation records the account id and runs its
 * work through client.runOnSession. The task's completion goes back through runOnSession and
 * rechecks that id before touching the contact store, so a result that arrives after an account
 * switch is dropped. Pushed messages and task results share applyUpdate, applyUsersCount and
 * applyServerTimestamp to merge JSON into an AdhocConversation, mark the store changed and save
 * the server time. The message history, when there is one, gets member and rename notices.
 */
package com.seldezo.client.core

import app.collections.FlagHolder
import app.collections.ItemList
import app.contacts.AdhocConversation
import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.util.BufferPool
import com.seldezo.client.core.AppLog
import app.transport.MessageBuilder
import app.transport.ProtocolParser
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.analytics.ContactEvent
import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils
import org.json.JSONObject

class AdhocController(private val client: ClientSession) : MessageHandler {
    /**
     * Without a callback nothing happens, and a null user list fails at once. The account id is
     * captured so the session block and the completion block can both report onError if the
     * account changed or the user signed out in the meantime.
     */
    override fun create(
        callback: ClientEvents.Listener?,
        users: Array<String>?,
        name: String?
    ) {
        if (callback == null) return
        if (users == null) {
            callback.onError()
            return
        }
        Logger.logInfo("Creating adhoc [$name]")
        val sessionId = client.getAccountId()
        client.runOnSession label@{
            if (sessionId != client.getAccountId() || !client.isSignedIn()) {
                callback.onError()
                return@label
            }
            val task = CreateConversationTask(client, users, name)
            task.runAsync(null, Runnable {
                client.runOnSession innerLabel@{
                    if (sessionId != client.getAccountId() || !client.isSignedIn()) {
                        callback.onError()
                        return@innerLabel
                    }
                    // Success needs a response with a nonempty "id". Otherwise errorMessage
                    // becomes "empty id", and the shared tail below logs the failure and calls
                    // onError.
                    val response = task.getResponse()
                    var errorMessage = task.getErrorMessage()
                    if (response != null) {
                        val id = response.optString("id")
                        if (!MediaUtils.isEmpty(id)) {
                            val item = AdhocConversation(id, name)
                            Logger.logInfo("Created $item")
                            item.setInvitedBy(client.getUsername())
                            // "cts" comes in seconds and is stored in milliseconds, so 1700
                            // becomes 1700000.
                            item.setInvitedOn(response.optLong("cts") * 1000L)
                            val store = client.getContactStore()
                            store.addEntry(item)
                            // notify is true, so a status goes out if the JSON changed the new
                            // item. checkRename is false because the creator chose the name.
                            applyUpdate(item, response, true, false)
                            applyServerTimestamp(response)
                            client.onEvent(Event(55))
                            callback.onSuccess()
                            client.activateContact(id, null, false)
                            client.openContact(item)
                            val analytics = ServiceLocator.getCallHandler()
                            val event = BasicAnalyticsEvent("adhoc_created")
                            // The count covers the invited users plus the creator, so two invited
                            // users report 3.
                            event.putProperty("value", users.size + 1)
                            analytics.send(ContactEvent(event, null))
                            val history = client.getMessageHistory()
                            if (history != null) {
                                history.onMembersAdded(item, users)
                            }
                            // Returning here skips the failure tail, which runs both when there is
                            // no response and when the id is empty.
                            return@innerLabel
                        } else errorMessage = "empty id"
                    }
                    Logger.logWarning("Failed to create an adhoc [$name] ($errorMessage)")
                    callback.onError()
                }
            })
        }
    }

    /**
     * Stores the message's "cts" (0 when absent, through optLong) as the conversations' time and
     * then saves storage. Successful creates, leaves and renames and every pushed update end here.
     */
    private fun applyServerTimestamp(message: JSONObject) {
        val store = client.getContactStore()
        store.updateConversationsTime(message.optLong("cts"))
        client.updateStorage()
    }

    /**
     * A missing "users_count" defaults to -1, so a missing or negative count is ignored. It
     * returns true only when the count differs from the current subscriber count, which lets
     * callers send one combined status.
     */
    private fun applyUsersCount(
        item: AdhocConversation,
        message: JSONObject
    ): Boolean {
        val count = message.optInt("users_count", -1)
        if (count >= 0 && count != item.getSubscribers()) {
            item.setSubscriberCount(count)
            return true
        }
        return false
    }

    /**
     * Local state changes before the server answers: the item stops being current, image loading
     * is turned off and it enters its fallback state. The completion rechecks only the account id,
     * not sign-in. On success the item leaves the store and the time source. On failure it is
     * marked offline with status 0.
     */
    override fun leave(item: AdhocConversation?) {
        if (item == null) return
        Logger.logInfo("Leaving $item")
        val sessionId = client.getAccountId()
        client.runOnSession label@{
            if(sessionId != client.getAccountId() || !client.isSignedIn()) return@label
            val adhocId = item.getRawName()
            client.clearCurrentContactIf(item)
            client.shouldLoadImage(item, false)
            item.enterStateFallback()
            val connectionHolder = client.getConnectionHolder()
            if(!connectionHolder.hasEntry(item)) {
                AppLog.postEvent(87, client)
                AppLog.postEvent(55, client)
            }

            val task = LeaveConversationTask(client, adhocId)
            task.runAsync(null, Runnable{
                client.runOnSession (Runnable{
                    if (sessionId != client.getAccountId()) return@Runnable
                    val response = task.getResponse()
                    val error = task.getErrorMessage()
                    // Success needs both a response and an empty error message. A response that
                    // carries an error counts as a failure.
                    if (response != null && MediaUtils.isEmpty(error)) {
                        Logger.logInfo("Left $item")
                        item.setOnline(true)
                        val contactStore = client.getContactStore()
                        contactStore.removeEntry(item)
                        client.sendMessageNotice()
                        applyServerTimestamp(response)
                        AppGlobals.getTimeSource().removeAdhoc(item.getRawName())
                    } else {
                        item.setOnline(false)
                        item.setStatus(0)
                        client.onEvent(Event(55))
                        Logger.logWarning("Failed to leave $item ($error)")
                    }
                })
            })
        }
    }

    /**
     * Works on the store's own conversation found by raw name, not on the object passed in, and
     * does nothing if the store has none. beginRename plus a status send shows the new name at
     * once. finishRename(true or false) ends it, and on failure the status is sent again.
     */
    override fun rename(item: AdhocConversation?, newName: String?) {
        if (item == null) return
        Logger.logInfo("Renaming $item")
        val sessionId = client.getAccountId()
        client.runOnSession label@{
            if(sessionId != client.getAccountId() || !client.isSignedIn()) return@label
            val store = client.getContactStore()
            val localConv = store.findAdhocConversation(item.getRawName())
            if (localConv == null) return@label
            localConv.beginRename(newName)
            client.sendContactStatus(true, localConv)
            val adhocId = localConv.getRawName()
            val task = RenameConversationCommand(client, adhocId, newName)
            task.runAsync(null, Runnable {
                client.runOnSession innerLabel@{
                    if (sessionId != client.getAccountId()) return@innerLabel
                    val response = task.getResponse()
                    val error = task.getErrorMessage()
                    if (response != null && MediaUtils.isEmpty(error)) {
                        localConv.finishRename(true)
                        Logger.logInfo("Renamed $localConv")
                        applyServerTimestamp(response)
                    } else {
                        localConv.finishRename(false)
                        client.sendContactStatus(true, localConv)
                        Logger.logWarning("Failed to rename $localConv ($error)")
                    }
                }
            })
        }
    }

    /**
     * A null item or a null or empty user list fails at once. The callback may be null throughout.
     * Only the account id is checked, not sign-in.
     */
    override fun addUsers(callback: ClientEvents.Listener?, item: AdhocConversation?, users: Array<String>?) {
        if (item == null || users == null || users.size == 0) {
            if (callback != null) callback.onError()
            return
        }
        Logger.logInfo(AppLog.builder("Adding users to adhoc [").append(item.getRawName()).append("]").toString())
        val sessionId = client.getAccountId()
        client.runOnSession label@{
            if (sessionId != client.getAccountId()) {
                if (callback != null) callback.onError()
                return@label
            }
            val task = AddToConversationRequest(client, item, users)
            task.runAsync(null, Runnable {
                client.runOnSession innerLabel@{
                    if (sessionId != client.getAccountId()) {
                        if (callback != null) callback.onError()
                        return@innerLabel
                    }
                    val response = task.getResponse()
                    val error = task.getErrorMessage()
                    if (response != null && MediaUtils.isEmpty(error)) {
                        val isUsersUpdated = applyUsersCount(item, response)
                        // Kotlin's Boolean or evaluates both sides, so applyUpdate runs even when
                        // the count already changed. A single status send covers either change.
                        var isConvUpdated =
                            applyUpdate(item, response, false, false) or isUsersUpdated
                        if (isConvUpdated) client.sendContactStatus(true, item)
                        // item.addUsers returns true only when the member set changed, and only
                        // then is a contact-change notice sent.
                        if (item.addUsers(users)) client.notifyContactChanged(item)
                        Logger.logInfo("Added users to $item")
                        callback?.onSuccess()
                    } else {
                        Logger.logWarning("Failed to add users to $item($error)")
                        callback?.onError()
                    }
                }
            })
        }
    }

    /**
     * Every entry is cast to AdhocConversation, so any other item type throws. An invitation
     * notice is recorded only when the inviter differs from the current user, compared ignoring
     * case. Without a message history nothing is done.
     */
    fun notifyAdhocs(adhocs: ItemList) {
        val history = client.getMessageHistory() ?: return
        for (n in 0 until adhocs.size) {
            val adhoc = adhocs[n] as AdhocConversation
            val invitedBy = adhoc.getInvitedBy()
            if (!ContactItem.equalsIgnoreCase(invitedBy, client.getUsername())) {
                val invitedByChannelUser = ChannelUser.fromName(invitedBy)
                history.onMembersInvited(adhoc, null, invitedByChannelUser, adhoc.getInvitedOn())
            }
        }
    }

    /**
     * Returns the JSON reply text. A missing or empty id, or attributes that cannot build a
     * conversation, give an "invalid" error packet. A new conversation takes its inviter from
     * "on_behalf" and is added, reported to history, activated and passed to the settings store. A
     * known one only updates its inviter from "invited_by" and its time from "invited_on" (seconds
     * scaled to milliseconds).
     */
    fun onInvitation(request: JSONObject): String {
        val id = request.optString("id", null)
        if (MediaUtils.isEmpty(id)) return MessageBuilder.buildErrorPacket("invalid")
        Logger.logInfo("Received an invitation to adhoc $id")
        val store = client.getContactStore()
        var item = store.findAdhocConversation(id)
        if (item == null) {
            item = AdhocConversation.fromExtraJson(request)
            if (item == null) {
                AppGlobals.getFileStore().logError("Can't add an adhoc (invalid attributes)", null)
                return MessageBuilder.buildErrorPacket("invalid")
            }
            val invitedBy = request.optString("on_behalf", null)
            item.setInvitedBy(invitedBy)
            Logger.logInfo("Adding $item")
            store.addEntry(item)

            val history = client.getMessageHistory()
            if (history != null) {
                val invitedByChannelUser = ChannelUser.fromName(invitedBy)
                // Despite its name, this holds the invitation time, which is passed as the
                // notice's time.
                val name = item.getInvitedOn()
                history.onMembersInvited(item, null, invitedByChannelUser, name)
            }

            client.activateContact(id, null, false)
            client.getSettingsStore().onStart(null)
            val settingsStore = client.getSettingsStore()
            val invitedBy2 = item.getInvitedBy()
            settingsStore.onMessage(item, invitedBy2)
        } else {
            val invitedBy = request.optString("invited_by", null)
            item.setInvitedBy(invitedBy)
            item.setInvitedOn(request.optLong("invited_on") * 1000L)
        }
        // Both the new and the known branch post this event and save the server time before
        // replying with success.
        AppLog.postEvent(55, client)
        applyServerTimestamp(request)
        return "{\"status\":\"success\"}"
    }

    /**
     * validateSender decides whether the message is accepted through the FlagHolder. Processing
     * goes on only if the flag is set, a conversation came back and its type is 4. Renames are
     * checked here, unlike in the other applyUpdate callers.
     */
    fun onAdhocUpdate(
        isOwner: Boolean,
        source: ProtocolParser?,
        request: JSONObject
    ) {
        val ref = FlagHolder()
        val conversation = client.validateSender(
            isOwner, source, request, "conversation_update", ref)
        if (!ref.getValue() || conversation == null || conversation.getType() != 4) {
            return
        }
        val item = conversation as AdhocConversation
        val isUsersUpdated = applyUsersCount(item, request)
        val isConvUpdated =
            applyUpdate(item, request, false, true) or isUsersUpdated
        if (isConvUpdated) client.sendContactStatus(true, item)
        val newUsersJson = request.opt("new_users")
        val newUsersList = BufferPool.toStringArray(newUsersJson, 5)
        if (newUsersList != null) {
            if (item.addUsers(newUsersList)) {
                client.notifyContactChanged(item)
            }
            val history = client.getMessageHistory()
            if (history != null) {
                val invitedBy = request.optString("invited_by", null)
                // If the current user did the inviting, history records a plain add. Otherwise it
                // records an invitation by that user with time 0.
                if (ContactItem.equalsIgnoreCase(client.getUsername(), invitedBy)) history.onMembersAdded(item, newUsersList) else {
                    val invitedByChannelUser = ChannelUser.fromName(invitedBy)
                    history.onMembersInvited(item, newUsersList, invitedByChannelUser, 0L)
                }
            }
        }
        val usersLeftJson = request.optJSONArray("users_left")
        if (usersLeftJson != null) {
            val usersLeftList = BufferPool.toStringArray(usersLeftJson, 5)
            if (usersLeftList != null) {
                // The leaving users are applied to both the session table and the session list.
                // Because or evaluates both sides, the list is always updated. One contact-change
                // notice covers a change in either.
                val isSubscribersUpdated = item.getSessionTable().applyUpdate(null, null, usersLeftJson,
                    client.getContactStore(), conversation as AdhocConversation?
                )
                if (isSubscribersUpdated or item.getSessionList().applyUpdate(null, null, usersLeftJson,
                        client.getContactStore(), conversation as AdhocConversation?)) {
                    client.notifyContactChanged(item)
                }
                val history = client.getMessageHistory()
                history?.onMembersLeft(item, usersLeftList)
            }
        }
        applyServerTimestamp(request)
    }

    /**
     * request must not be null, and the !! throws otherwise. When "subscribers" is present it
     * replaces the participant names and is registered with the time source. No status is sent
     * here. Storage is saved only if the store is dirty.
     */
    fun onSubscribersUpdate(
        request: AdhocConversation?,
        context: JSONObject
    ) {
        val subscribersJson = context.optJSONArray("subscribers")
        if (subscribersJson != null) {
            val subscribers = BufferPool.toList(subscribersJson, 5)
            request!!.setParticipantNames(subscribers)
            AppGlobals.getTimeSource().setAdhoc(request.getRawName(), subscribers)
        }
        applyUsersCount(request!!, context)
        applyUpdate(request, context, false, false)
        if (client.getContactStore().isDirty()) client.updateStorage()
    }

    /**
     * Merges the JSON into the item. On a change it optionally sends a status and marks the store
     * changed. With checkRename, a history and a nonempty "renamed_by", it records a rename by
     * self or by another user, whether or not the merge changed anything. The return value
     * reflects only the merge.
     */
    private fun applyUpdate(
        item: AdhocConversation,
        update: JSONObject,
        notify: Boolean,
        checkRename: Boolean
    ): Boolean {
        var changed = item.updateFromJson(update)
        if (changed) {
            if (notify) client.sendContactStatus(true, item)
            val store = client.getContactStore()
            store.markConversationsChanged()
        }
        if (!checkRename) return changed
        val history = client.getMessageHistory() ?: return changed
        val renamedBy = update.optString("renamed_by", null)
        if (MediaUtils.isEmpty(renamedBy)) return changed
        if (ContactItem.equalsIgnoreCase(renamedBy, client.getUsername())) history.onRenamed(item, item.getDisplayName()) else {
            val renamedByChannelUser = ChannelUser.fromName(renamedBy)
            history.onRenamedBy(item, item.getDisplayName(), renamedByChannelUser)
        }
        return changed
    }
}
