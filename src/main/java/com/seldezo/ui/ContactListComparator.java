/*
 * Comparator for contact-list entries, which may be ContactListItemView rows, bare ContactItems,
 * other objects or null. compare first extracts the same set of sort keys from each side, with
 * defaults for any that are missing. It then applies a fixed precedence: address-book items,
 * contact requests, pinned, favorites, primary order and secondary order. Only when the primary
 * order is non-negative does it go on to type-specific status rules and finally names. Constructor
 * flags turn the pinned/favorite keys and the shown-name key on or off, enable status grouping,
 * and decide whether the status rules apply at all.
 */
package com.seldezo.ui;

import app.collections.StringUtils;
import app.contacts.ContactItem;
import app.contacts.User;

import com.seldezo.platform.SortComparator;

class ContactListComparator extends SortComparator {
    /**
     * When true, the type-specific availability and grouping rules are skipped entirely.
     */
    private final boolean byStatus;
    /**
     * Puts status 2 or 6 ahead of other statuses when comparing two type-1/3 entries or two type-4
     * entries.
     */
    private final boolean groupFirst;
    /**
     * Enables the pinned and favorite keys.
     */
    private final boolean showFlags;
    /**
     * Makes User shown names compared before display names.
     */
    private final boolean sortByName;

    /**
     * The two-argument form leaves the flag keys and shown-name sorting off.
     */
    public ContactListComparator(boolean byStatus, boolean groupFirst) {
        this.byStatus = byStatus;
        this.groupFirst = groupFirst;
        this.showFlags = false;
        this.sortByName = false;
    }

    public ContactListComparator(boolean byStatus, boolean groupFirst, boolean showFlags, boolean sortByName) {
        this.byStatus = byStatus;
        this.groupFirst = groupFirst;
        this.showFlags = showFlags;
        this.sortByName = sortByName;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        boolean addressBookFirst;
        boolean contactRequest1;
        long primaryFirst;
        long secondaryFirst;
        ContactItem contactItem1;
        boolean highlightedFirst;
        boolean priorityFirst;
        String nameFirst;
        int status1;
        String sortNameFirst;
        // Null, or an object that is neither a row view nor a contact, gets neutral keys: empty
        // names, status 0 and order -1. Address-book and contact-request tests still apply to any
        // non-null object.
        if (obj1 != null) {
            addressBookFirst = obj1 instanceof AddressBookItem;
            contactRequest1 = obj1 instanceof ContactRequestRowView;
            if (obj1 instanceof ContactListItemView) {
                ContactListItemView itemView = (ContactListItemView) obj1;
                // Only row views carry explicit orders. Contacts and other objects get -1, which
                // ends the comparison after the order checks.
                primaryFirst = itemView.getPrimaryOrder();
                secondaryFirst = itemView.getSecondaryOrder();
                status1 = itemView.status;
                nameFirst = itemView.displayName;
                contactItem1 = itemView.contact;
            } else if (obj1 instanceof ContactItem) {
                contactItem1 = (ContactItem) obj1;
                status1 = contactItem1.getStatus();
                nameFirst = ContactIconBinder.getContactName(contactItem1);
                primaryFirst = -1L;
                secondaryFirst = -1L;
            } else {
                nameFirst = "";
                contactItem1 = null;
                primaryFirst = -1L;
                secondaryFirst = -1L;
                status1 = 0;
            }
            if (this.showFlags && contactItem1 != null) {
                highlightedFirst = contactItem1.isFavorite();
                priorityFirst = contactItem1.isPinned();
            } else {
                highlightedFirst = false;
                priorityFirst = false;
            }
            if (this.sortByName && contactItem1 instanceof User) {
                sortNameFirst = ((User) contactItem1).getShownName();
            } else {
                sortNameFirst = "";
            }
        } else {
            sortNameFirst = "";
            nameFirst = "";
            contactItem1 = null;
            highlightedFirst = false;
            priorityFirst = false;
            addressBookFirst = false;
            contactRequest1 = false;
            primaryFirst = -1L;
            secondaryFirst = -1L;
            status1 = 0;
        }
        boolean addressBookSecond;
        boolean contactRequest2;
        long primarySecond;
        long secondarySecond;
        ContactItem contactItem2;
        boolean highlightedSecond;
        boolean prioritySecond;
        String nameSecond;
        int status2;
        String sortNameSecond;
        if (obj2 != null) {
            addressBookSecond = obj2 instanceof AddressBookItem;
            contactRequest2 = obj2 instanceof ContactRequestRowView;
            if (obj2 instanceof ContactListItemView) {
                ContactListItemView itemView = (ContactListItemView) obj2;
                primarySecond = itemView.getPrimaryOrder();
                secondarySecond = itemView.getSecondaryOrder();
                status2 = itemView.status;
                nameSecond = itemView.displayName;
                contactItem2 = itemView.contact;
            } else {
                if (obj2 instanceof ContactItem) {
                    contactItem2 = (ContactItem) obj2;
                    status2 = contactItem2.getStatus();
                    nameSecond = ContactIconBinder.getContactName(contactItem2);
                } else {
                    nameSecond = "";
                    status2 = 0;
                    contactItem2 = null;
                }
                primarySecond = -1L;
                secondarySecond = -1L;
            }
            if (this.showFlags && contactItem2 != null) {
                highlightedSecond = contactItem2.isFavorite();
                prioritySecond = contactItem2.isPinned();
            } else {
                prioritySecond = false;
                highlightedSecond = false;
            }
            if (this.sortByName && contactItem2 instanceof User) {
                sortNameSecond = ((User) contactItem2).getShownName();
            } else {
                sortNameSecond = "";
            }
        } else {
            sortNameSecond = "";
            nameSecond = "";
            contactItem2 = null;
            addressBookSecond = false;
            contactRequest2 = false;
            highlightedSecond = false;
            prioritySecond = false;
            primarySecond = -1L;
            secondarySecond = -1L;
            status2 = 0;
        }
        // Each rule returns as soon as the two sides differ. So an address-book item precedes
        // every other kind of entry, whatever the later keys are.
        if (addressBookFirst != addressBookSecond) {
            return addressBookFirst ? -1 : 1;
        }
        if (contactRequest1 != contactRequest2) {
            return contactRequest1 ? -1 : 1;
        }
        // Pinned is checked before favorite. Both are false unless showFlags is set.
        if (priorityFirst != prioritySecond) {
            return priorityFirst ? -1 : 1;
        }
        if (highlightedFirst != highlightedSecond) {
            return highlightedFirst ? -1 : 1;
        }
        // The lower order sorts first. For example, primary 2 against 5 returns -1 without looking
        // at names.
        if (primaryFirst > primarySecond) {
            return 1;
        }
        if (primaryFirst < primarySecond) {
            return -1;
        }
        if (secondaryFirst > secondarySecond) {
            return 1;
        }
        if (secondaryFirst < secondarySecond) {
            return -1;
        }
        // Equal negative primaries, such as two bare ContactItems at -1, return 0, so such entries
        // are never ordered by status or name.
        if (primaryFirst >= 0L) {
            if (!this.byStatus) {
                int type1;
                if (contactItem1 != null) {
                    type1 = contactItem1.getType();
                } else {
                    type1 = -1;
                }
                int type2;
                if (contactItem2 != null) {
                    type2 = contactItem2.getType();
                } else {
                    type2 = -1;
                }
                // type 3 is ordered together with type 1
                if (type1 == 3) {
                    type1 = 1;
                }
                if (type2 == 3) {
                    type2 = 1;
                }
                // With groupFirst set, two type-1 (or 3) entries or two type-4 entries put status
                // 2 or 6 ahead of other statuses.
                if (type1 == 1 && type2 == 1 || type1 == 4 && type2 == 4) {
                    if (this.groupFirst) {
                        int grouped1 = status1 == 2 || status1 == 6 ? 1 : 0;
                        int grouped2 = status2 == 2 || status2 == 6 ? 1 : 0;
                        if (grouped1 != grouped2) {
                            return grouped1 == 0 ? 1 : -1;
                        }
                    }
                } else if (type1 == 0) {
                    boolean available1 = contactItem1.isAvailable();
                    boolean available2 = contactItem2 != null && contactItem2.isAvailable();
                    // An entry is unavailable when isAvailable is false or its status is 0, and
                    // unavailable entries sort last. After that, away (status 1) sorts after other
                    // statuses. Example: an available status 3 against an available status 1 gives
                    // away values 0 and 1, so the result is -1.
                    int unavailable1 = available1 && status1 != 0 ? 0 : 1;
                    int unavailable2 = available2 && status2 != 0 ? 0 : 1;
                    int away1 = status1 == 1 ? 1 : 0;
                    int away2 = status2 == 1 ? 1 : 0;
                    if (unavailable1 != unavailable2) {
                        return unavailable1 != 0 ? 1 : -1;
                    }
                    if (away1 != away2) {
                        return away1 != 0 ? 1 : -1;
                    }
                }
            }
            // A null shown name is treated as empty, so the equals and isEmpty calls below work.
            if (sortNameFirst == null) {
                sortNameFirst = "";
            }
            if (sortNameSecond == null) {
                sortNameSecond = "";
            }
            // With shown-name sorting on, an entry without a shown name goes after one that has
            // it. Equal shown names fall through to display names.
            if (this.sortByName && !sortNameFirst.equals(sortNameSecond)) {
                if (sortNameFirst.isEmpty()) {
                    return 1;
                }
                if (sortNameSecond.isEmpty()) {
                    return -1;
                }
                return StringUtils.compareNullSafe(sortNameFirst, sortNameSecond);
            }
            return StringUtils.compareNullSafe(nameFirst, nameSecond);
        }
        return 0;
    }
}
