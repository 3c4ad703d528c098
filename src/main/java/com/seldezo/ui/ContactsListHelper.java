package com.seldezo.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.chatitems.ChatItem;
import app.chatitems.RecentsManager;
import app.collections.FlagHolder;
import app.collections.ItemList;
import app.contacts.AdhocConversation;
import app.contacts.BaseTimed;
import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.ObjectList;
import com.seldezo.ui.dispatch.DispatchRunner;

import java.util.List;

/**
 * Fills the pages of the contacts panel: the recents, users and channels lists. The rows are built
 * on the loader's background runner from a copy of the store and handed to the list on its UI
 * runner, unless the loader was closed meanwhile (the panel started a newer load or went away).
 */
public final class ContactsListHelper {

    private ContactsListHelper() {
    }

    /**
     * Recents: one row per recent conversation (ad hoc ones only while the client allows them),
     * newest first. Nothing is listed without a session unless offline contacts are shown.
     */
    public static void bindRecents(final DispatchRunner loader, final ListViewEx lv, final TextView ev, boolean dark,
                            final boolean scrollToTop, final boolean twoLines, final ContactEventListener listener,
                            final boolean includeOffline) {
        if ((loader == null) || (lv == null)) {
            return;
        }
        final ClientSession client = SeldezoBase.get().getClient();
        loader.postBackground(() -> {
            ItemList rows = new ObjectList();
            if ((client != null) && (client.isSignedIn() || includeOffline)) {
                RecentsManager rm = client.getRecents();
                List<BaseTimed> entries = rm.listEntries(client.isAdhocAllowed());
                for (BaseTimed entry : entries) {
                    RecentsListItem row = new RecentsListItem();
                    if (entry instanceof ChatItem) {
                        row.bind((ChatItem) entry, null, twoLines);
                    } else if (entry instanceof AdhocConversation) {
                        row.bind(null, (AdhocConversation) entry, twoLines);
                    } else {
                        continue;
                    }
                    row.setListener(listener);
                    rows.add(row);
                }
                rows.sort(ChatItemComparator.getInstance());
            }
            show(loader, lv, ev, rows, scrollToTop);
        });
    }

    /**
     * Users: the store's users (type 0). While signed in and not searching, the address book row
     * (the way to import users) comes first.
     */
    public static void bindUsers(DispatchRunner loader, ListViewEx lv, TextView ev, boolean dark, boolean scrollToTop,
                          boolean signedIn, ContactEventListener listener, String filter, boolean includeOffline) {
        AddressBookItem addressBook = null;
        if (signedIn && (filter == null)) {
            addressBook = new AddressBookItem();
            addressBook.show(0, false);
            addressBook.setListener(listener);
        }
        bindContacts(loader, lv, ev, scrollToTop, signedIn || includeOffline, filter, false, addressBook);
    }

    /** Channels: the store's channels, groups and ad hoc conversations (types 1, 3 and 4). */
    public static void bindChannels(DispatchRunner loader, ListViewEx lv, TextView ev, boolean dark, boolean scrollToTop,
                             boolean signedIn, ContactEventListener listener, String filter, boolean includeOffline) {
        bindContacts(loader, lv, ev, scrollToTop, signedIn || includeOffline, filter, true, null);
    }

    /**
     * Rows whose filter match is on a name that is not shown are sorted on their own and come
     * after the others. A null filter lists every contact of the kind. As the recents, the
     * contacts are listed while the session is signed in, or when listed (offline contacts shown).
     */
    private static void bindContacts(final DispatchRunner loader, final ListViewEx lv, final TextView ev,
                                     final boolean scrollToTop, final boolean listed, final String filter,
                                     final boolean channels, final ContactListItemView firstRow) {
        if ((loader == null) || (lv == null)) {
            return;
        }
        final ClientSession client = SeldezoBase.get().getClient();
        loader.postBackground(() -> {
            ItemList rows = new ObjectList();
            ItemList hiddenMatches = new ObjectList();
            if ((client != null) && (listed || client.isSignedIn())) {
                List contacts = client.getContactStore().getContactsCopy();
                FlagHolder hidden = new FlagHolder();
                for (Object item : contacts) {
                    if (!(item instanceof ContactItem)) {
                        continue;
                    }
                    ContactItem contact = (ContactItem) item;
                    int type = contact.getType();
                    boolean isChannel = (type == 1) || (type == 3) || (type == 4);
                    if (channels ? !isChannel : (type != 0)) {
                        continue;
                    }
                    hidden.setValue(false);
                    if (!contact.matchesFilter(filter, hidden)) {
                        continue;
                    }
                    ContactListItemView row = ContactListItemView.createContactItem(contact, ScreenKind.CONTACT_LIST, true, false);
                    if (hidden.getValue()) {
                        hiddenMatches.add(row);
                    } else {
                        rows.add(row);
                    }
                }
                rows.sort(ContactListItemView.createSortComparator());
                if (!hiddenMatches.isEmpty()) {
                    hiddenMatches.sort(ContactListItemView.createSortComparator());
                    rows.addAll(hiddenMatches);
                }
            }
            if (firstRow != null) {
                rows.add(0, firstRow);
            }
            show(loader, lv, ev, rows, scrollToTop);
        });
    }

    /** Redraws the users list in place; false when it has no rows to redraw (a bind is needed). */
    static boolean updateUsers(ListView lv, boolean dark, FlagHolder hasEmptyHeader) {
        return update(lv, hasEmptyHeader);
    }

    /** Redraws the channels list in place; false when it has no rows to redraw (a bind is needed). */
    static boolean updateChannels(ListView lv, boolean dark, FlagHolder hasEmptyHeader) {
        return update(lv, hasEmptyHeader);
    }

    /**
     * Each row works out its texts and status again from its contact. A row whose contact left the
     * store means the list no longer fits it: false, so the caller binds it anew. hasEmptyHeader
     * tells whether the list holds a row without a contact (a header such as the address book
     * row).
     */
    private static boolean update(ListView lv, FlagHolder hasEmptyHeader) {
        if (hasEmptyHeader != null) {
            hasEmptyHeader.setValue(false);
        }
        ContactListAdapter adapter = (lv == null) ? null : ViewHelper.getItemAdapter(lv);
        if (adapter == null) {
            return false;
        }
        ItemList items = adapter.getItems();
        if (items == null) {
            return false;
        }
        ClientSession client = SeldezoBase.get().getClient();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (!(item instanceof ContactListItemView)) {
                continue;
            }
            ContactListItemView row = (ContactListItemView) item;
            ContactItem contact = row.contact;
            if (contact == null) {
                if (hasEmptyHeader != null) {
                    hasEmptyHeader.setValue(true);
                }
                continue;
            }
            if ((client == null) || (client.getContactStore().findNextByRef(contact) == null)) {
                return false;
            }
            row.refresh();
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * On the UI runner: the rows replace the adapter's (the old ones are released) and the empty
     * text shows when none has a contact. Rows of a closed loader are released unseen.
     */
    private static void show(final DispatchRunner loader, final ListViewEx lv, final TextView ev,
                             final ItemList rows, final boolean scrollToTop) {
        loader.postUi(() -> {
            if (!loader.isOpen()) {
                ContactListItemView.releaseItems(rows);
                return;
            }
            ContactListAdapter adapter = ViewHelper.getItemAdapter(lv);
            if (adapter == null) {
                adapter = new ContactListAdapter();
                adapter.setItems(rows);
                lv.setAdapter(adapter);
            } else {
                ItemList old = adapter.getItems();
                adapter.setItems(rows);
                adapter.notifyDataSetChanged();
                if (old != null) {
                    ContactListItemView.releaseItems(old);
                }
            }
            if (ev != null) {
                // Rows without a contact (the address book row) don't count: the empty text shows
                // while no contact is listed.
                boolean empty = true;
                for (int i = 0; (i < rows.size()) && empty; i++) {
                    Object row = rows.get(i);
                    empty = !(row instanceof ContactListItemView) || (((ContactListItemView) row).contact == null);
                }
                ev.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
            if (scrollToTop) {
                lv.setSelection(0);
            }
        });
    }
}
