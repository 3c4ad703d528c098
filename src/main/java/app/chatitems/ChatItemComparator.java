/*
 * Orders ChatItems and AdhocConversations together, newest first: a ChatItem contributes its time
 * and an AdhocConversation its invitation time, and equal times fall back to a null-safe id
 * comparison. One instance is created lazily and shared.
 */
package app.chatitems;

import app.collections.StringUtils;
import app.contacts.AdhocConversation;

import com.seldezo.platform.SortComparator;

public class ChatItemComparator extends SortComparator
{
    private ChatItemComparator()
    {
    }

    public static SortComparator getInstance()
    {
        if (instance == null)
        {
            instance = new ChatItemComparator();
        }
        return instance;
    }

    /**
     * Objects of any other type count as time 0 with a null id. Example: times 200 and 100 return
     * -1, placing the 200 item first.
     */
    @Override
    public int compare(Object one, Object two)
    {
        long ta = 0;
        String ia = null;
        if (one instanceof ChatItem)
        {
            ChatItem item = (ChatItem)one;
            ta = item.getTime();
            ia = item.getId();
        }
        else if (one instanceof AdhocConversation)
        {
            AdhocConversation item = (AdhocConversation)one;
            ta = item.getInvitedOn();
            ia = item.getId();
        }
        long tb = 0;
        String ib = null;
        if (two instanceof ChatItem)
        {
            ChatItem item = (ChatItem)two;
            tb = item.getTime();
            ib = item.getId();
        }
        else if (two instanceof AdhocConversation)
        {
            AdhocConversation item = (AdhocConversation)two;
            tb = item.getInvitedOn();
            ib = item.getId();
        }
        if (ta > tb)
        {
            return -1;
        }
        if (ta < tb)
        {
            return 1;
        }
        return StringUtils.compareNullSafe(ia, ib);
    }

    private static SortComparator instance;
}
