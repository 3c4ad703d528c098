/*
 * Drives a three-tab contacts screen: a view pager whose pages are, in order, recent chats, users
 * and channels, each a ContactsTab holding a list, an empty text and a tab view with a flag.
 * Client events, config observers and delayed handler messages mark pages dirty or update tab
 * flags. refreshRecents and refreshTabPage then rebind a dirty page through a new DispatchRunner,
 * normally only the current page and only while the panel is shown and active, unless forced. Each
 * tab has a floating add button that is shown, hidden or removed by session state and the current
 * tab. A users or channels search filter is kept in that list's tag. destroy releases views,
 * loaders and observers and nulls the fields that later calls test.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.contacts.BaseTimed;
import app.contacts.Channel;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.contacts.User;
import app.chatitems.ChatItem;
import app.chatitems.RecentsManager;
import app.picture.cache.RefCounted;
import app.collections.FlagHolder;
import app.collections.Counter;
import app.collections.StringUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldezo.client.accounts.AccountRecord;
import com.seldezo.client.core.ChannelQueue;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ConfigSet;
import com.seldezo.client.core.ConfigValue;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.events.ContactsChangedEvent;
import com.seldezo.client.core.events.DataEvent;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.TimedEvent;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.MessageDispatcher;
import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.platform.WeakMessageHandler;
import com.seldezo.ui.banner.BannerController;
import com.seldezo.ui.dispatch.DispatchRunner;
import com.seldezo.ui.favorites.Favorites;
import com.seldezo.ui.favorites.FavoritesManager;
import com.seldezo.ui.viewevents.ViewSizeListener;
import com.seldezo.ui.viewpager.OnViewPagerTabCreateListener;
import com.seldezo.ui.viewpager.ViewPagerTabStrip;

import java.util.ArrayList;
import java.util.List;

import net.beltator.R;

public class ContactsPanel extends ActivityPanel implements MessageDispatcher, ViewActionListener, ContactEventListener, SearchListener, DoneCallback, ViewSizeListener, BannerListener, OnViewPagerTabCreateListener {

    /**
     * What code the delayed handler message carries; receiveMessage acts only on this value to
     * recompute the recents tab flag.
     */
    private static final int MESSAGE_VISIBILITY = 2;

    /**
     * Set at the end of construction, including the early return when there is no container;
     * reportScreen does nothing until it is true.
     */
    private boolean attached;
    /**
     * The last tab sent to analytics, so reportScreen skips repeats; onSuspend and onHidden put it
     * back to NONE so the next report goes out again.
     */
    private ContactsTabType lastReportedTab = ContactsTabType.NONE;
    /**
     * The shared recents timer from SeldezoBase; this panel sets itself as its listener, and
     * updateWatcher gives it the adhoc-or-default recents item or null.
     */
    private final RecentsTimer contactsWatcher;
    /**
     * One runner per list: each rebind closes the old runner before creating and binding a new
     * one, and destroy closes and nulls all three.
     */
    private DispatchRunner recentLoader;
    private DispatchRunner usersLoader;
    private DispatchRunner channelsLoader;
    private FloatingActionButton recentAddButton;
    private FloatingActionButton channelsAddButton;
    private FloatingActionButton usersAddButton;
    /**
     * Posts the delayed MESSAGE_VISIBILITY back to receiveMessage; nulled in destroy, and
     * updateRecentsState checks for null before posting.
     */
    private WeakMessageHandler messageHandler;
    /**
     * Holds the restored bundle only while the constructor runs, where selectInitialTab reads it;
     * it is set to null on both exit paths of the constructor.
     */
    private Bundle savedState;
    /**
     * Stays null when the constructor gets no container, and destroy sets it to null;
     * getCurrentPage, selectInitialTab and refreshContent return early on null.
     */
    ViewPager pager;
    /**
     * Raw list of ContactsTab in the fixed order RECENT, USERS, CHANNELS, so a pager index, a
     * tab-strip index and a list index all name the same page.
     */
    List pages;
    /**
     * Observed config value; its getValue decides in refreshRecents whether visible pictures are
     * registered with the recents manager before rebinding.
     */
    ConfigValue recentSubscription;
    private ConfigValue usersSubscription;
    private ConfigValue channelsSubscription;
    private ViewPagerTabStrip tabStrip;
    private LinearLayoutEx recentAddParent;
    private LinearLayoutEx usersAddParent;
    private LinearLayoutEx channelsAddParent;
    PagerAdapter pagerAdapter;
    /**
     * Observed config value for showing incoming requests; a change re-runs updateUsersState with
     * refresh on the UI thread.
     */
    private ConfigValue pendingSubscription;

    /**
     * Inflates the three pages and then, when a container is given, binds the add buttons, pager,
     * tab strip and click handlers. It computes the initial tab flags, list style, add buttons and
     * starting tab, and registers config observers last. With a null container it returns right
     * after creating the pages: no views are bound and no observers are added, so pager and the
     * subscriptions stay null.
     */
    @SuppressLint("InflateParams")
    public ContactsPanel(App app, ViewGroup v, Bundle savedState) {
        super(app, v);

        this.savedState = savedState;
        messageHandler = new WeakMessageHandler(this);

        pages = new ArrayList();
        // The watcher is fetched and given this listener before the null-container return, so
        // destroy can clear it on every path.
        contactsWatcher = SeldezoBase.get().getRecentsTimer();
        contactsWatcher.setListener(this);

        LayoutInflater inflater = app.getLayoutInflater();

        // Create tabs
        View view = inflater.inflate(R.layout.contacts_page, null);
        // Each tab inflates its own copy of contacts_page; the list and empty views are kept in
        // locals so the click handlers below can be attached to them.
        ContactsTab tab = new ContactsTab(ContactsTabType.RECENT, view);
        ListView recentList = tab.getListView();
        pages.add(tab);

        view = inflater.inflate(R.layout.contacts_page, null);
        tab = new ContactsTab(ContactsTabType.USERS, view);
        ListView usersList = tab.getListView();
        TextView usersEmpty = tab.getEmptyView();
        pages.add(tab);

        view = inflater.inflate(R.layout.contacts_page, null);
        tab = new ContactsTab(ContactsTabType.CHANNELS, view);
        ListView channelsList = tab.getListView();
        TextView channelsEmpty = tab.getEmptyView();
        pages.add(tab);

        // Without a container there is nothing to bind
        if (v == null) {
            // attached is set even on this path so reportScreen is not blocked; with pager null,
            // most refresh paths still return early.
            attached = true;
            this.savedState = null;
            return;
        }
        
        // Get objects
        recentAddParent = (LinearLayoutEx)v.findViewById(R.id.adhoc_add_parent);
        // Each add button is looked up inside its own parent layout, since all three use the same
        // fab id; the parents send size changes to onSizeChanged.
        recentAddButton = (FloatingActionButton)recentAddParent.findViewById(R.id.fab);
        recentAddParent.setSizeEvents(this);

        usersAddParent = (LinearLayoutEx)v.findViewById(R.id.user_add_parent);
        usersAddButton = (FloatingActionButton)usersAddParent.findViewById(R.id.fab);
        usersAddParent.setSizeEvents(this);

        channelsAddParent = (LinearLayoutEx)v.findViewById(R.id.channel_add_parent);
        channelsAddButton = (FloatingActionButton)channelsAddParent.findViewById(R.id.fab);
        channelsAddParent.setSizeEvents(this);

        pager = (ViewPager)v.findViewById(R.id.Pager);
        pagerAdapter = new TabPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(100); // Force all tabs to be instantiated immediately
        pager.addOnPageChangeListener(new TabPageChangeListener(this));

        // The strip is looked up from this.container, and its tab views come back through
        // createTab by index into pages.
        tabStrip = (ViewPagerTabStrip) this.container.findViewById(R.id.Tabs);
        tabStrip.setTabCreateListener(this);
        
        // Set listeners
        AdapterView.OnItemClickListener contactClick = (parent, itemView, p, id) -> {
            // The row is found by the click's id cast to int, not by its position. Opening needs
            // the matching contact from the contact store. If there is none, a profile is shown
            // only when the client is online and the contact type is 0 or 1; any other case does
            // nothing.
            ContactItem contact = ViewHelper.getContact(parent, (int) id);
            if (contact == null) {
                return;
            }

            ClientSession ch = SeldezoBase.get().getClient();
            ContactItem storedContact = ch.getContactStore().findNextByRef(contact);
            if (storedContact != null) {
                app.openContact(storedContact, null, null, MessageListMode.NORMAL);
            } else if (!ch.isOffline()) {
                int type = contact.getType();
                if (type == 0 || type == 1) {
                    App.showContactProfile(app, contact.getRawName(), type);
                }
            }
        };

        AdapterView.OnItemClickListener usersAndChannelsClick = (parent, itemView, p, id) -> {
            // The checks run in order: channel rows show a profile, request rows show the request
            // or notifications, and the address-book row launches the import screen. Any other row
            // opens its contact.
            ContactListItemView lvi = ViewHelper.getListItem(parent, (int)id);
            if (lvi == null) {
                return;
            }

            if (lvi instanceof ChannelItem) {
                App.showContactProfile(app, lvi.contact);
                return;
            }

            if (lvi instanceof ContactRequestRowView) {
                ContactRequestRowView crv = (ContactRequestRowView)lvi;
                TimedEvent item = crv.getEvent();
                if (item != null) {
                    App.showRequest(app, item);
                } else {
                    // With no event attached, notifications open with 4 when the row's contact is
                    // a Channel and with 1 otherwise.
                    App.showNotifications(app, (lvi.contact != null) && (lvi.contact instanceof Channel) ? 4 : 1);
                }
                return;
            }


            if (lvi instanceof AddressBookItem) {
                Intent intent = ImportUsersActivity.createIntent(app, false, true, null);
                try {
                    // Request code 11 identifies the import result; any Throwable from starting
                    // the activity is swallowed and the click ends there.
                    app.startActivityForResult(intent, 11);
                } catch (Throwable ignored) {
                }
                return;
            }

            app.openContact(lvi.contact, null, null, MessageListMode.NORMAL);
        };

        AdapterView.OnItemLongClickListener contactLongClick = (parent, itemView, p, id) -> {
            // onPause runs before the menu is built, and the handler returns true in every case,
            // so a long press never falls through to a normal click.
            ListView lv = (ListView) parent;
            onPause();

            ContactListItemView lvi = ViewHelper.getListItem(lv, (int) id);
            // Only recents rows with a contact get a menu; the items list starts empty and is
            // filled by RecentsMenuAdapter from the contact, its type and its chat item.
            if ((lvi instanceof RecentsListItem) && (lvi.contact != null)) {
                ContactItem contact = lvi.contact;
                ChatItem item = ((RecentsListItem) lvi).getItem();
                int type = contact.getType();
                ArrayList items = new ArrayList();
                String name = ContactIconBinder.getContactName(contact);
                RecentsMenuAdapter menu = new RecentsMenuAdapter(this, true, true, items, contact, type, item);
                menu.setAutoDismiss(true);
                showDialog(menu.showDialog(app, name, R.layout.menu_check, !app.isDarkTheme()));
            }

            return true;
        };

        AdapterView.OnItemLongClickListener usersAndChannelsLongClick = (parent, itemView, p, id) -> {
            ListView lv = (ListView) parent;
            onPause();

            // A menu is offered only for contact types 0, 1 and 3, which become the isUser,
            // isChannel and isGroup flags. Any other type, a missing row or a missing contact
            // still returns true with no dialog.
            ContactListItemView lvi = ViewHelper.getListItem(lv, (int) id);
            if (lvi != null) {
                ContactItem contact = lvi.contact;
                if (contact == null) {
                    return true;
                }

                int type = contact.getType();
                if ((type != 0) && (type != 1) && (type != 3)) {
                    return true;
                }

                boolean isUser = (type == 0);
                boolean isChannel = (type == 1);
                boolean isGroup = (type == 3);
                ArrayList items = new ArrayList();
                String name;
                // Request rows use the raw name, while other rows use the display name from
                // ContactIconBinder.
                if (lvi instanceof ContactRequestRowView) {
                    name = contact.getRawName();
                } else {
                    name = ContactIconBinder.getContactName(contact);
                }
                ContactListMenuAdapter menu = new ContactListMenuAdapter(this, true, true, items, lvi, isChannel, contact, isGroup, isUser);
                menu.setAutoDismiss(true);
                showDialog(menu.showDialog(app, name, R.layout.menu_check, !app.isDarkTheme()));
            }

            return true;
        };

        recentList.setOnItemClickListener(contactClick);
        recentList.setOnItemLongClickListener(contactLongClick);
        // Recents long presses use the recents menu, and the recents add button starts an adhoc
        // with no preset user.
        recentAddButton.setImageDrawable(ImageLoaderFacade.loadDrawableStyled("ic_new_adhoc_lg", IconStyle.WHITE));
        recentAddButton.setOnClickListener((v1) -> app.createAdhoc((User) null));

        usersList.setOnItemClickListener(usersAndChannelsClick);
        usersList.setOnItemLongClickListener(usersAndChannelsLongClick);
        usersAddButton.setImageDrawable(ImageLoaderFacade.loadDrawableStyled("ic_add_users_lg", IconStyle.WHITE));
        usersAddButton.setOnClickListener((v1) -> app.startAddUser());

        // Users and channels share the click and long-click handlers above, which tell rows apart
        // by their class. The empty texts start the matching add flow.
        channelsList.setOnItemClickListener(usersAndChannelsClick);
        channelsList.setOnItemLongClickListener(usersAndChannelsLongClick);
        usersEmpty.setOnClickListener((v1) -> app.startAddUser());

        channelsEmpty.setOnClickListener((v1) -> app.addChannel());
        channelsAddButton.setImageDrawable(ImageLoaderFacade.loadDrawableStyled("ic_add_channel_lg", IconStyle.WHITE));
        channelsAddButton.setOnClickListener((v1) -> app.addChannel());

        // Initialize state
        updateRecentsState(false);
        updateUsersState(false);
        updateChannelsState(false);

        // Style and add buttons come before selectInitialTab so the first bind sees the right
        // dividers and the button for the chosen tab.
        applyListStyle();
        updateAddButtons();
        selectInitialTab();
        tabStrip.setFocusable(false);
        
        // Done
        attached = true;
        // savedState is dropped once selectInitialTab has used it, so later calls fall back to the
        // session-based choice.
        this.savedState = null;

        ConfigSet config = AppGlobals.getConfig();

        recentSubscription = config.getRecentImages();
        // Observers fire off the UI thread, so each hops to it through runOnUiThread. A change to
        // any of these three values marks recents dirty and rebinds it.
        recentSubscription.addObserver(() -> app.runOnUiThread(() -> showRecentsAndRefresh()));

        usersSubscription = config.getShowUsersInRecents();
        usersSubscription.addObserver(() -> app.runOnUiThread(() -> showRecentsAndRefresh()));

        channelsSubscription = config.getShowChannelsInRecents();
        channelsSubscription.addObserver(() -> app.runOnUiThread(() -> showRecentsAndRefresh()));

        pendingSubscription = config.getShowIncomingRequests();
        pendingSubscription.addObserver(() -> app.runOnUiThread(() -> updateUsersState(true)));
    }

    /**
     * Search starts only when the toolbar helper exists and accepts this panel as its search
     * listener; then the toolbar and options menu are rebuilt to show it.
     */
    private void openSearchIfActive() {
        ActionBarController abc = app.getToolbarHelper();
        if (abc != null && abc.startSearch(this)) {
            app.refreshToolbar();
            app.refreshOptionsMenu();
        }
    }
    
    /**
     * The watcher gets a recents item only while the panel has a container, is active and shown,
     * and is on the recents tab, and only if a network session exists. In every other case it gets
     * null, so leaving the tab, deactivating or destroy stops the watch.
     */
    final void updateWatcher() {
        BaseTimed item = null;
        
        if ((container != null) && active && (shown && (ContactsTabType.RECENT == getCurrentTab()))) {
            ClientSession cc = AppGlobals.getNetwork();
            if (cc != null) {
                boolean s = cc.isAdhocAllowed();
                RecentsManager rm = cc.getRecents();
                item = rm.getAdhocOrDefault(s);
            }
        }
        
        contactsWatcher.setRecents(item);
    }

    /**
     * The same divider, divider height and overscroll values go to every page's list. The
     * overscroll values depend on whether the screen is wide.
     */
    private void applyListStyle() {
        SeldezoBase seldezo = SeldezoBase.get();
        Drawable d = seldezo.getListDivider(false, true, false);
        int h = SeldezoBase.getListDividerHeight();
        int tos = SeldezoBase.getListTopOverscroll(!app.isWideScreen());
        int bos = SeldezoBase.getListBottomOverscroll(!app.isWideScreen());

        for (ContactsTab tab : (List<ContactsTab>)this.pages) {
            ListViewEx lv = tab.getListView();
            // The first visible position is read before the divider changes and set back after, so
            // a list that showed row 12 at the top still does.
            int c = lv.getFirstVisiblePosition();
            lv.setDivider(d);
            lv.setDividerHeight(h);
            lv.setSelection(c);
            lv.setBaseTopOverscroll(tos);
            lv.setBaseBottomOverscroll(bos);
        }
    }

    /**
     * Returns true only when a search was active, which lets onBackPressed consume the back press.
     * Each users or channels list that still has a filter tag is cleared, marked dirty and offered
     * a rebind. refreshTabPage without force only rebinds the page that is current.
     */
    final boolean endSearch() {
        ActionBarController abc = app.getToolbarHelper();
        if ((abc != null) && abc.isSearching()) {
            abc.startSearch(null);
            app.refreshToolbar();
            app.refreshOptionsMenu();

            ContactsTab page = getPage(ContactsTabType.USERS);
            if (page != null) {
                ListView l = page.getListView();
                if (l.getTag() != null) {
                    l.setTag(null);
                    page.setDirty(true);
                    refreshTabPage(false, false);
                }
            }

            page = getPage(ContactsTabType.CHANNELS);
            if (page != null) {
                ListView l = page.getListView();
                if (l.getTag() != null) {
                    l.setTag(null);
                    page.setDirty(true);
                    refreshTabPage(true, false);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Maps the pager's current index into pages, and returns null when there is no pager or pages
     * list or the index is out of range.
     */
    private ContactsTab getCurrentPage() {
        if (pager == null)
            return null;
        
        int v = pager.getCurrentItem();
        
        if ((pages == null) || (v < 0) || (v >= pages.size()))
            return null;
        
        return (ContactsTab)pages.get(v);
    }

    /**
     * NONE stands for "no current page" and flows into getCurrentTab's callers, which compare it
     * against specific tabs.
     */
    private ContactsTabType getCurrentTab() {
        ContactsTab page = getCurrentPage();
        if (page == null) {
            return ContactsTabType.NONE;
        }
        return page.getTab();
    }

    @SuppressLint("InflateParams")
    private void selectInitialTab() {
        // Nothing is chosen without a pager, a session, or a session that is signed in or
        // connected; the pager then keeps its default item.
        if (pager == null) {
            return;
        }

        ClientSession ch = AppGlobals.getNetwork();

        if (ch == null) {
            return;
        }

        if (!ch.isSignedIn() && !ch.isConnected()) {
            return;
        }

        ContactsTabType tab = ContactsTabType.NONE;
        
        if (savedState != null) {
            AccountRecord account = ch.getAccount();
            
            // A saved tab is used only when the account is valid and its id matches the saved one.
            // Screen values 1, 2 and 3 map to RECENT, USERS and CHANNELS, and any other value or a
            // tab with no page leaves NONE.
            if (account.isValid() && account.getId().equals(savedState.getString("account"))) {
                switch (savedState.getInt("screen", -1)) {
                case 1:
                    tab = ContactsTabType.RECENT;
                    break;
                case 2:
                    tab = ContactsTabType.USERS;
                    break;
                case 3:
                    tab = ContactsTabType.CHANNELS;
                    break;
                }
                
                if (getPage(tab) == null)
                    tab = ContactsTabType.NONE;
            }
        }
        
        // Fallback order: recents when they have items, else users when the count is above zero,
        // else channels when there are any. Otherwise users. For example, no recents, zero users
        // and some channels selects CHANNELS.
        if (tab == ContactsTabType.NONE) {
            if (ch.getRecents().hasItems()) {
                tab = ContactsTabType.RECENT;
            } else {
                ContactList contacts = ch.getContactStore();
                
                if ((contacts.getUserCount() > 0)) {
                    tab = ContactsTabType.USERS;
                } else if (contacts.hasChannels()) {
                    tab = ContactsTabType.CHANNELS;
                } else {
                    tab = ContactsTabType.USERS;
                }                   
            }
        }

        // Both list pages are bound with force before the page is chosen, so users and channels
        // are filled even while not current. refreshRecents binds only if recents is already
        // current.
        refreshRecents();
        refreshTabPage(false, true);
        refreshTabPage(true, true);

        int idx = indexOfTab(tab);
        // The switch is not animated; tab is never NONE here, so indexOfTab finds a real page.
        pager.setCurrentItem(idx, false);
    }
    
    /**
     * Marks every page dirty, then lets refreshAll rebind whichever of them passes the current,
     * shown and active checks.
     */
    private void resetLists() {
        for (ContactsTab subject : (List<ContactsTab>)this.pages) {
            subject.setDirty(true);
        }

        refreshAll();
    }
    
    /**
     * Marks the recents page dirty and rebinds it if recents is the current page.
     */
    private void showRecentsAndRefresh() {
        refreshTab(ContactsTabType.RECENT);
        refreshRecents();
    }
    
    final void reportScreen() {
        // Each tab is reported once until lastReportedTab is reset by onSuspend or onHidden; the
        // panel must be attached, active and connected.
        if (!attached || !active || (pager == null)) {
            return;
        }
        
        ClientSession ch = SeldezoBase.get().getClient();
        
        if (!ch.isConnected()) {
            return;
        }
        
        ContactsTabType tab = getCurrentTab();
        if (lastReportedTab == tab)
            return;
        
        if (tab == ContactsTabType.RECENT)
            com.seldezo.client.core.Analytics.getInstance().trackScreen("/Recents", (String)null);
        else if (tab == ContactsTabType.USERS)
            com.seldezo.client.core.Analytics.getInstance().trackScreen("/Contacts", (String)null);
        else if (tab == ContactsTabType.CHANNELS)
            com.seldezo.client.core.Analytics.getInstance().trackScreen("/Channels", (String)null);
        
        lastReportedTab = tab;
    }

    /**
     * Recents always gets the plain empty text. Users and channels show the actionable text only
     * when the client is online and the config allows adding. For example, online with adding
     * users off gives the plain contacts_empty_simple.
     */
    private void updateEmptyStates() {
        MessageFormatter format = AppGlobals.getDeviceInfo();
        SeldezoBase seldezo = SeldezoBase.get();
        ClientSession ch = seldezo.getClient();
        boolean offline = ch.isOffline();
        ContactsTab tab = getPage(ContactsTabType.RECENT);
        if (tab != null) {
            tab.setEmptyText(false, format.formatName("recents_empty"));
        }
        tab = getPage(ContactsTabType.USERS);
        ConfigSet config = AppGlobals.getConfig();
        if (tab != null) {
            boolean usersDisabled = !(boolean) config.getAllowAddUsers().getValue();
            tab.setEmptyText(!offline && !usersDisabled, format.formatName(!offline && !usersDisabled ? "contacts_empty" : "contacts_empty_simple"));
        }
        tab = getPage(ContactsTabType.CHANNELS);
        if (tab != null) {
            boolean channelsDisabled = !(boolean) config.getAllowAddChannels().getValue();
            tab.setEmptyText(!offline && !channelsDisabled, format.formatName(!offline && !channelsDisabled ? "channels_empty" : "channels_empty_simple"));
        }
    }

    /**
     * The recents button needs a signed-in session that allows adhoc chats, while the other two
     * also need to be online and allowed by config. A null session counts as not signed in and not
     * offline.
     */
    private void updateAddButtons() {
        ClientSession ch = AppGlobals.getNetwork();
        boolean offline = (ch != null) && ch.isOffline();
        boolean signedIn = (ch != null) && ch.isSignedIn();
        ContactsTabType tab = getCurrentTab();
        boolean allowContacts = signedIn && ch.isAdhocAllowed();
        ConfigSet config = AppGlobals.getConfig();
        boolean allowAddUsers = !offline && signedIn && (boolean)config.getAllowAddUsers().getValue();
        boolean allowAddChannels = !offline && signedIn && (boolean)config.getAllowAddChannels().getValue();

        // Each button is visible on its own tab, INVISIBLE on other tabs when allowed, and GONE
        // when not allowed.
        setAddButtonVisibility(recentAddButton, allowContacts, tab == ContactsTabType.RECENT);
        setAddButtonVisibility(usersAddButton, allowAddUsers, tab == ContactsTabType.USERS);
        setAddButtonVisibility(channelsAddButton, allowAddChannels, tab == ContactsTabType.CHANNELS);
    }

    /**
     * Calls updateTab(false, true) and resetBadge(false) on every page; does nothing when pages
     * has been nulled by destroy.
     */
    private void clearPageState() {
        if (pages == null) {
            return;
        }

        List<ContactsTab> lt = (List<ContactsTab>)this.pages;
        for (ContactsTab tab : lt) {
            tab.updateTab(false, true);
            tab.resetBadge(false);
        }
    }
    
    /**
     * Rebinds recents only while shown and active, with recents as the current page, and only when
     * that page is dirty. updateWatcher runs whenever that page check passes, whether or not it
     * was dirty.
     */
    final void refreshRecents() {
        if (!shown || !active)
            return;

        ContactsTab recent = getCurrentPage();
        if ((recent == null) || (recent.getTab() != ContactsTabType.RECENT)) {
            return;
        }

        if (recent.isDirty()) {
            // The dirty flag is cleared before binding, so a change that arrives during the bind
            // marks it dirty again.
            recent.setDirty(false);

            // save picture links
            if ((recentSubscription != null) && (boolean)recentSubscription.getValue()) {
                ContactsTab recentPage = getPage(ContactsTabType.RECENT);
                if (recentPage != null) {
                    ListView lv = recentPage.getListView();
                    if (lv != null) {
                        RecentsManager rm = SeldezoBase.get().getClient().getRecents();
                        // The file loader is cleared and then refilled from the rows currently on
                        // screen, so pictures already shown are registered with the recents
                        // manager under their image keys. Each picture reference taken by
                        // acquireImage is released right after it is registered.
                        rm.clearFileLoader();

                        for (int i = 0, n = lv.getChildCount(); i < n; i++) {
                            View child = lv.getChildAt(i);
                            // Only LinearLayoutEx children are treated as rows; other children of
                            // the list are skipped.
                            if (!(child instanceof LinearLayoutEx)) {
                                continue;
                            }

                            HistoryImageView iv = (HistoryImageView)child.findViewById(R.id.picture);
                            if (iv != null) {
                                String id = iv.getImageKey();
                                if (!MediaUtils.isEmpty(id)) {
                                    RefCounted picture = iv.acquireImage(false);
                                    if (picture != null) {
                                        rm.registerImage(id, picture);
                                        picture.release();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ClientSession session = SeldezoBase.get().getClient();

            // Offline contacts are allowed only while disconnected and when the session has some.
            boolean allowOfflineContacts = !session.isConnected() && session.hasOfflineContacts();
            if (recentLoader != null) {
                recentLoader.close();
            }

            recentLoader = new DispatchRunner(AppGlobals.getUiRunner(), PowerManagerImpl.get().getWorker());
            ContactsListHelper.bindRecents(recentLoader, recent.getListView(), recent.getEmptyView(), app.isDarkTheme(), false, false, this, allowOfflineContacts);
        }
        updateWatcher();
    }
    
    @Override
    protected void saveState(Bundle savedState) {
        // Nothing is saved while suspended, without a session, or for an invalid account. The tab
        // is stored by enum ordinal next to the account id, which selectInitialTab compares on
        // restore.
        if (!active)    // Ignore if suspended
            return;
        
        ClientSession cc = AppGlobals.getNetwork();
        if (cc == null)
            return;
        
        AccountRecord account = cc.getAccount();
        if (!account.isValid())
            return;
        
        savedState.putInt("screen", getCurrentTab().ordinal());
        savedState.putString("account", account.getId());
    }
    
    @Override
    public void setActive(boolean value) {
        // updateWatcher runs for both values, so deactivating clears the watched item. Activating
        // also rebinds any dirty current page.
        this.active = value;
        updateWatcher();
        if (!value) {
            return;
        }

        refreshRecents();
        refreshTabPage(false, false);
        refreshTabPage(true, false);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void onSuspend() {
        // Any open search is closed before suspending, and the reported tab is reset so the next
        // reportScreen sends the current tab again.
        endSearch();
        onPause();
        lastReportedTab = ContactsTabType.NONE;
    }

    @Override
    public boolean onBackPressed() {
        return endSearch();
    }

    /**
     * Rebinds dirty pages, then reports the current tab to analytics.
     */
    @Override
    public void onResume() {
        refreshAll();
        reportScreen();
    }

    @Override
    public void destroy() {
        // The container is nulled first, so updateWatcher sets null from now on. Loaders are
        // closed, listeners are detached from the pager and the size-event parents, and every
        // page's root is released and reset. Observers are removed from all four config values.
        // The null checks cover a panel built without a container, where most of these were never
        // set.
        container = null;

        contactsWatcher.clear();

        if (recentLoader != null) {
            recentLoader.close();
            recentLoader = null;
        }

        if (usersLoader != null) {
            usersLoader.close();
            usersLoader = null;
        }

        if (channelsLoader != null) {
            channelsLoader.close();
            channelsLoader = null;
        }

        messageHandler = null;
        SeldezoBase.get().getClient().getRecents().clearFileLoader();
        tabStrip = null;

        if (pager != null) {
            pager.setAdapter(null);
            pager.clearOnPageChangeListeners();
            pager = null;
        }

        if (recentAddParent != null) {
            recentAddParent.setSizeEvents(null);
            recentAddParent = null;
        }

        if (usersAddParent != null) {
            usersAddParent.setSizeEvents(null);
            usersAddParent = null;
        }

        if (channelsAddParent != null) {
            channelsAddParent.setSizeEvents(null);
            channelsAddParent = null;
        }

        pagerAdapter = null;

        // After pages is nulled, indexOfTab returns -1, so getPage returns null and the page
        // lookups stop.
        if (pages != null) {
            for (ContactsTab tab : (List<ContactsTab>)pages) {
                ViewHelper.releaseView(tab.getRoot());
                tab.reset();
            }

            pages = null;
        }

        recentAddButton = null;
        usersAddButton = null;
        channelsAddButton = null;

        if (recentSubscription != null) {
            recentSubscription.removeObservers();
            recentSubscription = null;
        }

        if (usersSubscription != null) {
            usersSubscription.removeObservers();
            usersSubscription = null;
        }

        if (channelsSubscription != null) {
            channelsSubscription.removeObservers();
            channelsSubscription = null;
        }

        if (pendingSubscription != null) {
            pendingSubscription.removeObservers();
            pendingSubscription = null;
        }
    }
    
    @Override
    public void onHidden() {
        // Resets the reported tab only while active; a hidden and suspended panel was already
        // reset by onSuspend.
        if (this.active) {
            lastReportedTab = ContactsTabType.NONE;
        }
    }

    @Override
    public void onShown() {
        if (this.active) {
            reportScreen();
        }
    }

    @Override
    public void onContactActivated() {
        // While hidden, nothing is rebound; only the watcher is updated, which then clears it
        // because shown is false.
        if (shown) {
            refreshRecents();
            refreshTabPage(false, false);
            refreshTabPage(true, false);
        } else {
            updateWatcher();
        }
    }

    @Override
    public void onDetach() {
        resetLists();
    }

    @Override
    public void refreshAll() {
        refreshRecents();
        refreshTabPage(false, false);
        refreshTabPage(true, false);
    }

    @Override
    public void refreshContent() {
        // Needs the pager bound by the constructor. Empty texts, badges and button descriptions
        // are rebuilt from the formatter, then every page is marked dirty and refreshed.
        if (pager == null) {
            return;
        }
        
        MessageFormatter formatter = AppGlobals.getDeviceInfo();
        
        updateEmptyStates();
        clearPageState();

        recentAddButton.setContentDescription(formatter.formatName("button_new_adhoc"));
        usersAddButton.setContentDescription(formatter.formatName("button_add_user"));
        channelsAddButton.setContentDescription(formatter.formatName("button_add_channel"));
        
        resetLists();
   }

    @Override
    public ContactItem getCurrentContact() {
        // Returns a contact only when active and the current tab's list has focus and an adapter.
        // The selected row is mapped to the stored contact through findNextByRef. onPause runs
        // before the selection is read.
        if (!active) {
            return null;
        }

        ContactsTab tab = getPage(getCurrentTab());
        if (tab == null) {
            return null;
        }

        ListView lv = tab.getListView();
        if ((lv == null) || !lv.isFocused()) {
            return null;
        }

        if (ViewHelper.getItemAdapter(lv) == null) {
            return null;
        }

        onPause();
        ContactItem contact = ViewHelper.getContact(lv, lv.getSelectedItemPosition());
        if (contact == null) {
            return null;
        }

        ClientSession session = SeldezoBase.get().getClient();
        return session.getContactStore().findNextByRef(contact);
    }

    @Override
    public boolean canGoBack() {
        // Back is captured only while a toolbar search is running; endSearch then ends it.
        ActionBarController abc = app.getToolbarHelper();
        return ((abc != null) && abc.isSearching());
    }

    /**
     * Rebinds the users list when asked and the row update or the address-book button update did
     * not succeed. It then sets the tab flag. When refresh is false nothing is rebound here; only
     * the row state and flag are updated.
     */
    private void updateUsersState(boolean refresh) {
        ContactsTab tab = getPage(ContactsTabType.USERS);
        if (tab == null)
            return;

        FlagHolder hasEmptyHeader = new FlagHolder();
        // updateUsers reports through hasEmptyHeader whether an empty header row is showing;
        // updateAddressButton can also set it below.
        boolean needsRefresh = !ContactsListHelper.updateUsers(tab.getListView(), app.isDarkTheme(), hasEmptyHeader) && refresh;

        ListView lv = tab.getListView();
        boolean dark = app.isDarkTheme();

        // update add address book button
        ClientSession ch = AppGlobals.getNetwork();
        ConfigSet config = AppGlobals.getConfig();

        // The address-book row is updated only with a session, with adding users allowed by
        // config, and with a list. A false result here with refresh set forces a rebind.
        boolean handled = ((ch != null) && ((boolean)config.getAllowAddUsers().getValue()) && (lv != null) && updateAddressButton(lv, ch, dark, hasEmptyHeader));
        if (!handled && refresh) {
            needsRefresh = true;
        }

        if (needsRefresh) {
            tab.setDirty(true);
            refreshTabPage(false, false);
        }

        boolean newState;
        ch = SeldezoBase.get().getClient();
        ChannelQueue cq = ch.getChannelQueue();

        // While the user is looking at the users tab with a header showing, the flag reflects only
        // loaded queue items or outgoing requests. Otherwise it also needs a signed-in session,
        // adding users allowed, and either loaded items with incoming requests shown or at least
        // one outgoing request.
        if (!hasEmptyHeader.getValue() || !active || (getCurrentTab() != ContactsTabType.USERS)) {
            newState = (ch.isSignedIn() && (boolean)config.getAllowAddUsers().getValue() && ((cq.getLoaded() > 0 && (boolean)config.getShowIncomingRequests().getValue()) || (ch.getContactStore().getOutgoingCount() > 0)));
        } else {
            newState = ((cq.getLoaded() > 0) || (ch.getContactStore().getOutgoingCount() > 0));
        }        

        // The second argument is true only when active and shown; otherwise it is false.
        tab.getTabView().setFlag(newState, !active || !shown ? false : true);
    }

    /**
     * Finds the address-book row at adapter index 0, or at index 1 when index 0 holds another
     * item. Only if the channel queue reports a count above zero does it show that count, and the
     * row is rebound when it is on screen. Returns true only in that case.
     */
    private boolean updateAddressButton(ListView lv, ClientSession ch, boolean dark, FlagHolder hasEmptyHeader) {
        boolean result = false;

        ContactListAdapter ia = ViewHelper.getItemAdapter(lv);
        int addressItemIndex = 0;

        if (ia != null) {
            Object item = ia.getItem(addressItemIndex);
            if ((item != null) && !(item instanceof AddressBookItem)) {
                addressItemIndex = 1;
                item = ia.getItem(addressItemIndex);
            }

            // update the address button text
            if (item instanceof AddressBookItem) {
                int c = ch.getChannelQueue().getEmergencies();
                if (c > 0) {
                    AddressBookItem abi = (AddressBookItem)item;
                    abi.show(c, dark);
                    // Converts the adapter index to a child index. For example, first visible 0,
                    // address row at 1 and one header gives child 1 - 0 + 1 = 2. A row scrolled
                    // above the top is not rebound, but the result is still true.
                    int h = lv.getFirstVisiblePosition();
                    if (h <= addressItemIndex) {
                        h = addressItemIndex - h;
                        h += lv.getHeaderViewsCount();
                        View row = lv.getChildAt(h);
                        if (row != null) {
                            hasEmptyHeader.setValue(true);
                            abi.bindViewState(row, true);
                        }
                    }

                    result = true;
                }
            }
        }

        return result;

    }

    /**
     * Rebinds the channels list only when asked and updateChannels did not succeed, then sets the
     * tab flag.
     */
    private void updateChannelsState(boolean needsRefresh) {
        ContactsTab tab = getPage(ContactsTabType.CHANNELS);

        if (tab == null) {
            return;
        }

        FlagHolder hasEmptyHeader = new FlagHolder();
        needsRefresh = (!ContactsListHelper.updateChannels(tab.getListView(), app.isDarkTheme(), hasEmptyHeader)) && needsRefresh;
        if (needsRefresh) {
            tab.setDirty(true);
            refreshTabPage(true, false);
        }

        ClientSession ch = SeldezoBase.get().getClient();
        boolean isVisible;

        // Away from the channels tab, or with no header, the flag shows when signed in, invites
        // are pending and adding channels is allowed. Viewing the tab with the header resets the
        // pending invites and clears the flag.
        if (!hasEmptyHeader.getValue() || !active || (getCurrentTab() != ContactsTabType.CHANNELS)) {
            ConfigSet config = AppGlobals.getConfig();
            isVisible = ch.isSignedIn() && (ch.getContactStore().getPendingInviteCount() > 0) && ((boolean)config.getAllowAddChannels().getValue());
        } else {
            ch.getContactStore().resetPendingInvites();
            isVisible = false;
        }

        tab.getTabView().setFlag(isVisible, active && shown);
    }

    /**
     * With v true the recents page is marked dirty and rebound if current. Either way, a message
     * is posted to recompute the unread flag later.
     */
    private void updateRecentsState(boolean v) {
        ContactsTab tab = getPage(ContactsTabType.RECENT);
        if (tab == null) return;
        if (v) { tab.setDirty(true); refreshRecents();
        }
        if (pages == null) return;

        if (messageHandler != null) {
            // The recents tab badge is updated 300 ms later through receiveMessage; each call
            // queues another message.
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MESSAGE_VISIBILITY), 300);
        }
    }

    @Override
    public void onThemeChanged(boolean value) {
        applyListStyle();
        for (ContactsTab tab : (List<ContactsTab>)pages) {
            ContactListItemView.updateTheme(tab.getListView());
        }
        clearPageState();
        resetLists();
    }

    /**
     * Visibility is written only when it differs from the current value; for example, a GONE
     * button that stays not enabled is left untouched.
     */
    private void setAddButtonVisibility(View v, boolean enabled, boolean visible) {
        int visibility = v.getVisibility();
        int newVisibility;
        if (enabled && visible) {
            newVisibility = View.VISIBLE;
        } else if (enabled) {
            newVisibility = View.INVISIBLE;
        } else {
            newVisibility = View.GONE;
        }

        if (newVisibility == visibility) {
            return;
        }
        v.setVisibility(newVisibility);
    }
    
    /**
     * Without force, this binds only when the current page is of the requested type and dirty, and
     * only while shown and active. With force, the shown and active check is skipped, and when the
     * current page is another type the requested page is looked up and bound anyway. For example,
     * force with channels while recents is current binds the channels page.
     */
    void refreshTabPage(boolean channels, boolean force) {
        if (!app.isAlive())
            return;
        
        ContactsTab tab = getCurrentPage();

        if ((tab == null) || (!force && (!shown || !active))) {
            return;
        }

        ContactsTabType type = channels ? ContactsTabType.CHANNELS : ContactsTabType.USERS;
        if (!force && (!tab.isDirty() || (tab.getTab() != type))) {
            return;
        }

        if (tab.getTab() != type) {
            tab = getPage(type);
        }

        if (tab == null) {
            return;
        }

        ClientSession ch = SeldezoBase.get().getClient();
        boolean signedIn = ch.isSignedIn();
        boolean allowOfflineContacts = !ch.isConnected() && ch.hasOfflineContacts();
        ListViewEx lv = tab.getListView();
        TextView ev = tab.getEmptyView();

        if (!channels) {
            if (usersLoader != null) {
                usersLoader.close();
            }

            usersLoader = new DispatchRunner(AppGlobals.getUiRunner(), PowerManagerImpl.get().getWorker());
            // The list's tag is passed as the search filter, so a filter set by setValue or
            // cleared by endSearch takes effect on this bind.
            ContactsListHelper.bindUsers(usersLoader, lv, ev, app.isDarkTheme(), false, signedIn, this, (String) lv.getTag(), allowOfflineContacts);
        }

        else {
            if (channelsLoader != null) {
                channelsLoader.close();
            }

            channelsLoader = new DispatchRunner(AppGlobals.getUiRunner(), PowerManagerImpl.get().getWorker());
            ContactsListHelper.bindChannels(channelsLoader, lv, ev, app.isDarkTheme(), false, signedIn, this, (String) lv.getTag(), allowOfflineContacts);
        }

        // The page is marked clean after binding, whether or not it was dirty before a forced
        // call.
        tab.setDirty(false);
    }
    
    /**
     * Only marks the page dirty; a rebind happens on the next refreshTabPage or refreshRecents
     * that accepts it.
     */
    private void refreshTab(ContactsTabType tab) {
        ContactsTab page = getPage(tab);
        
        if (page == null) {
            return;       
        }
        
        page.setDirty(true);
    }
    
    /**
     * Linear search over pages; returns -1 for NONE, for a missing tab, or when pages is null.
     */
    private int indexOfTab(ContactsTabType tab) {
        if (pages == null) {
            return -1;
        }
        
        for (int i = 0; i < pages.size(); i++) {
            if (((ContactsTab)pages.get(i)).getTab() == tab)
                return i;
        }
        
        return -1;
    }

    @Override
    public String getSearchHint() {
        // A hint is given only for the users and channels tabs; recents returns null.
        ContactsTabType tab = getCurrentTab();
        
        if (tab == ContactsTabType.USERS) {
            return AppGlobals.getDeviceInfo().getString("search_in_users");
        }

        else if (tab == ContactsTabType.CHANNELS) {
            return AppGlobals.getDeviceInfo().getString("search_in_channels");
        }

        return null;
    }

    @Override
    public View createTab(int tab) {
        // The tab strip asks by index, which matches the pager and pages order.
        ContactsTab page = (ContactsTab)pages.get(tab);
        return page.getTabView();
    }

    // Adds the favorite toggle to a contact's context menu
    static void addFavoriteItem(ContactItem contact, ArrayList items) {
        // Adds nothing for contacts that cannot be favorites. Otherwise it adds the unfavorite id
        // when the contact is already a favorite and the favorite id when it is not.
        if (Favorites.instance.isFavoritable(contact)) {
            items.add(new Counter(FavoritesManager.getInstance().isFavorite(contact) ? R.id.details_menu_unfavorite : R.id.details_menu_favorite));
        }
    }

    @Override
    public void addMenuItems(ArrayList items) {
        // A search action is added only on the users or channels tab, with no search running and
        // more than one entry; for example, a single user gives no search action. Each call also
        // refreshes the add buttons for the current tab.
        if (!active)
            return;
        
        MessageFormatter formatter = AppGlobals.getDeviceInfo();
        ClientSession ch = SeldezoBase.get().getClient();
        ContactsTabType type = getCurrentTab();
        ActionBarController abc = app.getToolbarHelper();
        boolean searching = (abc != null) && abc.isSearching();

        ContactList contacts = ch.getContactStore();
        
        if (type == ContactsTabType.USERS) {
            if (!searching && (contacts.getUserCount() > 1)) {
                items.add(new AppBarItem(R.id.menu_search_user, formatter.formatName("search_in_users"), MenuItem.SHOW_AS_ACTION_ALWAYS, "ic_search", null));
            }
        }

        else if (type == ContactsTabType.CHANNELS) {
            if (!searching && (contacts.getChannelCount() > 1)) {
                items.add(new AppBarItem(R.id.menu_search_channel, formatter.formatName("search_in_channels"), MenuItem.SHOW_AS_ACTION_ALWAYS, "ic_search", null));
            }
        }
        
        updateAddButtons();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // The search ids are handled only while active and on their own tab; anything else returns
        // false so the item passes on.
        if (active) {

            int id = item.getItemId();
            ContactsTabType tab = getCurrentTab();

            if (tab == ContactsTabType.USERS) {
                if (id == R.id.menu_search_user) {
                    openSearchIfActive();
                    return true;
                }
            }

            else if (tab == ContactsTabType.CHANNELS) {
                if (id == R.id.menu_search_channel) {
                    openSearchIfActive();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onEvent(Event msg) {
        // Numeric event types are dispatched in groups. Some only mark and rebind recents, type 7
        // checks which lists changed, and others recompute flags, empty texts or the initial tab.
        // Events are ignored without a network session.
        ClientSession ch = AppGlobals.getNetwork();
        if (ch == null) {
            return;
        }

        switch (msg.getType()) {
            case 6:
            case 41:
            case 42:
            case 46:
            case 55:
            case 56:
                showRecentsAndRefresh();
                break;
            case 7: {
                // Users and channels are each marked dirty and offered a rebind only when the
                // event says they changed. Recents is refreshed only when the change affects the
                // session's recents.
                ContactsChangedEvent changed = (ContactsChangedEvent)msg;
                if (changed.usersChanged()) {
                    refreshTab(ContactsTabType.USERS);
                    refreshTabPage(false, false);
                }
                
                if (changed.channelsChanged()) {
                    refreshTab(ContactsTabType.CHANNELS);
                    refreshTabPage(true, false);
                }

                if (changed.affects(ch.getRecents())) {
                    showRecentsAndRefresh();
                }
                break;
            }
            case 22:
            case 23:
                // Types 22 and 23 force-bind both list pages, recompute all three flags without
                // rebinding, then mark everything dirty and refresh.
                refreshRecents();
                refreshTabPage(false, true);
                refreshTabPage(true, true);
                updateRecentsState(false);
                updateUsersState(false);
                updateChannelsState(false);
                resetLists();
                break;
            case 28: {
                // Kinds 1 and 16 update the users flag and kind 4 the channels flag, the same ids
                // onItemEvent clears.
                int type = ((TimedEvent)msg).getKind();
                if ((type == 1) || (type == 16))
                    updateUsersState(true);
                else if (type == 4) {
                    updateChannelsState(true);
                }
                break;
            }
            case 57:
                if (!((DataEvent)msg).isEnabled())
                    showRecentsAndRefresh();
                break;
            case 62:
                updateUsersState(true);
                // fall through for channel state update
            case 61: {
                updateChannelsState(true);
                updateEmptyStates();
                break;
            }
            case 68: {
                int flags = msg.getSubType();
                // Bits 1 and 0x10 update users and bit 4 updates channels. For example, flags 0x14
                // updates both.
                if ((flags & 1) != 0 || (flags & 0x10) != 0) {
                    updateUsersState(true);
                }

                if ((flags & 4) != 0) {
                    updateChannelsState(true);
                }

                break;
            }
            case 69: {
                resetLists();
                applyListStyle();
                break;
            }
            case 87:
            case 141: {
                updateRecentsState(false);
                updateUsersState(false);
                updateChannelsState(false);
                break;
            }
            case 100: {
                showRecentsAndRefresh();
                refreshTab(ContactsTabType.USERS);
                refreshTabPage(false, false);
                refreshTab(ContactsTabType.CHANNELS);
                refreshTabPage(true, false);
                break;
            }
            case 130:
            case 161:
                resetLists();
                break;
            case 142:
            case 166:
                // Types 142 and 166 rebuild the empty texts, choose the initial tab again from the
                // session, and then rebind all pages.
                updateEmptyStates();
                selectInitialTab();
                resetLists();
                break;
        }
    }

    @Override
    public void receiveMessage(Message msg) {
        // Sets the recents tab flag when the contact store has any unread items, animated only
        // while active and shown.
        if (msg.what == MESSAGE_VISIBILITY) {
            ContactsTab tab = getPage(ContactsTabType.RECENT);

            if (tab == null) {
                return;
            }

            tab.getTabView().setFlag(SeldezoBase.get().getClient().getContactStore().getUnreadCount() > 0, active && shown);
        }
    }

    /**
     * Returns null when indexOfTab finds no page; the check comes before pages.size() is read.
     */
    private ContactsTab getPage(ContactsTabType contacts) {
        int c = indexOfTab(contacts);
        if (c < 0 || c >= pages.size())  {
            return null;
        }
        return (ContactsTab)pages.get(c);
    }

    @Override
    public void onEvent(ChatItem item) {
        // Marks an item read only while recents is the current tab and its record has unread
        // messages.
        if (item == null) {
            return;
        }

        if (getCurrentTab() != ContactsTabType.RECENT) {
            return;
        }

        if (item.getRecord().getUnreadCount() > 0) {
            SeldezoBase.get().getClient().markItemRead(item.getRecord(), item);
        }
    }

    @Override
    public void onItemEvent(TimedEvent item, int id) {
        // Clears user requests (id 1), channel requests (id 4) or contact invites (id 16), each
        // only while its matching tab is current.
        ContactsTabType tabType = getCurrentTab();

        if (id == 1) {
            if (tabType == ContactsTabType.USERS) {
                SeldezoBase.get().getClient().clearUserRequests();
            }
        } else if (id == 4) {
            if (tabType == ContactsTabType.CHANNELS) {
                SeldezoBase.get().getClient().clearChannelRequests();
            }
        } else if (id == 16) {
            if (tabType == ContactsTabType.USERS) {
                SeldezoBase.get().getClient().clearContactInvites();
            }
        }
    }

    @Override
    public void onDone() {
        showRecentsAndRefresh();
    }

    @Override
    public void onSizeChanged(View panel, int w, int h) {
        // Matches the resized layout to its tab by identity and sets that list's bottom overscroll
        // to the new height. For example, a container 88 pixels tall sets an overscroll of 88. An
        // unmatched view gives NONE and no page.
        ContactsTabType type = ContactsTabType.NONE;
        if (panel == recentAddParent) {
            type = ContactsTabType.RECENT;
        } else if (panel == usersAddParent) {
            type = ContactsTabType.USERS;
        } else if (panel == channelsAddParent) {
            type = ContactsTabType.CHANNELS;
        }
        ContactsTab tab = getPage(type);
        if (tab == null) {
            return;
        }
        tab.getListView().setOverscrollBottom(h);
    }

    @Override
    public void setValue(String value) {
        ContactsTab tab = getCurrentPage();
        if (tab == null) {
            return;
        }
        // The query is trimmed and compared null-safely with the list's tag, so " bob " after
        // "bob" changes nothing. A new value is stored as the tag, the page is marked dirty and
        // rebound.
        String normalizedValue = value != null ? value.trim() : null;
        if ((tab.getTab() != ContactsTabType.USERS) && (tab.getTab() != ContactsTabType.CHANNELS)) {
            return;
        }
        ListView lv = tab.getListView();
        if (StringUtils.compareNullSafe((String)lv.getTag(), normalizedValue) == 0) {
            return;
        }
        lv.setTag(normalizedValue);
        tab.setDirty(true);
        refreshTabPage(tab.getTab() == ContactsTabType.CHANNELS, false);
    }

    /**
     * The remaining overrides do nothing or return fixed answers: talk is always hidden, the size
     * is 40, and activity results and context items are reported as not handled.
     */
    @Override
    public void onAction(String actionTag, View v) {
    }
    @Override public boolean isTalkHidden() { return true; }
    @Override public int getSize() { return 40; }
    @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    @Override public boolean onContextItemSelected(MenuItem item) {return false;}
    @Override public void onConnectionChanged(boolean editing) {}
    @Override public void scheduleTabFocus() {}
    @Override public void onBannerChanged(BannerController panel) {}
    @Override public void onHide() {}
    @Override public void onLeave() {}
    @Override public void updateWarning() {}
    @Override public void setHistoryVisible(boolean visible) {}
    @Override public void onStop() {}
    @Override public void onLowMemory() {}

}
