package app.shared.history.filter

import app.history.HistoryItem
import app.shared.history.filter.flags.MessageFlag
import java.util.EnumSet

/**
 * Gives a history item its message flags. A message notification is skipped for an item that is
 * hidden, already read or not incoming (the user's own messages).
 */
class MessageFilters {
    fun getFlags(item: HistoryItem): Set<MessageFlag> {
        val flags = EnumSet.noneOf(MessageFlag::class.java)
        if (item.isHidden() || item.isRead() || !item.isIncoming()) {
            flags.add(MessageFlag.SKIP_NOTIFICATION)
        }
        return flags
    }
}
