/*
 * Runs a contact picker started with the PICK action and a TABS extra, and also provides static
 * helpers that fill Intent extras describing client, connection, message and contact state.
 * onCreate reads the theme and the tab list from the intent and flags tab setup as pending.
 * setupTabs then builds the pages once the base instance is initialized, either straight from
 * onCreate or later from onAppInitialized. Only the visible page's list is bound, through one
 * DispatchRunner per tab type, and events, night-mode changes and refreshes mark tabs inactive so
 * updateTabSession rebinds them. A pick sets an OK result, optionally broadcasts to the CALLBACK
 * action and updates widget state; otherwise onDestroy sends the tab-only broadcast.
 */
package com.seldezo.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.seldezo.client.core.AppLog;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.contacts.User;
import app.contacts.ContactInfo;
import app.collections.EntryDescriptor;
import app.collections.PlaybackController;
import app.collections.StringUtils;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ConfigSet;
import com.seldezo.client.core.IncomingMessage;
import com.seldezo.client.core.OutgoingMessage;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.AppVersion;
import com.seldezo.platform.DeviceInfo;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.ui.ContactIconBinder;
import com.seldezo.ui.ContactListItemView;
import com.seldezo.ui.ContactViews;
import com.seldezo.ui.ContactsListHelper;
import com.seldezo.ui.ListUtils;
import com.seldezo.ui.ListViewEx;
import com.seldezo.ui.ViewPagerTabFactory;
import com.seldezo.ui.ViewPagerTabView;
import com.seldezo.ui.WidgetStateStore;
import com.seldezo.ui.SeldezoActivity;
import com.seldezo.ui.SeldezoBase;
import com.seldezo.ui.dispatch.DispatchRunner;
import com.seldezo.ui.viewpager.OnViewPagerTabCreateListener;
import com.seldezo.ui.viewpager.ViewPagerTabStrip;
import com.seldezo.ui.viewpager.ViewPagerTitleStrip;

import net.beltator.R;

import java.io.Serializable;
import java.util.ArrayList;
import com.seldezo.client.core.analytics.SigninError;

/**
 * Contact picker activity that also acts as tab-strip factory; the tab strip calls back into
 * createTab for each page when the SELDEZO theme is in use.
 */
@SuppressLint({"Registered", "InflateParams"})
public class Activity extends SeldezoActivity implements OnViewPagerTabCreateListener {
    // Set in onCreate once a valid tab list exists and cleared at the start of setupTabs, so tab
    // construction happens exactly once even though both onCreate and onAppInitialized call
    // setupTabs.
    private boolean needsTabSetup;
    // 1 when the THEME extra is SELDEZO, 3 when it is LIGHT, otherwise 2; only value 1 changes
    // behavior here (toolbar, tab strip layout, list dividers).
    private int themeId;
    // Binding session for the type 4 (recents) tab; closed and replaced every time that tab is
    // rebound, and closed for good in onDestroy.
    private DispatchRunner contactSessionA;
    // Binding session for the type 1 tab, which is bound with the users list.
    private DispatchRunner contactSessionB;
    // Binding session for the type 2 tab, which is bound with the channels list.
    private DispatchRunner contactSessionC;
    ViewPagerTabStrip tabStrip;
    TabHost tabHost;
    ViewPager pager;
    // Tabs in the order named by the TABS extra, at most one per type; null means the activity
    // finishes in onCreate or has been destroyed.
    ArrayList<PagerTab> tabs;
    // -1 means no widget launched the picker; any other value makes a pick and a cancel update
    // that widget's stored contact or tab.
    private int widgetId;
    // Set just before finishing after a pick, so onDestroy does not also send the cancel-style
    // broadcast.
    private boolean resultSent;
    // Action name from the CALLBACK extra; when non-empty, picks and cancels are also broadcast
    // with this action.
    private String callbackAction;
    // Title from the standard title extra; overrides every computed title in onRefreshEnd.
    private String customTitle;
    // When true, a pick only reports the contact and does not ask the client to open it.
    private boolean configuringButton;

    public Activity() {
        widgetId = -1;
    }

    // Styles every tab's list: custom dividers only for themeId 1, and orientation-dependent base
    // overscroll for every theme.
    private void applyListStyle() {
        if (themeId == 1) {
            Drawable divider = SeldezoBase.getInstance().getListDivider(false, true, false);
            int dividerHeight = SeldezoBase.getListDividerHeight();

            for (PagerTab pagerTab : tabs) {
                ListView list = pagerTab.getListView();
                if (list != null) {
                    list.setDivider(divider);
                    list.setDividerHeight(dividerHeight);
                }
            }
        }

        {
            // Overscroll amounts are looked up per orientation, so this runs again after
            // night-mode changes to pick up current values.
            int topOverscroll = SeldezoBase.getOverscrollTop(!isPortrait());
            int bottomOverscroll = SeldezoBase.getOverscrollBottom(!isPortrait());

            for (PagerTab tab : tabs) {
                ListViewEx listx = tab.getListView();
                if (listx != null) {
                    listx.setBaseTopOverscroll(topOverscroll);
                    listx.setBaseBottomOverscroll(bottomOverscroll);
                }
            }
        }
    }

    // Returns the tab on screen, or null if there are no tabs or the pager index is out of range;
    // with a single tab there is no pager, so that tab is returned directly.
    private PagerTab getCurrentTab() {
        int index;
        if (tabs == null)
            return null;
        else if (tabs.size() == 1)
            return tabs.get(0);
        else {
            if (pager != null) {
                index = pager.getCurrentItem();
                if ((index >= 0) && (index < tabs.size()))
                    return tabs.get(index);
            }
            return null;
        }
    }

    // Inflates one page per tab, wires the click handler, then builds either a single page, a tab
    // strip or a TabHost plus pager, and finally selects the requested tab and binds it.
    private void setupTabs() {
        Intent intent = getIntent();
        // Setup waits until the base instance is initialized and the activity is alive;
        // onAppInitialized calls back in later, and needsTabSetup stays true until then.
        if ((!SeldezoBase.getInstance().isInitialized()) || (intent == null) || (!isAlive())) return;
        if (!needsTabSetup)
            return;

        // Cleared before any work so a second call, e.g. from onAppInitialized after onCreate
        // already ran setup, returns at once.
        needsTabSetup = false;
        // Tab named by the TAB extra, used only to choose the initially selected page; null or
        // unknown names leave page 0 selected.
        PagerTab requestedTab = PagerTab.forName(intent.getStringExtra("TAB"));
        LayoutInflater inflater = getLayoutInflater();
        // Shared by every page's list; the owning tab is found by comparing the clicked
        // AdapterView by identity with each tab's list view.
        AdapterView.OnItemClickListener clickListener = (parent, view, position, id) -> {
                PagerTab clickedTab = null;
                if (parent != null) {
                    if (tabs != null) {
                        for (PagerTab pagerTab : tabs) {
                            if (pagerTab.getListView() == parent) {
                                clickedTab = pagerTab;
                                break;
                            }
                        }
                    }
                }
                // The row id, cast to int, is used to look up the contact in the list; nothing
                // happens unless both the tab and the contact are found.
                ContactItem contact = ListUtils.getContact(parent, (int) id);
                if ((clickedTab != null) && (contact != null)) {
                    Intent resultIntent = new Intent();
                    Activity.putContactExtras(resultIntent, contact, null, null, null);
                    resultIntent.putExtra("TAB", clickedTab.getName());
                    // The result intent and the optional broadcast carry the same contact extras
                    // plus the picked tab's name.
                    setResult(RESULT_OK, resultIntent);
                    if (!MediaUtils.isEmpty(callbackAction)) {
                        Intent broadcastIntent = new Intent(callbackAction);
                        Activity.putContactExtras(broadcastIntent, contact, null, null, null);
                        broadcastIntent.putExtra("TAB", clickedTab.getName());
                        sendBroadcast(broadcastIntent);
                    }
                    // For widget launches the picked contact is stored and saved for that widget
                    // id, and the tab name is remembered so the widget can reopen on it.
                    if (widgetId != -1) {
                        WidgetStateStore widgetManager = WidgetStateStore.getInstance(Activity.this);
                        widgetManager.setContact(Activity.this, widgetId, contact);
                        widgetManager.saveWidgetContacts();
                        widgetManager.setTab(SeldezoBase.getInstance(), clickedTab.getName());
                    }

                    // Marked before finish so the later onDestroy skips the cancel broadcast.
                    resultSent = true;
                    finish();
                    // Opening the contact only happens for a plain pick: not while configuring a
                    // button and not for a widget.
                    if (!configuringButton && (widgetId == -1))
                        SeldezoBase.getInstance().getClient().openContact(contact);
                }
            };

        // Tab types are unique in the list, so at most one tab can match the requested type; with
        // no match page 0 is selected.
        int selectedIndex = 0;
        int tabIndex = 0;
        while (tabIndex < tabs.size()) {
            PagerTab tab = tabs.get(tabIndex);
            // Each tab gets its own inflated page, with no parent at inflate time, so it can be
            // placed either in the root or in the pager.
            tab.setView(inflater.inflate(R.layout.contacts_page, (ViewGroup) null));
            tab.getListView().setOnItemClickListener(clickListener);
            if (requestedTab != null) {
                if (requestedTab.getType() == tab.getType()) {
                    selectedIndex = tabIndex;
                }
            }
            tabIndex++;
        }

        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        // With one tab there is no pager or tab bar; its page goes straight into the root and the
        // cancel result is set here, since the later pager branch is skipped.
        if (tabs.size() == 1) {
            PagerTab pagerTab = tabs.get(0);
            root.addView(pagerTab.getView());
            setPickResult();
        } else {
            // The SELDEZO theme uses the tab strip layout, which calls createTab for each page;
            // its add buttons are set to View.INVISIBLE, so they keep their space.
            if (themeId == 1) {
                inflater.inflate(R.layout.contacts, root);
                tabStrip = (ViewPagerTabStrip) findViewById(R.id.Tabs);
                tabStrip.setTabCreateListener(this);
                tabStrip.setFocusable(false);
                findViewById(R.id.adhoc_add_parent).setVisibility(4);
                findViewById(R.id.user_add_parent).setVisibility(4);
                findViewById(R.id.channel_add_parent).setVisibility(4);
            } else {
                // Other themes use a TabHost only as a tab bar; its contents are empty TextViews
                // while the pager shows the real pages.
                inflater.inflate(R.layout.contacts_tabs, root);
                tabHost = (TabHost) findViewById(android.R.id.tabhost);
                tabHost.setup();
                tabHost.setFocusable(false);
                // Tab contents are empty; the pager shows the pages
                TabHost.TabContentFactory contentFactory = tag -> new TextView(Activity.this);

                for (int index = 0; index < tabs.size(); index++) {
                    PagerTab tab = tabs.get(index);
                    // Tabs are added with empty tags and indicators; their titles are filled later
                    // through the TextView handed to the PagerTab.
                    tabHost.addTab(tabHost.newTabSpec("").setIndicator("").setContent(contentFactory));
                    View tabView = tabHost.getTabWidget().getChildAt(index);
                    if (tabView != null) {
                        // The indicator icon is hidden with View.GONE, so the title alone fills
                        // the tab.
                        View icon = tabView.findViewById(android.R.id.icon);
                        if (icon != null) {
                            icon.setVisibility(8);
                        }

                        // The title is centered, moved to the end of its parent and stretched to
                        // MATCH_PARENT height before being given to the tab for its text.
                        TextView title = (TextView) tabView.findViewById(android.R.id.title);
                        if (title != null) {
                            title.setGravity(17);
                            ViewGroup parent = (ViewGroup) title.getParent();
                            parent.removeView(title);
                            parent.addView(title);
                            title.getLayoutParams().height = -1;
                        }

                        tab.setTitleView(title);
                    }
                }
                // Selecting a TabHost tab drives the pager and session binding through selectTab
                // with a smooth scroll.
                tabHost.setOnTabChangedListener(tag -> selectTab(tabHost.getCurrentTab(), true));
            }

            pager = (ViewPager) findViewById(R.id.Pager);
            // An offscreen limit of 100 keeps every page attached, so lists that are already bound
            // are not torn down while the user swipes between tabs.
            pager.setOffscreenPageLimit(100);
            pager.setAdapter(new TabPagerAdapter(this));
        }

        // Sets the activity title, resets every tab and binds the current one; the later calls
        // then style the lists and move to the requested page.
        onRefreshEnd();
        applyListStyle();
        selectTab(selectedIndex, false);
        if (pager != null) {
            // Added after the initial selectTab, so the programmatic first selection does not
            // reach this listener.
            pager.addOnPageChangeListener(new TabPageChangeListener(this));
            // Pre-sets a cancelled result that names the current tab, so backing out still reports
            // which tab was showing.
            setPickResult();
        }

        updateTabSession();
    }

    @Override
    protected boolean shouldCheckUpdate() {
        return true;
    }

    @Override
    protected boolean isServiceRequired() {
        return false;
    }

    // Sets RESULT_CANCELED with a TAB extra when a current tab exists; a later pick replaces this
    // with RESULT_OK.
    final void setPickResult() {
        Intent result = new Intent();
        PagerTab currentTab = getCurrentTab();
        if (currentTab != null) {
            result.putExtra("TAB", currentTab.getName());
        }
        setResult(RESULT_CANCELED, result);
    }

    // Binds only the page on screen, and only if it is not already active, so tabs are loaded
    // lazily as the user reaches them. Without a pager (single tab) index 0 is used; an
    // out-of-range index binds nothing.
    final void updateTabSession() {
        if (tabs == null) {
            return;
        }

        int selectedTabIndex = 0;
        if (pager != null) {
            selectedTabIndex = pager.getCurrentItem();
        }
        if ((selectedTabIndex < 0) || (selectedTabIndex >= tabs.size())) {
            return;
        }

        PagerTab selectedTab = tabs.get(selectedTabIndex);
        // Active tabs are already bound; callers that need a rebind first clear the flag with
        // setActive(false).
        if (selectedTab.isActive()) {
            return;
        }

        // Types 1, 2 and 4 bind users, channels and recents; any other type binds nothing but is
        // still marked active below.
        switch (selectedTab.getType()) {
        case 1: {
            if (contactSessionB != null) {
                contactSessionB.close();
            }
            // The previous session for this type is closed first, so only one runner per type is
            // alive; each runs on the UI runner with the power manager's worker.
            contactSessionB = new DispatchRunner(AppGlobals.getUiRunner(), PowerManagerImpl.get().getWorker());
            ContactsListHelper.bindUsers(contactSessionB, selectedTab.getListView(), selectedTab.getEmptyView(), isLightTheme(), true, false, null, null, false);
            break;
        }
        case 2: {
            if (contactSessionC != null) {
                contactSessionC.close();
            }
            contactSessionC = new DispatchRunner(AppGlobals.getUiRunner(), PowerManagerImpl.get().getWorker());
            ContactsListHelper.bindChannels(contactSessionC, selectedTab.getListView(), selectedTab.getEmptyView(), isLightTheme(), true, false, null, null, false);
            break;
        }
        case 4: {
            if (contactSessionA != null) {
                contactSessionA.close();
            }
            contactSessionA = new DispatchRunner(AppGlobals.getUiRunner(), PowerManagerImpl.get().getWorker());
            ContactsListHelper.bindRecents(contactSessionA, selectedTab.getListView(), selectedTab.getEmptyView(), isLightTheme(), true, true, null, false);
            break;
        }
        }

        selectedTab.setActive(true);
    }

    // Drops every list's items and adapter and marks all tabs inactive, so the current tab is
    // rebound with the current isLightTheme value and the lists are restyled.
    @Override
    protected void onNightModeChanged() {
        if (tabs == null) {
            return;
        }
        for (Object t : tabs) {
            PagerTab tab = (PagerTab) t;
            tab.setActive(false);
            ListViewEx list = tab.getListView();
            ContactListItemView.clearList(list);
            list.setAdapter(null);
        }

        {
            applyListStyle();
            updateTabSession();
        }
    }

    @Override
    protected void onRefreshEnd() {
        // Title priority: custom title extra, then the single tab's own select title, then the
        // generic select-contact string.
        CharSequence t;
        if (!MediaUtils.isEmpty(customTitle)) {
            t = customTitle;
        } else {
            if ((tabs != null) && (tabs.size() == 1)) {
                PagerTab tab = tabs.get(0);
                t = tab.getSelectTitle();
            } else {
                t = AppGlobals.getDeviceInfo().getString("select_contact_title");
            }
        }
        setTitle(t);

        if (tabs == null) {
            return;
        }
        // Every tab is reset and then only the current one is rebound by updateTabSession; the
        // rest bind when they are selected.
        for (Object t1 : tabs) {
            PagerTab tab = (PagerTab) t1;
            tab.reset();
        }

        updateTabSession();
    }

    @Override
    protected boolean shouldShowToolbar() {
        // The toolbar is shown only for the SELDEZO theme (themeId 1).
        if (themeId == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle paramBundle) {
        // Chooses the theme before super.onCreate, then accepts only the PICK action with at least
        // one valid TABS entry; in every other case the activity finishes immediately.
        Intent localIntent = getIntent();
        int i = 2;
        if (localIntent != null)
        {
            String str = localIntent.getStringExtra("THEME");
            if (str != null) {
                str = MediaUtils.toUpperCase(str);
                // The string switch compares hash codes and then confirms with equals; unmatched
                // or missing values leave the theme at 2.
                switch (str.hashCode())
                {
                    default:
                        break;
                    case 85247940:
                        if (!str.equals("SELDEZO")) {
                            break;
                        }
                        i = 1;
                        break;
                    case 72432886:
                        if (!str.equals("LIGHT")) {
                            break;
                        }
                        i = 3;
                        break;
                }
            }
        }
        themeId = i;
        super.onCreate(paramBundle);
        if (localIntent != null) {
            String str = "android.intent.action.PICK";
            // The action comparison goes through StringUtils.compareText, and only a result of 0
            // counts as a PICK launch.
            if (StringUtils.compareText(str, localIntent.getAction()) == 0) {
                str = localIntent.getStringExtra("TABS");
                ArrayList<PagerTab> tabList = null;
                if (str != null) {
                    // usedTypes is a bit mask of tab types already taken. Example: if the names
                    // map to types 1, 2 and then 1 again, the third gives 1 & 3 != 0 and is
                    // dropped, leaving two tabs; names that forName cannot map are skipped.
                    int usedTypes = 0;
                    for (String tabName : str.split(","))
                    {
                        PagerTab pagerTab = PagerTab.forName(tabName);
                        if ((pagerTab != null) && ((pagerTab.getType() & usedTypes) == 0))
                        {
                            usedTypes |= pagerTab.getType();
                            if (tabList == null) {
                                tabList = new ArrayList<>();
                            }
                            tabList.add(pagerTab);
                        }
                    }
                }
                // tabs stays null when the extra is absent or yields no valid tab, which falls
                // through to finish.
                tabs = tabList;
                if (tabs != null)
                {
                    setContentView(R.layout.activity_pick_contact);
                    needsTabSetup = true;

                    resultSent = false;
                    callbackAction = null;
                    // Launch options are read here and cleared flags are reset before setup, so
                    // every path below sees the values from this intent.
                    widgetId = localIntent.getIntExtra("com.seldezo.WIDGET_ID", -1);
                    callbackAction = localIntent.getStringExtra("CALLBACK");
                    customTitle = localIntent.getStringExtra("android.intent.extra.TITLE");
                    configuringButton = localIntent.getBooleanExtra("configuringButton", false);
                    // Show over the lock screen and dismiss the keyguard
                    getWindow().addFlags(4718592);
                    // May return early if the base is not yet initialized; needsTabSetup remains
                    // set so onAppInitialized completes the setup.
                    setupTabs();
                    return;
                }
            }
        }
        finish();
    }

    @Override
    public void onDestroy() {
        // When nothing was picked, the callback broadcast carries only the current tab name (if
        // any) and no contact extras, and a widget remembers that tab.
        if (!resultSent) {
            PagerTab localPagerTab = getCurrentTab();
            if (!MediaUtils.isEmpty(callbackAction)) {
                Intent broadcastIntent = new Intent(callbackAction);
                if (localPagerTab != null) {
                    broadcastIntent.putExtra("TAB", localPagerTab.getName());
                }
                sendBroadcast(broadcastIntent);
            }

            if ((widgetId != -1) && (localPagerTab != null)) {
                WidgetStateStore.getInstance(this).setTab(SeldezoBase.getInstance(), localPagerTab.getName());
            }
        }

        // After super.onDestroy all three binding sessions are closed and nulled, the tab views
        // are cleared and each tab is released.
        super.onDestroy();
        if (contactSessionA != null) {
            contactSessionA.close();
            contactSessionA = null;
        }

        if (contactSessionB != null) {
            contactSessionB.close();
            contactSessionB = null;
        }

        if (contactSessionC != null) {
            contactSessionC.close();
            contactSessionC = null;
        }

        if (tabStrip != null) {
            LinearLayout strip = tabStrip;
            strip.removeAllViews();
        }

        if (tabHost != null) {
            tabHost.clearAllTabs();
        }

        if (tabs != null) {
            for (PagerTab tab : tabs) {
                tab.release();
            }
            tabs = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu)
    {
        // Returns true without adding items, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
        // The home button finishes without picking, leaving the cancelled result set by
        // setPickResult.
        if (paramMenuItem.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onAppInitialized()
    {
        super.onAppInitialized();
        // Completes tab setup that was deferred because the base was not initialized when onCreate
        // ran.
        setupTabs();
    }

    @Override
    public void onEvent(com.seldezo.client.core.events.Event event) {
        int type = event.getType();

        boolean refresh;
        // Event types 1, 7, 69, 22 and 23 mark every tab inactive and rebind the visible one;
        // types 55 and 56 affect only the type 4 tab; all other events are ignored.
        if (type != 1 && type != 7 && type != 69 && type != 22 && type != 23) {
            if (type == 55 || type == 56) {
                refresh = false;
                if (tabs != null) {
                    for (PagerTab tab : tabs) {
                        if (tab.getType() == 4) {
                            tab.setActive(false);
                            refresh = true;
                            break;
                        }
                    }
                }

                // The rebind only happens if a type 4 tab exists, and updateTabSession then
                // rebinds it only if it is the page on screen.
                if (refresh) {
                    updateTabSession();
                }
            }
        } else {
            if (tabs != null) {
                for (PagerTab tab : tabs) {
                    tab.setActive(false);
                }
            }

            updateTabSession();
        }
    }

    @Override
    public View createTab(int position) {
        // Creates the strip's tab view and hands it to the PagerTab at that position; positions
        // outside the tab list still get a view, just not attached to any tab.
        ViewPagerTabView tabView = ViewPagerTabFactory.createTab(this, 0, 0, false);
        if (position >= 0 && position < tabs.size()) {
            tabs.get(position).setTabView(tabView);
        }

        return tabView;
    }

    // The mode string comes from the controller's session ordinal: 0 gives BT, 1 gives EP, 2 gives
    // WA followed by the controller state, anything else or no controller gives SP.
    public static void putConnectionState(Intent intent) {
        if (intent != null) {
            PlaybackController controller = ServiceLocator.getRoster();
            String mode;
            if (controller != null) {
                int session = controller.getSession().ordinal();
                if (session != 0) {
                    if (session != 1) {
                        if (session == 2) {
                            StringBuilder builder = AppLog.newBuilder("WA");
                            builder.append(controller.getState());
                            mode = builder.toString();
                        } else {
                            mode = "SP";
                        }
                    } else {
                        mode = "EP";
                    }
                } else {
                    mode = "BT";
                }
            } else {
                mode = "SP";
            }

            // SP is always true, while the other flags come from telephony support and the
            // controller, defaulting to false or 0 when there is no controller.
            intent.putExtra("SP", true);
            intent.putExtra("EP", DeviceInfo.hasTelephony());
            intent.putExtra("BT", controller != null && controller.isReady());
            intent.putExtra("WA", controller != null ? controller.getPriority() : 0);
            intent.putExtra("MODE", mode);
            intent.putExtra("CHANGING", controller != null && controller.isOpen());
        }
    }

    // Syncs the pager, the tab strip and the TabHost to one index, then binds that tab. Each
    // widget is set only when its index differs, so a listener that calls back into selectTab
    // finds nothing to change and stops.
    private void selectTab(int index, boolean smoothScroll) {
        ViewPager currentPager = pager;
        if (currentPager != null && index != currentPager.getCurrentItem()) {
            pager.setCurrentItem(index, smoothScroll);
        }

        ViewPagerTitleStrip titleStrip = tabStrip;
        if (titleStrip != null && index != titleStrip.getCheckedId()) {
            tabStrip.setCheckedId(index);
        }

        TabHost currentTabHost = tabHost;
        if (currentTabHost != null && index != currentTabHost.getCurrentTab()) {
            tabHost.setCurrentTab(index);
        }

        updateTabSession();
    }

    // Outgoing takes precedence over incoming; with neither, both direction flags are false and no
    // contact extras are added.
    public static void putMessageExtras(Intent intent, OutgoingMessage outgoing, IncomingMessage incoming, boolean replayAvailable) {
        if (intent != null) {
            intent.putExtra("STATE_LAST_MESSAGE_REPLAY_AVAILABLE", replayAvailable);
            if (outgoing != null) {
                intent.putExtra("MESSAGE_OUT", true);
                intent.putExtra("MESSAGE_IN", false);
                intent.putExtra("MESSAGE_CONNECTING", outgoing.shouldWait());
                putContactExtras(intent, outgoing.getContact(), outgoing.getSubchannel(), outgoing.getChannelUser(), null);
            } else if (incoming != null) {
                intent.putExtra("MESSAGE_OUT", false);
                intent.putExtra("MESSAGE_IN", true);
                ChannelUser sender = incoming.getSenderInfo();
                // Incoming messages pass the user as the contact, the address as the subchannel
                // and the message's contact as the channel user, with the sender as author.
                putContactExtras(intent, incoming.getUser(), incoming.getAddress(), incoming.getContact(), sender);
            } else {
                intent.putExtra("MESSAGE_OUT", false);
                intent.putExtra("MESSAGE_IN", false);
            }
        }
    }

    // The intent may be null, but the session must not be, as it is used without a check;
    // profile-dependent extras are only added when the main profile is available.
    public static void putClientState(Intent intent, ClientSession session) {
        if (intent != null) {
            EntryDescriptor profile = session.getMainProfile();
            intent.putExtra("STATE_CUSTOM_BUILD", profile.isVisible());
            intent.putExtra("STATE_SIGNED_IN", session.isSignedIn());
            intent.putExtra("STATE_SIGNING_IN", session.isActive());
            intent.putExtra("STATE_SIGNING_OUT", session.isLoggingOut());
            if (profile.isAvailable()) {
                if (session.isConnected2()) {
                    intent.putExtra("STATE_RECONNECT_TIMER", session.getState());
                }

                intent.putExtra("STATE_SHOW_CONTACTS", session.isAlwaysShowContactsFlag());
            }

            // Connection state 3 reports busy; solo is reported only when not busy and the session
            // is admin.
            int connectionState = session.getConnectionState();
            intent.putExtra("STATE_BUSY", connectionState == 3);
            intent.putExtra("STATE_SOLO", connectionState != 3 && session.isAdmin());
            intent.putExtra("STATE_STATUS_MESSAGE", session.getDomain());
            String configuringUrl = session.getUserNameValue();
            intent.putExtra("STATE_CONFIGURING", configuringUrl != null);

            String network;
            // Network name: empty while configuring, the host part of the main profile label when
            // the app is ready, otherwise the account's network URL.
            if (configuringUrl != null) {
                network = "";
            } else if (AppVersion.isAppReady()) {
                network = StringUtils.extractHost(session.getMainProfile().getLabel());
            } else {
                network = session.getAccount().getNetworkUrl();
            }

            intent.putExtra("STATE_NETWORK", network);
            // The network URL extra is the configuring value when one is set, otherwise the main
            // profile label.
            intent.putExtra("STATE_NETWORK_URL", configuringUrl == null ? session.getMainProfile().getLabel() : configuringUrl);
            intent.putExtra("STATE_USERNAME", session.getUsername());
            intent.putExtra("STATE_CANCELLING_SIGNIN", session.hasCall());
            intent.putExtra("STATE_LOCKED", session.isMasterApp());
            ConfigSet config = AppGlobals.getConfig();
            intent.putExtra("STATE_AUTO_RUN", (Serializable) config.getAutoRun().getValue());
            intent.putExtra("STATE_AUTO_CHANNELS", (Serializable) config.getAutoChannels().getValue());
            // Maps the session error code to a SigninError and a numeric code; only the number is
            // written. Negative codes give 0, unlisted codes give 1; e.g. code 9 or 10 maps to
            // NETWORK_SIGNIN_FAILED and 7.
            int errorCode = session.getErrors().getCode();
            SigninError error;
            int lastError;
            if (errorCode < 0) {
                error = SigninError.NONE;
                lastError = 0;
            } else {
                switch (errorCode) {
                    case 0:
                    case 7:
                    case 8:
                    case 16:
                        error = SigninError.SERVER_SIGNIN_FAILED;
                        lastError = 6;
                        break;
                    case 1:
                    case 2:
                        error = SigninError.INVALID_CREDENTIALS;
                        lastError = 2;
                        break;
                    case 9:
                    case 10:
                        error = SigninError.NETWORK_SIGNIN_FAILED;
                        lastError = 7;
                        break;
                    case 11:
                        error = SigninError.KICKED;
                        lastError = 8;
                        break;
                    case 12:
                        error = SigninError.APP_UPDATE_REQUIRED;
                        lastError = 9;
                        break;
                    case 17:
                        error = SigninError.NO_INTERNET_CONNECTION;
                        lastError = 10;
                        break;
                    case 18:
                    case 19:
                        error = SigninError.SERVER_LICENSE_PROBLEM;
                        lastError = 12;
                        break;
                    case 20:
                        error = SigninError.INVALID_NETWORK_NAME;
                        lastError = 3;
                        break;
                    case 21:
                        error = SigninError.NETWORK_SUSPENDED;
                        lastError = 4;
                        break;
                    case 33:
                        error = SigninError.TOO_MANY_SIGNIN_ATTEMPTS;
                        lastError = 13;
                        break;
                    case 34:
                        error = SigninError.INTERNET_CONNECTION_RESTRICTED;
                        lastError = 11;
                        break;
                    case 35:
                        error = SigninError.SERVER_SECURE_CONNECT_FAILED;
                        lastError = 5;
                        break;
                    case 39:
                        error = SigninError.UNRELIABLE_CONNECTION;
                        lastError = 14;
                        break;
                    case 42:
                        error = SigninError.DEVICE_ID_MISMATCH;
                        lastError = 15;
                        break;
                    default:
                        error = SigninError.UNKNOWN;
                        lastError = 1;
                        break;
                }
            }

            intent.putExtra("STATE_LAST_ERROR", lastError);
            intent.putExtra("EID", session.getExternalId());
            intent.putExtra("STATE_LAST_MESSAGE_REPLAY_AVAILABLE", session.getAudioController().isReplayAvailable());
        }
    }

    // A null contact yields only an empty CONTACT_NAME. Otherwise the common fields come first,
    // then type-specific fields, channel author details for any Channel, and finally CONTACT_TYPE,
    // which may differ from contact.getType().
    public static void putContactExtras(Intent intent, ContactItem contact, String subchannel, ChannelUser channelUser, ChannelUser author) {
        if (intent != null) {
            if (contact == null) {
                intent.putExtra("CONTACT_NAME", "");
            } else {
                int type = contact.getType();
                int status = contact.getEffectiveStatus();
                intent.putExtra("CONTACT_NAME", contact.getRawName());
                intent.putExtra("CONTACT_FULL_NAME", contact.getDisplayName());
                intent.putExtra("CONTACT_DISPLAY_NAME", ContactIconBinder.getDisplayName(contact));
                intent.putExtra("CONTACT_STATUS", status);
                intent.putExtra("CONTACT_MUTED", contact.isVisible() ? 1 : 0);
                if (type == 0) {
                    User user = (User) contact;
                    intent.putExtra("CONTACT_TITLE", user.getJobTitle());
                    // A user with permission bit 0x100000 is reported with CONTACT_TYPE 2 instead
                    // of 0; the user fields above are still written.
                    if ((contact.getPermissions() & 0x100000) != 0) {
                        type = 2;
                    }

                    intent.putExtra("CONTACT_STATUS_MESSAGE", user.getStatusMessage());
                } else if (type == 1) {
                    intent.putExtra("CHANNEL_USERS_COUNT", ((Channel) contact).getOnlineCount());
                    if (!MediaUtils.isEmpty(subchannel)) {
                        intent.putExtra("CHANNEL_SUNCHANNEL", subchannel);
                    }

                    if (channelUser != null) {
                        intent.putExtra("CHANNEL_USER_NAME", channelUser.getDisplayName());
                        String displayName = channelUser.getName();
                        // The channel user is looked up in the contact store by display name; if
                        // found, its full name is added and its title replaces the channel user's
                        // name as the display name.
                        User user = AppLog.getContactStore().findUser(channelUser.getDisplayName());
                        if (user != null) {
                            intent.putExtra("CHANNEL_USER_FULL_NAME", user.getDisplayName());
                            displayName = user.getTitle();
                        }

                        intent.putExtra("CHANNEL_USER_DISPLAY_NAME", displayName);
                        int roles = channelUser.getRoles();
                        // Roles are only written when non-zero, so receivers see the key missing
                        // rather than 0.
                        if (roles != 0) {
                            intent.putExtra("CHANNEL_USER_ROLES", roles);
                        }
                    }
                } else if (type == 3 || type == 4) {
                    Channel channel = (Channel) contact;
                    intent.putExtra("CHANNEL_USERS_COUNT", channel.getOnlineCount());
                    intent.putExtra("CHANNEL_USERS_TOTAL", channel.getSubscribers());
                }

                // Author details apply to every Channel instance whatever its type; the author's
                // status fields are written only when the author is found in the contact store.
                if (contact instanceof Channel) {
                    if (author != null) {
                        intent.putExtra("CHANNEL_AUTHOR_NAME", author.getDisplayName());
                        User user = SeldezoBase.getInstance().getClient().getContactStore().findUser(author.getDisplayName());
                        String displayName = author.getName();
                        if (user != null) {
                            intent.putExtra("CHANNEL_AUTHOR_FULL_NAME", user.getDisplayName());
                            intent.putExtra("CHANNEL_AUTHOR_STATUS", user.getEffectiveStatus());
                            intent.putExtra("CHANNEL_AUTHOR_STATUS_MESSAGE", user.getStatusMessage());
                            displayName = user.getTitle();
                        }

                        intent.putExtra("CHANNEL_AUTHOR_DISPLAY_NAME", displayName);
                        ContactInfo crosslink = author.getCrosslink();
                        // Crosslink id and name are written when the author has a crosslink, plus
                        // the role tag when it is non-empty.
                        if (crosslink != null) {
                            intent.putExtra("CHANNEL_CROSSLINK", crosslink.getId());
                            intent.putExtra("CHANNEL_CROSSLINK_DISPLAY_NAME", crosslink.getDisplayName());
                            String crosslinkAuthor = author.getRoleTag();
                            if (!MediaUtils.isEmpty(crosslinkAuthor)) {
                                intent.putExtra("CHANNEL_CROSSLINK_AUTHOR_NAME", crosslinkAuthor);
                            }
                        }
                    }

                    intent.putExtra("CHANNEL_NO_DISCONNECT", ((Channel) contact).isLocked() ? 1 : 0);
                }

                // Written last, so the possibly adjusted type is what receivers get.
                intent.putExtra("CONTACT_TYPE", type);
            }
        }
    }

    // Stores the given error code under LATEST_PERMISSION_ERROR; a null intent is ignored.
    public static void putPermissionError(Intent intent, int error) {
        if (intent != null) {
            intent.putExtra("LATEST_PERMISSION_ERROR", error);
        }
    }

    // Writes transport and state as small codes: transport ordinal 0 gives TYPE 0 and any other
    // gives 1; state ordinal 0 gives 0, 1 gives 1, anything else 2. The intent must not be null,
    // as it is used without a check.
    public static void putConnectionInfo(Intent intent, Transport transport, ConnectionState state, String name, String description) {
        int type;
        if (transport.ordinal() != 0) {
            Transport mappedTransport = Transport.SPP;
            type = 1;
        } else {
            Transport mappedTransport = Transport.LE;
            type = 0;
        }

        int stateOrdinal = state.ordinal();
        int stateCode;
        if (stateOrdinal != 0) {
            if (stateOrdinal != 1) {
                ConnectionState mappedState = ConnectionState.ERROR;
                stateCode = 2;
            } else {
                ConnectionState mappedState = ConnectionState.DISCONNECTED;
                stateCode = 1;
            }
        } else {
            ConnectionState mappedState = ConnectionState.CONNECTED;
            stateCode = 0;
        }

        intent.putExtra("TYPE", type);
        intent.putExtra("STATE", stateCode);
        intent.putExtra("NAME", name);
        intent.putExtra("DESCRIPTION", description);
    }
}
