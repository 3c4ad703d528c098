package com.seldezo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ChannelModerationTask;
import com.seldezo.client.core.ChannelUsersRequest;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ScreenMode;
import com.seldezo.client.core.TalkContext;
import com.seldezo.client.core.emergency.EmergencyRecord;
import com.seldezo.core.SelectionSource;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ptt.ButtonSource;
import com.seldezo.ui.overlay.OverlayControllerHolder;
import com.seldezo.ui.overlay.OverlayHandler;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.Contact;
import app.contacts.ContactItem;
import app.contacts.User;
import lib.core.events.AppEvent;
import lib.core.strings.LocalizedStrings;

import java.util.ArrayList;
import java.util.List;

import net.beltator.R;

/**
 * Page 2 of the main screen: the selected contact (the session's talk context) with the talk
 * button. Pressing the button begins a voice message to the contact through the session and
 * releasing it ends the message; a screen button in toggle mode starts and ends on release. A
 * channel can also show its users (tapping one talks to that user in the channel), and the page
 * reports whether it shows talk or history (ScreenMode) to the session. Received emergencies show
 * over the talk controls, and this device's own emergency offers its exit button.
 */
class ChatScreen extends ScreenPage implements RoundButtonPressListener {

    /**
     * Why a contact is opened: NORMAL shows the talk controls, HISTORY the history, and
     * HISTORY_SEND_TEXT the history ready for typing a text.
     */
    enum Mode {
        NORMAL,
        HISTORY,
        HISTORY_SEND_TEXT
    }

    private static final int VIEW_TALK = 0;
    private static final int VIEW_USERS = 1;
    private static final int VIEW_HISTORY = 2;
    private static final String STATE_MODE = "com.seldezo.talkMode";

    Contact selectedContact;
    private ScreenMode mode = ScreenMode.TALK;
    private boolean sendText;
    private boolean startupState = true;
    private boolean transmitting;

    private ViewGroup contactParent;
    private View contactView;
    private ContactListItemView contactRow;
    private android.widget.ViewFlipper detailsFlipper;
    private RoundButton talkButton;
    private TextView warningText;
    private ListView usersList;
    private TextView usersEmpty;
    private TextView historyEmpty;
    private final List<ChannelUser> users = new ArrayList<>();
    private ArrayAdapter<String> usersAdapter;
    private Dialog menuDialog;
    private TalkScreen talkScreen;
    private EditText textEntry;
    private View overlayButton;
    private View voxButton;
    /** The received emergencies (one page each) and the button that leaves this device's own emergency. */
    private final List<EmergencyRecord> emergencies = new ArrayList<>();
    private ViewPager emergencyPager;
    private View exitEmergencyButton;
    private TalkHistory history;

    ChatScreen(MainActivity activity, ViewGroup container, ClientSession client, Bundle savedState) {
        super(activity, container, client);

        contactParent = (ViewGroup) container.findViewById(R.id.details_contact);
        detailsFlipper = (android.widget.ViewFlipper) container.findViewById(R.id.details_flipper);
        talkButton = (RoundButton) container.findViewById(R.id.details_button);
        warningText = (TextView) container.findViewById(R.id.details_warning);
        usersList = (ListView) container.findViewById(R.id.details_users_list);
        usersEmpty = (TextView) container.findViewById(R.id.details_users_empty);
        historyEmpty = (TextView) container.findViewById(R.id.details_history_empty);
        if ((contactParent == null) || (detailsFlipper == null) || (talkButton == null) || (warningText == null)
                || (usersList == null) || (usersEmpty == null) || (historyEmpty == null)) {
            throw new RuntimeException("can't init talk page");
        }

        talkButton.setListener(this);

        // The actions and options menus over the talk button.
        talkScreen = new TalkScreen(this, activity, container, container.findViewById(R.id.actions),
                (ImageButton) container.findViewById(R.id.details_button_actions),
                container.findViewById(R.id.talk_options), (ImageButton) container.findViewById(R.id.details_button_options));

        // The XOLO button puts the contact on the screen as a floating bubble (the overlay service).
        overlayButton = container.findViewById(R.id.details_button_xolo);
        if (overlayButton != null) {
            overlayButton.setOnClickListener(v -> OverlayControllerHolder.Companion.get().showContact(activity,
                    (selectedContact instanceof ContactItem) ? (ContactItem) selectedContact : null));
        }

        // The VOX button (shown as the VOX button's settings say) turns voice activation on and off.
        voxButton = container.findViewById(R.id.details_button_vox);
        if (voxButton != null) {
            voxButton.setOnClickListener(v -> {
                boolean on = !client.config.getBoolean("voxEnabled");
                client.config.setBoolean("voxEnabled", on);
                voxButton.setSelected(on);
                if (on) {
                    client.startVox();
                } else {
                    client.stopVox();
                }
            });
        }

        // The history view: the contact's messages, with the text box that sends a text to the contact.
        textEntry = (EditText) container.findViewById(R.id.textingEditText);
        history = new TalkHistory();
        history.attach(container);

        emergencyPager = (ViewPager) container.findViewById(R.id.details_emergencies_pager);
        emergencyPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return emergencies.size();
            }

            @Override
            public int getItemPosition(Object page) {
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }

            @Override
            public Object instantiateItem(ViewGroup pager, int position) {
                ReceivedEmergencyView page = new ReceivedEmergencyView(pager.getContext());
                page.bind(emergencies.get(position), position + 1, emergencies.size());
                pager.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup pager, int position, Object page) {
                pager.removeView((View) page);
            }
        });
        exitEmergencyButton = container.findViewById(R.id.details_exit_emergency_button);
        exitEmergencyButton.setOnClickListener(new ExitButtonListener(activity));

        usersAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        usersList.setAdapter(usersAdapter);
        usersList.setEmptyView(usersEmpty);
        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((position < 0) || (position >= users.size()) || (selectedContact == null)) {
                    return;
                }
                // Talks to this one user of the channel.
                ChatScreen.this.activity.openContact(selectedContact, null, users.get(position), Mode.NORMAL, SelectionSource.None);
                showTalk();
            }
        });

        usersList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if ((position >= 0) && (position < users.size())) {
                    showUserMenu(users.get(position), position);
                }
                return true;
            }
        });

        if ((savedState != null) && savedState.getBoolean(STATE_MODE, false)) {
            mode = ScreenMode.HISTORY;
        }
    }

    // Called by MainActivity

    ScreenMode getMode() {
        return mode;
    }

    Contact getContact() {
        return selectedContact;
    }

    /**
     * The display name of the selected contact, for the activity title.
     */
    String getTitle() {
        Contact contact = selectedContact;
        if (contact == null) {
            return null;
        }
        String title = UiUtils.getContactTitle((ContactItem) contact);
        return (title != null) ? title : contact.getName();
    }

    /**
     * The talk page never lets back leave the app: back returns to the contacts.
     */
    boolean allowsBack() {
        return selectedContact == null;
    }

    /**
     * Until the activity has finished creating, the page only holds its contact; the talk button
     * stays off.
     */
    void setStartupState(boolean startup) {
        startupState = startup;
        refresh();
    }

    /**
     * Sets up the view for a contact about to be activated: a given historyContact opens on the
     * history (with text entry when sendText), none on the talk controls.
     */
    void prepare(Contact historyContact, boolean sendText) {
        this.sendText = (historyContact != null) && sendText;
        mode = (historyContact != null) ? ScreenMode.HISTORY : ScreenMode.TALK;
        if (historyContact != null) {
            selectedContact = historyContact;
        }
        showView(mode == ScreenMode.HISTORY ? VIEW_HISTORY : VIEW_TALK);
        if (this.sendText && (textEntry != null)) {
            textEntry.requestFocus();
        }
        refresh();
    }

    /**
     * The talk context's contact, set on every refresh of the activity.
     */
    void setContact(Contact contact) {
        boolean changed = (contact == null) ? (selectedContact != null) : !isSameContact(contact, selectedContact);
        selectedContact = contact;
        if (changed && (mode == ScreenMode.TALK)) {
            showView(VIEW_TALK);
        }
        refresh();
    }

    void showTalk() {
        mode = ScreenMode.TALK;
        sendText = false;
        showView(VIEW_TALK);
        reportMode();
    }

    void showUsers() {
        mode = ScreenMode.TALK;
        loadUsers();
        refreshUsers();
        showView(VIEW_USERS);
        reportMode();
    }

    void showHistory() {
        mode = ScreenMode.HISTORY;
        showView(VIEW_HISTORY);
        reportMode();
        if (sendText && (textEntry != null)) {
            textEntry.requestFocus();
        }
    }

    /**
     * A deferred action for the contact named value: the contact is opened once it is in the
     * list.
     */
    void handleDeferred(String value) {
        if (value == null) {
            return;
        }
        ContactItem contact = client.getContacts().findById(value);
        if (contact != null) {
            activity.openContact(contact, null, null, Mode.NORMAL, SelectionSource.None);
        }
    }

    private static boolean isSameContact(Contact contact, Contact other) {
        return (contact instanceof ContactItem) && (other instanceof ContactItem)
                && ((ContactItem) contact).sameIdentity((ContactItem) other);
    }

    // Channel users and their menu (ContactMenuAdapter)

    /**
     * The menu of a user of the selected channel: add, talk, and the moderation the channel allows.
     */
    private void showUserMenu(ChannelUser user, int position) {
        User contact = client.getContacts().findUser(user.getName());
        if (contact == null) {
            contact = new User(user.getName());
        }
        releaseDialog(menuDialog);
        ContactMenuAdapter menu = new ContactMenuAdapter(this, true, true, new ArrayList<>(), contact, position, activity);
        menuDialog = menu.show(activity, UiUtils.getChannelUserName(user), R.layout.menu_check);
    }

    /**
     * Forgets the menu dialog once it is closed.
     */
    void releaseDialog(Dialog dialog) {
        if ((dialog != null) && (dialog == menuDialog)) {
            menuDialog = null;
        }
    }

    void reloadContacts() {
        refreshUsers();
    }

    void updateStatus() {
        refresh();
    }

    private String selectedChannelName() {
        return (selectedContact instanceof Channel) ? selectedContact.getName() : null;
    }

    /**
     * Sends a moderation command about a user of the selected channel (ChannelModerationTask
     * codes); durations in ms, 0 for none.
     */
    private void moderate(int command, String user, long duration) {
        Contact contact = selectedContact;
        if (!(contact instanceof Channel) || (user == null)) {
            return;
        }
        new ChannelModerationTask(client, (Channel) contact, command, user, duration).start(null);
    }

    static void addToContacts(ChatScreen screen, String name) {
        ClientSession client = screen.client;
        client.runOnClientThread(() -> client.addContact(name, "", false, null));
    }

    void blockUser(String name, long minutes) {
        String channel = selectedChannelName();
        if (channel != null) {
            client.blockUser(channel, name, minutes);
        }
    }

    /** The user menu's clock buttons: the activity asks how long to block or gag the user at userIndex. */
    void onSelectBlockDuration(int userIndex) {
        if ((selectedContact instanceof Channel) && (userIndex >= 0) && (userIndex < users.size())) {
            ChannelUser user = users.get(userIndex);
            activity.showBlockUserMenu((Channel) selectedContact, user.getName(), UiUtils.getChannelUserName(user), this::refreshUsers);
        }
    }

    void onSelectGagDuration(int userIndex) {
        if ((selectedContact instanceof Channel) && (userIndex >= 0) && (userIndex < users.size())) {
            ChannelUser user = users.get(userIndex);
            activity.showGagUserMenu((Channel) selectedContact, user.getName(), UiUtils.getChannelUserName(user), this::refreshUsers);
        }
    }

    void gagUser(String name, long millis) {
        String channel = selectedChannelName();
        if (channel != null) {
            client.gagUser(channel, name, millis);
        }
    }

    void ungagUser(String name) {
        String channel = selectedChannelName();
        if (channel != null) {
            client.unmuteUser(channel, name);
        }
    }

    void kickUser(String name) {
        moderate(11, name, 0);
    }

    void addTrusted(String name) {
        moderate(7, name, 0);
    }

    static void removeTrusted(ChatScreen screen, String name) {
        String channel = screen.selectedChannelName();
        if (channel != null) {
            screen.client.removeTrustedUser(channel, name);
        }
    }

    static void addModerator(ChatScreen screen, String name) {
        screen.moderate(3, name, 0);
    }

    static void removeModerator(ChatScreen screen, String name) {
        String channel = screen.selectedChannelName();
        if (channel != null) {
            screen.client.removeModerator(channel, name);
        }
    }

    static void addAdmin(ChatScreen screen, String name) {
        screen.moderate(5, name, 0);
    }

    static void removeAdmin(ChatScreen screen, String name) {
        String channel = screen.selectedChannelName();
        if (channel != null) {
            screen.client.removeAdmin(channel, name);
        }
    }

    /**
     * Opens the abuse report about a user of the selected channel.
     */
    static void reportUser(ChatScreen screen, String name) {
        String channel = screen.selectedChannelName();
        if (channel == null) {
            return;
        }
        Intent intent = new Intent(screen.activity, ReportActivity.class);
        intent.putExtra("type", "channel_user");
        intent.putExtra("user", name);
        intent.putExtra("channel", channel);
        screen.activity.startActivity(intent);
    }

    /**
     * Mutes the user's messages on this device.
     */
    static void muteUser(ChatScreen screen, String name) {
        ClientSession client = screen.client;
        client.runOnClientThread(() -> client.setMuted(name, true));
    }

    static void unmuteUser(ChatScreen screen, String name) {
        ClientSession client = screen.client;
        client.runOnClientThread(() -> client.setMuted(name, false));
    }

    /**
     * A row of the talk screen's menus: contact actions go through the activity's contact menu,
     * moderation acts on the sender (user, else sender) or, for the *_last rows, the last speaker.
     */
    void onMenuAction(int id, ContactItem contact, ChannelUser user, ChannelUser sender, ChannelUser lastSpeaker) {
        ChannelUser current = TalkScreenBase.findUser(contact, user, sender);
        String currentName = (current != null) ? current.getName() : null;
        String lastName = (lastSpeaker != null) ? lastSpeaker.getName() : null;
        if (id == R.id.details_menu_favorite) {
            activity.onContactMenu(contact, R.id.details_menu_favorite, null, null);
        } else if (id == R.id.details_menu_unfavorite) {
            activity.onContactMenu(contact, R.id.details_menu_unfavorite, null, null);
        } else if (id == R.id.details_menu_send_alert) {
            activity.sendAlert(contact);
        } else if (id == R.id.details_menu_send_location) {
            activity.onContactMenu(contact, R.id.menu_send_location, null, null);
        } else if (id == R.id.details_menu_set_default_contact) {
            activity.onContactMenu(contact, R.id.menu_set_default_contact, null, null);
        } else if (id == R.id.details_menu_clear_default_contact) {
            activity.onContactMenu(contact, R.id.menu_clear_default_contact, null, null);
        } else if (id == R.id.details_menu_rename) {
            rename(contact);
        } else if (id == R.id.details_menu_invite) {
            activity.onContactMenu(contact, R.id.menu_channel_invite, null, null);
        } else if (id == R.id.details_menu_disconnect) {
            activity.onContactMenu(contact, R.id.menu_disconnect_channel, null, null);
        } else if (id == R.id.details_menu_leave) {
            activity.onContactMenu(contact, R.id.menu_delete_contact, null, null);
        } else if (id == R.id.details_menu_mute) {
            activity.onContactMenu(contact, contact.isVisible() ? R.id.menu_unmute : R.id.menu_mute, null, null);
        } else if (id == R.id.details_menu_mute_channel_sender) {
            if (currentName != null) {
                if (client.isUserMuted(currentName)) {
                    unmuteUser(this, currentName);
                } else {
                    muteUser(this, currentName);
                }
            }
        } else if ((id == R.id.details_menu_block_time) && (contact instanceof Channel) && (current != null)) {
            // The clock buttons ask for how long.
            activity.showBlockUserMenu((Channel) contact, currentName, UiUtils.getChannelUserName(current), this::refresh);
        } else if ((id == R.id.details_menu_block_time_last) && (contact instanceof Channel) && (lastSpeaker != null)) {
            activity.showBlockUserMenu((Channel) contact, lastName, UiUtils.getChannelUserName(lastSpeaker), this::refresh);
        } else if ((id == R.id.details_menu_gag_time) && (contact instanceof Channel) && (current != null)) {
            activity.showGagUserMenu((Channel) contact, currentName, UiUtils.getChannelUserName(current), this::refresh);
        } else if ((id == R.id.details_menu_gag_time_last) && (contact instanceof Channel) && (lastSpeaker != null)) {
            activity.showGagUserMenu((Channel) contact, lastName, UiUtils.getChannelUserName(lastSpeaker), this::refresh);
        } else if (id == R.id.details_menu_block) {
            blockUser(currentName, 0L);
        } else if (id == R.id.details_menu_block_last) {
            blockUser(lastName, 0L);
        } else if (id == R.id.details_menu_gag) {
            gagUser(currentName, 0L);
        } else if (id == R.id.details_menu_gag_last) {
            gagUser(lastName, 0L);
        } else if (id == R.id.details_menu_ungag) {
            ungagUser(currentName);
        } else if (id == R.id.details_menu_ungag_last) {
            ungagUser(lastName);
        } else if (id == R.id.details_menu_kick) {
            kickUser(currentName);
        } else if (id == R.id.details_menu_kick_last) {
            kickUser(lastName);
        } else if (id == R.id.details_menu_add_trust) {
            addTrusted(currentName);
        } else if (id == R.id.details_menu_trust_last) {
            addTrusted(lastName);
        }
        refresh();
    }

    /**
     * Asks for the contact's new name; ContactNameSaveListener saves it (its mode is the contact's
     * type: 0 a user, 1 a channel, 4 an ad hoc conversation).
     */
    private void rename(ContactItem contact) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        ClearButtonEditText input = (ClearButtonEditText) view.findViewById(R.id.edit);
        input.setText(UiUtils.getDisplayName(contact));
        String title = AppServices.getStrings().get(contact.getType() == 4 ? "menu_rename_adhoc"
                : contact.getType() == 1 ? "menu_rename_channel" : "menu_rename_contact");
        DialogBuilder dialog = new DialogBuilder(true, true, true);
        activity.setDialog(dialog.create(activity, title, view, false));
        dialog.setPositiveButton(AppServices.getStrings().get("button_ok"), new ContactNameSaveListener(client, input, contact.getType(), contact, dialog));
        dialog.setNegativeButton(AppServices.getStrings().get("button_cancel"), (d, which) -> dialog.dismiss());
        dialog.show();
    }

    // Toolbar

    /** The channel lists of ChannelAdminUserListActivity, by toolbar id: blocked, gagged, trusted, alert subscribers, moderators, admins. */
    private static final int[][] CHANNEL_LISTS = {{R.id.details_menu_blocked, 1}, {R.id.details_menu_gagged, 5},
            {R.id.details_menu_trusts, 2}, {R.id.details_menu_alerts, 6}, {R.id.details_menu_moders, 3}, {R.id.details_menu_admins, 4}};

    /**
     * The talk page's menu: the history or the talk view, and a text or an image to the contact
     * (MainActivity.onContactMenu); for a channel, its users (the view whose rows carry the moderation
     * menu) and the channel lists its user may see, as ChannelAdminUserListActivity checks them.
     */
    @Override
    void addMenuItems(ArrayList<AppBarItem> items) {
        if ((selectedContact instanceof ContactItem) && (detailsFlipper != null)) {
            addContactMenuItems(items, (ContactItem) selectedContact, detailsFlipper.getDisplayedChild() == VIEW_HISTORY);
        }
        if (!(selectedContact instanceof Channel) || !client.isSignedIn()) {
            return;
        }
        Channel channel = (Channel) selectedContact;
        items.add(new AppBarItem(R.id.menu_show_users, AppServices.getStrings().get("menu_show_users"), 0, null, null));
        for (int[] list : CHANNEL_LISTS) {
            if ((list[1] == 4) ? channel.isChannelActive() : (list[1] == 3) ? channel.isSelected() : channel.isOnline2()) {
                items.add(new AppBarItem(list[0], AppServices.getStrings().get(activity.getResources().getResourceEntryName(list[0])), 0, null, null));
            }
        }
    }

    @Override
    boolean onOptionsItemSelected(MenuItem item) {
        TalkContext context = client.getTalkContext();
        if (isContactMenuItem(item.getItemId())) {
            return activity.onContactMenu(selectedContact, item.getItemId(), context.getSubchannel(), context.getChannelUser());
        }
        if (!(selectedContact instanceof Channel)) {
            return false;
        }
        if (item.getItemId() == R.id.menu_show_users) {
            return activity.onContactMenu(selectedContact, R.id.menu_show_users, null, null);
        }
        for (int[] list : CHANNEL_LISTS) {
            if (item.getItemId() == list[0]) {
                MainActivity.openChannelAdmin(activity, selectedContact.getName(), list[1]);
                return true;
            }
        }
        return false;
    }

    // Views

    private void showView(int index) {
        if ((detailsFlipper != null) && (detailsFlipper.getDisplayedChild() != index)) {
            detailsFlipper.setDisplayedChild(index);
        }
        if (history != null) {
            history.setShown(index == VIEW_HISTORY);
        }
        activity.updateMenu();
        activity.updateButtons();
    }

    private void reportMode() {
        if (isShown && isActive) {
            client.setScreenMode(mode);
        }
        activity.updateTitle();
    }

    /**
     * Rebinds the contact row, the talk button and the warning from the selected contact and the
     * session state.
     */
    private void refresh() {
        if (contactParent == null) {
            return;
        }
        // The page follows the session's talk context once a contact is activated.
        Contact active = client.getTalkContext().getContact();
        if (active != null) {
            selectedContact = active;
        }
        Contact contact = selectedContact;
        if ((history != null) && (contact instanceof ContactItem) && !isSameContact(contact, history.getContact())) {
            TalkContext context = client.getTalkContext();
            boolean talking = isSameContact(contact, context.getContact());
            history.setContact((ContactItem) contact, talking ? context.getSubchannel() : null, talking ? context.getChannelUser() : null);
        }
        if (contact instanceof ContactItem) {
            if (contactRow == null) {
                contactRow = ContactListItemView.createContactItem((ContactItem) contact, ScreenKind.TALK_SCREEN, true, false);
            } else {
                contactRow.bindContact((ContactItem) contact, ScreenKind.TALK_SCREEN, true, false);
            }
            View row = contactRow.getView(contactView, contactParent);
            if (row != contactView) {
                contactParent.removeAllViews();
                if (row != null) {
                    contactParent.addView(row);
                }
                contactView = row;
            }
            contactParent.setVisibility(View.VISIBLE);
        } else {
            contactParent.setVisibility(View.GONE);
        }

        // The button works while signed in with a contact that can be talked to.
        String warning = null;
        boolean enabled = false;
        if (contact != null) {
            if (!client.isSignedIn()) {
                warning = AppServices.getStrings().get("error_not_signed_in");
            } else {
                enabled = !startupState;
            }
        }
        talkButton.setTouchEnabled(enabled);
        talkButton.setEnabled(enabled);
        talkButton.setContentDescription(AppServices.getStrings().get("menu_talk"));
        warningText.setText(warning);
        warningText.setVisibility(warning == null ? View.GONE : View.VISIBLE);
        if (overlayButton != null) {
            OverlayHandler overlay = OverlayControllerHolder.Companion.get();
            boolean bubble = overlay.isEnabled() && overlay.isShowingContact((contact instanceof ContactItem) ? (ContactItem) contact : null);
            overlayButton.setVisibility(bubble ? View.VISIBLE : View.GONE);
        }
        if (voxButton != null) {
            voxButton.setVisibility(AppServices.getPttButtons().getVoxButton().isShown() ? View.VISIBLE : View.GONE);
            voxButton.setSelected(client.config.getBoolean("voxEnabled"));
        }
        updateSending();
        if (talkScreen != null) {
            talkScreen.bind(client, client.getTalkContext());
        }
        // The received emergencies show while there is one; the exit button while this device's own is on.
        emergencies.clear();
        emergencies.addAll(client.getEmergencyManager().getReceivedEmergencies());
        emergencyPager.getAdapter().notifyDataSetChanged();
        emergencyPager.setVisibility(emergencies.isEmpty() ? View.GONE : View.VISIBLE);
        exitEmergencyButton.setVisibility(client.getEmergencyManager().isActive() ? View.VISIBLE : View.GONE);

        if ((detailsFlipper != null) && (detailsFlipper.getDisplayedChild() == VIEW_USERS)) {
            refreshUsers();
        }
    }

    /**
     * A channel whose user list is not loaded yet gets it from the server (as the ad hoc screens
     * do); the channel keeps it, and its status updates keep it current.
     */
    private void loadUsers() {
        if (!(selectedContact instanceof Channel)) {
            return;
        }
        Channel channel = (Channel) selectedContact;
        FlagHolder loaded = new FlagHolder();
        channel.getSessionTable().takeSnapshot(loaded, null);
        if (loaded.getValue()) {
            return;
        }
        ChannelUsersRequest request = new ChannelUsersRequest(client, channel);
        request.start(SeldezoBaseApplication.getInstance(), () -> {
            if (request.isSucceeded()) {
                channel.updateSessions(request.getOnlineUsers());
                refreshUsers();
            }
        });
    }

    /**
     * Lists the users online in the selected channel, by display name.
     */
    private void refreshUsers() {
        users.clear();
        usersAdapter.clear();
        if (selectedContact instanceof Channel) {
            ItemList snapshot = ((Channel) selectedContact).getSessionTable().takeSnapshot(new FlagHolder(), new FlagHolder());
            if (snapshot != null) {
                for (int i = 0; i < snapshot.size(); i++) {
                    Object item = snapshot.get(i);
                    if (item instanceof ChannelUser) {
                        ChannelUser user = (ChannelUser) item;
                        users.add(user);
                        usersAdapter.add(user.getDisplayName() != null ? user.getDisplayName() : user.getName());
                    }
                }
            }
        }
        usersAdapter.notifyDataSetChanged();
    }

    private void updateSending() {
        transmitting = client.isTransmitting();
        talkButton.setSending(transmitting);
    }

    // Talk button (RoundButtonPressListener)

    @Override
    public void onPressed(RoundButton button) {
        PttButton screenButton = AppServices.getButtons().getScreenButton();
        if (screenButton.isDisabled()) {
            activity.showToast(AppServices.getStrings().get("details_disabled_screen_button"));
            return;
        }
        // In toggle mode the message starts when the button is released.
        if (screenButton.isToggle()) {
            return;
        }
        AppServices.getLogger().info("Message begin (touch, hold to talk)");
        beginMessage();
    }

    @Override
    public void onToggled(RoundButton button, boolean on) {
        // Only the release is handled.
        if (on) {
            return;
        }
        PttButton screenButton = AppServices.getButtons().getScreenButton();
        if (screenButton.isDisabled()) {
            return;
        }
        if (screenButton.isToggle() && !client.isTransmitting()) {
            AppServices.getLogger().info("Message begin (touch, toggle)");
            beginMessage();
        } else {
            AppServices.getLogger().info("Message end (touch)");
            client.endMessage();
            updateSending();
        }
    }

    /**
     * Sends to the talk context: the contact, its subchannel and channel user.
     */
    private void beginMessage() {
        Contact contact = selectedContact;
        if ((contact == null) || !client.isSignedIn()) {
            return;
        }
        TalkContext context = client.getTalkContext();
        ChannelUser channelUser = null;
        String subchannel = null;
        if (isSameContact(contact, context.getContact())) {
            channelUser = context.getChannelUser();
            subchannel = context.getSubchannel();
        }
        client.beginMessage(ButtonSource.Screen, contact, subchannel, channelUser);
        updateSending();
    }

    // ScreenPage

    @Override
    Contact getCurrentContact() {
        return selectedContact;
    }

    @Override
    void onShown() {
        client.setScreenMode(mode);
        refresh();
    }

    @Override
    void onHidden() {
        // A message held on the screen button ends when the page goes away.
        if (transmitting && client.isTransmitting()) {
            client.endMessage();
        }
        updateSending();
    }

    @Override
    void onActiveChanged() {
        if (isActive) {
            refresh();
        } else {
            onHidden();
        }
    }

    @Override
    void resume() {
        if (talkScreen != null) {
            talkScreen.onResume();
        }
    }

    @Override
    void onEvent(AppEvent event) {
        if (talkScreen != null) {
            talkScreen.onEvent(event);
        }
        switch (event.getCode()) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 22:
            case 23:
            case 50:
            case 152: // this device's emergency began or ended
            case 154: // a received emergency began
            case 155: // a received emergency ended
                refresh();
                break;
            case 25:
                // Audio state: a message began or ended.
                updateSending();
                break;
            default:
                break;
        }
    }

    @Override
    void refreshTexts() {
        historyEmpty.setText(AppServices.getStrings().get("details_history_empty"));
        refresh();
    }

    /**
     * Back leaves the users or history view for the talk view first, then closes the contact:
     * with no talk contact the activity shows the contacts page.
     */
    @Override
    boolean goBack() {
        if ((detailsFlipper != null) && (detailsFlipper.getDisplayedChild() != VIEW_TALK)) {
            showTalk();
            return true;
        }
        if (selectedContact == null) {
            return false;
        }
        if (client.isTransmitting()) {
            client.endMessage();
        }
        client.selectContact(null, null, null);
        selectedContact = null;
        activity.refreshAll();
        return true;
    }

    @Override
    boolean hasUp() {
        return true;
    }

    /** The talk pages' menu items (this page's, App's ContactDetailsView's) for the contact. */
    static void addContactMenuItems(ArrayList items, ContactItem contact, boolean historyShown) {
        if (contact == null) {
            return;
        }
        LocalizedStrings sl = AppServices.getStrings();
        if (historyShown) {
            items.add(new AppBarItem(R.id.menu_show_talk, sl.get("menu_talk"), 0, null, null));
        } else {
            items.add(new AppBarItem(R.id.menu_show_history, sl.get("menu_show_history"), 0, null, null));
        }
        if (HistoryPanel.canText(contact)) {
            items.add(new AppBarItem(R.id.menu_send_text, sl.get("menu_send_text"), 0, null, null));
        }
        FlagHolder images = new FlagHolder();
        if (SeldezoActivity.canSendImage(contact, images, null, true) && images.getValue()) {
            items.add(new AppBarItem(R.id.menu_send_library_photo, sl.get("menu_send_image_library"), 0, null, null));
            items.add(new AppBarItem(R.id.menu_send_camera_photo, sl.get("menu_send_image_camera"), 0, null, null));
        }
    }

    static boolean isContactMenuItem(int id) {
        return (id == R.id.menu_show_talk) || (id == R.id.menu_show_history) || (id == R.id.menu_send_text)
                || (id == R.id.menu_send_library_photo) || (id == R.id.menu_send_camera_photo);
    }

    @Override
    void saveState(Bundle outState) {
        outState.putBoolean(STATE_MODE, mode == ScreenMode.HISTORY);
    }

    @Override
    void destroy() {
        if (transmitting && client.isTransmitting()) {
            client.endMessage();
        }
        if (talkButton != null) {
            talkButton.setListener(null);
        }
        if (talkScreen != null) {
            talkScreen.onDestroy();
            talkScreen = null;
        }
        if (history != null) {
            history.detach();
            history = null;
        }
        if (contactRow != null) {
            contactRow.resetState();
        }
        contactRow = null;
        contactView = null;
        contactParent = null;
        detailsFlipper = null;
        talkButton = null;
        usersList = null;
    }

    /** The history view of the page: the contact's messages, its text box and the messages' menus. */
    private final class TalkHistory extends HistoryPanel {
        TalkHistory() {
            super(activity);
        }

        @Override
        public void setEnabled(boolean enabled) {
        }

        @Override
        public boolean isVisible() {
            return isShown;
        }

        @Override
        public void updateEmergency() {
        }

        @Override
        public boolean isActive() {
            return ChatScreen.this.isActive;
        }

        @Override
        public ChannelUser getDisplayItem() {
            return getTargetType();
        }

        @Override
        public void clear() {
        }

        @Override
        public void update() {
            ChatScreen.this.refresh();
        }

        @Override
        public String getTitle() {
            return ChatScreen.this.getTitle();
        }

        @Override
        public boolean isSelected() {
            return isShown && (ChatScreen.this.mode == ScreenMode.HISTORY);
        }

        @Override
        public ContactItem getSession() {
            return getContact();
        }

        @Override
        public void showDialog(Dialog dialog) {
            activity.setDialog(dialog);
        }

        @Override
        public void hideDialog(Dialog dialog) {
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public boolean onContactAction(ContactItem contact, int itemId, String subchannel, ChannelUser user) {
            return activity.onContactMenu(contact, itemId, subchannel, user);
        }

        @Override
        public void refreshOptionsMenu() {
            activity.updateMenu();
        }
    }
}
