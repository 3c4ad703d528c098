package app.chatitems;

import com.seldezo.platform.SortComparator;

/**
 * The recents order under the name the UI uses: ChatItemComparator of this package (newest
 * first, chat items and ad-hoc conversations together, then by id). The UI's own
 * com.seldezo.ui.ChatItemComparator takes this package's class name, hence the second name.
 */
public final class ChatItemSorter {
    private ChatItemSorter() {
    }

    public static SortComparator getInstance() {
        return ChatItemComparator.getInstance();
    }
}
