/*
 * Shows one contact's images as a vertical pager of pages, newest last, with a top bar and a
 * per-page overlay that slide in and out. rebuildPager builds the item list and swaps the adapter,
 * and showPage binds each on-screen page and loads its small and large bitmaps. The item list is
 * either one recent ChatItem from the intent or a snapshot of the message history. Client events,
 * history-option changes and contact callbacks mark the pager or list stale. Approvals, reports
 * and exports run asynchronously and keep the action bar busy through updateBusyState until each
 * finishes.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seldezo.client.core.AppLog;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.history.ChatMessage;
import app.history.HistoryItem;
import app.history.MessageHistory;
import app.history.Snapshot;
import app.picture.cache.PendingIndex;
import app.picture.cache.RefCounted;
import app.chatitems.ChatItem;
import app.chatitems.RecentsManager;
import app.collections.Counter;
import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.NameHolder;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ContactChangeListener;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.ReportRequest;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.ConfigValue;
import com.seldezo.client.core.events.ContactStatusEvent;
import com.seldezo.client.core.events.ContactsChangedEvent;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.RecipientsEvent;
import com.seldezo.client.core.events.FileDataRequest;
import com.seldezo.client.core.events.DataEvent;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.DeviceInfo;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.permission.PermissionHelper;
import com.seldezo.ui.viewpager.VerticalPagerAdapter;
import com.seldezo.ui.viewpager.ViewPagerVerticalEx;

import java.util.ArrayList;
import java.util.HashMap;

import net.beltator.R;

import org.json.JSONException;
import org.json.JSONObject;
import com.seldezo.ui.SlidingFrameLayout.SlideDirection;

@SuppressLint("Registered")
public class GalleryActivity extends SeldezoActivity implements GalleryImageListener, View.OnClickListener, ContactChangeListener {
    /**
     * Approval reviews in flight, keyed by the message description, with a Counter of 1 for
     * approve and 2 for decline; a non-empty map keeps the busy state on and blocks a second
     * review of the same message.
     */
    final HashMap<String, Counter> pendingApprovals = new HashMap<>();
    /**
     * Holds the bitmaps of the current pages, keyed by image key, only while rebuildPager swaps
     * the adapter; it is cleared before and after the swap and in onDestroy.
     */
    final PendingIndex pendingIndex = new PendingIndex();
    /**
     * These three flags feed updateBusyState: exporting while an export thread runs and reporting
     * while a report request is in flight.
     */
    boolean exporting;
    boolean imageReady;
    boolean reporting;
    /**
     * imageFocused is set when the image changes and cleared on removal or rebuild; pendingLayout
     * records whether the chrome was shown by a tap and can be hidden by the next click.
     */
    boolean imageFocused;
    boolean pendingLayout;
    ContactItem contact;
    ChatItem chatItem;
    /**
     * Id of the message to centre the pager on, taken from saved state or the intent; it is
     * cleared once a non-empty list is shown, so later rebuilds follow the current page instead.
     */
    String historyId;
    /**
     * While true, onResume and rebuildPager skip building the pager.
     */
    boolean loadingHistory;
    ViewPagerVerticalEx pager;
    ArrayList<View> tiles;
    /**
     * Page layout currently selected in the pager; onClick and the current-image helpers act only
     * through it.
     */
    SlidingFrameLayout currentPage;
    MenuDialog menuDialog;
    private SlidingFrameLayout topBar;
    private TextView emptyText;
    private Toolbar toolbar;
    private ViewPagerTabState pagerState;
    /**
     * Set by showPage and cleared by rebuildPager just before setCurrentItem, so rebuildPager can
     * tell whether showPage already ran for the new page.
     */
    private boolean suppressPageUpdate;
    private boolean fromRecent;
    /**
     * pagerValid false forces a full rebuild with a new item list; listValid false alone only
     * rebinds the existing pages' content.
     */
    private boolean pagerValid = true;
    private boolean listValid = true;
    private ConfigValue historyOption;
    private ContactItem initialContact;
    /**
     * Re-inflates the content of every page in the pager so it picks up the new theme. The
     * portrait or landscape layout follows the current orientation. The old child of
     * contact_parent is released and removed before the new view is styled, bound through
     * bindContent and added with MATCH_PARENT width and WRAP_CONTENT height (-1, -2). Pages
     * without a view or without a ViewGroup host are skipped.
     */
    @Override
    public void onNightModeChanged() {
        ViewPagerTabState ps = pagerState;
        if (ps != null) {
            GalleryPagerAdapter adapter = (GalleryPagerAdapter) ps;
            if (adapter.activity.pager != null) {
                for (int i = 0; i < adapter.activity.pager.getChildCount(); i++) {
                    View v = adapter.activity.pager.getChildAt(i);
                    ContactListItem li = (ContactListItem)v.getTag();
                    v = li.getView();
                    if (v != null) {
                        View m = v.findViewById(R.id.contact_parent);
                        if (m instanceof ViewGroup) {
                            ViewGroup g = (ViewGroup)m;
                            ListUtils.releaseView(g.getChildAt(0));
                            g.removeAllViews();
                            LayoutInflater inflater = LayoutInflater.from(adapter.activity.pager.getContext());
                            m = inflater.inflate(adapter.activity.isPortrait() ? R.layout.history_gallery_portrait : R.layout.history_gallery_landscape, null);
                            ContactDisplay.applyTextStyles(m);
                            li.bindContent(m, null);
                            g.addView(m, -1, -2);
                        }
                    }
                }
            }
        }
    }
    @Override
    protected void setupToolbar() {
        setSupportActionBar(toolbar);
    }
    @Override
    public int getThemeResId() {
        return isLightTheme() ? R.style.White_NoActionBar : R.style.Black_NoActionBar;
    }
    /**
     * Dismisses the options dialog and drops the reference, so the next menu tap in onClick builds
     * a fresh dialog.
     */
    @Override
    protected void closeDialogAndMenu() {
        super.closeDialogAndMenu();
        MenuDialog dialog = menuDialog;
        if (dialog != null) {
            dialog.dismiss();
            menuDialog = null;
        }
    }
    /**
     * Refreshes the title and marks both the pager and the list stale without rebuilding, so the
     * next rebuildPager call does a full rebuild. It also clears the button setup of every tile
     * and every pager page so their buttons are set up again on the next bind.
     */
    @Override
    protected void onRefreshEnd() {
        setTitle(ContactDisplay.getDisplayName(contact));
        pagerValid = false;
        listValid = false;
        if (tiles != null) {
            for (View tile : tiles) {
                ((ContactListItem) tile.getTag()).clearButtonsSetUp();
            }
        }
        if (pager != null) {
            int n = pager.getChildCount();
            for (int i = 0; i < n; i++) {
                ((ContactListItem) pager.getChildAt(i).getTag()).clearButtonsSetUp();
            }
        }
        supportInvalidateOptionsMenu();
    }
    /**
     * Handles taps only for views inside the current page: views with no id, or whose id resolves
     * to a different view in currentPage, are ignored. The menu button opens the options dialog
     * only if none is open; approve and decline go to submitApproval.
     */
    @Override
    public void onClick(View view) {
        if (currentPage == null) {
            return;
        }
        int viewId = view.getId();
        if (viewId == 0 || viewId == View.NO_ID) {
            return;
        }
        if ((currentPage.findViewById(viewId) != view)) {
            return;
        }
        if (viewId == R.id.menu) {
            if (menuDialog == null) {
                AppGlobals.getConfig();
                ArrayList list = new ArrayList<>();
                menuDialog = new GalleryMenuAdapter(this, true, true, list);
                Dialog dialog = menuDialog.createDialog(this, null, R.layout.menu_check, isLightTheme());
                if (dialog != null) {
                    menuDialog.setRegistered(true);
                    dialog.show();
                }
            }
        } else if ((viewId == R.id.approve) || (viewId == R.id.decline)) {
            submitApproval(viewId == R.id.approve ? true : false);
        }
    }
    /**
     * The layout is inflated and the toolbar looked up before super.onCreate, so toolbar is
     * already set for any setupToolbar call from then on. Without a parsable contact extra the
     * activity finishes at once. The pager starts with a null adapter; the real adapter,
     * pagerState, is attached later by rebuildPager.
     */
    @Override
    @SuppressLint({"InlinedApi", "InflateParams"})
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        topBar = (SlidingFrameLayout)inflater.inflate(R.layout.activity_gallery, null);
        toolbar = (Toolbar)topBar.findViewById(R.id.toolbar);
        super.onCreate(savedInstanceState);
        setContentView(topBar);
        Intent intent = getIntent();
        String contactJSON = intent.getStringExtra("contact");
        if (contactJSON != null) {
            try {
                initialContact = ContactItem.fromJson(new JSONObject(contactJSON));
            } catch (JSONException e) {
            }
        }
        if (initialContact == null) {
            finish();
            return;
        }
        historyOption = AppGlobals.getConfig().getHistoryOption();
        // The observer may fire off the UI thread, so the stale mark and menu refresh are posted
        // to it.
        historyOption.addObserver(() -> runOnUiThread(() -> {
            markPagerStale();
            invalidateOptionsMenu();
        }));
        // A saved historyId from onSaveInstanceState wins over the intent, so rotation keeps the
        // page that was shown.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("historyId")) {
            historyId = savedInstanceState.getString("historyId");
        } else {
            String s = intent.getStringExtra("recent");
            if (MediaUtils.isEmpty(s)) {
                historyId = (String) MediaUtils.nullIfEmpty(intent.getStringExtra("historyId"));
            } else {
                // A recent item switches the activity to single-item mode: chatItem holds the one
                // image and the history command is queued, with loadingHistory blocking pager
                // builds meanwhile. A malformed JSON value leaves chatItem null and historyId
                // unset.
                try {
                    if ((chatItem = ChatItem.fromJson(new JSONObject(s))) != null) {
                        fromRecent = true;
                        MessageHistory loc = SeldezoBase.getInstance().getClient().getMessageHistory();
                        if (loc != null) {
                            loadingHistory = true;
                            loc.queueCommand(chatItem.getHid(), new GalleryStateListener(this), SeldezoBase.getInstance());
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        exporting = false;
        refreshContact();
        pager = findViewById(R.id.pager);
        emptyText = findViewById(R.id.empty);
        GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(this);
        pager.setOnPageChangeListener(new GalleryPageChangeListener(this));
        pager.setEvents(new GalleryPagerGate(this));
        pagerState = pagerAdapter;
        pager.setVertical(true);
        pager.setAdapter(null);
        pager.setOffscreenPageLimit(1);
        pager.setCurrentItem(0, false);
        // Runs the same invalidation as a refresh, marking pager and list stale so the first
        // onResume performs a full build.
        onRefreshEnd();
        SeldezoBase.getInstance().sendEventAlert(contact.getRawName(), contact instanceof Channel);
    }
    /**
     * Detaches every listener and adapter from the pager and releases the tile views after
     * resetting their items, then drops view references. historyOption.register() is called and
     * the field cleared so the observer added in onCreate is not used afterwards.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onDestroy() {
        closeDialogAndMenu();
        topBar = null;
        toolbar = null;
        if (pager != null) {
            pager.setAdapter(null);
            pager.setOnPageChangeListener(null);
            pager.setOnTouchListener(null);
            pager.setEvents(null);
            pager = null;
        }
        if (tiles != null) {
            for (View tile : tiles) {
                ((ContactListItem) tile.getTag()).resetState();
                ListUtils.releaseView(tile);
            }
            tiles.clear();
            tiles = null;
        }
        if (pagerState != null) {
            pagerState.tooltip = null;
        }
        currentPage = null;
        emptyText = null;
        pendingLayout = false;
        imageFocused = false;
        if (historyOption != null) {
            historyOption.register();
            historyOption = null;
        }
        pendingIndex.clear();
        super.onDestroy();
    }
    /**
     * The two send-photo items first check canSendImage; when sending is not allowed and a reason
     * was filled in, the reason is shown as a toast instead. Unknown items return false so other
     * handlers can take them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_send_library_photo:
            case R.id.menu_send_camera_photo:
                FlagHolder allowed = new FlagHolder();
                NameHolder reason = new NameHolder();
                if (canSendImage(contact, allowed, reason, false) && allowed.getValue()) {
                    if (itemId == R.id.menu_send_camera_photo) {
                        sendImageMessage(contact, PhotoSource.CAMERA, null, null);
                    } else if (itemId == R.id.menu_send_library_photo) {
                        sendImageMessage(contact, PhotoSource.BROWSE, null, null);
                    }
                } else if (reason.getName() != null) {
                    showToast((CharSequence) reason.getName());
                }
                break;
            default:
                return false;
        }
        return true;
    }
    /**
     * The menu is rebuilt on each call. Send items appear only for a contact with notifications
     * enabled, when the client allows offline use or the history option is on, and when
     * canSendImage allows it. The camera item is added only if the device has a camera and takes
     * order 0, so the library item then takes order 1.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if ((contact != null) && contact.isNotifyEnabled()) {
            ClientSession client = SeldezoBase.getInstance().getClient();
            if (client.isOfflineAllowed() || ((historyOption != null) && (Boolean) historyOption.getValue())) {
                FlagHolder allowed = new FlagHolder();
                if (canSendImage(contact, allowed, null, false) && allowed.getValue()) {
                    int order = 0;
                    if (DeviceInfo.hasCamera()) {
                        MenuItem item = menu.add(Menu.NONE, R.id.menu_send_camera_photo, order++, AppGlobals.getDeviceInfo().formatName("menu_send_image_camera"));
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        setMenuItemAction(item, false, true, "ic_camera");
                    }
                    MenuItem item = menu.add(Menu.NONE, R.id.menu_send_library_photo, order++, AppGlobals.getDeviceInfo().formatName("menu_send_image_library"));
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    setMenuItemAction(item, false, true, "ic_folder");
                }
            }
            return true;
        } else {
            return true;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * Records a screen view, with a fixed path for the recents entry and a path built from the
     * contact's type label otherwise, then rebuilds the pager unless a history load is still
     * pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (contact != null) {
            if (fromRecent) {
                ServiceLocator.getCallHandler().trackScreen("/Recents/Picture", null);
            } else {
                ServiceLocator.getCallHandler().trackScreen(AppLog.prefix("/Details/").append(contact.getTypeLabel()).append("/Gallery").toString(), null);
            }
        }
        if (!loadingHistory) {
            rebuildPager(true);
        }
    }
    /**
     * Saves the id of the message on the current page. Pages are in reverse item order, so page p
     * maps to item count - p - 1; with 5 items, page 4 is item 0. Nothing is saved when there is
     * no list, the index is out of range or the item is not a ChatMessage.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pagerState == null) {
            return;
        }
        ItemList items = pagerState.tooltip;
        if (items == null) {
            return;
        }
        int count = items.size();
        if (count <= 0) {
            return;
        }
        if (GalleryActivity.this.pager == null) {
            return;
        }
        int currentItem = GalleryActivity.this.pager.getCurrentItem();
        if ((currentItem < 0) || (currentItem >= count)) {
            return;
        }
        Object o = items.get(count - currentItem - 1);
        if (o instanceof ChatMessage) {
            outState.putString("historyId", ((ChatMessage) o).getId());
        }
    }
    @Override
    protected void onStateChanged(boolean restart) {
        markPagerStale();
    }
    /**
     * Removing the image drops focus, shows the chrome and rebuilds without forcing the current
     * page to the newest image.
     */
    @Override
    public void onImageRemoved(GalleryImageView image) {
        imageFocused = false;
        pendingLayout = false;
        setChromeVisible(true, isResumed());
        rebuildPager(false);
    }
    /**
     * When the caption belongs to the current page, the image is marked ready if its id matches
     * the page's item; for a history message that is still unread, marking it read is attempted as
     * well. The admin controls of the hosting page are updated in every case where the parent is a
     * page.
     */
    @Override
    public void onImageCaptionChanged(GalleryImageView image, String itemId) {
        if (pager == null || image == null || itemId == null) {
            return;
        }
        ViewParent parent = image.getParent();
        if (!(parent instanceof View)) {
            return;
        }
        View view = (View) parent;
        Object tag = view.getTag();
        if (!(tag instanceof ContactListItem)) {
            return;
        }
        if (parent == currentPage) {
            ContactListItem li = (ContactListItem) tag;
            ChatItem ci = li.getMessage();
            if (ci != null) {
                if (itemId.equals(ci.getHid())) {
                    setImageReady(true);
                }
            } else {
                ChatMessage cm = li.getChatMessage();
                if ((cm != null) && itemId.equals(cm.getId())) {
                    setImageReady(true);
                    if (!cm.isRead()) {
                        tryMarkRead(currentPage, (GalleryImageView)((ViewGroup)currentPage).findViewById(R.id.info_icon), cm, SeldezoBase.getInstance().getClient().getMessageHistory());
                    }
                }
            }
        }
        ContactListItem li = (ContactListItem) tag;
        li.updateAdminVisibility(view);
    }
    /**
     * A changed image takes focus and hides the chrome, animating only when the activity is
     * resumed.
     */
    @Override
    public void onImageChanged(GalleryImageView image) {
        imageFocused = true;
        pendingLayout = false;
        setChromeVisible(false, isResumed());
    }
    // GalleryImageView reports a tap on the image (onViewTap) as onImageLoaded.
    @Override
    public void onImageLoaded(GalleryImageView image) {
        // Nothing happens before a page is selected.
        FrameLayout page = currentPage;
        if (page == null) {
            return;
        }
        // Toggle the chrome: show it unless the page overlay is currently visible
        pendingLayout = !((page.getChildCount() > 1) && (page.getChildAt(1).getVisibility() == View.VISIBLE));
        setChromeVisible(pendingLayout, true);
    }
    /**
     * Only hides chrome that was shown by a tap on a focused image; otherwise the click is
     * ignored.
     */
    @Override
    public void onImageClick(GalleryImageView image) {
        if (!imageFocused) {
            return;
        }
        if (!pendingLayout) {
            return;
        }
        pendingLayout = false;
        setChromeVisible(false, true);
    }
    /**
     * A removed callback counts as a finished review and an added callback as a failed one; both
     * go through updateApproval with the received flag.
     */
    @Override
    public void onContactRemoved(String fullName, boolean approve) {
        updateApproval(fullName, approve, true);
    }
    @Override
    public void onContactAdded(String fullName, boolean cancelled) {
        updateApproval(fullName, cancelled, false);
    }
    /**
     * Event types 0 and 1, and 21 to 24, fall through to refresh the options menu and the menu
     * dialog. The other handled types return early after their own work, and unknown types are
     * ignored.
     */
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        int type = event.getType();
        if (type != 0 && type != 1) {
            // Type 6 only refreshes the menu dialog.
            if (type == 6) {
                notifyMenuChanged();
                return;
            }
            // Contacts changed: the contact is looked up again, then a history change forces a
            // full rebuild while any other change only rebinds the pages. The title and menu are
            // refreshed only when the event includes this contact.
            if (type == 7) {
                refreshContact();
                if (contact != null) {
                    if (((ContactsChangedEvent) event).isHistoryChanged()) {
                        markPagerStale();
                    } else {
                        markListStale();
                    }
                }
                if (((ContactsChangedEvent) event).contains(contact)) {
                    supportInvalidateOptionsMenu();
                    setTitle(ContactDisplay.getDisplayName(contact));
                }
                return;
            }
            // Only history mode (no chatItem) reacts. A matching ChatMessage in the to or cc
            // arrays forces a full rebuild; otherwise a matching ChatMessage in the bcc array only
            // rebinds the list. The scans stop at the first match.
            if (type == 43) {
                if (chatItem == null && contact != null) {
                    RecipientsEvent change = (RecipientsEvent) event;
                    Object[] added = change.to;
                    Object[] updated = change.cc;
                    Object[] removed = change.bcc;
                    boolean pagerChanged = false;
                    if (added != null) {
                        for (int i = 0; i < added.length && !pagerChanged; i++) {
                            HistoryItem item = (HistoryItem) added[i];
                            if (item.matchesContact(contact) && item instanceof ChatMessage) {
                                pagerChanged = true;
                            }
                        }
                    }
                    if (updated != null && !pagerChanged) {
                        for (int i = 0; i < updated.length && !pagerChanged; i++) {
                            HistoryItem item = (HistoryItem) updated[i];
                            if (item.matchesContact(contact) && item instanceof ChatMessage) {
                                pagerChanged = true;
                            }
                        }
                    }
                    boolean listChanged = false;
                    if (removed != null && !pagerChanged) {
                        for (int i = 0; i < removed.length && !listChanged; i++) {
                            HistoryItem item = (HistoryItem) removed[i];
                            if (item.matchesContact(contact) && item instanceof ChatMessage) {
                                listChanged = true;
                            }
                        }
                    }
                    if (pagerChanged) {
                        markPagerStale();
                        return;
                    }
                    if (listChanged) {
                        markListStale();
                        return;
                    }
                }
                return;
            }
            // Image bytes for a history item are handed to the single on-screen page whose image
            // key equals the item id; the first match ends the search. Events are dropped when the
            // pager is stale, absent or in single-item mode.
            if (type == 44) {
                if (chatItem == null) {
                    FileDataRequest imageEvent = (FileDataRequest) event;
                    HistoryItem item = imageEvent.getSource();
                    if (item != null) {
                        byte[] data = imageEvent.getData();
                        boolean full = imageEvent.isSuccess();
                        String format = imageEvent.getFileName();
                        if (pagerValid && pager != null) {
                            String id = item.getId();
                            if (id == null) {
                                return;
                            }
                            for (int i = 0; i < pager.getChildCount(); i++) {
                                View child = pager.getChildAt(i);
                                ContactListItem tag = (ContactListItem) child.getTag();
                                if (tag != null) {
                                    HistoryImageView image = (GalleryImageView) child.findViewById(R.id.info_icon);
                                    if (image != null) {
                                        String key = image.getImageKey();
                                        if (key == null) {
                                            key = "";
                                        }
                                        if (id.equals(key)) {
                                            image.sendData(item.getId(), data, full, format);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
                return;
            }
            // Same routing as type 44 but for the recent ChatItem, matched by its hid and used
            // only in single-item mode.
            if (type == 57) {
                if (chatItem != null) {
                    DataEvent imageEvent = (DataEvent) event;
                    ChatItem item = imageEvent.getSource();
                    if (item != null) {
                        byte[] data = imageEvent.getData();
                        boolean full = imageEvent.isEnabled();
                        String format = imageEvent.getText();
                        if (pagerValid && pager != null) {
                            String id = item.getHid();
                            if (id == null) {
                                return;
                            }
                            for (int i = 0; i < pager.getChildCount(); i++) {
                                View child = pager.getChildAt(i);
                                ContactListItem tag = (ContactListItem) child.getTag();
                                if (tag != null) {
                                    HistoryImageView image = (GalleryImageView) child.findViewById(R.id.info_icon);
                                    if (image != null) {
                                        String key = image.getImageKey();
                                        if (key == null) {
                                            key = "";
                                        }
                                        if (id.equals(key)) {
                                            image.sendData(item.getHid(), data, full, format);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
                return;
            }
            // A status event for this contact's name triggers a list rebind, but only when the
            // contact's status is 1.
            if (type == 85) {
                ContactStatusEvent statusEvent = (ContactStatusEvent) event;
                ContactItem current = contact;
                if (current != null && current.getStatus() == 1 && ContactItem.sameNameAsString(contact, statusEvent.getName())) {
                    markListStale();
                }
                return;
            }
            switch (type) {
                case 21:
                case 22:
                case 23:
                case 24:
                    break;
                default:
                    return;
            }
        }
        supportInvalidateOptionsMenu();
        notifyMenuChanged();
    }

    /**
     * Static helpers like this one let the adapter, listeners and callbacks reach the activity's
     * package-private state.
     */
    static void applyImageReady(GalleryActivity activity, boolean ready) {
        if (activity.imageReady != ready) {
            activity.imageReady = ready;
            activity.notifyMenuChanged();
        }
    }
    // Deletes the current image and, when asked, also reports it to the channel
    static void deleteCurrentImage(GalleryActivity activity, boolean report) {
        ContactListItem reportItem = null;
        ClientSession client = AppGlobals.getClient();
        if (client == null) {
            return;
        }
        if (!(Boolean) client.getSettings().getHistoryLocked().getValue() && activity.pager != null) {
            FrameLayout page = activity.currentPage;
            if (page != null) {
                ContactListItem tag = (ContactListItem) page.getTag();
                if (tag != null) {
                    HistoryItem message = tag.getChatMessage();
                    if (message != null) {
                        MessageHistory history = client.getMessageHistory();
                        if (history != null) {
                            history.deleteItem(message);
                            client.getConnectionHolder().markDeletedFor(activity.contact, message.getId());
                        }
                    } else {
                        ChatItem chat = tag.getMessage();
                        if (chat != null) {
                            client.getConnectionHolder().markDeletedFor(activity.contact, chat.getHid());
                            activity.finish();
                        }
                    }
                }
            }
        }
        // Reporting is allowed only for channels when the client is not in offline mode, and only
        // for incoming items; an outgoing item ends the method. For a history message the
        // description is the reported id, for a recent item its id. In images mode 3 the image is
        // also declined before the report request is sent and the busy state is turned on.
        if (report && !client.isOfflineAllowed() && activity.contact instanceof Channel) {
            FrameLayout page = activity.currentPage;
            if (page != null) {
                reportItem = (ContactListItem) page.getTag();
            }
            if (reportItem != null) {
                ChatMessage message = reportItem.getChatMessage();
                String id;
                ChannelUser author;
                if (message != null && message.isIncoming()) {
                    id = message.getDescription();
                    author = message.getSession();
                } else {
                    ChatItem chat = reportItem.getMessage();
                    if (chat == null || !chat.isIncoming()) {
                        return;
                    }
                    id = chat.getId();
                    author = chat.getAuthor();
                }
                if (id != null && author != null) {
                    if ((((Channel) activity.contact).getImagesMode() == 3)) {
                        activity.submitApproval(false);
                    }
                    ReportRequest request = new GalleryCallbacks(activity, SeldezoBase.getInstance().getClient());
                    activity.reporting = true;
                    activity.updateBusyState();
                    request.send(author.getName(), activity.contact.getRawName(), id);
                }
            }
        }
    }
    // Toggles the up or down rating of the current image
    static void rateCurrentImage(GalleryActivity activity, boolean up) {
        if (activity.currentPage == null) {
            return;
        }
        ContactItem current = activity.contact;
        if ((current instanceof Channel) && current.supportsVoice()) {
            ContactListItem tag = (ContactListItem) activity.currentPage.getTag();
            if (tag != null) {
                ChatMessage message = tag.getChatMessage();
                if (message != null) {
                    int rating = 0;
                    if (up) {
                        if (message.getFlagCount() <= 0) {
                            rating = 1;
                        }
                    } else if (message.getFlagCount() >= 0) {
                        rating = -1;
                    }
                    SeldezoBase.getInstance().getClient().rateImage((Channel) activity.contact, message, rating);
                }
            }
        }
    }
    /**
     * Returns null when no page is selected, the history store is missing or the page holds a
     * recent item instead of a history message.
     */
    static ChatMessage getCurrentMessage(GalleryActivity activity) {
        SlidingFrameLayout page = activity.currentPage;
        ChatMessage message = null;
        if (page != null && SeldezoBase.getInstance().getClient().getMessageHistory() != null) {
            ContactListItem tag = (ContactListItem) activity.currentPage.getTag();
            if (tag != null) {
                message = tag.getChatMessage();
            }
        }
        return message;
    }
    static void selectPage(GalleryActivity activity, int page) {
        activity.showPage(page);
    }
    /**
     * Runs only for a ready image and when no export is already running. The full-size bitmap is
     * preferred, with the small one as fallback, and both timestamps are 0 when the page has no
     * item. An extra retain is taken before the export thread starts and dropped right after
     * launch, so the reference count stays above zero across the handoff. With no bitmap an error
     * is logged and nothing is exported.
     */
    static void exportCurrentImage(GalleryActivity activity) {
        if (activity.pager == null) {
            return;
        }
        FrameLayout page = activity.currentPage;
        if (page != null && activity.imageReady && !activity.exporting) {
            ContactListItem tag = (ContactListItem) page.getTag();
            if (tag != null) {
                HistoryImageView image = (GalleryImageView) activity.currentPage.findViewById(R.id.info_icon);
                RefCounted bitmap = image.acquireImage(true);
                if (bitmap == null) {
                    bitmap = image.acquireImage(false);
                }
                if (bitmap != null) {
                    ChatMessage message = tag.getChatMessage();
                    long serverTime;
                    long time;
                    if (message != null) {
                        time = message.getTimestamp();
                        serverTime = message.getServerTimestamp();
                    } else {
                        ChatItem chat = tag.getMessage();
                        if (chat != null) {
                            time = chat.getTime();
                            serverTime = chat.getServerTimestamp();
                        } else {
                            serverTime = 0L;
                            time = 0L;
                        }
                    }
                    bitmap.retain();
                    activity.exporting = true;
                    activity.updateBusyState();
                    new ImageExportThread(activity, "Export image", bitmap, serverTime, time).launch();
                    bitmap.release();
                } else {
                    AppLog.error("GALLERY: Failed to save the image (image unavailable)", "entry",
                            "GALLERY: Failed to save the image (image unavailable)", (Throwable) null);
                }
            }
        }
    }
    static void applyChromeVisible(GalleryActivity activity, boolean visible, boolean animate) {
        activity.setChromeVisible(visible, animate);
    }
    static void markRead(GalleryActivity activity, View pageLayout, GalleryImageView image, ChatMessage message, MessageHistory history) {
        activity.tryMarkRead(pageLayout, image, message, history);
    }

    /**
     * Both mark helpers rebuild at once; rebuildPager itself still returns early when paused or
     * loading.
     */
    private void markPagerStale() {
        pagerValid = false;
        rebuildPager(true);
    }
    private void markListStale() {
        listValid = false;
        rebuildPager(true);
    }
    /**
     * Uses the current stored copy of the contact when one matches the intent's contact, falling
     * back to the intent's copy.
     */
    private void refreshContact() {
        contact = AppLog.getInstance().findMatching(initialContact, true);
        if (contact == null) {
            contact = initialContact;
        }
    }
    final void notifyMenuChanged() {
        if (menuDialog == null) {
            return;
        }
        menuDialog.notifyItemsChanged();
    }
    /**
     * Callable from any thread: off the UI thread it re-posts itself and returns. It passes true
     * while any approval, export or report is in flight and does nothing once the activity is no
     * longer alive.
     */
    final void updateBusyState() {
        if (getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            runOnUiThread(() -> {
                updateBusyState();
            });
            return;
        }
        if (!isAlive()) {
            return;
        }
        setActionBarEnabled(!pendingApprovals.isEmpty() || exporting || reporting);
    }
    /**
     * Starts a review of the current page's history message. Duplicate requests for the same
     * description are ignored while one is pending. The page is rebound after the entry is added
     * so it can reflect the pending state before the client request is sent.
     */
    final void submitApproval(boolean approve) {
        if (currentPage == null) {
            return;
        }
        ContactListItem item = (ContactListItem) currentPage.getTag();
        if (item == null) {
            return;
        }
        ChatMessage msg = item.getChatMessage();
        // Only messages whose getApprovalState is 0 can be reviewed.
        if ((msg == null) || (msg.getApprovalState() != 0)) {
            return;
        }
        if (pendingApprovals.containsKey(msg.getDescription())) {
            return;
        }
        pendingApprovals.put(msg.getDescription(), new Counter(approve ? 1 : 2));
        updateBusyState();
        item.bindView(currentPage);
        SeldezoBase.getInstance().getClient().reviewChannelImage(msg, approve, this);
    }
    /**
     * Callable from any thread: off the UI thread it re-posts itself. The pending entry is removed
     * even when the activity is no longer alive. On failure the page holding the message with that
     * description is rebound, clearing its pending look, and a failure toast names whether approve
     * or decline failed.
     */
    private void updateApproval(String id, boolean approve, boolean succeeded) {
        if (id == null) {
            return;
        }
        if (getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            runOnUiThread(() -> updateApproval(id, approve, succeeded));
            return;
        }
        pendingApprovals.remove(id);
        if (!isAlive()) {
            return;
        }
        updateBusyState();
        if (succeeded) {
            return;
        }
        int n = pager.getChildCount();
        for (int i = 0; i < n; i++) {
            ContactListItem item = (ContactListItem) pager.getChildAt(i).getTag();
            ChatMessage msg = item.getChatMessage();
            if (msg != null) {
                String key = msg.getDescription();
                if (key == null) {
                    key = "";
                }
                if (key.equals(id)) {
                    item.bindView(item.getView());
                    break;
                }
            }
        }
        showToast((CharSequence) AppGlobals.getDeviceInfo().formatName(approve ? "toast_image_approve_failure" : "toast_image_decline_failure"));
    }
    private void setImageReady(boolean ready) {
        if (imageReady != ready) {
            imageReady = ready;
            notifyMenuChanged();
        }
    }
    /**
     * Binds every page view currently in the pager for selected page index page. Each page's item
     * comes from the reversed list, item size - index - 1, and out-of-range or unsupported items
     * clear the image. The selected page gets its large image, becomes currentPage and sets
     * imageReady; the other pages fall back to the small image, lose the active state and slide
     * their overlay in. Small images are loaded for every page whose key changed or that is not
     * highlighted.
     */
    private void showPage(int page) {
        suppressPageUpdate = true;
        if (pager == null) {
            return;
        }
        ViewPagerTabState adapter = (ViewPagerTabState)pager.getAdapter();
        if (adapter == null) {
            return;
        }
        ItemList items = adapter.tooltip;
        if (items == null) {
            return;
        }
        int n = pager.getChildCount();
        for (int i = 0; i < n; i++) {
            ContactListItem li = (ContactListItem) pager.getChildAt(i).getTag();
            View view = li.getView();
            if (view == null) {
                continue;
            }
            GalleryImageView image = view.findViewById(R.id.info_icon);
            if (image == null) {
                continue;
            }
            int index = li.getIndex();
            String hid = null;
            if ((index < 0) || (index >= items.size())) {
                image.clearImage();
            } else {
                Object o = items.get(items.size() - index - 1);
                if (o instanceof ChatMessage) {
                    MessageHistory history = SeldezoBase.getInstance().getClient().getMessageHistory();
                    ChatMessage msg = (ChatMessage)o;
                    if (history == null) {
                        image.clearImage();
                    } else {
                        hid = msg.getId();
                        // True when the view still shows a different item, so both loads below run
                        // even if the dim and highlight flags say the view is current.
                        boolean imageKeySet = !image.matchesKey(hid);
                        image.updateImageKey(hid, true);
                        if (index == page) {
                            // The selected history message is added to the ready set before its
                            // large image is requested and read state is checked.
                            history.addReadyItem(msg);
                            if (imageKeySet || !li.isDimmed()) {
                                if (!image.isImageShown(hid, true)) {
                                    history.loadImage(msg, image, true, true);
                                }
                            }
                            tryMarkRead(image, image, msg, history);
                        } else {
                            image.setActive(false);
                            image.showSmallImage();
                            li.setDimmed(false);
                        }
                        if (imageKeySet || !li.isHighlighted()) {
                            if (!image.isImageShown(hid, false)) {
                                history.loadImage(msg, image, false, true);
                            }
                        }
                    }
                } else if (o instanceof ChatItem) {
                    RecentsManager cm = SeldezoBase.getInstance().getClient().getConnectionHolder();
                    ChatItem item = (ChatItem)o;
                    if (cm == null) {
                        image.clearImage();
                    } else {
                        hid = item.getHid();
                        boolean imageKeySet = !image.matchesKey(hid);
                        image.updateImageKey(hid, true);
                        if (index == page) {
                            if (imageKeySet || !li.isDimmed()) {
                                if (!image.isImageShown(hid, true)) {
                                    cm.addEntryFromStore(item, image, null, true);
                                }
                            }
                        } else {
                            image.setActive(false);
                            image.showSmallImage();
                            li.setDimmed(false);
                        }
                        if (imageKeySet || !li.isHighlighted()) {
                            if (!image.isImageShown(hid, false)) {
                                cm.addEntryFromStore(item, image, null, false);
                            }
                        }
                    }
                } else {
                    image.clearImage();
                }
                if (index == page) {
                    currentPage = (SlidingFrameLayout)view;
                    image.setActive(true);
                    setImageReady(image.hasImage(hid));
                } else {
                    ((SlidingFrameLayout)view).animateChild(1, true, isResumed() ? SlideDirection.BOTTOM : SlideDirection.NONE, null);
                }
                li.bindView(view);
            }
        }
    }
    /**
     * Child 2 of the top bar slides from the top and child 1 of the current page from the bottom;
     * with animate false both change without sliding.
     */
    private void setChromeVisible(boolean visible, boolean animate) {
        if (topBar != null) {
            topBar.animateChild(2, visible, animate ? SlideDirection.TOP : SlideDirection.NONE, null);
        }
        if (currentPage != null) {
            currentPage.animateChild(1, visible, animate ? SlideDirection.BOTTOM : SlideDirection.NONE, null);
        }
    }
    /**
     * Rebuilds the pager when pager or list is stale, or whenever the history option is off and an
     * adapter is attached. A stale list with a valid pager only rebinds each page's content.
     * Otherwise a new item list is built, the adapter is swapped with the current bitmaps kept in
     * pendingIndex, the target page is selected and the empty text is updated. On every path that
     * reaches the end both validity flags are set back to true.
     */
    final void rebuildPager(boolean updateCurrentPage) {
        ClientSession client = AppGlobals.getClient();
        if (client == null) {
            return;
        }
        if (loadingHistory) {
            return;
        }
        if (pager == null) {
            return;
        }
        ViewPagerTabState buildAdapter = (ViewPagerTabState)pager.getAdapter();
        boolean showList = !(Boolean) historyOption.getValue();
        boolean listsFromExistingAdapter = showList && (buildAdapter != null);
        // Nothing to do when nothing is stale, and a stale pager waits for onResume when the
        // activity is paused.
        if (!listsFromExistingAdapter && (pagerValid && listValid || !isResumed())) {
            return;
        }
        // List-only refresh: the items are kept, and each page's state is cleared and its content
        // and admin controls rebound.
        if (!listsFromExistingAdapter && pagerValid && (buildAdapter != null)) {
            for (int p = 0; p < pager.getChildCount(); p++) {
                ContactListItem tag = (ContactListItem)pager.getChildAt(p).getTag();
                View view = tag.getView();
                if (view == null) {
                    continue;
                }
                tag.clearState();
                View host = view.findViewById(R.id.contact_parent);
                if (host instanceof ViewGroup) {
                    tag.bindContent(((ViewGroup)host).getChildAt(0), null);
                }
                tag.updateAdminVisibility(view);
            }
            listValid = true;
            return;
        }
        // продолжаем полную перестройку ниже
        boolean showPager = !showList && (contact != null);
        // Jump to the newest image when there was no adapter yet or the last page was being shown
        boolean wantLatest = (buildAdapter == null) || (updateCurrentPage && !((currentPage != null) && imageFocused) && (pager.getCurrentItem() == buildAdapter.getCount() - 1));
        boolean muteFlagAvailable = client.hasMuteFlag();
        boolean storageAvailable = MediaUtils.isExternalStorageAvailable();
        // History images need both the client's mute flag and external storage; without them no
        // list is built and the empty text explains which is missing.
        boolean hasHistory = muteFlagAvailable && storageAvailable;
        ItemList images = null;
        VerticalPagerAdapter pendingAdapter = null;
        int oldSequence = -1;
        int oldCount = -1;
        MessageHistory currentStore = null;
        boolean historyReady = false;
        int newIndex = -1;
        if (showPager) {
            pendingAdapter = pagerState;
            if (buildAdapter != null) {
                oldCount = buildAdapter.getCount();
                oldSequence = pager.getCurrentItem();
            }
            if (chatItem != null) {
                images = new ObjectList();
                images.add(chatItem);
            } else if (hasHistory) {
                MessageHistory history = client.getMessageHistory();
                currentStore = history;
                if (history != null) {
                    boolean loaded = history.isLoaded();
                    historyReady = loaded;
                    if (!loaded) {
                        // The snapshot is centred on historyId when set, otherwise on the message
                        // of the page shown before the rebuild, read through the reversed index
                        // count - p - 1.
                        String snapshotCenterId = historyId;
                        if (snapshotCenterId == null) {
                            if (buildAdapter == null || oldSequence < 0 || oldSequence >= oldCount) {
                                snapshotCenterId = null;
                            } else {
                                Object oldImage = buildAdapter.tooltip.get(oldCount - oldSequence - 1);
                                if (oldImage instanceof ChatMessage) {
                                    snapshotCenterId = ((ChatMessage) oldImage).getId();
                                } else {
                                    snapshotCenterId = null;
                                }
                            }
                        }
                        Snapshot snapshot = history.takeSnapshot(contact, 0, Integer.MAX_VALUE, 8, snapshotCenterId);
                        if (snapshot != null) {
                            images = snapshot.getItem();
                            newIndex = snapshot.getCount();
                            // When the snapshot reports no centre index but one was wanted, the
                            // old page position is kept. Example: 12 items and old page 3 give
                            // newIndex 12 - 3 - 1 = 8.
                            if ((newIndex < 0) && ((snapshotCenterId != null) || !wantLatest)) {
                                if (oldSequence >= 0) {
                                    newIndex = images.size() - oldSequence - 1;
                                }
                            }
                        }
                    }
                }
            }
            // If the user is working on a focused image and the centre is known, the rebuild is
            // abandoned so the shown page is not replaced.
            if (!(currentPage != null && imageFocused && newIndex >= 0)) {
                pagerState.tooltip = images;
            } else {
                return;
            }
        } else {
            pagerState.tooltip = null;
        }
        pendingIndex.clear();
        // Each page's small and large bitmaps are stored under its image key before the adapter is
        // swapped; the local reference is released once stored.
        if (pager != null) {
            for (int p = 0; p < pager.getChildCount(); p++) {
                ContactListItem tag = (ContactListItem)pager.getChildAt(p).getTag();
                View view = tag.getView();
                if (view == null) {
                    continue;
                }
                GalleryImageView image = view.findViewById(R.id.info_icon);
                String imageKey = image.getImageKey();
                RefCounted small = image.acquireImage(false);
                if (small != null) {
                    pendingIndex.add(imageKey, false, small);
                    small.release();
                }
                RefCounted big = image.acquireImage(true);
                if (big != null) {
                    pendingIndex.add(imageKey, true, big);
                    big.release();
                }
            }
        }
        if (buildAdapter != null) {
            pager.setCurrentItem(pager.getCurrentItem(), false);
        }
        int pageCount = 0;
        if (pendingAdapter != null) {
            pageCount = pendingAdapter.getCount();
        }
        // Pages run opposite to items, so the target page is pageCount - newIndex - 1; example: 10
        // pages and newIndex 2 select page 7. Without an index the last page, the newest image, is
        // selected.
        int page = pageCount - 1;
        if (newIndex >= 0) {
            page = pageCount - newIndex - 1;
        }
        currentPage = null;
        imageFocused = false;
        pendingLayout = false;
        pager.setAdapter(pendingAdapter);
        if (pageCount > 0) {
            // If setCurrentItem already led to showPage, the flag is set again and the direct call
            // is skipped; otherwise showPage runs here so the selected page is still bound.
            suppressPageUpdate = false;
            pager.setCurrentItem(page, false);
            if (!suppressPageUpdate) {
                GalleryActivity.this.showPage(page);
            }
            // Without a target id, a delayed scroll to the last page follows after 25 ms, animated
            // only when resumed; t captures the count because the lambda needs a final value.
            if (historyId == null && wantLatest) {
                int t = pageCount;
                SeldezoBase.getInstance().postRunnable(() -> {
                    pager.setCurrentItem(t - 1, isResumed());
                }, 25);
            }
        }
        pendingIndex.clear();
        // With no items, the pager is hidden and the text names the first missing piece: the mute
        // flag, storage permission or storage, the history store, then the loading or no-images
        // state. In single-item mode the text stays empty.
        boolean empty = (images == null) || (images.size() == 0);
        String message = "";
        if (empty) {
            if (chatItem == null) {
                MessageFormatter af = AppGlobals.getDeviceInfo();
                if (!muteFlagAvailable) {
                    message = af.formatName("details_history_disabled");
                } else if (!storageAvailable) {
                    boolean hasPermission = PermissionHelper.hasWriteStorage();
                    if (!hasPermission) {
                        message = af.formatName("details_history_unavailable_permission");
                    } else {
                        message = af.formatName("details_history_unavailable");
                    }
                } else if (currentStore == null) {
                    message = af.formatName("details_history_error");
                } else if (historyReady) {
                    message = af.formatName("details_history_loading");
                } else {
                    message = af.formatName("details_history_no_images");
                }
            } else {
                message = "";
            }
        } else {
            historyId = null;
        }
        pager.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyText.setText(message);
        pagerValid = true;
        listValid = true;
    }
    /**
     * Marks a history message read only when it is unread and the store, page and image all exist.
     * The message also needs a shown image, unless its state is 1 or its sequence is
     * Integer.MAX_VALUE. Listeners of the item are notified before the client marks it read for
     * this contact.
     */
    private void tryMarkRead(View pageLayout, GalleryImageView image, ChatMessage message, MessageHistory history) {
        if (message.isRead() || (history == null) || (pageLayout == null) || (image == null)) {
            return;
        }
        if (!image.hasImage() && (message.getState() != 1) && (message.getSequence() != Integer.MAX_VALUE)) {
            return;
        }
        history.notifyListenersOfItem(message);
        ClientSession c = SeldezoBase.getInstance().getClient();
        c.markItemRead(contact, message);
    }
}
