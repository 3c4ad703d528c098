package com.seldezo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.NameHolder;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.history.ChatMessage;
import app.history.VoiceHistoryItem;
import app.history.HistoryPlayer;
import app.history.MessageHistory;
import app.history.ReceivedItem;
import app.history.RecordingItem;
import app.history.RemoteItem;
import app.history.RetentionState;
import app.history.Snapshot;
import app.util.BufferPool;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ConfigValue;
import com.seldezo.client.core.Dispatcher;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.RecipientsEvent;
import com.seldezo.client.core.messages.MessageAction;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;
import com.seldezo.ui.SlidingFrameLayout.SlideDirection;
import com.seldezo.ui.history.ContactHistoryItemInfo;
import com.seldezo.ui.history.DefaultHistoryListItemFactory;
import com.seldezo.ui.history.HistoryDetails;
import com.seldezo.ui.history.HistoryItemView;
import com.seldezo.ui.history.HistoryListItemButtonType;
import com.seldezo.ui.history.PermissionAction;
import com.vanniktech.emoji.EmojiPopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function0;

import net.beltator.R;

/**
 * The conversation history of the contact shown on the contact page: the list of its history
 * items (from the client's MessageHistory), the text box with emoji and camera buttons, voice
 * playback with a seek bar, and the share and delete selection modes. The row actions (copy,
 * delete, share, open location, vote) go to the history store and the activity. The page that
 * holds the panel supplies its visibility, title, dialogs and size (the abstract members).
 */
public abstract class HistoryPanel implements HistoryItemView, UiEventListener {

    /** Checked messages of one selection mode (share or delete), by message id. */
    public static final class SelectionState {
        private final Set<String> ids = new HashSet<>();

        public synchronized void reset() {
            ids.clear();
        }

        public synchronized boolean contains(String id) {
            return (id != null) && ids.contains(id);
        }

        /** Flips the mark of the id; true when it is now checked. */
        public synchronized boolean toggle(String id) {
            if (id == null) {
                return false;
            }
            if (ids.remove(id)) {
                return false;
            }
            ids.add(id);
            return true;
        }

        public synchronized int size() {
            return ids.size();
        }

        public synchronized String[] toArray() {
            return ids.toArray(new String[0]);
        }

        /** Drops ids no longer in the list. */
        synchronized void retain(Set<String> present) {
            ids.retainAll(present);
        }
    }

    protected final SeldezoActivity app;

    private ContactItem contact;
    private String targetName;
    private ChannelUser targetType;

    private View rootView;
    private ListViewEx listView;
    private TextingEditText textingEditText;
    private View textingView;
    private View textingShadow;
    private SlidingFrameLayout slidingLayout;
    private ImageButton sendButton;
    private ImageButton emojiButton;
    private ImageButton cameraButton;
    private View shareModeButton;
    private View deleteModeButton;
    private View shareButton;
    private View shareCancelButton;
    private View deleteButton;
    private View deleteCancelButton;
    private View emptyLayout;
    private TextView emptyTitle;
    private TextView emptyDescription;
    private TextView emptyLink;
    private View loadingView;
    private EmojiPopup emojiPopup;
    private AutoGrowTextWatcher textWatcher;

    private final SelectionState primaryState = new SelectionState();
    private final SelectionState secondaryState = new SelectionState();
    private final SelectionState tertiaryState = new SelectionState();

    private ContextMenuAction mode = ContextMenuAction.NONE;
    private final HistoryPlayer mainPlayer;
    private final HistoryPlayer altPlayer;
    private SeekBar seekBar;
    private TextView timeView;
    private boolean dragging;
    private boolean seeking;
    private boolean seekPending;

    private boolean historyDirty = true;
    private boolean reloadPosted;
    private boolean registered;
    private VoiceHistoryItem removedItem;
    private int selectedPosition = -1;
    private Object stickyHeader;
    private Dialog dialog;
    private final HistoryDetails details;
    private ConfigValue protectHistory;
    private final MainThreadNotifier configObserver = new MainThreadNotifier(this);

    protected HistoryPanel(SeldezoActivity app) {
        this.app = app;
        ClientSession client = ServiceLocator.getClient();
        HomeConnectionListener listener = new HomeConnectionListener(this);
        mainPlayer = new HistoryPlayer(client, listener);
        altPlayer = new HistoryPlayer(client, listener);
        details = new HistoryDetails(key -> {
            String text = ServiceLocator.getDeviceInfo().formatName(key);
            return (text != null) ? text : key;
        }, new Dispatcher() {
            @Override
            public void schedule(Runnable task, int delay) {
                SeldezoBase.getInstance().postDelayed(task, (long) delay);
            }

            @Override
            public void post(Runnable task) {
                // Posted, also from the main thread: the setting's observers are being notified (AccountManagerImpl.fireCallbacks).
                SeldezoBase.getInstance().dispatchEvent(task);
            }
        });
        details.setCallback(new ListRefreshHandler(this));
    }

    // ------------------------------------------------------------------ what the page supplies

    public abstract void setEnabled(boolean enabled);

    public abstract boolean isVisible();

    public abstract void updateEmergency();

    public abstract boolean isActive();

    public abstract ChannelUser getDisplayItem();

    public abstract void clear();

    public abstract void update();

    public abstract String getTitle();

    public abstract boolean isSelected();

    public abstract ContactItem getSession();

    public abstract void showDialog(Dialog dialog);

    public abstract void hideDialog(Dialog dialog);

    public abstract int getCount();

    /** The page's contact actions (App.onContactAction, MainActivity.onContactMenu). */
    public abstract boolean onContactAction(ContactItem contact, int itemId, String subchannel, ChannelUser user);

    /** The page's options menu is built again. */
    public abstract void refreshOptionsMenu();

    // ------------------------------------------------------------------ views

    /**
     * Binds the panel to the page's history views (details_history_*, the texting views) and
     * wires their listeners.
     */
    public void attach(View root) {
        rootView = root;
        if (root == null) {
            return;
        }
        listView = (ListViewEx) root.findViewById(R.id.details_history_list);
        textingEditText = (TextingEditText) root.findViewById(R.id.textingEditText);
        textingView = root.findViewById(R.id.texting_view);
        textingShadow = root.findViewById(R.id.texting_shadow);
        View toolbar = root.findViewById(R.id.details_history_toolbar);
        slidingLayout = (toolbar instanceof SlidingFrameLayout) ? (SlidingFrameLayout) toolbar : null;
        sendButton = (ImageButton) root.findViewById(R.id.sendTextButton);
        emojiButton = (ImageButton) root.findViewById(R.id.emojiButton);
        cameraButton = (ImageButton) root.findViewById(R.id.cameraButton);
        shareModeButton = root.findViewById(R.id.details_history_share);
        deleteModeButton = root.findViewById(R.id.details_history_edit);
        shareButton = root.findViewById(R.id.details_history_button_share);
        shareCancelButton = root.findViewById(R.id.details_history_button_share_cancel);
        deleteButton = root.findViewById(R.id.details_history_button_delete);
        deleteCancelButton = root.findViewById(R.id.details_history_button_delete_cancel);
        emptyLayout = root.findViewById(R.id.details_history_empty_layout);
        emptyTitle = (TextView) root.findViewById(R.id.details_history_empty);
        emptyDescription = (TextView) root.findViewById(R.id.details_history_empty_description);
        emptyLink = (TextView) root.findViewById(R.id.details_history_empty_link);
        loadingView = root.findViewById(R.id.details_history_loading);

        if (listView != null) {
            ContactListAdapter adapter = new ContactListAdapter();
            adapter.setItems(new ObjectList());
            adapter.setItemActionListener(new ItemCallback(this));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this::onItemClick);
            listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        }
        if (textingEditText != null) {
            textWatcher = new AutoGrowTextWatcher(this);
            textingEditText.addTextChangedListener(textWatcher);
            textingEditText.setSendListener(new ButtonClickHandler(this));
            textingEditText.setOnClickListener(new ClickHandler(2, this));
            emojiPopup = EmojiPopup.Builder.fromRootView(root)
                    .setOnEmojiPopupShownListener(new EmojiReadyListener(this))
                    .setOnEmojiPopupDismissListener(new HistoryEmojiListener(this))
                    .build(textingEditText);
        }
        setClick(emojiButton, new ClickHandler(3, this));
        setClick(cameraButton, new ClickHandler(4, this));
        if (cameraButton != null) {
            cameraButton.setOnLongClickListener(new SendImageLongClickListener(this));
        }
        setClick(sendButton, new ClickHandler(17, this));
        setClick(textingShadow, new ClickHandler(5, this));
        setClick(shareModeButton, new ClickHandler(15, this));
        setClick(deleteModeButton, new ClickHandler(16, this));
        setClick(shareCancelButton, new ClickHandler(13, this));
        setClick(deleteCancelButton, new ClickHandler(14, this));
        setClick(loadingView, new ClickHandler(12, this));
        setClick(shareButton, v -> shareSelected());
        setClick(deleteButton, v -> deleteSelected());
        setClick(root.findViewById(R.id.details_history_play), v -> play());
        setClick(root.findViewById(R.id.details_history_pause), v -> pause());
        setClick(root.findViewById(R.id.details_history_stop), v -> stop());
        setClick(root.findViewById(R.id.details_history_next), v -> playNext(1));
        setClick(root.findViewById(R.id.details_history_previous), v -> playNext(-1));
        setEmoticonIcon();
        updateSlidingPanelVisibility();
        updateToolbar(false);
    }

    private static void setClick(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /** Drops the views (the page goes away); the players stop. */
    public void detach() {
        setShown(false);
        if (emojiPopup != null) {
            emojiPopup.dismiss();
        }
        if ((textingEditText != null) && (textWatcher != null)) {
            textingEditText.removeTextChangedListener(textWatcher);
            textingEditText.setSendListener(null);
        }
        mainPlayer.reset();
        altPlayer.reset();
        rootView = null;
        listView = null;
        textingEditText = null;
        slidingLayout = null;
        seekBar = null;
        timeView = null;
        emojiPopup = null;
    }

    /** The page shows or hides the panel: events are followed only while it is shown. */
    public void setShown(boolean shown) {
        if (registered == shown) {
            return;
        }
        registered = shown;
        ClientSession client = ServiceLocator.getClient();
        ConfigValue protect = (client != null) && (client.getAccountManager() != null) ? client.getAccountManager().getSelectionChanges() : null;
        if (shown) {
            SeldezoBase.addListener(this);
            protectHistory = protect;
            if (protectHistory != null) {
                protectHistory.addObserver(configObserver);
            }
            markHistoryDirty();
            reload(this);
        } else {
            SeldezoBase.removeListener(this);
            if (protectHistory != null) {
                protectHistory.removeObserver(configObserver);
                protectHistory = null;
            }
            if (rootView != null) {
                rootView.post(new UiTaskRunnable(11, this));
            }
            mainPlayer.reset();
            altPlayer.reset();
        }
    }

    /** Shows the history of the contact (sending to the sub-channel / channel user given). */
    public void setContact(ContactItem contact, String subchannel, ChannelUser user) {
        boolean changed = (this.contact == null) || (contact == null) || !contact.same(this.contact);
        this.contact = contact;
        this.targetName = subchannel;
        this.targetType = user;
        if (changed) {
            mainPlayer.reset();
            altPlayer.reset();
            primaryState.reset();
            secondaryState.reset();
            tertiaryState.reset();
            mode = ContextMenuAction.NONE;
            selectedPosition = -1;
            if (textingEditText != null) {
                textingEditText.setText("");
            }
        }
        markHistoryDirty();
        reload(this);
        updateToolbar(false);
    }

    public SeldezoActivity getApp() {
        return app;
    }

    public SeldezoActivity getActivity() {
        return app;
    }

    public SeldezoActivity getHostActivity() {
        return app;
    }

    public ContactItem getContact() {
        return contact;
    }

    public String getTargetName() {
        return targetName;
    }

    public ChannelUser getTargetType() {
        return targetType;
    }

    public ListViewEx getListView() {
        return listView;
    }

    public TextingEditText getTextingEditText() {
        return textingEditText;
    }

    public SlidingFrameLayout getSlidingLayout() {
        return slidingLayout;
    }

    public EmojiPopup getEmojiPopup() {
        return emojiPopup;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /** The view menus of the panel are anchored to (the camera button). */
    public View getAnchorView() {
        return (cameraButton != null) ? cameraButton : rootView;
    }

    /** Menu actions of the panel's buttons go to the activity's contact actions. */
    public HistoryPanel getMenuHandler() {
        return this;
    }

    public boolean handleMenuItem(SeldezoActivity activity, int itemId, ContactItem contact, View anchor) {
        if ((activity == null) || (contact == null)) {
            return false;
        }
        return onContactAction(contact, itemId, targetName, targetType);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setStickyHeader(Object header) {
        stickyHeader = header;
    }

    public SelectionState getPrimaryState() {
        return primaryState;
    }

    public SelectionState getSecondaryState() {
        return secondaryState;
    }

    public SelectionState getTertiaryState() {
        return tertiaryState;
    }

    /** Key of the chat of the shown contact in the recents list. */
    public String currentKey() {
        return (contact != null) ? contact.getKey() : null;
    }

    // ------------------------------------------------------------------ texting

    /** Send button while there is text, camera button otherwise. */
    public void updateSlidingPanelVisibility() {
        boolean hasText = (textingEditText != null) && (textingEditText.getText() != null)
                && (textingEditText.getText().length() > 0);
        if (sendButton != null) {
            sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        }
        if (cameraButton != null) {
            cameraButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
        }
    }

    public void setEmoticonIcon() {
        if (emojiButton != null) {
            ImageLoader.applyViewText(emojiButton, "ic_emoticon");
        }
    }

    public void toggleEmojiPopup() {
        if (emojiPopup != null) {
            emojiPopup.toggle();
        }
    }

    /** Closes the keyboard and the emoji popup and takes the focus off the text box. */
    public void releaseViews() {
        if ((emojiPopup != null) && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
        if (textingEditText != null) {
            BufferPool.hideKeyboard(textingEditText);
            textingEditText.clearFocus();
        }
        if (listView != null) {
            listView.requestFocus();
        }
    }

    private boolean canText() {
        return canText(contact);
    }

    /** Texts can go to the contact now (the text box is offered). */
    static boolean canText(ContactItem contact) {
        if (contact == null) {
            return false;
        }
        FlagHolder allowed = new FlagHolder();
        NameHolder reason = new NameHolder();
        if (contact.isDirectOnly()) {
            SeldezoActivity.canSendText(contact, allowed, reason, true);
        } else {
            SeldezoActivity.canSendAlert(contact, allowed, reason, true, false);
        }
        return allowed.getValue();
    }

    // ------------------------------------------------------------------ modes

    public ContextMenuAction currentMenuAction() {
        return mode;
    }

    public boolean isSelecting() {
        return mode != ContextMenuAction.NONE;
    }

    /** True when the list holds a message that can be checked. */
    public boolean isSelectionActive() {
        ContactListAdapter adapter = ListUtils.getItemAdapter(listView);
        if (adapter == null) {
            return false;
        }
        ItemList items = adapter.getItems();
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof HistoryItem) {
                return true;
            }
        }
        return false;
    }

    /** Enters or leaves the share / delete selection mode. */
    public void setMode(ContextMenuAction action, boolean animate) {
        if (action == null) {
            action = ContextMenuAction.NONE;
        }
        if (mode == action) {
            return;
        }
        mode = action;
        if (action == ContextMenuAction.NONE) {
            primaryState.reset();
            secondaryState.reset();
            altPlayer.reset();
        } else {
            releaseViews();
            mainPlayer.reset();
            if (listView != null) {
                // Leaves the mode once nothing is left to check.
                listView.post(new ListPollTask(this));
            }
        }
        applyModeToRows(animate);
        updateToolbar(animate);
        refreshOptionsMenu();
    }

    public void clearSelection() {
        stateOf(mode).reset();
        applyModeToRows(false);
    }

    public void dismissSelection() {
        setMode(ContextMenuAction.NONE, true);
    }

    /** Leaves a selection mode whose list has nothing left to check. */
    public void clearSelectionMode() {
        if ((mode != ContextMenuAction.NONE) && !isSelectionActive()) {
            setMode(ContextMenuAction.NONE, false);
        }
    }

    /** Polling goes on while a selection mode is on and the list still exists. */
    public boolean shouldPoll() {
        return (mode != ContextMenuAction.NONE) && (listView != null);
    }

    private SelectionState stateOf(ContextMenuAction action) {
        return (action == ContextMenuAction.DELETE) ? secondaryState : primaryState;
    }

    private void applyModeToRows(boolean animate) {
        ListViewEx list = listView;
        ContactListAdapter adapter = ListUtils.getItemAdapter(list);
        if ((list == null) || (adapter == null) || (adapter.getItems() == null)) {
            return;
        }
        ItemList items = adapter.getItems();
        SelectionState state = stateOf(mode);
        int first = list.getFirstVisiblePosition() - list.getHeaderViewsCount();
        for (int i = 0; i < items.size(); i++) {
            Object row = items.get(i);
            View view = ((i >= first) && (i - first < list.getChildCount())) ? list.getChildAt(i - first + list.getHeaderViewsCount()) : null;
            if (row instanceof HistoryItem) {
                HistoryItem item = (HistoryItem) row;
                item.setChecked((mode != ContextMenuAction.NONE) && state.contains(item.getMessageId()), view);
                item.setMode(mode, view, animate);
            } else if (row instanceof SelectableListItem) {
                ((SelectableListItem) row).setMode(mode, view, animate);
            }
        }
        updateModeButtons();
    }

    private void updateModeButtons() {
        int checked = stateOf(mode).size();
        if (shareButton != null) {
            shareButton.setEnabled((mode == ContextMenuAction.SHARE) && (checked > 0));
        }
        if (deleteButton != null) {
            deleteButton.setEnabled((mode == ContextMenuAction.DELETE) && (checked > 0));
        }
        boolean any = isSelectionActive();
        if (shareModeButton != null) {
            shareModeButton.setEnabled(any);
        }
        if (deleteModeButton != null) {
            deleteModeButton.setEnabled(any);
        }
    }

    /**
     * Child 1 of the sliding bar is the text box (child 0 the empty bar, for contacts that take no
     * text), child 2 the share bar and child 3 the delete bar.
     */
    private void updateToolbar(boolean animate) {
        SlidingFrameLayout bar = slidingLayout;
        if (bar == null) {
            return;
        }
        int shown;
        if (mode == ContextMenuAction.NONE) {
            shown = canText() ? 1 : 0;
        } else {
            shown = (mode == ContextMenuAction.SHARE) ? 2 : 3;
        }
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ((i != shown) || !animate) {
                bar.setChildVisible(i, i == shown);
            }
        }
        if (animate && (shown > 0)) {
            bar.post(new UiTaskRunnable((shown == 1) ? 3 : 4, this));
        }
    }

    // ------------------------------------------------------------------ list

    public void markHistoryDirty() {
        historyDirty = true;
    }

    public void setHistoryDirty(boolean dirty) {
        historyDirty = dirty;
    }

    public void setRemovedItem(VoiceHistoryItem item) {
        removedItem = item;
    }

    /** Redraws the list (task 7 keeps it at the bottom when it was there). */
    public Runnable refreshListRunnable() {
        return new UiTaskRunnable(7, this);
    }

    public Runnable refreshMenuRunnable() {
        return this::refreshMenu;
    }

    private void refreshMenu() {
        updateModeButtons();
        refreshOptionsMenu();
    }

    /** Reloads the list from the history store. */
    public void requestHistoryUpdate() {
        markHistoryDirty();
        postReload(0);
    }

    private void postReload(int delay) {
        if (reloadPosted || (listView == null)) {
            return;
        }
        reloadPosted = true;
        listView.postDelayed(new UiTaskRunnable(9, this), delay);
    }

    /** Overscroll lets the last message scroll above the text box. */
    public void updateOverscroll() {
        if ((listView == null) || (slidingLayout == null)) {
            return;
        }
        listView.setOverscrollBottom(slidingLayout.getHeight());
    }

    /** The screen stays on while a voice message plays. */
    public void updateKeepAwake() {
        if (listView == null) {
            return;
        }
        HistoryPlayer player = (mode == ContextMenuAction.NONE) ? mainPlayer : altPlayer;
        boolean playing = player.hasItem() && !player.isEnded() && !player.isLoading();
        listView.setKeepScreenOn(playing);
    }

    /**
     * Rebuilds the rows: date headers, one row per history item, the retention details row and
     * the loading / download rows. The lists given are the rows shown now; the states are kept in
     * step with the items still present.
     */
    public void updateItems(ItemList added, ItemList removed, ItemList items, SelectionState primary,
            SelectionState secondary, SelectionState shown) {
        ListViewEx list = listView;
        ContactListAdapter adapter = ListUtils.getItemAdapter(list);
        if ((list == null) || (adapter == null)) {
            return;
        }
        ClientSession client = ServiceLocator.getClient();
        MessageHistory history = (client != null) ? client.getMessageHistory() : null;
        ContactItem contact = this.contact;
        ItemList messages = null;
        RetentionState retention = null;
        if ((history == null) || history.isLoaded()) {
            retention = RetentionState.UNAVAILABLE;
        } else if (contact != null) {
            Snapshot snapshot = history.takeSnapshot(contact, 0, Integer.MAX_VALUE, -1, null);
            messages = snapshot.getItem();
            if (!snapshot.isReady()) {
                retention = RetentionState.LOADING;
            }
        }
        ConfigValue retentionSetting = null;
        if ((client != null) && (client.getAccountManager() != null)) {
            ConfigValue value = client.getAccountManager().getErrorChanges();
            Object hours = (value != null) ? value.getValue() : null;
            if ((retention == null) && (hours instanceof Integer) && ((Integer) hours == 0)) {
                retention = RetentionState.OFF;
            }
            if (value instanceof ConfigValue) {
                retentionSetting = value;
            }
        }
        details.update(messages, retention, retentionSetting, false, (Function0) new AppInfoProvider(this));

        ItemList rows = new ObjectList();
        Set<String> present = new HashSet<>();
        boolean hasNew = false;
        if ((messages != null) && (client != null) && (contact != null)) {
            MessageFormatter strings = ServiceLocator.getDeviceInfo();
            DefaultHistoryListItemFactory names = new DefaultHistoryListItemFactory(client.getUsername(),
                    client.getContacts(), strings, ServiceLocator.getConfig());
            if (details.isExpanded() && (details.getMessage() != null)) {
                rows.add(new com.seldezo.ui.history.HistoryTruncationItem(details, this));
            }
            // Older messages can be fetched from the server for users and channels.
            if (client.isSignedIn() && (contact.isGroupLike() || (contact.getType() == 0))) {
                rows.add(new HistoryDownloadItem(this, false));
            }
            long day = -1;
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < messages.size(); i++) {
                app.history.HistoryItem message = (app.history.HistoryItem) messages.get(i);
                calendar.setTimeInMillis(message.getTimestamp());
                long messageDay = calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
                if (messageDay != day) {
                    day = messageDay;
                    rows.add(new HistoryListItemGroup(TimeUtils.toServerTime(message.getTimestamp()), false));
                }
                HistoryItem row = new HistoryItem(new ContactHistoryItemInfo(message, contact, names,
                        ServiceLocator.getConfig(), client.getContacts()), this, false);
                String id = message.getId();
                present.add(id);
                if (!shown.contains(id)) {
                    hasNew = true;
                }
                rows.add(row);
            }
        }
        if (retention == RetentionState.LOADING) {
            rows.add(new HistoryLoadingItem(this));
        }
        primary.retain(present);
        secondary.retain(present);
        boolean firstFill = (shown.size() == 0);
        shown.reset();
        for (String id : present) {
            shown.toggle(id);
        }
        // The message the player was on is gone: the player lets it go.
        if ((removedItem != null) && !present.contains(removedItem.getId())) {
            if (mainPlayer.getCurrent() == removedItem) {
                mainPlayer.reset();
            }
            if (altPlayer.getCurrent() == removedItem) {
                altPlayer.reset();
            }
        }
        removedItem = null;

        boolean atBottom = isAtBottom(this);
        adapter.setItems(rows);
        adapter.notifyDataSetChanged();
        applyModeToRows(false);
        updateEmpty();
        if (hasNew && (atBottom || firstFill)) {
            onListEvent(this, ListEventType.ITEMS_ADDED);
        }
    }

    private void updateEmpty() {
        boolean show = details.isReady() && details.getListValid();
        if (emptyLayout != null) {
            emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (emptyTitle != null) {
            emptyTitle.setText(details.getTitle());
        }
        if (emptyDescription != null) {
            emptyDescription.setText(details.getMessage());
            emptyDescription.setVisibility(Strings.isEmpty(details.getMessage()) ? View.GONE : View.VISIBLE);
        }
        if (emptyLink != null) {
            ViewActionListener action = getViewAction(details.getLinkAction());
            emptyLink.setVisibility((action == null) ? View.GONE : View.VISIBLE);
            if (action != null) {
                ContactViews.linkifyView(emptyLink, details.getLinkText(), null, action, false);
            }
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /** What the details link does: ask for storage, open the system or the history settings. */
    public ViewActionListener getViewAction(PermissionAction action) {
        return (action == null) ? null : new MenuActionListener(this, action);
    }

    // ------------------------------------------------------------------ list events

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactListAdapter adapter = ListUtils.getItemAdapter(listView);
        Object row = (adapter != null) ? adapter.getItem((int) id) : null;
        if (!(row instanceof HistoryItem)) {
            return;
        }
        selectedPosition = (int) id;
        HistoryItem item = (HistoryItem) row;
        app.history.HistoryItem message = item.getMessage();
        if (message == null) {
            return;
        }
        if (mode != ContextMenuAction.NONE) {
            // Share mode checks voice messages only; delete mode any message.
            if ((mode == ContextMenuAction.SHARE) && !(message instanceof VoiceHistoryItem)) {
                return;
            }
            boolean checked = stateOf(mode).toggle(item.getMessageId());
            item.setChecked(checked, view);
            updateModeButtons();
            return;
        }
        if (message instanceof VoiceHistoryItem) {
            VoiceHistoryItem voice = (VoiceHistoryItem) message;
            if (mainPlayer.getCurrent() == voice) {
                if (mainPlayer.isEnded()) {
                    mainPlayer.open(null, false);
                    mainPlayer.open(voice, true);
                } else {
                    mainPlayer.pause();
                }
            } else {
                mainPlayer.open(voice, true);
            }
            updateKeepAwake();
            updateList(this);
        } else if (message instanceof RemoteItem) {
            App.openLocation(app, (RemoteItem) message, contact);
        } else if (message instanceof ChatMessage) {
            App.openGallery(app, (ChatMessage) message, contact);
        }
    }

    // ------------------------------------------------------------------ events

    @Override
    public void onEvent(Event event) {
        if ((event == null) || (contact == null)) {
            return;
        }
        if (event instanceof RecipientsEvent) {
            RecipientsEvent e = (RecipientsEvent) event;
            if (concernsContact(e.to) || concernsContact(e.cc) || concernsContact(e.bcc)) {
                markHistoryDirty();
                postList(7);
            }
        } else if ((event.getType() == 0) || (event.getType() == 1)) {
            // Signed in or out: the rows' actions and the text box change.
            ListView list = listView;
            if (list != null) {
                list.post(() -> updateToolbar(false));
            }
            postList(6);
        }
    }

    private boolean concernsContact(Object[] items) {
        if (items == null) {
            return false;
        }
        for (Object o : items) {
            if ((o instanceof app.history.HistoryItem) && ((app.history.HistoryItem) o).matchesContact(contact)) {
                return true;
            }
        }
        return false;
    }

    private void postList(int task) {
        ListView list = listView;
        if (list != null) {
            list.post(new UiTaskRunnable(task, this));
        }
    }

    // ------------------------------------------------------------------ dialogs

    private void show(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        this.dialog = dialog;
        showDialog(dialog);
    }

    public void dismissDialog(Dialog dialog) {
        if ((dialog != null) && (this.dialog == dialog)) {
            this.dialog = null;
        }
        hideDialog(dialog);
    }

    public void onMenuClosed(Dialog dialog) {
        dismissDialog(dialog);
    }

    public void handleDialogClick(Dialog dialog) {
        dismissDialog(dialog);
    }

    // ------------------------------------------------------------------ HistoryItemView

    @Override
    public void bindSeekBar(SeekBar seek, TextView duration) {
        Object tag = seek.getTag();
        HistoryPlayer player = (mode == ContextMenuAction.NONE) ? mainPlayer : altPlayer;
        seek.setOnSeekBarChangeListener(new SeekBarListener(this));
        seek.setMax(1000);
        if ((tag != null) && (tag == player.getCurrent())) {
            seekBar = seek;
            timeView = duration;
            int length = player.getMediaFormat();
            if (!seeking && (length > 0)) {
                seek.setProgress((int) (player.getPosition() * 1000L / length));
            }
            View row = (View) seek.getParent();
            if (row != null) {
                row.setOnTouchListener(new SeekBarTouchListener(this, indexOf(tag)));
            }
        } else {
            seek.setProgress(0);
        }
    }

    private int indexOf(Object message) {
        ContactListAdapter adapter = ListUtils.getItemAdapter(listView);
        ItemList items = (adapter != null) ? adapter.getItems() : null;
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            Object row = items.get(i);
            if ((row instanceof HistoryItem) && (((HistoryItem) row).getMessage() == message)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A row's button was pressed: the sign-in link goes to the app's own link handling, the
     * learn-more link to the browser.
     */
    @Override
    public void bindButton(HistoryListItemButtonType button, String text) {
        if ((button == null) || Strings.isEmpty(text)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(text));
        if (button instanceof com.seldezo.ui.history.AnalyticsButtonType) {
            intent.setPackage(app.getPackageName());
        }
        try {
            app.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            app.showToast(ServiceLocator.getDeviceInfo().formatName("error_unknown"));
        }
    }

    /** The playback time of the item being played is highlighted. */
    @Override
    public boolean canShowDetails(app.history.HistoryItem item) {
        HistoryPlayer player = (mode == ContextMenuAction.NONE) ? mainPlayer : altPlayer;
        return (item != null) && (item == player.getCurrent());
    }

    /** Voice items get their seek bar once their audio is there. */
    @Override
    public boolean canDelete(app.history.HistoryItem item) {
        return (item instanceof VoiceHistoryItem) && ((VoiceHistoryItem) item).isReady();
    }

    /** A row asks for the list to catch up with the store (the loading row while it loads). */
    @Override
    public void refresh() {
        if (historyDirty) {
            postReload(0);
            return;
        }
        ClientSession client = ServiceLocator.getClient();
        MessageHistory history = (client != null) ? client.getMessageHistory() : null;
        if ((history != null) && !history.isLoaded() && (contact != null)
                && !history.takeSnapshot(contact, 0, 0, -1, null).isReady()) {
            markHistoryDirty();
            postReload(500);
        }
    }

    /** The download row: fetches the older messages of the contact from the server. */
    @Override
    public void hide() {
        new PrevPageAction(this).run();
    }

    // ------------------------------------------------------------------ playback

    private void play() {
        HistoryPlayer player = (mode == ContextMenuAction.NONE) ? mainPlayer : altPlayer;
        if (player.hasItem() && !player.isEnded()) {
            player.resume();
        } else {
            VoiceHistoryItem item = player.getCurrent();
            if (item == null) {
                item = lastVoice();
            }
            player.open(null, false);
            player.open(item, true);
        }
        updateKeepAwake();
    }

    private void pause() {
        HistoryPlayer player = (mode == ContextMenuAction.NONE) ? mainPlayer : altPlayer;
        player.pause();
        updateKeepAwake();
    }

    private void stop() {
        HistoryPlayer player = (mode == ContextMenuAction.NONE) ? mainPlayer : altPlayer;
        player.reset();
        updateKeepAwake();
        updateList(this);
    }

    private void playNext(int step) {
        HistoryPlayer player = (mode == ContextMenuAction.NONE) ? mainPlayer : altPlayer;
        List<VoiceHistoryItem> voices = voices();
        int index = voices.indexOf(player.getCurrent());
        int next = (index < 0) ? ((step > 0) ? 0 : voices.size() - 1) : index + step;
        if ((next >= 0) && (next < voices.size())) {
            player.open(voices.get(next), true);
            updateKeepAwake();
            updateList(this);
        }
    }

    private List<VoiceHistoryItem> voices() {
        List<VoiceHistoryItem> result = new ArrayList<>();
        ContactListAdapter adapter = ListUtils.getItemAdapter(listView);
        ItemList items = (adapter != null) ? adapter.getItems() : null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Object row = items.get(i);
                if ((row instanceof HistoryItem) && (((HistoryItem) row).getMessage() instanceof VoiceHistoryItem)) {
                    result.add((VoiceHistoryItem) ((HistoryItem) row).getMessage());
                }
            }
        }
        return result;
    }

    private VoiceHistoryItem lastVoice() {
        List<VoiceHistoryItem> voices = voices();
        return voices.isEmpty() ? null : voices.get(voices.size() - 1);
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        if (listView != null) {
            listView.requestDisallowInterceptTouchEvent(dragging);
        }
    }

    public void setSeekPending(boolean pending) {
        seekPending = pending;
    }

    // ------------------------------------------------------------------ row actions

    private void shareSelected() {
        ClientSession client = ServiceLocator.getClient();
        if ((client == null) || !client.isSignedIn() || (contact == null) || (primaryState.size() == 0)) {
            return;
        }
        startShare(primaryState.toArray());
        setMode(ContextMenuAction.NONE, true);
    }

    private void startShare(String[] ids) {
        Intent intent = new Intent(app, ShareActivity.class);
        intent.putExtra(ShareActivity.EXTRA_MESSAGE_ID, ids);
        intent.putExtra(ShareActivity.EXTRA_CONTACT_TYPE, contact.getType());
        intent.putExtra(ShareActivity.EXTRA_CONTACT_NAME, contact.getName());
        app.startActivity(intent);
    }

    private void deleteSelected() {
        final String[] ids = secondaryState.toArray();
        if (ids.length == 0) {
            return;
        }
        MessageFormatter strings = ServiceLocator.getDeviceInfo();
        final ButtonAction confirm = new ButtonAction(this, true, true, true);
        confirm.setMessage(strings.formatName("menu_delete_message"));
        // the dialog takes its buttons once it exists
        show(confirm.create(app, null, null, app.isLightTheme()));
        confirm.setFirstButton(strings.formatName("button_delete"), (di, which) -> {
            ClientSession client = ServiceLocator.getClient();
            MessageHistory history = (client != null) ? client.getMessageHistory() : null;
            if ((history != null) && (contact != null)) {
                Snapshot snapshot = history.takeSnapshot(contact, 0, Integer.MAX_VALUE, -1, null);
                ItemList items = snapshot.getItem();
                Set<String> chosen = new HashSet<>(java.util.Arrays.asList(ids));
                for (int i = 0; i < items.size(); i++) {
                    app.history.HistoryItem item = (app.history.HistoryItem) items.get(i);
                    if (chosen.contains(item.getId())) {
                        history.deleteItem(item);
                    }
                }
            }
            markHistoryDirty();
            confirm.dismiss();
            setMode(ContextMenuAction.NONE, true);
            showProgressUntilStored(history, strings.formatName("menu_delete_message"));
            requestHistoryUpdate();
        });
        confirm.setSecondButton(strings.formatName("button_cancel"), (di, which) -> confirm.dismiss());
        if (confirm.getDialog() != null) {
            confirm.getDialog().show();
        }
    }

    /** A progress dialog that closes once the history store has done what was queued so far. */
    private void showProgressUntilStored(MessageHistory history, CharSequence message) {
        if ((history == null) || (contact == null)) {
            return;
        }
        final ItemClickTask progress = new ItemClickTask(this);
        show(progress.show(app, message, false));
        // no items: nothing more is deleted, the dialog closes once the queued deletes are done
        history.runOnUpdate(null, () -> app.runOnUiThread(progress::dismiss));
    }

    private void showMenu(app.history.HistoryItem source, View anchor) {
        ClientSession client = ServiceLocator.getClient();
        if ((client == null) || (contact == null) || (source == null)) {
            return;
        }
        List<MessageAction> excluded = new ArrayList<>();
        List<MessageAction> allowed = contact.getMessageActions();
        for (MessageAction action : MessageAction.values()) {
            if ((allowed == null) || !allowed.contains(action)) {
                excluded.add(action);
            }
        }
        MessageFormatter strings = ServiceLocator.getDeviceInfo();
        MessageMenuAdapter menu = new MessageMenuAdapter(this, new ArrayList<Integer>(), client, source, excluded, strings, true, true);
        Dialog menuDialog = menu.createDialog(app, null, R.layout.menu_check, app.isLightTheme());
        if (menuDialog != null) {
            menu.setRegistered(true);
            show(menuDialog);
            menuDialog.show();
        }
    }

    // ------------------------------------------------------------------ static access for the
    // panel's listeners and tasks

    public static SlidingFrameLayout getSlidingLayout(HistoryPanel panel) {
        return panel.slidingLayout;
    }

    public static ContextMenuAction getMenuAction(HistoryPanel panel) {
        return panel.mode;
    }

    public static ContextMenuAction getMode(HistoryPanel panel) {
        return panel.mode;
    }

    /** The bar whose height the list makes room for (the sliding bar, or the text box). */
    public static View getInputView(HistoryPanel panel) {
        return (panel.slidingLayout != null) ? panel.slidingLayout : panel.textingView;
    }

    public static ListView getListView(HistoryPanel panel) {
        return panel.listView;
    }

    /** The view whose keyboard is released when the panel goes away. */
    public static View getBuffer(HistoryPanel panel) {
        return (panel.textingEditText != null) ? panel.textingEditText : panel.rootView;
    }

    /** The edit text's ready key (the call key) sends the text, as the send button does. */
    public static ImageButton deleteCancelButtonOf(HistoryPanel panel) {
        return panel.sendButton;
    }

    public static SelectionState getPrimaryState(HistoryPanel panel) {
        return panel.primaryState;
    }

    public static SelectionState getSecondaryState(HistoryPanel panel) {
        return panel.secondaryState;
    }

    public static void setAction(HistoryPanel panel, ContextMenuAction action, boolean animate) {
        panel.setMode(action, animate);
    }

    public static void updateView(HistoryPanel panel) {
        panel.markHistoryDirty();
        reload(panel);
        panel.update();
    }

    public static void setKeyboardIcon(HistoryPanel panel) {
        if (panel.emojiButton != null) {
            ImageLoader.applyViewText(panel.emojiButton, "ic_keyboard");
        }
    }

    /** A received message came into view: it counts as seen. */
    public static void showReceivedItem(HistoryPanel panel, ReceivedItem item) {
        ClientSession client = ServiceLocator.getClient();
        MessageHistory history = (client != null) ? client.getMessageHistory() : null;
        if ((history != null) && (item != null) && !item.isRead()) {
            history.markSeen(item);
        }
    }

    public static void handleItemLongClick(HistoryPanel panel, int position) {
        if (panel.mode != ContextMenuAction.NONE) {
            return;
        }
        ContactListAdapter adapter = ListUtils.getItemAdapter(panel.listView);
        Object row = (adapter != null) ? adapter.getItem(position) : null;
        if (row instanceof HistoryItem) {
            panel.selectedPosition = position;
            panel.showMenu(((HistoryItem) row).getMessage(), null);
        }
    }

    /** A permission result: count 1 means it was granted, so the history can be opened again. */
    public static void notifyCount(HistoryPanel panel, int count) {
        if (count > 0) {
            panel.markHistoryDirty();
        }
    }

    public static void dispatchEvent(HistoryPanel panel, ListEventType type) {
        onListEvent(panel, type);
    }

    /**
     * REQUEST_MORE and a null type (settings changed) reload the list, ITEMS_ADDED scrolls to the
     * newest message, PERMISSION_CHANGED reloads it too.
     */
    public static void onListEvent(HistoryPanel panel, ListEventType type) {
        if (type == ListEventType.ITEMS_ADDED) {
            scrollToBottom(panel);
            return;
        }
        panel.markHistoryDirty();
        reload(panel);
    }

    /** Re-reads the contact's history into the list. */
    public static void reload(HistoryPanel panel) {
        panel.reloadPosted = false;
        if (panel.listView == null) {
            return;
        }
        ContactListAdapter adapter = ListUtils.getItemAdapter(panel.listView);
        ItemList items = (adapter != null) ? adapter.getItems() : null;
        panel.historyDirty = false;
        panel.updateItems(null, null, items, panel.primaryState, panel.secondaryState, panel.tertiaryState);
    }

    /** Redraws the rows (the players' state, the marks) without re-reading the store. */
    public static void updateList(HistoryPanel panel) {
        if (panel.historyDirty) {
            reload(panel);
            return;
        }
        ContactListAdapter adapter = ListUtils.getItemAdapter(panel.listView);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        panel.updateKeepAwake();
    }

    public static boolean isAtBottom(HistoryPanel panel) {
        ListView list = panel.listView;
        if ((list == null) || (list.getCount() == 0)) {
            return true;
        }
        return list.getLastVisiblePosition() >= list.getCount() - 1;
    }

    public static void scrollToBottom(HistoryPanel panel) {
        updateList(panel);
        ListView list = panel.listView;
        if (list != null) {
            list.post(new UiTaskRunnable(10, panel));
        }
    }

    public static boolean hasPlaybackActive(HistoryPanel panel) {
        HistoryPlayer player = (panel.mode == ContextMenuAction.NONE) ? panel.mainPlayer : panel.altPlayer;
        return player.hasItem();
    }

    public static TextView getTimeView(HistoryPanel panel) {
        return panel.timeView;
    }

    public static HistoryPlayer getMainPlayer(HistoryPanel panel) {
        return panel.mainPlayer;
    }

    public static HistoryPlayer getAltPlayer(HistoryPanel panel) {
        return panel.altPlayer;
    }

    public static void setSeeking(HistoryPanel panel, boolean seeking) {
        panel.seeking = seeking;
    }

    public static boolean isSeeking(HistoryPanel panel) {
        return panel.seeking;
    }

    /** After a seek the time shows normally again and the row redraws. */
    public static void finishSeek(HistoryPanel panel) {
        panel.seekPending = false;
        if (panel.timeView != null) {
            panel.timeView.setSelected(false);
        }
        updateList(panel);
    }

    /** A tap on the row being played pauses or resumes it. */
    public static GestureDetector createGestureDetector(final HistoryPanel panel, final int listIndex) {
        return new GestureDetector(panel.app, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (panel.dragging || (panel.listView == null) || (listIndex < 0)) {
                    return false;
                }
                int position = listIndex + panel.listView.getHeaderViewsCount();
                return panel.listView.performItemClick(null, position, listIndex);
            }
        });
    }

    public static void copyMessage(HistoryPanel panel, app.history.HistoryItem item) {
        if (item == null) {
            return;
        }
        String text = ((item instanceof RecordingItem) || (item instanceof ReceivedItem)) ? item.getDisplayName() : item.getText();
        if (Strings.isEmpty(text)) {
            return;
        }
        if (!ViewHelper.copyToClipboard(text)) {
            panel.app.showToast(ServiceLocator.getDeviceInfo().formatName("error_unknown"));
        }
    }

    public static void deleteMessage(HistoryPanel panel, app.history.HistoryItem item) {
        ClientSession client = ServiceLocator.getClient();
        MessageHistory history = (client != null) ? client.getMessageHistory() : null;
        if ((history == null) || (item == null)) {
            return;
        }
        if ((item instanceof VoiceHistoryItem) && (panel.mainPlayer.getCurrent() == item)) {
            panel.mainPlayer.reset();
        }
        history.deleteItem(item);
        panel.markHistoryDirty();
        panel.requestHistoryUpdate();
    }

    /** Asks first, then deletes every message of the contact. */
    public static void deleteAllMessages(final HistoryPanel panel) {
        final ContactItem contact = panel.contact;
        if (contact == null) {
            return;
        }
        MessageFormatter strings = ServiceLocator.getDeviceInfo();
        final ButtonAction confirm = new ButtonAction(panel, true, true, true);
        confirm.setMessage(strings.formatName("menu_delete_all_messages"));
        final ClearConfirmListener reset = new ClearConfirmListener(panel, confirm);
        // the dialog takes its buttons once it exists
        panel.show(confirm.create(panel.app, null, null, panel.app.isLightTheme()));
        confirm.setFirstButton(strings.formatName("button_delete"), (di, which) -> {
            ClientSession client = ServiceLocator.getClient();
            MessageHistory history = (client != null) ? client.getMessageHistory() : null;
            if (history != null) {
                panel.mainPlayer.reset();
                panel.altPlayer.reset();
                if (contact instanceof Channel) {
                    history.deleteByChannel((Channel) contact, contact.getName());
                } else {
                    ItemList items = history.takeSnapshot(contact, 0, Integer.MAX_VALUE, -1, null).getItem();
                    for (int i = 0; i < items.size(); i++) {
                        history.deleteItem((app.history.HistoryItem) items.get(i));
                    }
                }
            }
            reset.onClick(di, which);
            panel.showProgressUntilStored(history, strings.formatName("menu_delete_all_messages"));
        });
        confirm.setSecondButton(strings.formatName("button_cancel"), (di, which) -> confirm.dismiss());
        if (confirm.getDialog() != null) {
            confirm.getDialog().show();
        }
    }

    public static void openLocation(HistoryPanel panel, app.history.HistoryItem item) {
        if (item instanceof RemoteItem) {
            App.openLocation(panel.app, (RemoteItem) item, panel.contact);
        }
    }

    public static void shareMessage(HistoryPanel panel, app.history.HistoryItem item) {
        if ((item == null) || (panel.contact == null)) {
            return;
        }
        panel.startShare(new String[] {item.getId()});
    }
}
