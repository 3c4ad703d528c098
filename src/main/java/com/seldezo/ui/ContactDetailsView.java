package com.seldezo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.history.CacheEntry;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ChannelModerationTask;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.PlaybackController;
import com.seldezo.client.core.TalkScreenMode;
import com.seldezo.client.core.ViewMode;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TextUtils;
import com.seldezo.platform.ptt.ButtonSource;
import com.seldezo.ui.banner.BannerController;

import java.util.ArrayList;
import java.util.List;

import net.beltator.R;

/**
 * The App screen's talk panel (flipper page 2): the selected contact with the talk button (begins
 * and ends the voice message through the session; the button's knob sets a sender's gain), the
 * received emergencies pager, the dispatch banner, the actions and options menus, the channel's
 * users with their menu (UserMenuAdapter) and the contact's history (ContentViewHost).
 */
class ContactDetailsView extends ActivityPanel {
    private static final String STATE_HISTORY = "com.seldezo.detailsHistory";
    private static final int VIEW_TALK = 0;
    private static final int VIEW_USERS = 1;
    private static final int VIEW_HISTORY = 2;

    final Context context;
    final App activity;
    /** Opens the talk screen for a contact picked in the users menu. */
    final App talkOpener;

    ContactItem contact;
    /** The channel user the screen is set to. */
    ChannelUser secondaryGroup;
    boolean active;
    boolean historyVisible;
    /** The received emergencies shown in the pager. */
    ItemList emergencyList;
    /** The history playback, when it plays this contact's messages. */
    PlaybackController interruptState;

    View contactView;
    RoundButton talkButton;
    TextView volumeText;
    BannerController dispatchBanner;
    PrimaryActionBinding contactMenu;
    SecondaryActionBinding optionsMenu;
    ContentViewHost historyPanel;

    private ViewMode viewMode = ViewMode.TALK;
    private boolean sendText;
    /** Until the App has finished creating, the panel only holds its contact; the talk button stays off. */
    private boolean startup = true;
    private android.widget.ViewFlipper detailsFlipper;
    private TextView warningText;
    private ViewPager emergencyPager;
    private EmergencyPagerAdapter emergencyAdapter;
    private ListView usersList;
    private final List<ChannelUser> users = new ArrayList<>();
    private ArrayAdapter<String> usersAdapter;
    private ContactListItemView contactRow;
    private View contactRowView;
    private Dialog menuDialog;

    ContactDetailsView(App app, ViewGroup v, Bundle savedState) {
        super(app, v);
        context = app;
        activity = app;
        talkOpener = app;
        if (v == null) {
            return;
        }

        contactView = v.findViewById(R.id.details_contact);
        detailsFlipper = (android.widget.ViewFlipper) v.findViewById(R.id.details_flipper);
        talkButton = (RoundButton) v.findViewById(R.id.details_button);
        warningText = (TextView) v.findViewById(R.id.details_warning);
        volumeText = (TextView) v.findViewById(R.id.details_volume);
        emergencyPager = (ViewPager) v.findViewById(R.id.details_emergencies_pager);
        usersList = (ListView) v.findViewById(R.id.details_users_list);
        ViewGroup bannerRoot = (ViewGroup) v.findViewById(R.id.details_banner);
        if ((contactView == null) || (detailsFlipper == null) || (talkButton == null) || (warningText == null)
                || (volumeText == null) || (emergencyPager == null) || (usersList == null) || (bannerRoot == null)) {
            throw new RuntimeException("can't init contact details");
        }

        talkButton.setListener(new RoundButtonListener(this));
        talkButton.setKnobListener(new GainKnobController(this));
        dispatchBanner = new BannerController(bannerRoot, app.getLayoutInflater(), null);

        emergencyAdapter = new EmergencyPagerAdapter(this);
        emergencyPager.setAdapter(emergencyAdapter);

        contactMenu = new PrimaryActionBinding(this, v, v.findViewById(R.id.actions), (ImageButton) v.findViewById(R.id.details_button_actions));
        optionsMenu = new SecondaryActionBinding(this, v, v.findViewById(R.id.talk_options), (ImageButton) v.findViewById(R.id.details_button_options));

        historyPanel = new ContentViewHost(this, app);
        historyPanel.attach(v);

        usersAdapter = new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new ArrayList<>());
        usersList.setAdapter(usersAdapter);
        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((position >= 0) && (position < users.size())) {
                    showUserMenu(position);
                }
            }
        });

        if ((savedState != null) && savedState.getBoolean(STATE_HISTORY, false)) {
            viewMode = ViewMode.HISTORY;
        }
    }

    // Called by App

    TalkScreenMode getMode() {
        return (viewMode == ViewMode.HISTORY) ? TalkScreenMode.HISTORY : TalkScreenMode.TALK;
    }

    ViewMode getViewMode() {
        return viewMode;
    }

    ContactItem getContact() {
        return contact;
    }

    String getTitle() {
        return getTitleText();
    }

    /**
     * The display name of the contact, for the title.
     */
    String getTitleText() {
        ContactItem c = contact;
        if (c == null) {
            return null;
        }
        String title = UiUtils.getContactTitle(c);
        return (title != null) ? title : c.getName();
    }

    /**
     * The contact of the session's selection, set on every refresh of the screen.
     */
    void setContact(ContactItem value) {
        boolean changed = (value == null) ? (contact != null) : ((contact == null) || !value.sameIdentity(contact));
        contact = value;
        // The channel user follows the session's talk context.
        ClientSession client = AppGlobals.getNetwork();
        secondaryGroup = ((client != null) && (value != null)) ? client.getTalkContext().getChannelUser() : null;
        if (changed) {
            if (viewMode != ViewMode.HISTORY) {
                setViewMode(ViewMode.TALK);
            }
            showContactHistory();
        }
        refresh();
    }

    /** The history shows the contact's messages (to its sub-channel and channel user). */
    private void showContactHistory() {
        ClientSession client = AppGlobals.getNetwork();
        if ((historyPanel != null) && (contact != null) && (client != null)) {
            historyPanel.setContact(contact, client.getTalkContext().getSubchannel(), secondaryGroup);
        }
    }

    /**
     * Prepares the panel for a contact about to be activated: a given history contact opens on
     * the history (with text entry when sendText), none on the talk controls.
     */
    void open(ContactItem historyContact, boolean sendText) {
        this.sendText = (historyContact != null) && sendText;
        if (historyContact != null) {
            contact = historyContact;
            showContactHistory();
        }
        setViewMode((historyContact != null) ? ViewMode.HISTORY : ViewMode.TALK);
        refresh();
    }

    void showHistory() {
        setViewMode(ViewMode.HISTORY);
    }

    void showTalk() {
        setViewMode(ViewMode.TALK);
    }

    void showUsers() {
        setViewMode(ViewMode.USERS);
    }

    boolean isBackEnabled() {
        return contact == null;
    }

    /**
     * Back leaves the users or history view first, then the contact.
     */
    boolean onBack() {
        if (viewMode != ViewMode.TALK) {
            setViewMode(ViewMode.TALK);
            return true;
        }
        if (contact == null) {
            return false;
        }
        ClientSession client = AppGlobals.getNetwork();
        if (client == null) {
            return false;
        }
        if (client.isTransmitting()) {
            client.endMessage();
        }
        client.selectContact(null, null, null);
        contact = null;
        activity.refreshAll();
        return true;
    }

    void onMenuOpened() {
        setContactMenuVisible(false, active);
    }

    void onMenuClosed() {
        refresh();
    }

    /**
     * A users menu closed: its dialog is forgotten.
     */
    void onMenuClosed(Dialog dialog) {
        if ((dialog != null) && (dialog == menuDialog)) {
            menuDialog = null;
        }
    }

    // Views

    private void setViewMode(ViewMode mode) {
        viewMode = mode;
        historyVisible = (mode == ViewMode.HISTORY);
        if (detailsFlipper != null) {
            int index = (mode == ViewMode.HISTORY) ? VIEW_HISTORY : ((mode == ViewMode.USERS) ? VIEW_USERS : VIEW_TALK);
            if (detailsFlipper.getDisplayedChild() != index) {
                detailsFlipper.setDisplayedChild(index);
            }
        }
        if (mode == ViewMode.USERS) {
            refreshUsers();
        }
        if (historyPanel != null) {
            historyPanel.setShown(historyVisible);
        }
        ClientSession client = AppGlobals.getNetwork();
        if ((client != null) && shown && active) {
            client.setTalkScreenMode(getMode());
        }
        activity.refreshOptionsMenu();
    }

    /**
     * The channel user the history and the gain knob act on: the selected one, else the channel's
     * current speaker.
     */
    ChannelUser getDisplayUser() {
        if (!(contact instanceof Channel)) {
            return null;
        }
        return (secondaryGroup != null) ? secondaryGroup : ((Channel) contact).getActiveSession();
    }

    void setTabVisible(boolean visible, boolean animate) {
        if (!visible && (viewMode == ViewMode.USERS)) {
            setViewMode(ViewMode.TALK);
        }
    }

    void setContactMenuVisible(boolean visible, boolean animate) {
        if (contactMenu != null) {
            contactMenu.setPopupVisible(visible, animate, false);
        }
        if (!visible && (optionsMenu != null)) {
            optionsMenu.setPopupVisible(false, animate, false);
        }
    }

    void refresh() {
        refreshDetails();
        refreshView();
    }

    void setStarted(boolean startup) {
        this.startup = startup;
        refresh();
    }

    /**
     * Rebinds the contact row, the warning and the talk button.
     */
    void refreshDetails() {
        if (contactView == null) {
            return;
        }
        ClientSession client = AppGlobals.getNetwork();
        ViewGroup parent = (ViewGroup) contactView;
        if (contact != null) {
            if (contactRow == null) {
                contactRow = ContactListItemView.createContactItem(contact, ScreenKind.TALK_SCREEN, true, false);
            } else {
                contactRow.bindContact(contact, ScreenKind.TALK_SCREEN, true, false);
            }
            View row = contactRow.getView(contactRowView, parent);
            if (row != contactRowView) {
                parent.removeAllViews();
                if (row != null) {
                    parent.addView(row);
                }
                contactRowView = row;
            }
        } else {
            parent.removeAllViews();
            contactRowView = null;
        }

        boolean enabled = (client != null) && client.isSignedIn() && (contact != null) && !startup;
        talkButton.setEnabled(enabled);
        talkButton.setSending((client != null) && client.isTransmitting());
        updateWarning();
    }

    /**
     * Refreshes the menus, the users and the emergencies.
     */
    void refreshView() {
        ClientSession client = AppGlobals.getNetwork();
        if (client != null) {
            ChannelUser sender = (contact instanceof Channel) ? ((Channel) contact).getActiveSession() : null;
            ChannelUser last = (contact instanceof Channel) ? ((Channel) contact).getPendingSession() : null;
            // The menus' flag: the subchannel the talk screen is set to (none for the whole channel).
            String senderName = TextUtils.trimOrNull(client.getTalkContext().getSubchannel());
            if (contactMenu != null) {
                contactMenu.bind(contact, secondaryGroup, sender, senderName, last, null);
            }
            if (optionsMenu != null) {
                optionsMenu.bind(contact, secondaryGroup, sender, senderName, last, null);
            }
        }
        if (viewMode == ViewMode.USERS) {
            refreshUsers();
        }
        updateEmergencyUi();
    }

    /**
     * Lists the received emergencies; the pager shows while there is one.
     */
    void updateEmergencyUi() {
        ClientSession client = AppGlobals.getNetwork();
        ItemList list = new ObjectList();
        if ((client != null) && (client.getEmergencyManager() != null)) {
            for (Object record : client.getEmergencyManager().getReceivedEmergencies()) {
                list.add(record);
            }
        }
        emergencyList = (list.size() > 0) ? list : null;
        if (emergencyAdapter != null) {
            emergencyAdapter.notifyDataSetChanged();
        }
        if (emergencyPager != null) {
            emergencyPager.setVisibility(emergencyList != null ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshUsers() {
        users.clear();
        usersAdapter.clear();
        if (contact instanceof Channel) {
            ItemList snapshot = ((Channel) contact).getSessionTable().takeSnapshot(new FlagHolder(), new FlagHolder());
            if (snapshot != null) {
                for (int i = 0; i < snapshot.size(); i++) {
                    Object item = snapshot.get(i);
                    if (item instanceof ChannelUser) {
                        ChannelUser user = (ChannelUser) item;
                        users.add(user);
                        usersAdapter.add(UiUtils.getChannelUserName(user));
                    }
                }
            }
        }
        usersAdapter.notifyDataSetChanged();
    }

    private void showUserMenu(int position) {
        ClientSession client = AppGlobals.getNetwork();
        if (client == null) {
            return;
        }
        ChannelUser user = users.get(position);
        ContactItem userContact = client.getContactStore().findUser(user.getName());
        if (userContact == null) {
            userContact = new app.contacts.User(user.getName());
        }
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        onMenuClosed(menuDialog);
        UserMenuAdapter menu = new UserMenuAdapter(this, true, true, new ArrayList<>(), userContact, position);
        menuDialog = menu.showDialog(activity, UiUtils.getChannelUserName(user), R.layout.menu_check, activity.isLightTheme());
    }

    // Talk button (RoundButtonListener)

    /**
     * Begins a voice message to the contact (and its channel user) from the screen button.
     */
    void sendScreenEmergency() {
        ClientSession client = AppGlobals.getNetwork();
        if ((client == null) || (contact == null) || !client.isSignedIn()) {
            return;
        }
        client.beginMessage(ButtonSource.Screen, contact, null, secondaryGroup);
        talkButton.setSending(client.isTransmitting());
    }

    /**
     * Ends the voice message sent from the screen button.
     */
    void stopEmergency() {
        ClientSession client = AppGlobals.getNetwork();
        if (client == null) {
            return;
        }
        client.endMessage();
        talkButton.setSending(false);
    }

    // Menu actions

    /**
     * A row of the actions or options menu: contact actions go through the App's contact actions;
     * moderation acts on the sender (user1, else user2) or, for *_last rows, the last speaker
     * (user3).
     */
    void onContactMenuAction(int id, ContactItem item, ChannelUser user1, ChannelUser user2, ChannelUser user3, CacheEntry state) {
        ChannelUser current = (user1 != null) ? user1 : user2;
        String currentName = (current != null) ? current.getName() : null;
        String lastName = (user3 != null) ? user3.getName() : null;
        Channel channel = (contact instanceof Channel) ? (Channel) contact : null;
        if (id == R.id.details_menu_block) {
            onBlockChannelUser(currentName, 0L);
        } else if (id == R.id.details_menu_block_last) {
            onBlockChannelUser(lastName, 0L);
        } else if ((id == R.id.details_menu_block_time) && (channel != null) && (current != null)) {
            activity.showBlockUserMenu(channel, currentName, UiUtils.getChannelUserName(current), this::refresh);
        } else if ((id == R.id.details_menu_block_time_last) && (channel != null) && (user3 != null)) {
            activity.showBlockUserMenu(channel, lastName, UiUtils.getChannelUserName(user3), this::refresh);
        } else if (id == R.id.details_menu_gag) {
            onGagUser(currentName, 0L);
        } else if (id == R.id.details_menu_gag_last) {
            onGagUser(lastName, 0L);
        } else if ((id == R.id.details_menu_gag_time) && (channel != null) && (current != null)) {
            activity.showGagUserMenu(channel, currentName, UiUtils.getChannelUserName(current), this::refresh);
        } else if ((id == R.id.details_menu_gag_time_last) && (channel != null) && (user3 != null)) {
            activity.showGagUserMenu(channel, lastName, UiUtils.getChannelUserName(user3), this::refresh);
        } else if (id == R.id.details_menu_ungag) {
            onUngagUser(currentName);
        } else if (id == R.id.details_menu_ungag_last) {
            onUngagUser(lastName);
        } else if (id == R.id.details_menu_kick) {
            setChannelAdmin(currentName);
        } else if (id == R.id.details_menu_kick_last) {
            setChannelAdmin(lastName);
        } else if (id == R.id.details_menu_add_trust) {
            onTrustUser(currentName);
        } else if (id == R.id.details_menu_trust_last) {
            onTrustUser(lastName);
        } else if (id == R.id.details_menu_mute_channel_sender) {
            ClientSession client = AppGlobals.getNetwork();
            if ((client != null) && (currentName != null)) {
                if (client.isUserMuted(currentName)) {
                    onUnmuteUser(currentName);
                } else {
                    onMuteUser(currentName);
                }
            }
        } else if (item != null) {
            activity.onContactAction(item, id, null, current);
        }
        refresh();
    }

    private String channelName() {
        return (contact instanceof Channel) ? contact.getName() : null;
    }

    private void moderate(int command, String user, long duration) {
        ClientSession client = AppGlobals.getNetwork();
        if ((client == null) || !(contact instanceof Channel) || (user == null)) {
            return;
        }
        new ChannelModerationTask(client, (Channel) contact, command, user, duration).start(null);
    }

    void addContact(String name) {
        ClientSession client = AppGlobals.getNetwork();
        if ((client != null) && (name != null)) {
            client.runOnClientThread(() -> client.addContact(name, "", false, null));
        }
    }

    void onBlockChannelUser(String name, long minutes) {
        ClientSession client = AppGlobals.getNetwork();
        if ((client != null) && (channelName() != null) && (name != null)) {
            client.blockUser(channelName(), name, minutes);
        }
    }

    void onGagUser(String name, long millis) {
        ClientSession client = AppGlobals.getNetwork();
        if ((client != null) && (channelName() != null) && (name != null)) {
            client.gagUser(channelName(), name, millis);
        }
    }

    void onUngagUser(String name) {
        moderate(10, name, 0);
    }

    /**
     * Kicks the user from the channel (the users menu's kick row).
     */
    void setChannelAdmin(String name) {
        moderate(11, name, 0);
    }

    void onTrustUser(String name) {
        moderate(7, name, 0);
    }

    void onUntrustUser(String name) {
        moderate(8, name, 0);
    }

    void onModerateUser(String name) {
        moderate(3, name, 0);
    }

    void onDemoderateUser(String name) {
        moderate(4, name, 0);
    }

    void onAdminUser(String name) {
        moderate(5, name, 0);
    }

    void onDeadminUser(String name) {
        moderate(6, name, 0);
    }

    void onReportChannelUser(String name) {
        if ((channelName() == null) || (name == null)) {
            return;
        }
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("type", "channel_user");
        intent.putExtra("user", name);
        intent.putExtra("channel", channelName());
        activity.startActivity(intent);
    }

    void onMuteUser(String name) {
        ClientSession client = AppGlobals.getNetwork();
        if ((client != null) && (name != null)) {
            client.runOnClientThread(() -> client.setMuted(name, true));
        }
    }

    void onUnmuteUser(String name) {
        ClientSession client = AppGlobals.getNetwork();
        if ((client != null) && (name != null)) {
            client.runOnClientThread(() -> client.setMuted(name, false));
        }
    }

    /**
     * The clock button of a users menu row: the activity asks for how long to block or gag the
     * user at userIndex.
     */
    void onSelectBlockDuration(int userIndex) {
        if ((contact instanceof Channel) && (userIndex >= 0) && (userIndex < users.size())) {
            ChannelUser user = users.get(userIndex);
            activity.showBlockUserMenu((Channel) contact, user.getName(), UiUtils.getChannelUserName(user), this::refresh);
        }
    }

    void onSelectGagDuration(int userIndex) {
        if ((contact instanceof Channel) && (userIndex >= 0) && (userIndex < users.size())) {
            ChannelUser user = users.get(userIndex);
            activity.showGagUserMenu((Channel) contact, user.getName(), UiUtils.getChannelUserName(user), this::refresh);
        }
    }

    // ActivityPanel

    @Override
    public void addMenuItems(ArrayList items) {
        if (active) {
            ChatScreen.addContactMenuItems(items, contact, viewMode == ViewMode.HISTORY);
        }
    }

    @Override
    public boolean canGoBack() {
        return (contact != null) || (viewMode != ViewMode.TALK);
    }

    @Override
    public void destroy() {
        ClientSession client = AppGlobals.getNetwork();
        if ((client != null) && client.isTransmitting()) {
            client.endMessage();
        }
        if (talkButton != null) {
            talkButton.setListener(null);
            talkButton.setKnobListener(null);
        }
        if (contactMenu != null) {
            contactMenu.onDestroy();
        }
        if (optionsMenu != null) {
            optionsMenu.onDestroy();
        }
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        onMenuClosed(menuDialog);
        contactRow = null;
        contactRowView = null;
        contactView = null;
        talkButton = null;
        contactMenu = null;
        optionsMenu = null;
        container = null;
    }

    @Override
    public ContactItem getCurrentContact() {
        return contact;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isTalkHidden() {
        return !shown || (viewMode != ViewMode.TALK);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        refresh();
    }

    @Override
    public void onContactActivated() {
        ClientSession client = AppGlobals.getNetwork();
        if (client != null) {
            secondaryGroup = client.getTalkContext().getChannelUser();
        }
        refresh();
    }

    @Override
    public void onDetach() {
        stopTalking();
    }

    @Override
    public void onEvent(Event evt) {
        switch (evt.getType()) {
            case 0:
            case 1:
            case 7:
            case 22:
            case 23:
            case 50:
                refresh();
                break;
            case 25:
                refreshDetails();
                break;
            default:
                break;
        }
        if (contactMenu != null) {
            contactMenu.onEvent(evt);
        }
        if (optionsMenu != null) {
            optionsMenu.onEvent(evt);
        }
    }

    @Override
    public void onHide() {
        setContactMenuVisible(false, false);
    }

    @Override
    public void onHidden() {
        stopTalking();
    }

    @Override
    public void onLeave() {
        stopTalking();
    }

    @Override
    public void onSuspend() {
        stopTalking();
    }

    @Override
    public void onShown() {
        ClientSession client = AppGlobals.getNetwork();
        if (client != null) {
            client.setTalkScreenMode(getMode());
        }
        refresh();
    }

    @Override
    public void onStop() {
        stopTalking();
    }

    /**
     * A message held on the screen button ends when the panel goes away.
     */
    private void stopTalking() {
        ClientSession client = AppGlobals.getNetwork();
        if ((client != null) && client.isTransmitting()) {
            client.endMessage();
        }
        if (talkButton != null) {
            talkButton.setSending(false);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return onBack();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return active && (contact != null) && ChatScreen.isContactMenuItem(item.getItemId())
                && activity.onContactAction(contact, item.getItemId(), null, secondaryGroup);
    }

    @Override
    protected void refreshAll() {
        refresh();
    }

    @Override
    public void refreshContent() {
        refreshView();
    }

    @Override
    public void scheduleTabFocus() {
        if (talkButton != null) {
            talkButton.post(() -> {
                if (talkButton != null) {
                    talkButton.requestFocus();
                }
            });
        }
    }

    @Override
    public void setActive(boolean value) {
        active = value;
        if (value) {
            refresh();
        } else {
            stopTalking();
        }
    }

    @Override
    public void setHistoryVisible(boolean visible) {
        setViewMode(visible ? ViewMode.HISTORY : ViewMode.TALK);
    }

    /**
     * A warning over the button while the contact cannot be talked to.
     */
    @Override
    public void updateWarning() {
        if (warningText == null) {
            return;
        }
        ClientSession client = AppGlobals.getNetwork();
        String warning = null;
        if ((contact != null) && (client != null)) {
            if (!client.isSignedIn()) {
                warning = AppGlobals.getDeviceInfo().getString("error_not_signed_in");
            } else {
                PttButton screenButton = AppGlobals.getPttButtons().getScreenButton();
                if ((screenButton != null) && screenButton.isDisabled()) {
                    warning = AppGlobals.getDeviceInfo().getString("details_disabled_screen_button");
                }
            }
        }
        warningText.setText(warning);
        warningText.setVisibility(warning == null ? View.GONE : View.VISIBLE);
    }

    @Override
    void saveState(Bundle savedState) {
        savedState.putBoolean(STATE_HISTORY, viewMode == ViewMode.HISTORY);
    }
}
