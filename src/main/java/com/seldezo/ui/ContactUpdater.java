package com.seldezo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldezo.client.core.ClientSession;
import com.seldezo.core.SelectionSource;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.ui.dispatch.DispatchRunner;
import com.seldezo.ui.viewpager.ViewPagerTabStrip;

import app.collections.Counter;
import app.collections.ItemList;
import app.contacts.Contact;
import app.contacts.ContactItem;
import lib.core.events.AppEvent;
import lib.core.strings.LocalizedStrings;

import java.util.ArrayList;
import java.util.List;

import net.beltator.R;

/**
 * Page 1 of the main screen: the signed-in user's recent conversations and contacts in three tabs,
 * recents (ContactsListHelper.bindRecents, as the contacts panel lists them), users and channels
 * (channels, groups and ad-hoc conversations), one ContactListItemView row each. A tap opens the
 * contact on the talk page, a long press on a user or channel its menu. Contact list and recents
 * events mark the lists dirty; they are rebuilt on the UI thread while the page is active and shown.
 */
class ContactUpdater extends ScreenPage {
    private static final String STATE_TAB = "com.seldezo.contactsTab";

    private final List<ContactsTab> tabs = new ArrayList<>();
    private final ContactUpdateCallback updateCallback;
    private ViewPager pager;
    private ViewPagerTabStrip tabStrip;
    private PagerAdapter pagerAdapter;
    private View usersAddParent;
    private View channelsAddParent;
    private View adhocAddParent;
    private FloatingActionButton usersAddButton;
    private FloatingActionButton channelsAddButton;
    private FloatingActionButton adhocAddButton;
    private boolean dirty = true;
    private int initialTab;
    private DispatchRunner recentLoader;

    ContactUpdater(MainActivity activity, ViewGroup container, ClientSession client, Bundle savedState) {
        super(activity, container, client);
        updateCallback = new ContactUpdateCallback(this, activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        tabs.add(new ContactsTab(ContactsTabType.RECENT, inflater.inflate(R.layout.contacts_page, null)));
        tabs.add(new ContactsTab(ContactsTabType.USERS, inflater.inflate(R.layout.contacts_page, null)));
        tabs.add(new ContactsTab(ContactsTabType.CHANNELS, inflater.inflate(R.layout.contacts_page, null)));

        AdapterView.OnItemClickListener click = (parent, view, position, id) -> {
            ContactListItemView row = ViewHelper.getListItem(parent, (int) id);
            if ((row == null) || (row.getContact() == null)) {
                return;
            }
            activity.openContact((Contact) row.getContact(), null, null, ChatScreen.Mode.NORMAL, SelectionSource.None);
        };
        for (ContactsTab tab : tabs) {
            tab.getListView().setOnItemClickListener(click);
            tab.updateTab(false, true);
        }
        // A long press on a user, channel or group opens its menu, as the contacts panel's rows do
        // (ContactListMenuAdapter); the main screen acts on the item (onContactMenu).
        AdapterView.OnItemLongClickListener longClick = (parent, view, position, id) -> {
            ContactListItemView row = ViewHelper.getListItem(parent, (int) id);
            ContactItem contact = (row == null) ? null : row.getContact();
            int type = (contact == null) ? -1 : contact.getType();
            if ((type == 0) || (type == 1) || (type == 3)) {
                ArrayList<Counter> items = new ArrayList<>();
                ContactListMenuAdapter menu = new ContactListMenuAdapter(null, true, true, items, row, type == 1, contact, type == 3, type == 0) {
                    @Override
                    public void onItemClick(View item, int index) {
                        activity.onContactMenu(contact, items.get(index).getCount(), null, null);
                    }

                    @Override
                    public void onDismissed() {
                    }
                };
                menu.setAutoDismiss(true);
                activity.setDialog(menu.showDialog(activity, ContactIconBinder.getContactName(contact), R.layout.menu_check, !activity.isDarkTheme()));
            }
            return true;
        };
        tabs.get(1).getListView().setOnItemLongClickListener(longClick);
        tabs.get(2).getListView().setOnItemLongClickListener(longClick);
        tabs.get(1).getEmptyView().setOnClickListener(v -> activity.startAddUser());
        tabs.get(2).getEmptyView().setOnClickListener(v -> activity.addChannel());

        pager = (ViewPager) container.findViewById(R.id.Pager);
        pagerAdapter = new PagesAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(tabs.size());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateAddButtons();
            }
        });
        tabStrip = (ViewPagerTabStrip) container.findViewById(R.id.Tabs);
        tabStrip.setTabCreateListener(index -> tabs.get(index).getTabView());

        adhocAddParent = container.findViewById(R.id.adhoc_add_parent);
        adhocAddButton = (FloatingActionButton) adhocAddParent.findViewById(R.id.fab);
        adhocAddButton.setImageDrawable(ImageLoader.loadDrawableStyled("ic_new_adhoc_lg", IconStyle.WHITE));
        adhocAddButton.setOnClickListener(v -> activity.createAdhoc(null));

        usersAddParent = container.findViewById(R.id.user_add_parent);
        usersAddButton = (FloatingActionButton) usersAddParent.findViewById(R.id.fab);
        usersAddButton.setImageDrawable(ImageLoader.loadDrawableStyled("ic_add_users_lg", IconStyle.WHITE));
        usersAddButton.setOnClickListener(v -> activity.startAddUser());

        channelsAddParent = container.findViewById(R.id.channel_add_parent);
        channelsAddButton = (FloatingActionButton) channelsAddParent.findViewById(R.id.fab);
        channelsAddButton.setImageDrawable(ImageLoader.loadDrawableStyled("ic_add_channel_lg", IconStyle.WHITE));
        channelsAddButton.setOnClickListener(v -> activity.addChannel());

        // Without a saved tab: the recents when there are any, else the users (as the contacts panel).
        initialTab = (savedState != null) ? savedState.getInt(STATE_TAB, 0) : (client.getRecents().hasItems() ? 0 : 1);
    }

    /**
     * Rebuilds both lists from the session's contact store when they were marked dirty. Runs on the
     * UI thread (ContactUpdateCallback posts it there).
     */
    static void update(ContactUpdater page) {
        if ((page.pager == null) || !page.dirty || !page.isActive || !page.isShown) {
            return;
        }
        page.dirty = false;
        page.rebuildLists();
    }

    private void rebuildLists() {
        ItemList users = new ObjectList();
        ItemList channels = new ObjectList();
        boolean signedIn = client.isSignedIn() || client.isConnecting();
        if (signedIn) {
            List<?> contacts = client.getContacts().getContactsCopy();
            for (Object item : contacts) {
                if (!(item instanceof ContactItem)) {
                    continue;
                }
                ContactItem contact = (ContactItem) item;
                // Users are type 0. Channels (1), groups (3) and ad-hoc conversations (4) share the
                // channels tab.
                int type = contact.getType();
                ContactListItemView row = ContactListItemView.createContactItem(contact, ScreenKind.CONTACT_LIST, true, false);
                if (type == 0) {
                    users.add(row);
                } else if ((type == 1) || (type == 3) || (type == 4)) {
                    channels.add(row);
                }
            }
            users.sort(ContactListItemView.createSortComparator());
            channels.sort(ContactListItemView.createSortComparator());
        }
        if (recentLoader != null) {
            recentLoader.close();
        }
        recentLoader = new DispatchRunner(AppGlobals.getUiRunner(), PowerManagerImpl.get().getWorker());
        ContactsListHelper.bindRecents(recentLoader, tabs.get(0).getListView(), tabs.get(0).getEmptyView(), false, false, false, null, false);
        bindList(tabs.get(1), users);
        bindList(tabs.get(2), channels);
        refreshEmptyTexts();
    }

    private static void bindList(ContactsTab tab, ItemList items) {
        ListViewEx list = tab.getListView();
        if (list == null) {
            return;
        }
        ContactListAdapter adapter = ViewHelper.getItemAdapter(list);
        if (adapter == null) {
            adapter = new ContactListAdapter();
            adapter.setItems(items);
            list.setAdapter(adapter);
        } else {
            ItemList old = adapter.getItems();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            ContactListItemView.releaseItems(old);
        }
        boolean empty = items.size() == 0;
        TextView emptyView = tab.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void refreshEmptyTexts() {
        LocalizedStrings sl = AppServices.getStrings();
        // The actionable text (tap to add) only while signed in; the simple text otherwise.
        boolean online = client.isSignedIn();
        tabs.get(0).setEmptyText(false, sl.get("recents_empty"));
        tabs.get(1).setEmptyText(online, sl.get(online ? "contacts_empty" : "contacts_empty_simple"));
        tabs.get(2).setEmptyText(online, sl.get(online ? "channels_empty" : "channels_empty_simple"));
    }

    /**
     * The add button of the current tab shows while signed in; the recents tab's is the ad-hoc one.
     */
    private void updateAddButtons() {
        if (pager == null) {
            return;
        }
        boolean signedIn = client.isSignedIn();
        int current = pager.getCurrentItem();
        adhocAddParent.setVisibility(signedIn && (current == 0) && client.isAdhocAllowed() ? View.VISIBLE : View.GONE);
        usersAddParent.setVisibility(signedIn && (current == 1) ? View.VISIBLE : View.GONE);
        channelsAddParent.setVisibility(signedIn && (current == 2) ? View.VISIBLE : View.GONE);
    }

    private void markDirty() {
        dirty = true;
        updateCallback.onEvent();
    }

    @Override
    void onEvent(AppEvent event) {
        switch (event.getCode()) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 15:
            case 22:
            case 23:
            case 52:
            case 41:
            case 42:
            case 46:
            case 55:
            case 56:
            case 70:
            case 100:
            case 161:
                // Sign-in state, contact list, recents and favourites changes.
                markDirty();
                updateAddButtons();
                break;
            default:
                break;
        }
    }

    @Override
    void onCreated() {
        if ((initialTab >= 0) && (initialTab < tabs.size())) {
            pager.setCurrentItem(initialTab, false);
        }
        updateAddButtons();
    }

    @Override
    void onActiveChanged() {
        update(this);
    }

    @Override
    void onBeforeShow() {
        dirty = true;
    }

    @Override
    void onShown() {
        update(this);
        updateAddButtons();
    }

    @Override
    void refreshTexts() {
        LocalizedStrings sl = AppServices.getStrings();
        for (ContactsTab tab : tabs) {
            tab.updateTab(false, true);
        }
        if (tabStrip != null) {
            tabStrip.setTabCreateListener(index -> tabs.get(index).getTabView());
        }
        adhocAddButton.setContentDescription(sl.get("button_new_adhoc"));
        usersAddButton.setContentDescription(sl.get("button_add_user"));
        channelsAddButton.setContentDescription(sl.get("button_add_channel"));
        refreshEmptyTexts();
        markDirty();
    }

    @Override
    Contact getCurrentContact() {
        return null;
    }

    @Override
    void saveState(Bundle outState) {
        if (pager != null) {
            outState.putInt(STATE_TAB, pager.getCurrentItem());
        }
    }

    /**
     * Back from the users or channels tab returns to the recents tab first.
     */
    @Override
    boolean goBack() {
        if ((pager != null) && (pager.getCurrentItem() > 0)) {
            pager.setCurrentItem(0, true);
            return true;
        }
        return false;
    }

    @Override
    void onLowMemory() {
        for (ContactsTab tab : tabs) {
            ContactListItemView.releaseItems(tab.getListView());
        }
        dirty = true;
    }

    @Override
    void destroy() {
        if (recentLoader != null) {
            recentLoader.close();
        }
        for (ContactsTab tab : tabs) {
            tab.reset();
        }
        if (pager != null) {
            pager.setAdapter(null);
        }
        pager = null;
        tabStrip = null;
        pagerAdapter = null;
    }

    /**
     * One pager page per tab, keyed by the tab object.
     */
    private final class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            ContactsTab tab = tabs.get(position);
            parent.addView(tab.getRoot());
            return tab;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            parent.removeView(((ContactsTab) object).getRoot());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((ContactsTab) object).getRoot();
        }
    }
}
