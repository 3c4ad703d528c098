package app.shared.history.filter

import app.history.HistoryItem
import app.shared.history.filter.flags.MessageFlag
import java.util.EnumSet

/**
 * Gives a history item its message flags. A message notification is skipped for an item that is
 * hidden or not incoming (the user's own messages). (An item's read flag is no sign it was seen:
 * ContactItem.addPending sets it when a new message is queued as unread.)
 */
class MessageFilters {
    fun getFlags(item: HistoryItem): Set<MessageFlag> {
        val flags = EnumSet.noneOf(MessageFlag::class.java)
        if (item.isHidden() || !item.isIncoming()) {
            flags.add(MessageFlag.SKIP_NOTIFICATION)
        }
        return flags
    }
}
