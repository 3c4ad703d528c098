package app.picture.cache;

import app.contacts.ContactItem;
import app.contacts.Channel;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

/**
 * A comparator implementation that sorts contacts and channels alphabetically, placing users
 * before channels.
 */
final class ContactComparator extends SortComparator {
    /**
     * Users sort before channels, then by lowercased name. Nulls and unknown types count as users
     * with an empty name. A ContactItem counts as a channel only when it is a
     * Channel.
     */
    @Override
    public int compare(Object object1, Object object2) {
        boolean chan1 = false;
        boolean chan2 = false;
        String name1 = "";
        String name2 = "";
        if (object1 != null) {
            if (object1 instanceof Contact) {
                Contact tmp = (Contact)object1;
                name1 = tmp.name;
                chan1 = tmp.isChannel();
            } else if (object1 instanceof ContactItem) {
                ContactItem tmp = (ContactItem)object1;
                name1 = tmp.getRawName();
                chan1 = tmp instanceof Channel;
            }
        }
        if (object2 != null) {
            if (object2 instanceof Contact) {
                Contact tmp = (Contact)object2;
                name2 = tmp.name;
                chan2 = tmp.isChannel();
            } else if (object2 instanceof ContactItem) {
                ContactItem tmp = (ContactItem)object2;
                name2 = tmp.getRawName();
                chan2 = tmp instanceof Channel;
            }
        }
        if (chan1 != chan2) {
            // Only one side is a channel; the non-channel side sorts first.
            return chan2 ? -1 : 1;
        }
        String lowerName1 = Strings.lowerCase(name1 != null ? name1 : "");
        String lowerName2 = Strings.lowerCase(name2 != null ? name2 : "");
        return lowerName1.compareTo(lowerName2);
    }
}
