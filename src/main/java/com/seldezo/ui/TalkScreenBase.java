package com.seldezo.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;

import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.Contact;
import app.contacts.ContactItem;
import app.history.CacheEntry;
import app.contacts.User;
import common.app.model.rating.ContactRating;
import lib.core.events.AppEvent;

/**
 * Base of the talk screen's collapsible menus (actions and options). A toggle button expands and
 * collapses the menu view; the menu is bound to the talk screen's contact, its selected channel
 * user, the last sender and speaker, and the last speaker's rating. Subclasses build the rows
 * (rebuildMenu, refreshOptions) and say whether there is anything to show.
 */
public abstract class TalkScreenBase implements View.OnClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
    /** The view the screen's listeners hang on (the activity's root view). */
    protected View rootView;
    /** The menu's container, shown while expanded. */
    protected View menuView;
    protected ScrollViewEx scrollView;
    protected ImageButton toggleButton;

    /** The bound contact; selectedContact is the same contact under the options menu's name. */
    protected Contact contact;
    protected Contact selectedContact;
    /** The channel user the talk screen is set to, if any. */
    protected ChannelUser user;
    /** The last sender in the channel and its name as the channel reported it. */
    protected ChannelUser sender;
    protected String senderName;
    /** The last speaker. */
    protected ChannelUser target;
    /** The last speaker's rating. */
    protected ContactRating rating;

    protected boolean enabled = true;
    protected boolean optionsEnabled = true;
    protected boolean volumeHidden;
    private boolean expanded;

    protected TalkScreenBase(View rootView, View menu, ImageButton toggle) {
        this.rootView = rootView;
        this.menuView = menu;
        this.toggleButton = toggle;
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
        if (toggle != null) {
            toggle.setOnClickListener(this);
        }
    }

    // Binding

    /**
     * Binds the menu to the talk screen's state and refreshes what it shows.
     */
    public void bind(Contact contact, ChannelUser user, ChannelUser sender, String senderName, ChannelUser target, ContactRating rating) {
        this.contact = contact;
        this.selectedContact = contact;
        this.user = user;
        this.sender = sender;
        this.senderName = senderName;
        this.target = target;
        this.rating = rating;
        update();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.optionsEnabled = enabled;
        update();
    }

    public void setVolumeHidden(boolean hidden) {
        volumeHidden = hidden;
    }

    protected Contact getContact() {
        return contact;
    }

    /**
     * The channel user the menus act on when none is picked: the one the talk screen is set to.
     */
    protected ChannelUser getDefaultUser() {
        return user;
    }

    /**
     * Whether several history items are selected for the contact (the menus then stay closed).
     */
    protected boolean isMultiSelect() {
        return false;
    }

    /**
     * Whether the menu may open now (the screen is alive).
     */
    protected boolean canOpen() {
        return rootView != null;
    }

    /**
     * A row of the menu was tapped: id is the row's (or its button's) id; the users are the
     * default channel user, the last sender and the last speaker; state the active speaker entry.
     */
    protected void onAction(int id, ContactItem contact, String command, ChannelUser user1, ChannelUser user2, ChannelUser user3, CacheEntry state) {
    }

    protected void onClosed() {
    }

    protected void onPopupShown() {
    }

    /**
     * The contact the menu acts on, while the menu is enabled.
     */
    protected Contact getActiveContact() {
        return enabled ? contact : null;
    }

    /**
     * The channel user the talk screen is set to, for a channel contact.
     */
    protected ChannelUser getChannelUser() {
        return (contact instanceof Channel) ? getDefaultUser() : null;
    }

    // Expanding and collapsing

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * True while the menu is expanded and its view is on screen.
     */
    public boolean isVisible() {
        return expanded && (menuView != null) && (menuView.getVisibility() == View.VISIBLE);
    }

    /**
     * Expands (shown) or collapses the menu. An expanded menu is rebuilt first; focus moves into
     * the menu when asked.
     */
    protected void setMenuShown(boolean shown, boolean animate, boolean focus) {
        boolean wasExpanded = expanded;
        expanded = shown && (menuView != null) && !isMultiSelect() && (!shown || wasExpanded || canOpen());
        if (expanded) {
            rebuildMenu();
            if (!wasExpanded) {
                onPopupShown();
            }
        } else if (wasExpanded) {
            onClosed();
        }
        if (menuView != null) {
            menuView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            if (expanded && focus) {
                menuView.requestFocus();
            }
        }
        if (expanded && (scrollView != null) && !animate) {
            scrollView.scrollTo(0, 0);
        }
        updateToggle();
    }

    /**
     * Shows or hides the menu popup, as setMenuShown.
     */
    public void setPopupVisible(boolean shown, boolean animate, boolean focus) {
        setMenuShown(shown, animate, focus);
    }

    /**
     * Rebuilds an expanded menu and shows the toggle only while there is something to show.
     */
    protected void applyMenuState() {
        if (expanded) {
            rebuildMenu();
            if (!hasMenuItems()) {
                setMenuShown(false, false, false);
                return;
            }
        }
        updateToggle();
    }

    /**
     * Refreshes the options and the menu state.
     */
    void update() {
        if (menuView == null) {
            return;
        }
        refreshOptions();
        applyMenuState();
    }

    private void updateToggle() {
        ImageButton toggle = toggleButton;
        if (toggle == null) {
            return;
        }
        boolean available = canShowOptions() ? (hasActions() || isTalkOptionsActive()) : hasActions();
        toggle.setVisibility(available || expanded ? View.VISIBLE : View.GONE);
        Drawable icon = getExpandIcon(expanded);
        if (icon != null) {
            toggle.setImageDrawable(icon);
        }
    }

    // Hooks for the menus

    protected void refresh() {
        update();
    }

    protected void rebuildMenu() {
        refreshOptions();
    }

    protected void refreshOptions() {
    }

    public void refreshAdapters() {
    }

    protected void onEvent(AppEvent event) {
    }

    protected boolean hasActions() {
        return false;
    }

    protected boolean hasMenuItems() {
        return hasVisibleOptions();
    }

    protected boolean hasVisibleOptions() {
        return false;
    }

    protected boolean isTalkOptionsActive() {
        return false;
    }

    protected boolean canShowOptions() {
        return true;
    }

    protected Drawable getExpandIcon(boolean expanded) {
        return null;
    }

    public void onResume() {
        if (expanded) {
            refresh();
        }
    }

    /**
     * Drops every view; the menu does nothing afterwards.
     */
    public void releaseViews() {
        if (toggleButton != null) {
            toggleButton.setOnClickListener(null);
        }
        toggleButton = null;
        menuView = null;
        scrollView = null;
        rootView = null;
        expanded = false;
    }

    public void onDestroy() {
        releaseViews();
        contact = null;
        selectedContact = null;
        user = null;
        sender = null;
        target = null;
        rating = null;
    }

    // Listeners

    /**
     * The toggle button expands and collapses the menu; a row (or a row's button) runs its action
     * and closes the menu.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v == toggleButton) {
            setMenuShown(!expanded, true, !expanded);
            return;
        }
        Contact current = getContact();
        if (!(current instanceof ContactItem)) {
            return;
        }
        CacheEntry state = (current instanceof Channel) ? ((Channel) current).getActiveSpeaker() : null;
        setMenuShown(false, true, false);
        onAction(v.getId(), (ContactItem) current, senderName, getDefaultUser(), sender, target, state);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Names

    /**
     * The channel user a sender action applies to: the selected user, else the last sender. Only
     * channels have one.
     */
    protected static ChannelUser findUser(Contact contact, ChannelUser user, ChannelUser sender) {
        if (!(contact instanceof Channel)) {
            return null;
        }
        return (user != null) ? user : sender;
    }

    /**
     * The channel user whose volume can be set: the selected user, else the last speaker; never
     * oneself.
     */
    static ChannelUser findChannelUser(ChannelUser channelUser, ChannelUser myself, ChannelUser target) {
        if ((channelUser != null) && !isSameUser(channelUser, myself)) {
            return channelUser;
        }
        if ((target != null) && !isSameUser(target, myself)) {
            return target;
        }
        return null;
    }

    private static boolean isSameUser(ChannelUser user, ChannelUser other) {
        return (other != null) && (user.getName() != null) && user.getName().equalsIgnoreCase(other.getName());
    }

    /**
     * The name the menus show for a channel user.
     */
    protected String getUserLabel(ChannelUser user) {
        return getChannelUserTitle(user);
    }

    static String getChannelUserTitle(ChannelUser user) {
        if (user == null) {
            return "";
        }
        return UiUtils.getChannelUserName(user);
    }

    /**
     * The display name of the user with this name, from the contact list when it is there.
     */
    static String getUserTitle(String name) {
        if (name == null) {
            return "";
        }
        ClientSession client = AppServices.getClient();
        User user = (client != null) ? client.getContacts().findUser(name) : null;
        return (user != null) ? UiUtils.formatName(user, name) : name;
    }
}
