/*
 * Shows one channel user list (type 1, 2, 3, 4, 5 or 6 from the intent) in pages of 50 rows, with
 * a search box and previous/next buttons. Every load goes through loadPage. It records the
 * requested search and page in pendingSearch/pendingPage, then either starts a
 * ChannelAdminUserLoadTask (types 3 and 4) or sends a server-paged UserListRequest (other types).
 * Results come back as handler messages 3 or 4, and receiveMessage commits them into
 * appliedSearch, pageIndex, totalCount and users. It then refreshes the adapter, the page status
 * bar and the empty-state text. Incoming events clear the list, reload it, or patch role flags in
 * place, and the loading flag stops overlapping requests.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.BufferPool;
import com.seldezo.client.core.AppLog;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.collections.ItemList;
import app.collections.StringUtils;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Logger;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.NoticeEntry;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.UserListRequest;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.StatusEvent;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.MessageDispatcher;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.WeakMessageHandler;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Displays one of a channel's user lists: blocked, trusted, gagged, alert subscribers, moderators or administrators.
 */
public class ChannelAdminUserListActivity extends SeldezoActivity implements MessageDispatcher {
    /**
     * Null after onDestroy; most helpers check it first, so late messages and events do nothing
     * once the activity is torn down.
     */
    ListViewEx listView;
    /**
     * Request results and delayed reloads are posted through this handler and processed in
     * receiveMessage by their what code (1 reload, 3 full name list, 4 paged request).
     */
    WeakMessageHandler handler;
    /**
     * Rows of the page on screen, or null when nothing is loaded. The null state also tells
     * loadPage and performSearch that a fresh load is needed.
     */
    ItemList users;
    String channelName;
    /**
     * List kind from the intent. onCreate only accepts 1 to 6, so every switch on it below covers
     * all valid values.
     */
    int type;
    /**
     * Zero-based page shown now; it is committed from pendingPage only when a result arrives.
     */
    private int pageIndex;
    /**
     * Number of matching users across all pages, not just the rows in users.
     */
    private int totalCount;

    /**
     * Search and page asked for by the most recent loadPage call. They become appliedSearch and
     * pageIndex when the answer is processed.
     */
    private String pendingSearch = "";
    private int pendingPage = 0;
    /**
     * Set when the last paged request failed. It hides the list and page bar and selects the error
     * text for types 1, 2, 5 and 6.
     */
    boolean hasError;
    /**
     * Search text that produced the rows on screen; it is compared with the box text to detect a
     * changed search.
     */
    String appliedSearch = "";
    /**
     * Makes the next updateAdapter install a new adapter instead of updating the current one;
     * updateAdapter resets it.
     */
    private boolean pageChangePending;

    private TextView emptyText;
    private ClearButtonEditText searchEdit;
    private ImageButton searchButton;
    private View statusWrapper;
    private TextView statusText;
    private ImageButton previousButton;
    private ImageButton nextButton;

    /**
     * True from the start of a load until its result is processed. It blocks paging, searching and
     * reloadPage in between.
     */
    private boolean loading;
    /**
     * Thread that ran onCreate; setLoading compares against it to send calls from other threads
     * back to the UI thread.
     */
    private long uiThreadId;

    /*****************************************************************************
     * Initialization
     *****************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Validates the intent, checks the channel's state for this list kind, and builds and
        // wires the views. It ends by requesting page 0 with no search. Any failure along the way
        // finishes the activity before a load starts.
        super.onCreate(savedInstanceState);
        uiThreadId = Thread.currentThread().getId();
        handler = new WeakMessageHandler(this);

        String v = getIntent().getStringExtra("channel_name");
        channelName = (v == null) ? "" : v;
        type = getIntent().getIntExtra("type", -1);

        // An empty channel name or a type outside 1 to 6 closes the screen at once.
        if ((channelName.length() == 0) || !(
            (type == 1)
            || (type == 5)
            || (type == 2)
            || (type == 6)
            || (type == 3)
            || (type == 4)
        )) {
            finish();
            return;
        }

        // Which channel check applies depends on the list: isOnline2 for types 1, 2, 5 and 6,
        // isChannelActive for 4, isSelected for 3. An unknown channel leaves canJoin false and
        // closes the screen.
        boolean canJoin = false;
        Channel c = AppLog.getContacts().findChannel(channelName);
        if (c != null) {
            switch (type) {
                case 1:
                case 5:
                case 2:
                case 6:
                    canJoin = c.isOnline2();
                    break;
                case 4:
                    canJoin = c.isChannelActive();
                    break;
                case 3:
                    canJoin = c.isSelected();
                    break;
            }
        }
        if (!canJoin) {
            finish();
            return;
        }

        // A missing view is turned into an error so that one catch block can log it with the list
        // name and close the activity.
        try {
            setContentView(net.beltator.R.layout.activity_channel_admin_user_list);
            emptyText = (TextView)findViewById(net.beltator.R.id.empty);
            searchEdit = (ClearButtonEditText)findViewById(net.beltator.R.id.name_text);
            searchButton = (ImageButton)findViewById(net.beltator.R.id.search);
            statusWrapper = findViewById(net.beltator.R.id.status_wrapper);
            statusText = (TextView)statusWrapper.findViewById(net.beltator.R.id.status);
            previousButton = (ImageButton)statusWrapper.findViewById(net.beltator.R.id.previous);
            nextButton = (ImageButton)statusWrapper.findViewById(net.beltator.R.id.next);
            listView = (ListViewEx)findViewById(net.beltator.R.id.list);
            if ((emptyText == null)
                || (searchEdit == null)
                || (searchButton == null)
                || (statusWrapper == null)
                || (statusText == null)
                || (listView == null)
                || (previousButton == null)
                || (nextButton == null)
            ) {
                throw new UnknownError("can't find a control");
            }
        }
        catch (Throwable ex) {
            Logger.logError(AppLog.newStringBuilder("Can't start channel ").append(getListName()).append(" activity").toString(), ex);
            finish();
            return;
        }
        updateEmptyState();

        // The row id is used as the adapter position and is range-checked before use. Any open
        // dialog is dismissed first so only one menu is shown at a time.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            int p = (int)id;
            if (listView != null) {
                ContactListAdapter adapter = ListUtils.getItemAdapter(listView);
                if ((adapter != null) && (p >= 0) && (p < adapter.getCount())) {
                    dismissDialog();

                    Object o = adapter.getItem(p);
                    if (o instanceof ChannelUserListItem) {
                        NoticeEntry u = ((ChannelUserListItem)o).getUser();
                        if (u != null) {
                            String uidOriginal = u.getName();
                            // No menu for a row with no name or for the signed-in user's own name
                            // (compared ignoring case).
                            if (!MediaUtils.isEmpty(uidOriginal) && !ContactItem.equalsIgnoreCase(uidOriginal, SeldezoBase.getInstance().getClient().getUsername())) {
                                // The menu appears only for users with no role bits. For example,
                                // the channel owner gets bit 1 in receiveMessage and so gets no
                                // menu.
                                if (!ChannelUser.hasAnyRole(u.getRemaining())) {
                                    // Each list kind offers exactly one action: remove admin,
                                    // moderator, trusted or gag, block, or unblock.
                                    ArrayList<Integer> menuIds = new ArrayList<>();
                                    switch (type) {
                                        case 4:
                                            AppLog.addInteger(net.beltator.R.id.menu_rem_admin, menuIds);
                                            break;
                                        case 3:
                                            AppLog.addInteger(net.beltator.R.id.menu_rem_moder, menuIds);
                                            break;
                                        case 2:
                                            AppLog.addInteger(net.beltator.R.id.menu_rem_trust, menuIds);
                                            break;
                                        case 5:
                                            AppLog.addInteger(net.beltator.R.id.menu_rem_gag, menuIds);
                                            break;
                                        case 6:
                                            AppLog.addInteger(net.beltator.R.id.menu_block_user, menuIds);
                                            break;
                                        case 1:
                                            AppLog.addInteger(net.beltator.R.id.menu_unblock_user, menuIds);
                                            break;
                                    }
                                    ChannelAdminUserListAdapter ua = new ChannelAdminUserListAdapter(this, true, true, menuIds, uidOriginal);
                                    ua.setAutoDismiss(true);
                                    // The shown dialog is kept in the inherited dialog field so
                                    // dismissDialog can close it on the next long press.
                                    dialog = ua.showDialog(
                                        this,
                                        uidOriginal,
                                        net.beltator.R.layout.menu_check,
                                        isLightTheme());
                                }
                            }
                        }
                    }

                }
            }
            return true;
        });

        // A plain tap opens the user's channel profile. The id indexes users directly and is
        // range-checked, since the list may have been reloaded.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (users != null) {
                if ((id >= 0) && (id < users.size())) {
                    ChannelUserListItem item = (ChannelUserListItem)users.get((int)id);
                    NoticeEntry user = item.getUser();
                    if (user != null) {
                        String uid = user.getName();
                        if (!MediaUtils.isEmpty(uid)) {
                            App.showChannelUserProfile(this, uid, channelName);
                        }
                    }
                }
            }
        });

        searchEdit.addTextChangedListener(new ChannelAdminSearchWatcher(this));
        // Losing focus hides the soft keyboard.
        searchEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                BufferPool.hideKeyboard(this);
            }
        });
        // Only the keyboard's search action starts a search; other editor actions fall through to
        // default handling.
        searchEdit.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });
        searchEdit.setClearButtonDrawable(ImageLoaderFacade.loadDrawableStyled("ic_clear_text", IconStyle.DEFAULT));

        // Ignored while a load is running. pageChangePending makes the new page use a fresh
        // adapter.
        previousButton.setOnClickListener(view -> {
            if (isAlive() && !loading && (pageIndex > 0)) {
                pageChangePending = true;
                loadPage(appliedSearch, pageIndex - 1);
            }
        });
        ImageLoaderFacade.applyViewText(previousButton, "ic_navigate_previous");

        nextButton.setOnClickListener(view -> {
            // For example, with 120 results 120 / 50 is 2, so pages 0 and 1 can step forward. A
            // requested page that comes back empty is redirected to the last real page by
            // requestList.
            if (isAlive() && !loading && (pageIndex < (totalCount / BLACK_WHITE_PAGE_SIZE))) {
                pageChangePending = true;
                loadPage(appliedSearch, pageIndex + 1);
            }
        });
        ImageLoaderFacade.applyViewText(nextButton, "ic_navigate_next");

        searchButton.setOnClickListener(view -> performSearch());
        ImageLoaderFacade.applyViewText(searchButton, "ic_search");
        // onRefreshEnd below re-runs updateEmptyState, which sets the button's state from the
        // sign-in state.
        searchButton.setEnabled(false);
        searchButton.setFocusable(false);

        // Sets the title and search hint and the first empty state before the initial load starts.
        onRefreshEnd();
        updateDivider();
        loadPage((String)null, 0);
    }

    @Override
    public void onDestroy() {
        // Drops any pending delayed reload, then releases row views and listeners and clears the
        // view fields. Later callbacks see listView as null and return early.
        super.onDestroy();
        handler.removeMessages(1);
        BufferPool.hideKeyboard(this);

        if (listView != null) {
            ContactListItemView.releaseViews(listView);
            listView.setOnItemLongClickListener(null);
            listView.setOnItemClickListener(null);
        }

        emptyText = null;
        searchEdit = null;
        searchButton = null;
        previousButton = null;
        nextButton = null;
        listView = null;
        statusWrapper = null;
        statusText = null;
    }

    /*****************************************************************************
     * Options menu
     *****************************************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options items are created; onPrepareOptionsMenu clears the menu every time, so it
        // stays empty.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /*****************************************************************************
     * Events
     *****************************************************************************/

    @Override
    public void onResume() {
        // Reports the screen as /Details/Channel/ plus the list name, with the channel as extra
        // data. getListName is never null for accepted types, but the check guards it anyway.
        super.onResume();
        String details = getListName();
        if (details != null) {
            ServiceLocator.getCallHandler().trackScreen(AppLog.concat("/Details/Channel/", details), channelName);
        }
    }

    /**
     * Page size for both server paging (offset and limit) and local slicing of the types 3 and 4
     * result.
     */
    private static final int BLACK_WHITE_PAGE_SIZE = 50;

    /**
     * Requests one page from the server: offset page * 50, limit 50, filtered by pattern. For page
     * 2 that is offset 100. With no network session the load ends at once and nothing is posted.
     */
    private void requestList(String pattern, int page, boolean skipEmptyPageCheck) {
        ClientSession client = AppGlobals.getNetwork();
        if (client == null) {
            setLoading(false);
            return;
        }
        final UserListRequest request = new UserListRequest(client, type, channelName,
            page * BLACK_WHITE_PAGE_SIZE, BLACK_WHITE_PAGE_SIZE, pattern);
        // The callback may run off the UI thread, so the result goes through the handler and not
        // straight to the views.
        request.start(null, () -> {
            if (!request.isLoaded()) {
                StringBuilder builder = AppLog.newStringBuilder("Failed to get channel ");
                // The local string shadows the type field, so the switch reads this.type to name
                // the list in the log warning.
                String type = "unknown";
                switch (this.type) {
                    case 1:
                        type = "blocked";
                        break;
                    case 5:
                        type = "muted";
                        break;
                    case 2:
                        type = "trusted";
                        break;
                    case 6:
                        type = "alert subscribers";
                        break;
                    case 3:
                        type = "moderators";
                        break;
                    case 4:
                        type = "administrators";
                        break;
                }
                Logger.logWarning(builder.append(type).append(" list (")
                    .append(request.getError()).append(")").toString());
            }
            // An empty page past page 0 (for example after entries were removed) is retried once
            // on the last page. With a result count of 120, (120 - 1) / 50 gives page 2, covering
            // rows 101 to 120. With a count of 0, Java division gives page 0. skipEmptyPageCheck
            // stops a second retry.
            if (!skipEmptyPageCheck && request.isLoaded() && (request.getUserCount() == 0)
                && (page > 0)) {
                pendingPage = (request.getResultCount() - 1) / BLACK_WHITE_PAGE_SIZE;
                pageChangePending = true;
                requestList(pattern, pendingPage, true);
            } else {
                // Every other outcome, including a failed request, is handed to receiveMessage as
                // message 4.
                handler.sendMessage(handler.obtainMessage(4, request));
            }
        });
    }

    /**
     * Reacts to app events. Type 1 restarts from page 0 with the current search, 69 rebuilds the
     * rows and divider, 85 handles role changes in this channel, and 22 and 23 clear the screen
     * without reloading.
     */
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        switch (event.getType()) {
            case 1:
                // Queued reloads and results are dropped first so a stale answer cannot overwrite
                // the reset state.
                handler.removeMessages(1);
                handler.removeMessages(3);
                handler.removeMessages(4);
                // The search is saved before appliedSearch is cleared, so the reload keeps the
                // user's filter.
                String pattern = appliedSearch;
                hasError = false;
                appliedSearch = "";
                users = null;
                totalCount = 0;
                if (listView != null) {
                    listView.setAdapter(null);
                    updatePageStatus();
                    updateEmptyState();
                    loadPage(pattern, 0);
                }
                break;
            case 69:
                ContactListItemView.releaseViews(listView);
                if (listView != null) {
                    listView.setAdapter(null);
                    updateAdapter();
                    updateDivider();
                }
                break;
            case 85:
                StatusEvent se = (StatusEvent)event;
                // Only status changes for this channel (name compared ignoring case) matter.
                if (!ContactItem.equalsIgnoreCase(se.getFirst(), channelName)) {
                    break;
                }
                int code = se.getStatus();

                // Each list kind reloads only on its own pair of status codes. Setting users to
                // null first stops loadPage from treating the current rows as up to date.
                if (type == 3) {
                    // Moderator and administrator lists reload at once with the pending search and
                    // page. The other kinds use scheduleReload, which returns to page 0 with no
                    // search after one second.
                    if ((code == 5) || (code == 6)) {
                        users = null;
                        reloadPage();
                    }
                } else if (type == 4) {
                    if ((code == 7) || (code == 8)) {
                        users = null;
                        reloadPage();
                    }
                } else if (type == 1) {
                    if ((code == 1) || (code == 2)) {
                        users = null;
                        scheduleReload();
                    }
                } else if (type == 2) {
                    if ((code == 3) || (code == 4)) {
                        users = null;
                        scheduleReload();
                    }
                } else if (type == 5) {
                    if ((code == 9) || (code == 10)) {
                        users = null;
                        scheduleReload();
                    }
                } else if (type == 6) {
                    if ((code == 1) || (code == 2)) {
                        users = null;
                        scheduleReload();
                    } else if (code == 5) {
                        applyUserFlag(se.getSecond(), 2, true);
                    } else if (code == 7) {
                        applyUserFlag(se.getSecond(), 128, true);
                    } else if (code == 6) {
                        applyUserFlag(se.getSecond(), 2, false);
                    } else if (code == 8) {
                        applyUserFlag(se.getSecond(), 128, false);
                    }
                }
                break;
            case 22:
            case 23:
                // Clears all state without a new load; updateEmptyState then picks its text from
                // sign-in state and the cleared fields.
                handler.removeMessages(1);
                handler.removeMessages(3);
                handler.removeMessages(4);
                hasError = false;
                appliedSearch = "";
                users = null;
                if (listView != null) {
                    listView.setAdapter(null);
                    updatePageStatus();
                    updateEmptyState();
                }
                break;
        }
    }

    /*****************************************************************************
     * Helper methods
     *****************************************************************************/

    private void reloadPage() {
        // Reloads the pending search and page, unless the activity is gone, a load is running, or
        // the client is signed out.
        if (!isAlive() || loading) {
            return;
        }
        if (!SeldezoBase.getInstance().getClient().isSignedIn()) {
            return;
        }
        loadPage(pendingSearch, pendingPage);
    }

    private void scheduleReload() {
        // Message 1 has no object, so receiveMessage calls loadPage with a null search, which
        // means page 0 with no filter.
        handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
    }

    void performSearch() {
        // Starts a search from the box text, trimmed. A changed pattern starts at page 0. The same
        // pattern only reloads when no rows are loaded, and then keeps the current page. A loaded
        // list with an unchanged pattern is left alone.
        if (!isAlive() || loading) {
            return;
        }
        if (!SeldezoBase.getInstance().getClient().isSignedIn()) {
            return;
        }
        CharSequence cs = searchEdit.getText();
        if (cs == null) {
            cs = "";
        }
        String pattern = cs.toString().trim();
        boolean searchChanged = !pattern.equals(appliedSearch);
        if ((users != null) && !searchChanged) {
            return;
        }
        loadPage(pattern, searchChanged ? 0 : pageIndex);
    }

    /**
     * Merges or clears one role bit on the first row whose name matches uid, ignoring case;
     * nothing happens if no row matches.
     */
    private void applyUserFlag(String uid, int flag, boolean set) {
        if (users == null) {
            return;
        }
        for (int i = 0; i < users.size(); i++) {
            ChannelUserListItem item = (ChannelUserListItem)users.get(i);
            NoticeEntry user = item.getUser();
            if ((user != null) && ContactItem.equalsIgnoreCase(user.getName(), uid)) {
                user.setRemaining(ChannelUser.mergeRoles(user.getRemaining(), flag, set));
                break;
            }
        }
    }

    /**
     * The channelName parameter shadows the field and holds the search pattern here. Queued
     * messages 1, 3 and 4 are removed, so results already waiting in the queue are never applied.
     */
    private void loadPage(String channelName, int index) {
        handler.removeMessages(1);
        handler.removeMessages(3);
        handler.removeMessages(4);
        // The request is recorded even if the method returns early, so reloadPage can repeat it
        // later.
        pendingSearch = (channelName == null) ? "" : channelName;
        pendingPage = index;
        if (listView == null) {
            return;
        }
        String n = (channelName == null) ? "" : channelName;
        // Skips the request when the same page is asked for while a load is running, or when that
        // page is already shown for the same search (ignoring case) without error. A different
        // page index always goes ahead.
        if ((loading
                || (n.equalsIgnoreCase(appliedSearch)
                    && !hasError
                    && (users != null)
                    && (listView.getAdapter() != null)))
            && (pageIndex == index)) {
            return;
        }

        setLoading(true);
        BufferPool.hideKeyboard(this);
        // Moderator and administrator lists load through ChannelAdminUserLoadTask and are paged
        // locally in message 3. The other kinds are paged by the server in requestList.
        if ((type == 3) || (type == 4)) {
            ChannelAdminUserLoadTask task = new ChannelAdminUserLoadTask(this, "get channel admin list", n);
            task.start();
        } else {
            requestList(n, index, false);
        }
    }

    /**
     * Applies handler messages on the UI thread. Message 1 reloads page 0 with its object as
     * search. Message 3 pages a full name list locally. Message 4 applies one server page or its
     * failure.
     */
    @Override
    public void receiveMessage(Message msg)
    {
        switch (msg.what) {
            case 1:
                loadPage((String)msg.obj, 0);
                break;
            case 3: {
                // The local users holds every name as a String and shadows the field until
                // this.users is assigned.
                ItemList users = (ItemList)msg.obj;
                if (!isAlive() || (listView == null)) {
                    break;
                }

                totalCount = users.size();
                if (totalCount == 0) {
                    pageIndex = 0;
                } else if ((pendingPage * BLACK_WHITE_PAGE_SIZE) >= totalCount) {
                    pageIndex = (totalCount - 1) / BLACK_WHITE_PAGE_SIZE;
                    pendingPage = pageIndex;
                    pageChangePending = true;
                } else {
                    pageIndex = pendingPage;
                }

                ItemList items = new ObjectList();
                items.trimTo(BLACK_WHITE_PAGE_SIZE);

                boolean nightMode = isLightTheme();
                Channel channel = AppLog.getContacts().findChannel(channelName);
                // Copies only the current page. For page 2 of 120 names, i runs from 100 to 119,
                // giving 20 rows.
                for (int i = pageIndex * BLACK_WHITE_PAGE_SIZE;
                    (i < ((pageIndex + 1) * BLACK_WHITE_PAGE_SIZE)) && (i < users.size());
                    i++) {
                    String name = (String)users.get(i);
                    ChannelUserListItem item = new ChannelUserListItem(this, new NoticeEntry(name), type, channel);
                    item.bindContact(ContactDisplay.findContact(name), ScreenKind.CHANNEL_ADMIN, true, nightMode);
                    items.add(item);
                }

                this.users = items;
                updateAdapter();
                updatePageStatus();
                updateEmptyState();

                setLoading(false);
                break;
            }
            case 4:
                UserListRequest request = (UserListRequest)msg.obj;
                if (!isAlive() || (listView == null)) {
                    break;
                }

                // The applied search is updated even on failure, so performSearch compares against
                // what was last tried.
                hasError = !request.isLoaded();
                appliedSearch = pendingSearch;
                // A failure clears the rows and count; updateEmptyState below then shows the error
                // text.
                if (hasError) {
                    totalCount = 0;
                    pageIndex = 0;
                    users = null;
                    pageChangePending = false;
                } else {
                    ItemList srcUsers = request.getUsers();
                    totalCount = request.getResultCount();
                    pageIndex = pendingPage;

                    ItemList items = new ObjectList();
                    if (srcUsers != null) {
                        items.trimTo(BLACK_WHITE_PAGE_SIZE);
                        boolean nightMode = isLightTheme();
                        Channel channel = AppLog.getContacts().findChannel(channelName);
                        for (int i = 0; i < srcUsers.size(); i++) {
                            NoticeEntry user = (NoticeEntry)srcUsers.get(i);
                            // The channel owner's row gets role bit 1 added. The long-press menu
                            // checks these bits and offers no action for users with any role.
                            if ((channel != null) && ContactItem.equalsIgnoreCase(user.getName(), channel.getOwner())) {
                                user.setRemaining(ChannelUser.mergeRoles(user.getRemaining(), 1, true));
                            }
                            ChannelUserListItem item = new ChannelUserListItem(this, user, type, channel);
                            item.bindContact(ContactDisplay.findContact(user.getName()), ScreenKind.CHANNEL_ADMIN, true,
                                nightMode);
                            items.add(item);
                        }
                    }
                    users = items;
                    updateAdapter();
                }
                updatePageStatus();
                updateEmptyState();

                setLoading(false);
                break;
        }
    }

    /**
     * Applies the app's list divider and overscroll insets. The first visible position is restored
     * afterwards so changing the divider does not move the list. Overscroll uses landscape values
     * when not in portrait.
     */
    private void updateDivider() {
        if (listView == null) {
            return;
        }
        Drawable divider = SeldezoBase.getInstance().getListDivider(true, true, false);
        int dividerHeight = SeldezoBase.getListDividerHeight();
        int index = listView.getFirstVisiblePosition();
        listView.setDivider(divider);
        listView.setDividerHeight(dividerHeight);
        listView.setSelection(index);
        listView.setBaseTopOverscroll(SeldezoBase.getOverscrollTop(!isPortrait()));
        listView.setBaseBottomOverscroll(SeldezoBase.getOverscrollBottom(!isPortrait()));
    }

    @Override
    protected void onNightModeChanged() {
        if (listView == null) {
            return;
        }
        listView.setAdapter(null);
        updateAdapter();
        updateDivider();
    }

    /**
     * Installs a new adapter when there is none, when users is null, or after a page change.
     * Otherwise the current adapter gets the new rows and is notified. pageChangePending is always
     * reset here.
     */
    private void updateAdapter() {
        if (listView != null) {
            ContactListAdapter adapter = ListUtils.getItemAdapter(listView);
            if ((adapter == null) || (users == null) || pageChangePending) {
                adapter = new ContactListAdapter();
                adapter.setItems(users);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(users);
                adapter.notifyDataSetChanged();
            }
        }
        pageChangePending = false;
    }

    /**
     * May be called from request callbacks on other threads. Those calls are re-posted to the UI
     * thread, compared against the thread id saved in onCreate, before any view is touched.
     */
    private void setLoading(final boolean loading) {
        long id = Thread.currentThread().getId();
        if (uiThreadId != id) {
            runOnUiThread(() -> setLoading(loading));
            return;
        }
        this.loading = loading;
        if (listView != null) {
            listView.setEnabled(!loading);
        }
        setBusy(loading);
    }

    /**
     * Shows the page bar only when there are more results than rows on screen. For example, page 2
     * with 20 rows of 120 fills %count% with 101 - 120 and %total% with 120. Next stays disabled
     * because 120 is not above 150.
     */
    final void updatePageStatus() {
        if (listView == null) {
            return;
        }
        boolean visible = !hasError && (users != null) && !users.empty() && (totalCount > users.size());
        if (visible) {
            String text = "";
            switch (type) {
                case 1:
                    text = (AppGlobals.getDeviceInfo().formatName("blocked_channel_users_shown"));
                    break;
                case 5:
                    text = (AppGlobals.getDeviceInfo().formatName("gagged_channel_users_shown"));
                    break;
                case 2:
                    text = (AppGlobals.getDeviceInfo().formatName("trusted_channel_users_shown"));
                    break;
                case 6:
                    text = (AppGlobals.getDeviceInfo().formatName("alert_channel_users_shown"));
                    break;
                case 3:
                    text = (AppGlobals.getDeviceInfo().formatName("channel_moderators_shown"));
                    break;
                case 4:
                    text = (AppGlobals.getDeviceInfo().formatName("channel_administrators_shown"));
                    break;
            }

            String from = NumberFormat.getInstance().format(pageIndex * BLACK_WHITE_PAGE_SIZE + 1);
            String to = NumberFormat.getInstance().format(pageIndex * BLACK_WHITE_PAGE_SIZE + users.size());
            String count = from + " - " + to;
            String total = NumberFormat.getInstance().format(totalCount);
            text = text.replace("%count%", count);
            text = text.replace("%total%", total);

            statusText.setText(text);
            previousButton.setEnabled(pageIndex > 0);
            nextButton.setEnabled(totalCount > ((pageIndex + 1) * BLACK_WHITE_PAGE_SIZE));
        }
        statusWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses between the list and an explanation text. The list is shown only when signed in,
     * without error and with a non-zero total. Search controls follow sign-in state.
     */
    final void updateEmptyState() {
        if (listView == null) {
            return;
        }
        boolean connected = SeldezoBase.getInstance().getClient().isSignedIn();
        boolean showList = connected && !hasError && (totalCount > 0);
        boolean controlVisible = showList && (users != null) && (totalCount > users.size());

        // Text order is offline, then error (types 3 and 4 have no error text), then no search
        // matches, then empty list. Before any result arrives, users is null and the text stays
        // blank.
        if (!showList) {
            String msgText = "";
            MessageFormatter msg = AppGlobals.getDeviceInfo();
            switch (type) {
                case 1:
                    if (connected) {
                        if (hasError) {
                            msgText = (msg.formatName("blocked_channel_users_error"));
                        } else if (appliedSearch.length() != 0) {
                            msgText = (msg.formatName("blocked_channel_users_search_none"));
                        } else if (users != null) {
                            msgText = (msg.formatName("blocked_channel_users_empty"));
                        }
                    } else {
                        msgText = (msg.formatName("blocked_channel_users_offline"));
                    }
                    break;
                case 5:
                    if (connected) {
                        if (hasError) {
                            msgText = (msg.formatName("gagged_channel_users_error"));
                        } else if (appliedSearch.length() != 0) {
                            msgText = (msg.formatName("gagged_channel_users_search_none"));
                        } else if (users != null) {
                            msgText = (msg.formatName("gagged_channel_users_empty"));
                        }
                    } else {
                        msgText = (msg.formatName("gagged_channel_users_offline"));
                    }
                    break;
                case 2:
                    if (connected) {
                        if (hasError) {
                            msgText = (msg.formatName("trusted_channel_users_error"));
                        } else if (appliedSearch.length() != 0) {
                            msgText = (msg.formatName("trusted_channel_users_search_none"));
                        } else if (users != null) {
                            msgText = (msg.formatName("trusted_channel_users_empty"));
                        }
                    } else {
                        msgText = (msg.formatName("trusted_channel_users_offline"));
                    }
                    break;
                case 6:
                    if (connected) {
                        if (hasError) {
                            msgText = (msg.formatName("alert_channel_users_error"));
                        } else if (appliedSearch.length() != 0) {
                            msgText = (msg.formatName("alert_channel_users_search_none"));
                        } else if (users != null) {
                            msgText = (msg.formatName("alert_channel_users_empty"));
                        }
                    } else {
                        msgText = (msg.formatName("alert_channel_users_offline"));
                    }
                    break;
                case 3:
                    if (connected) {
                        if (appliedSearch.length() != 0) {
                            msgText = (msg.formatName("channel_moderators_search_none"));
                        } else if (users != null) {
                            msgText = (msg.formatName("channel_moderators_empty"));
                        }
                    } else {
                        msgText = (msg.formatName("channel_moderators_offline"));
                    }
                    break;
                case 4:
                    if (connected) {
                        if (appliedSearch.length() != 0) {
                            msgText = (msg.formatName("channel_administrators_search_none"));
                        } else if (users != null) {
                            msgText = (msg.formatName("channel_administrators_empty"));
                        }
                    } else {
                        msgText = (msg.formatName("channel_administrators_offline"));
                    }
                    break;
            }
            emptyText.setText(msgText);
        }

        searchEdit.setEnabled(connected);
        searchEdit.setFocusable(connected);
        searchButton.setEnabled(connected);
        searchButton.setFocusable(connected);

        emptyText.setVisibility(showList ? View.GONE : View.VISIBLE);
        listView.setVisibility(controlVisible ? View.VISIBLE : View.GONE);
        listView.setVisibility(showList ? View.VISIBLE : View.GONE);
    }

    /**
     * Screen-tracking name for each list kind; it is null only for a type onCreate would have
     * rejected.
     */
    private String getListName() {
        switch (type) {
            case 1:
                return "Blocked";
            case 5:
                return "Gagged";
            case 2:
                return "Trusted";
            case 6:
                return "AlertSubscribers";
            case 3:
                return "Moderators";
            case 4:
                return "Administrators";
        }
        return null;
    }

    /**
     * Sets the localised title (with %channel% replaced) and the search hint, then refreshes
     * status, empty state and adapter. Moderator and administrator lists get an empty hint.
     */
    @Override
    protected void onRefreshEnd() {
        if (listView == null) {
            return;
        }

        MessageFormatter msg = AppGlobals.getDeviceInfo();
        String titleId = "";
        String searchHint = "";
        switch (type) {
            case 1:
                titleId = msg.formatName("blocked_channel_users");
                searchHint = msg.formatName("blocked_channel_users_search_hint");
                break;
            case 5:
                titleId = msg.formatName("gagged_channel_users");
                searchHint = msg.formatName("gagged_channel_users_search_hint");
                break;
            case 2:
                titleId = msg.formatName("trusted_channel_users");
                searchHint = msg.formatName("trusted_channel_users_search_hint");
                break;
            case 6:
                titleId = msg.formatName("alert_channel_users");
                searchHint = msg.formatName("alert_channel_users_search_hint");
                break;
            case 3:
                titleId = msg.formatName("moderators");
                break;
            case 4:
                titleId = msg.formatName("administrators");
                break;
        }

        supportInvalidateOptionsMenu();
        setTitle(StringUtils.replaceAll(titleId, "%channel%", channelName));
        searchButton.setContentDescription(msg.formatName("button_search"));
        searchEdit.setHint(searchHint);

        updatePageStatus();
        updateEmptyState();
        updateAdapter();
    }

}
