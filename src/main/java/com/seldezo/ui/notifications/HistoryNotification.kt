package com.seldezo.ui.notifications

import app.history.HistoryItem
import com.seldezo.client.core.MessageFormatter

/**
 * The notification item of a message that arrived in the history: its kind (voice, image,
 * location, text ... as the history codes them), its sender in a channel, its time, text and id,
 * shown in the strings' language. contactId names the conversation it belongs to.
 */
class HistoryNotification(item: HistoryItem, strings: MessageFormatter, val contactId: String) :
    NotificationItem(item.getKindCode(), item.getSession(), item.getTimestamp(), item.getDisplayName(), strings, item.getId())
