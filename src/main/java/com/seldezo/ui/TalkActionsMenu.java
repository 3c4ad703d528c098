/*
 * Builds and keeps up to date the collapsible action menu of a talk screen for its current
 * contact. The static buildMenuActions turns the contact, session state, current user, subchannel
 * flag, last speaker and rating into a list of ContactAction values. rebuildMenu turns that list
 * into rows of a LinearLayout, always in its own fixed order. Rows are cached per action in
 * viewsByAction and reused across rebuilds, with only titles, icons or ids refreshed; onResume,
 * event code 69 and onDestroy empty that cache so rows are recreated. Incoming app events decide
 * whether to call the inherited applyMenuState, and hasActions runs the same rules on freshly read
 * session data.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.seldezo.client.core.ChannelInfo;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.ChannelMembershipEvent;
import com.seldezo.client.core.events.NamedEvent;
import com.seldezo.client.core.events.PendingEvent;
import com.seldezo.core.icons.IconColor;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.TextUtils;
import com.seldezo.ui.favorites.Favorites;
import com.seldezo.ui.favorites.FavoritesManager;

import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.Contact;
import app.contacts.ContactAction;
import app.contacts.ContactItem;
import app.contacts.User;
import common.app.model.rating.ContactRating;
import lib.common.observable.ObservableValue;
import lib.core.events.AppEvent;
import lib.core.strings.LocalizedStrings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.beltator.R;

/**
 * Suppresses the Android lint check that recommends SparseArray in place of HashMap for integer
 * keys.
 */
@SuppressLint("UseSparseArrays")
public abstract class TalkActionsMenu extends TalkScreenBase {
    /**
     * Container the rows are appended to. It stays null when the constructor gets no menu view and
     * becomes null again in onDestroy, and hasMenuItems then reports no items.
     */
    private LinearLayout menuLayout;
    /**
     * One row per action, created the first time the action is shown and reused by every later
     * rebuildMenu call. A row therefore keeps its view, its focus and any secondary buttons set up
     * at creation. It is cleared wherever the layout is emptied outright, so the next build
     * creates fresh rows.
     */
    private final HashMap<ContactAction, ViewGroup> viewsByAction = new HashMap<>();
    /**
     * Subscription to the live setting, kept only so onDestroy can dispose it.
     */
    private ObservableValue<Boolean> liveSettingSubscription;
    /**
     * Holds the observable returned by getLocationSetting, whose value gates SEND_LOCATION in
     * buildMenuActions. Kept so onDestroy can dispose the subscription.
     */
    private ObservableValue<Boolean> voteSettingSubscription;

    /**
     * With a null menu, the instance has no layout, no scroll view and no subscriptions. Otherwise
     * both child views must exist. If either lookup fails, onDestroy runs before the exception so
     * the base-class teardown also happens; the subscription fields are still null at that point,
     * and the null checks in onDestroy skip them.
     */
    public TalkActionsMenu(View activityRootView, View menu, ImageButton toggle) {
        super(activityRootView, menu, toggle);
        if (menu != null) {
            menuLayout = (LinearLayout) menu.findViewById(R.id.menu);
            scrollView = (ScrollViewEx)menu.findViewById(R.id.scroll);
            if ((menuLayout == null) || (scrollView == null)) {
                onDestroy();
                throw new RuntimeException("can't init talk screen actions menu");
            }
            // One listener instance is subscribed to both settings, so a change to either goes
            // through the same handler.
            SettingChangeListener settingChangeListener = new SettingChangeListener(this, AppServices.getActivityCallbacks());
            liveSettingSubscription = AppServices.getSettings().getLiveSetting();
            liveSettingSubscription.subscribe(settingChangeListener);
            voteSettingSubscription = AppServices.getSettings().getLocationSetting();
            voteSettingSubscription.subscribe(settingChangeListener);
        }
    }

    /**
     * Null arrives for a row that could not be built, such as the rate row without a Channel or
     * rating, and is skipped. Every other row is configured and appended, so the order of calls
     * sets the order of rows on screen.
     */
    private void addMenuItem(ViewGroup item, boolean section1, boolean section2) {
        if (item == null) {
            return;
        }
        Clickify.configure(item, section1, section2);
        menuLayout.addView(item);
    }

    /**
     * Returns an empty list when there is no session, or when the contact is null or pending. t is
     * the contact type and s its status. m and flag mark a current user or subchannel, cu is
     * passed with m to findUser, lu is the last speaker and r the rating. The branches that add
     * the same action exclude one another, so each action appears at most once. List order does
     * not matter, because rebuildMenu walks the actions in its own order.
     */
    private static List<ContactAction> buildMenuActions(
            Contact contact,
            ChannelUser m,
            String flag,
            ChannelUser cu,
            ChannelUser lu,
            ContactRating r) {
        List<ContactAction> items = new ArrayList<>();
        ClientSession session = AppServices.getClient();
        if (session == null) {
            return items;
        }
        if ((contact == null) || contact.isStatePending()) {
            return items;
        }
        int t = contact.getType();
        int s = contact.getStatus();
        // At most one of FAVORITE and UNFAVORITE is added, chosen by the favourites store. rebuildMenu
        // shows either only while Favorites is enabled.
        if (session.isAdvanced()
                && Favorites.instance.isFavoritable((app.contacts.ContactItem) contact)) {
            if (FavoritesManager.getInstance().isFavorite((app.contacts.ContactItem) contact)) {
                items.add(ContactAction.UNFAVORITE);
            }
            else {
                items.add(ContactAction.FAVORITE);
            }
        }
        // Type 0 contacts get only RENAME and INVITE from this block, both only in an advanced
        // session. RENAME also needs an unlimited session and no pending state on the contact.
        if (t == 0) {
            if (session.isAdvanced()) {
                if ((!session.isLimited()) && !contact.hasPendingState()) {
                    items.add(ContactAction.RENAME);
                }
                // INVITE for a type-0 contact needs an unfrozen, text-only contact that supports
                // ad hoc, and a session that can alert.
                if (session.isAdvanced()
                        && !contact.isFrozen()
                        && contact.isTextOnly()
                        && session.canAlert()
                        && contact.supportsAdhoc()) {
                    items.add(ContactAction.INVITE);
                }
            }
        }
        else if ((t == 1)
                || (t == 3)
                || (t == 4)) {
            if (session.isAdvanced()
                    && (t == 1)
                    && !session.isLimited()) {
                items.add(ContactAction.RENAME);
            }
            // Status 2 enables every channel action below. Any other status adds nothing here,
            // except LEAVE for a type-4 contact with status 0.
            if (s == 2) {

                // Mute sender.
                if (!session.isMuteDisabled()
                        && (findUser(contact, m, cu) != null)) {
                    items.add(ContactAction.MUTE_SENDER);
                }

                if (session.isAdvanced()) {

                    if (t == 4) {
                        items.add(ContactAction.RENAME);
                    }

                    // Invite.
                    if ((t == 4)
                            || ((t == 1)
                            && !session.isLimited()
                            && (flag == null)
                            && (m == null))) {
                        items.add(ContactAction.INVITE);
                    }

                }

                // The cast requires that every contact of type 1, 3 or 4 reaching status 2 is a
                // Channel instance.
                Channel c = (Channel)contact;
                // There are three exclusive modes. A limited session only offers an ad hoc alert.
                // A flag or a current user adds DISCONNECT plus moderation of that user. Otherwise
                // the plain channel actions and moderation of the last speaker apply.
                if (session.isLimited()) {
                    if (!c.isLocked() && c.canAlertAsAdhoc()) {
                        items.add(ContactAction.SEND_ALERT);
                    }
                }
                else if ((flag != null) || (m != null)) {
                    items.add(ContactAction.DISCONNECT);
                    // Moderation needs a current user who is not this client and a channel that
                    // lets this client manage users. TRUST also needs trust management and a
                    // non-admin target. GAG and UNGAG exclude each other, chosen by the channel's
                    // mute list for that user's name.
                    if ((m != null)
                            && c.canManageUsers()
                            && !m.isSelf()) {
                        if (c.canManageTrust() && !m.isAdmin()) {
                            items.add(ContactAction.TRUST);
                        }
                        items.add(ContactAction.BLOCK);
                        items.add(ContactAction.KICK);
                        if (c.isMuted(m.getName())) {
                            items.add(ContactAction.UNGAG);
                        }
                        else {
                            items.add(ContactAction.GAG);
                        }
                    }
                }
                else {
                    // In this branch, type 3 gets neither SEND_ALERT nor last-speaker moderation;
                    // only RATE_LAST can still be added for it below.
                    if (t == 1) {
                        if (c.isAlertAllowed()) {
                            items.add(ContactAction.SEND_ALERT);
                        }

                        // Last speaker.
                        if (lu != null) {
                            if (!lu.isSelf() && c.canManageUsers()) {
                                if (c.canManageTrust() && !lu.isAdmin()) {
                                    items.add(ContactAction.TRUST_LAST);
                                }
                                items.add(ContactAction.BLOCK_LAST);
                                items.add(ContactAction.KICK_LAST);
                                if (c.isMuted(lu.getName())) {
                                    items.add(ContactAction.UNGAG_LAST);
                                }
                                else {
                                    items.add(ContactAction.GAG_LAST);
                                }
                            }
                        }
                    }
                    else if (t == 4) {
                        items.add(ContactAction.SEND_ALERT);
                    }

                    // Rate last speaker.
                    if ((r != null) && c.canRate()) {
                        items.add(ContactAction.RATE_LAST);
                    }

                }
            }
            else if ((s == 0)
                    && (t == 4)) {
                items.add(ContactAction.LEAVE);
            }
        }

        // MUTE is added only when no current user or subchannel is involved and the mute store
        // holds an entry for this contact.
        if ((flag == null)
                && (m == null)
                && !session.isMuteDisabled()
                && (session.getMuteStore().getMuteInfo(contact) != null)) {
            // Mute contact.
            items.add(ContactAction.MUTE);
        }

        // SEND_LOCATION needs the location setting switched on. Contacts for which hasFlagEight is
        // true are checked with the location-send permission, other User contacts with the
        // alert-send permission, and all remaining contacts never get it.
        if (AppServices.getSettings().getLocationSetting().getValue() == true) {
            if (contact.hasFlagEight(session.isLimited())) {
                if (SeldezoActivity.checkLocationSendPermission(contact, null, null, false)) {
                    // Send location.
                    items.add(ContactAction.SEND_LOCATION);
                }
            }
            else if (contact instanceof User) {
                if (SeldezoActivity.checkAlertSendPermission(contact, null, null, false, true)) {
                    // Send location.
                    items.add(ContactAction.SEND_LOCATION);
                }
            }
        }

        // DEFAULT_CONTACT is added only while the notify hub reports not found.
        if (!com.seldezo.platform.AppGlobals.getNotifyHub().isFound()) {
            items.add(ContactAction.DEFAULT_CONTACT);
        }
        // Final filter: every action equal to an element of the contact's message types is
        // dropped, whichever branch added it.
        items.removeAll(contact.getMessageTypes());

        return items;
    }

    /**
     * Substitutes the last speaker's label for %username% in the localized template. The white
     * link style is used under the dark theme and the black one otherwise. Returns an empty string
     * when the contact is not a Channel or there is no last speaker. The gag, kick, trust and
     * ungag getters below follow the same pattern with their own keys.
     */
    private CharSequence getBlockLastText() {
        if (!(contact instanceof Channel) || (target == null)) {
            return "";
        }

        return ListViewHelper.formatStyled(
                AppServices.getStrings().get("details_menu_block_last"),
                "%username%",
                getUserLabel(target),
                (Boolean) AppServices.uiSettings.getDarkTheme().getValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link);
    }

    /**
     * Same pattern as getBlockLastText, using the gag-last template.
     */
    private CharSequence getGagLastText() {
        if (!(contact instanceof Channel) || (target == null)) {
            return "";
        }

        return ListViewHelper.formatStyled(
                AppServices.getStrings().get("details_menu_gag_last"),
                "%username%",
                getUserLabel(target),
                (Boolean) AppServices.uiSettings.getDarkTheme().getValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link);
    }

    /**
     * Only type 4 and type 0 contacts get the ad hoc invite label; every other type, and a null
     * contact, get the channel label.
     */
    private CharSequence getInviteText(Contact contact) {
        if ((contact != null)
                && ((contact.getType() == 4)
                || (contact.getType() == 0))) {
            return AppServices.getStrings().get("menu_adhoc_invite");
        }
        return AppServices.getStrings().get("menu_channel_invite");
    }

    /**
     * Same pattern as getBlockLastText, using the kick-last template.
     */
    private CharSequence getKickLastText() {
        if (!(contact instanceof Channel) || (target == null)) {
            return "";
        }

        return ListViewHelper.formatStyled(
                AppServices.getStrings().get("details_menu_kick_last"),
                "%username%",
                getUserLabel(target),
                (Boolean) AppServices.uiSettings.getDarkTheme().getValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link);
    }

    /**
     * Reflects the resolved sender's current mute state. The speaker icon is used when the sender
     * is already muted, so the row acts as unmute. The mute icon is used when the sender is not
     * muted or cannot be resolved. Uses the user and sender fields, the same pair rebuildMenu
     * passes to buildMenuActions as m and cu.
     */
    private String getMuteSenderIcon() {
        if (contact == null) {
            return "";
        }
        ChannelUser cu = findUser(contact, user, sender);
        if ((cu == null) || !AppServices.getClient().isUserMuted(cu.getName())) {
            return "ic_mute_contact";
        }
        return "ic_speaker_audio";
    }

    /**
     * Picks the unmute or mute wording from the session's mute list for the resolved sender's
     * name, then puts that user's label at %name%. Returns empty text when no sender resolves.
     */
    private CharSequence getMuteSenderText() {
        if (contact == null) {
            return "";
        }
        ChannelUser cu = findUser(contact, user, sender);
        if (cu == null) {
            return "";
        }
        String id = (AppServices.getClient().isUserMuted(cu.getName()))
                ? "details_menu_unmute_user"
                : "details_menu_mute_user";

        return ListViewHelper.formatStyled(
                AppServices.getStrings().get(id),
                "%name%",
                getUserLabel(cu),
                (Boolean) AppServices.uiSettings.getDarkTheme().getValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link);
    }

    /**
     * Chooses one of six keys: ad hoc (type 4), any other channel, or a non-channel contact, each
     * in a mute or unmute form. isStarred selects the unmute form. The contact's display name
     * fills %name%.
     */
    private CharSequence getMuteText() {
        if (contact == null) {
            return "";
        }

        String id;
        if (contact instanceof Channel) {
            if (contact.getType() == 4) {
                id = contact.isStarred() ? "details_menu_unmute_adhoc" : "details_menu_mute_adhoc";
            }
            else {
                id = contact.isStarred() ? "details_menu_unmute_channel" : "details_menu_mute_channel";
            }
        }
        else {
            id = contact.isStarred() ? "details_menu_unmute_user" : "details_menu_mute_user";
        }

        return ListViewHelper.formatStyled(
                AppServices.getStrings().get(id),
                "%name%",
                UiUtils.getDisplayName(contact),
                (Boolean) AppServices.uiSettings.getDarkTheme().getValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link);
    }

    /**
     * Counts below 1, negatives included, use the no-votes text, and exactly 1 uses the
     * single-vote text. Any larger count replaces %count% with the number formatted for the
     * default locale: 1234 becomes "1,234" under an English (US) default. Contacts that are not
     * Channels get empty text.
     */
    public static CharSequence getRateText(Contact contact) {
        if (contact instanceof Channel) {
            LocalizedStrings loc = AppServices.getStrings();
            int count = ((Channel)contact).getVoteCount();
            if (count < 1) {
                return loc.get("menu_rate_no_votes");
            }
            if (count == 1) {
                return loc.get("menu_rate_one_vote");
            }
            return loc.get("menu_rate_many_votes").replace("%count%", NumberFormat.getInstance().format(count));
        }
        return "";
    }

    /**
     * Labels the row with the rating's own user rather than the target field, so it names the
     * speaker being rated even if target changed.
     */
    private CharSequence getRateLastText() {
        if (!(contact instanceof Channel) || (rating == null)) {
            return "";
        }

        return ListViewHelper.formatStyled(
                AppServices.getStrings().get("details_menu_rate_last"),
                "%username%",
                getUserLabel(rating.getUser()),
                (Boolean) AppServices.uiSettings.getDarkTheme().getValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link);
    }

    /**
     * Type 4 gets the ad hoc label and type 1 the channel label. Any other type, and a null
     * contact, get the generic contact label.
     */
    private CharSequence getRenameText(Contact contact) {
        if ((contact != null) && (contact.getType() == 4)) {
            return AppServices.getStrings().get("menu_rename_adhoc");
        }
        if ((contact != null) && (contact.getType() == 1)) {
            return AppServices.getStrings().get("menu_rename_channel");
        }
        return AppServices.getStrings().get("menu_rename_contact");
    }

    /**
     * Puts the contact's display name at %name%; empty text without a contact.
     */
    private CharSequence getSendLocationText() {
        if (contact == null) {
            return "";
        }

        return ListViewHelper.formatStyled(
                AppServices.getStrings().get("details_menu_send_location"),
                "%name%",
                UiUtils.getDisplayName(contact),
                (Boolean) AppServices.uiSettings.getDarkTheme().getValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link);
    }

    /**
     * Same pattern as getBlockLastText, using the trust-last template.
     */
    private CharSequence getTrustLastText() {
        if (!(contact instanceof Channel) || (target == null)) {
            return "";
        }

        return ListViewHelper.formatStyled(
                AppServices.getStrings().get("details_menu_trust_last"),
                "%username%",
                getUserLabel(target),
                (Boolean) AppServices.uiSettings.getDarkTheme().getValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link);
    }

    /**
     * Same pattern as getBlockLastText, using the ungag-last template.
     */
    private CharSequence getUngagLastText() {
        if (!(contact instanceof Channel) || (target == null)) {
            return "";
        }

        return ListViewHelper.formatStyled(
                AppServices.getStrings().get("details_menu_ungag_last"),
                "%username%",
                getUserLabel(target),
                (Boolean) AppServices.uiSettings.getDarkTheme().getValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link);
    }

    /**
     * Collects a single refresh flag across the switch and applies the menu state once at the end.
     * Two matching conditions in one event therefore still cause only one update. Events arriving
     * while no contact is set are ignored.
     */
    @Override
    protected void onEvent(AppEvent e) {
        if (contact == null) {
            return;
        }
        ClientSession session = ClientProvider.getClient();
        boolean refresh = false;

        int code = e.getCode();
        switch (code) {
            // Code 7 refreshes any type-1 contact in an unlimited session, plus any contact the
            // event names. The cast assumes every code-7 event is a PendingEvent.
            case 7:
                if ((contact.getType() == 1) && !session.isLimited()) {
                    refresh = true;
                }
                if (((PendingEvent)e).isFor(contact)) {
                    refresh = true;
                }
                break;
            // Code 50 refreshes only a type-1 contact whose name matches the event's name.
            case 50:
                if (contact.getType() == 1) {
                    String name = ((NamedEvent)e).getName();
                    if (contact.isNamed(name)) {
                        refresh = true;
                    }
                }
                break;
            // Code 85 applies only to this type-1 channel, with names compared through
            // Contact.namesEqual, and only to action 1. Other actions are ignored.
            case 85:
                ChannelMembershipEvent me = (ChannelMembershipEvent)e;
                if ((contact.getType() == 1)
                        && Contact.namesEqual(me.getChannelName(), contact.getName())) {
                    if (me.getAction() == 1) {

                        // The affected user is the current one: hide the menu.
                        if ((user != null) && (user.sameName(me.getUserName()))) {
                            // Returning here skips applyMenuState, because the menu has just been
                            // hidden.
                            setMenuShown(false, true, false);
                            return;
                        }

                        // The affected user is the last speaker.
                        if ((target != null) && (target.sameName(me.getUserName()))) {
                            // Clearing target empties the last-speaker titles, and the next
                            // rebuild passes a null lu, so the *_LAST actions drop out.
                            target = null;
                            refresh = true;
                        }
                    }
                }
                break;
            // Code 69 hides the menu, then empties both the layout and the cache, so every row is
            // recreated with freshly fetched strings and icons when it is shown again. The refresh
            // flag is not needed for this path.
            case 69:

                // Rebuild all menu items.
                setMenuShown(false, false, false);
                if (menuLayout != null) {
                    menuLayout.removeAllViews();
                    viewsByAction.clear();
                }
                setMenuShown(true, false, false);
                break;
            // Code 103 carries a Channel as its data; this contact refreshes only when it matches
            // that channel.
            case 103:
                Channel cc = (Channel)e.getData();
                if (contact.matches(cc)) {
                    refresh = true;
                }
                break;
        }

        if (refresh) {
            applyMenuState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        menuLayout = null;
        viewsByAction.clear();
        if (liveSettingSubscription != null) {
            liveSettingSubscription.dispose();
            liveSettingSubscription = null;
        }
        if (voteSettingSubscription != null) {
            voteSettingSubscription.dispose();
            voteSettingSubscription = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (menuLayout != null){
            menuLayout.removeAllViews();
            viewsByAction.clear();
        }

        if (isExpanded()) {
            applyMenuState();
        }
    }

    @Override
    protected void refresh() {
        applyMenuState();
    }

    @Override
    protected void rebuildMenu() {
        if (rootView == null) {
            return;
        }

        boolean expanded = isExpanded();

        View focused = null;
        int focusedId = -1;

        // Focus is remembered both as the view and as its index k among focusable children, so it
        // can be restored by position when the view is not re-added.
        if (expanded) {
            int n = menuLayout.getChildCount();
            for (int i = 0, k = 0; i < n; i++) {
                View v = menuLayout.getChildAt(i);
                if (v.isFocusable()) {
                    if (v.isFocused()) {
                        focused = v;
                        focusedId = k;
                    }
                    k++;
                }
            }
        } else {
            // A collapsed menu is scrolled back to the top, so the next expansion starts at the
            // first row.
            scrollView.scrollTo(0, 0);
        }

        // The fields user, senderName, sender, target and rating fill the m, flag, cu, lu and r
        // parameters of buildMenuActions.
        List<ContactAction> actions = buildMenuActions(contact, user, senderName, sender, target, rating);

        // Only the views are removed. Rows of actions that drop out stay in viewsByAction and come
        // back with their setup if the action returns later.
        menuLayout.removeAllViews();

        ViewGroup item;
        // Every row uses the default icon color; only the vote buttons below get tinted.
        IconColor iconColor = IconColor.DEFAULT;

        // Send alert.
        if (actions.contains(ContactAction.SEND_ALERT)) {
            item = viewsByAction.get(ContactAction.SEND_ALERT);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_send_alert,
                        "ic_alert_message",
                        iconColor,
                        false,
                        false,
                        AppServices.getStrings().get("details_menu_send_alert"),
                        this);
                viewsByAction.put(ContactAction.SEND_ALERT, item);
            }
            else {
                Clickify.setTitle(item, AppServices.getStrings().get("details_menu_send_alert"));
            }
            addMenuItem(item, false, false);
        }

        // Send location.
        if (actions.contains(ContactAction.SEND_LOCATION)) {
            item = viewsByAction.get(ContactAction.SEND_LOCATION);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_send_location,
                        "ic_location",
                        iconColor,
                        false,
                        false,
                        getSendLocationText(),
                        this);
                viewsByAction.put(ContactAction.SEND_LOCATION, item);
            }
            else {
                Clickify.setTitle(item, getSendLocationText());
            }
            addMenuItem(item, false, false);
        }

        // Rename.
        if (actions.contains(ContactAction.RENAME)) {
            item = viewsByAction.get(ContactAction.RENAME);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_rename,
                        "ic_edit",
                        iconColor,
                        false,
                        false,
                        getRenameText(contact),
                        this);
                viewsByAction.put(ContactAction.RENAME, item);
            }
            else {
                Clickify.setTitle(item, getRenameText(contact));
            }
            addMenuItem(item, false, false);
        }

        // Invite.
        if (actions.contains(ContactAction.INVITE)) {
            item = viewsByAction.get(ContactAction.INVITE);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_invite,
                        "ic_add_user",
                        iconColor,
                        false,
                        false,
                        getInviteText(contact),
                        this);
                viewsByAction.put(ContactAction.INVITE, item);
            }
            else {
                Clickify.setTitle(item, getInviteText(contact));
            }
            addMenuItem(item, false, false);
        }

        // Mute contact.
        if (actions.contains(ContactAction.MUTE)) {
            item = viewsByAction.get(ContactAction.MUTE);
            if (item == null) {
                // Create and reuse write their conditions differently but pick the same icon: a
                // starred contact shows "ic_speaker_audio" in both paths, any other contact or a
                // null one shows "ic_mute_contact".
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_mute,
                        (contact != null) && contact.isStarred() ? "ic_speaker_audio" : "ic_mute_contact",
                        iconColor,
                        false,
                        false,
                        getMuteText(),
                        this);
                viewsByAction.put(ContactAction.MUTE, item);
            }
            else {
                Clickify.setTitle(item, getMuteText());
                Clickify.setIconName(item, (contact == null) || !contact.isStarred() ? "ic_mute_contact" : "ic_speaker_audio");
            }
            addMenuItem(item, false, false);
        }

        // Mute sender.
        if (actions.contains(ContactAction.MUTE_SENDER)) {
            item = viewsByAction.get(ContactAction.MUTE_SENDER);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_mute_channel_sender,
                        getMuteSenderIcon(),
                        iconColor,
                        false,
                        false,
                        getMuteSenderText(),
                        this);
                viewsByAction.put(ContactAction.MUTE_SENDER, item);
            }
            else {
                Clickify.setTitle(item, getMuteSenderText());
                // The icon is refreshed on reuse because the sender's mute state can change
                // between rebuilds.
                Clickify.setIconName(item, getMuteSenderIcon());
            }
            addMenuItem(item, false, false);
        }

        // Trust sender.
        if (actions.contains(ContactAction.TRUST)) {
            item = viewsByAction.get(ContactAction.TRUST);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_add_trust,
                        "ic_trust_user",
                        iconColor,
                        false,
                        false,
                        AppServices.getStrings().get("menu_add_trusted"),
                        this);
                viewsByAction.put(ContactAction.TRUST, item);
            }
            else {
                Clickify.setTitle(item, AppServices.getStrings().get("menu_add_trusted"));
            }
            addMenuItem(item, false, false);
        }

        // Block sender.
        if (actions.contains(ContactAction.BLOCK)) {
            item = viewsByAction.get(ContactAction.BLOCK);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_block,
                        "ic_block_user",
                        iconColor,
                        false,
                        false,
                        AppServices.getStrings().get("menu_block_user"),
                        this);
                viewsByAction.put(ContactAction.BLOCK, item);
                // Turns the row's first spare button into a timed-block button. After setId the
                // button no longer has the id menu_button1, which is one reason this setup runs
                // only when the row is created.
                item.findViewById(R.id.menu_separator1).setVisibility(View.VISIBLE);
                ImageButton butt = (ImageButton)item.findViewById(R.id.menu_button1);
                butt.setVisibility(View.VISIBLE);
                butt.setId(R.id.details_menu_block_time);
                IconFactory.setIcon(butt, "ic_clock");
                butt.setOnClickListener(this);
                butt.setContentDescription(AppServices.getStrings().get("block_temp"));
            }
            else {
                Clickify.setTitle(item, AppServices.getStrings().get("menu_block_user"));
            }
            addMenuItem(item, false, false);
        }

        // Gag sender.
        if (actions.contains(ContactAction.GAG)) {
            item = viewsByAction.get(ContactAction.GAG);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_gag,
                        "ic_gag_user",
                        iconColor,
                        false,
                        false,
                        AppServices.getStrings().get("menu_gag_user"),
                        this);
                viewsByAction.put(ContactAction.GAG, item);
                // Same secondary-button setup as the block row, reporting clicks as
                // details_menu_gag_time.
                item.findViewById(R.id.menu_separator1).setVisibility(View.VISIBLE);
                ImageButton butt = (ImageButton)item.findViewById(R.id.menu_button1);
                butt.setVisibility(View.VISIBLE);
                butt.setId(R.id.details_menu_gag_time);
                IconFactory.setIcon(butt, "ic_clock");
                butt.setOnClickListener(this);
                butt.setContentDescription(AppServices.getStrings().get("gag_temp"));
            }
            else {
                Clickify.setTitle(item, AppServices.getStrings().get("menu_gag_user"));
            }
            addMenuItem(item, false, false);
        }

        // Ungag sender.
        if (actions.contains(ContactAction.UNGAG)) {
            item = viewsByAction.get(ContactAction.UNGAG);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_ungag,
                        "ic_ungag_user",
                        iconColor,
                        false,
                        false,
                        AppServices.getStrings().get("menu_ungag_user"),
                        this);
                viewsByAction.put(ContactAction.UNGAG, item);
            }
            else {
                Clickify.setTitle(item, AppServices.getStrings().get("menu_ungag_user"));
            }
            addMenuItem(item, false, false);
        }

        // Kick sender.
        if (actions.contains(ContactAction.KICK)) {
            item = viewsByAction.get(ContactAction.KICK);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_kick,
                        "ic_kick_user",
                        iconColor,
                        false,
                        false,
                        AppServices.getStrings().get("menu_kick_user"),
                        this);
                viewsByAction.put(ContactAction.KICK, item);
            }
            else {
                Clickify.setTitle(item, AppServices.getStrings().get("menu_kick_user"));
            }
            addMenuItem(item, false, false);
        }

        // Disconnect.
        if (actions.contains(ContactAction.DISCONNECT)) {
            item = viewsByAction.get(ContactAction.DISCONNECT);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_disconnect,
                        "ic_cancel",
                        iconColor,
                        false,
                        false,
                        AppServices.getStrings().get("details_menu_disconnect"),
                        this);
                viewsByAction.put(ContactAction.DISCONNECT, item);
            }
            else {
                Clickify.setTitle(item, AppServices.getStrings().get("details_menu_disconnect"));
            }
            addMenuItem(item, false, false);
        }

        // Rate speaker.
        if (actions.contains(ContactAction.RATE_LAST)) {
            ImageButton butUp = null;
            ImageButton butDown = null;
            // The row needs both a Channel, for the vote count, and a rating, for the score.
            // Otherwise it is skipped even though the action was listed.
            if ((contact instanceof Channel) && (rating != null)) {
                item = viewsByAction.get(ContactAction.RATE_LAST);
                if (item == null) {
                    // The row itself gets id -1 and no listener. Clicks from it reach this class
                    // through the two vote buttons, which receive this class as listener and the
                    // vote ids.
                    item = Clickify.create(
                            menuLayout.getContext(),
                            -1,
                            "ic_rate_user",
                            iconColor,
                            false,
                            false,
                            getRateLastText(),
                            null);
                    viewsByAction.put(ContactAction.RATE_LAST, item);
                    Clickify.setDetail(item, getRateText(contact));
                    item.findViewById(R.id.menu_separator1).setVisibility(View.VISIBLE);
                    item.findViewById(R.id.menu_separator2).setVisibility(View.VISIBLE);
                    butUp = (ImageButton)item.findViewById(R.id.menu_button1);
                    butDown = (ImageButton)item.findViewById(R.id.menu_button2);
                    butUp.setVisibility(View.VISIBLE);
                    butDown.setVisibility(View.VISIBLE);
                    butUp.setId(R.id.menu_vote_up);
                    butDown.setId(R.id.menu_vote_down);
                    butUp.setOnClickListener(this);
                    butDown.setOnClickListener(this);
                    butUp.setContentDescription(AppServices.getStrings().get("button_vote_up"));
                    butDown.setContentDescription(AppServices.getStrings().get("button_vote_down"));
                }
                else {
                    // The vote buttons were re-identified at creation, so a reused row has to find
                    // them by their vote ids rather than menu_button1 and menu_button2.
                    butUp = (ImageButton)item.findViewById(R.id.menu_vote_up);
                    butDown = (ImageButton)item.findViewById(R.id.menu_vote_down);
                    Clickify.setTitle(item, getRateLastText());
                    Clickify.setDetail(item, getRateText(contact));
                }

                int votes = ((Channel)contact).getVoteCount();
                int current = rating.getScore();

                // Both buttons are enabled and clickable once the user has voted (score not 0) or
                // the channel has votes. Example: score 0 and vote count 0 leave both disabled.
                butUp.setEnabled((current != 0) || (votes > 0));
                butDown.setEnabled((current != 0) || (votes > 0));

                // Thumb up turns green at a score of 1 or more, thumb down turns red at -1 or
                // less, and a score of 0 leaves both in the default color.
                IconFactory.setIconWithColor(butUp, "ic_thumb_up", (current < 1) ? IconColor.DEFAULT : IconColor.GREEN);
                IconFactory.setIconWithColor(butDown, "ic_thumb_down", (current > -1) ? IconColor.DEFAULT : IconColor.RED);

                butUp.setClickable((current != 0) || (votes > 0));
                butDown.setClickable((current != 0) || (votes > 0));
            }
            else {
                // Handing null to addMenuItem skips this row.
                item = null;
            }
            addMenuItem(item, false, false);
        }

        // Trust last speaker.
        if (actions.contains(ContactAction.TRUST_LAST)) {
            item = viewsByAction.get(ContactAction.TRUST_LAST);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_trust_last,
                        "ic_trust_user",
                        iconColor,
                        false,
                        false,
                        getTrustLastText(),
                        this);
                viewsByAction.put(ContactAction.TRUST_LAST, item);
            }
            else {
                Clickify.setTitle(item, getTrustLastText());
            }
            addMenuItem(item, false, false);
        }

        // Block last speaker.
        if (actions.contains(ContactAction.BLOCK_LAST)) {
            item = viewsByAction.get(ContactAction.BLOCK_LAST);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_block_last,
                        "ic_block_user",
                        iconColor,
                        false,
                        false,
                        getBlockLastText(),
                        this);
                viewsByAction.put(ContactAction.BLOCK_LAST, item);
                // Same timed-action button as the block row, but for the last speaker, reporting
                // clicks as details_menu_block_time_last.
                item.findViewById(R.id.menu_separator1).setVisibility(View.VISIBLE);
                ImageButton butt = (ImageButton)item.findViewById(R.id.menu_button1);
                butt.setVisibility(View.VISIBLE);
                butt.setId(R.id.details_menu_block_time_last);
                IconFactory.setIcon(butt, "ic_clock");
                butt.setOnClickListener(this);
                butt.setContentDescription(AppServices.getStrings().get("block_temp"));
            }
            else {
                Clickify.setTitle(item, getBlockLastText());
            }
            addMenuItem(item, false, false);
        }

        // Gag last speaker.
        if (actions.contains(ContactAction.GAG_LAST)) {
            item = viewsByAction.get(ContactAction.GAG_LAST);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_gag_last,
                        "ic_gag_user",
                        iconColor,
                        false,
                        false,
                        getGagLastText(),
                        this);
                viewsByAction.put(ContactAction.GAG_LAST, item);
                // Same timed-action button, reporting clicks as details_menu_gag_time_last.
                item.findViewById(R.id.menu_separator1).setVisibility(View.VISIBLE);
                ImageButton butt = (ImageButton)item.findViewById(R.id.menu_button1);
                butt.setVisibility(View.VISIBLE);
                butt.setId(R.id.details_menu_gag_time_last);
                IconFactory.setIcon(butt, "ic_clock");
                butt.setOnClickListener(this);
                butt.setContentDescription(AppServices.getStrings().get("gag_temp"));
            }
            else {
                Clickify.setTitle(item, getGagLastText());
            }
            addMenuItem(item, false, false);
        }

        // Ungag last speaker.
        if (actions.contains(ContactAction.UNGAG_LAST)) {
            item = viewsByAction.get(ContactAction.UNGAG_LAST);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_ungag_last,
                        "ic_ungag_user",
                        iconColor,
                        false,
                        false,
                        getUngagLastText(),
                        this);
                viewsByAction.put(ContactAction.UNGAG_LAST, item);
            }
            else {
                Clickify.setTitle(item, getUngagLastText());
            }
            addMenuItem(item, false, false);
        }

        // Kick last speaker.
        if (actions.contains(ContactAction.KICK_LAST)) {
            item = viewsByAction.get(ContactAction.KICK_LAST);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_kick_last,
                        "ic_kick_user",
                        iconColor,
                        false,
                        false,
                        getKickLastText(),
                        this);
                viewsByAction.put(ContactAction.KICK_LAST, item);
            }
            else {
                Clickify.setTitle(item, getKickLastText());
            }
            addMenuItem(item, false, false);
        }

        // Leave.
        if (actions.contains(ContactAction.LEAVE)) {
            item = viewsByAction.get(ContactAction.LEAVE);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        R.id.details_menu_leave,
                        "ic_delete",
                        iconColor,
                        false,
                        false,
                        AppServices.getStrings().get("menu_leave_adhoc"),
                        this);
                viewsByAction.put(ContactAction.LEAVE, item);
            }
            else {
                Clickify.setTitle(item, AppServices.getStrings().get("menu_leave_adhoc"));
            }
            addMenuItem(item, false, false);
        }

        // Favorited contacts.
        if (Favorites.instance.isEnabled()) {

            //  Favorite.
            if (actions.contains(ContactAction.FAVORITE)) {
                item = viewsByAction.get(ContactAction.FAVORITE);
                if (item == null) {
                    item = Clickify.create(
                            menuLayout.getContext(),
                            R.id.details_menu_favorite,
                            "ic_favorite",
                            iconColor,
                            false,
                            false,
                            AppServices.getStrings().get("details_menu_favorite"),
                            this);
                    viewsByAction.put(ContactAction.FAVORITE, item);
                }
                else {
                    Clickify.setTitle(item, AppServices.getStrings().get("details_menu_favorite"));
                }
                addMenuItem(item, false, false);
            }

            // Unfavorite.
            if (actions.contains(ContactAction.UNFAVORITE)) {
                item = viewsByAction.get(ContactAction.UNFAVORITE);
                if (item == null) {
                    item = Clickify.create(
                            menuLayout.getContext(),
                            R.id.details_menu_unfavorite,
                            "ic_unfavorite",
                            iconColor,
                            false,
                            false,
                            AppServices.getStrings().get("details_menu_unfavorite"),
                            this);
                    viewsByAction.put(ContactAction.UNFAVORITE, item);
                }
                else {
                    Clickify.setTitle(item, AppServices.getStrings().get("details_menu_unfavorite"));
                }
                addMenuItem(item, false, false);
            }
        }

        // Set default contact.
        if (actions.contains(ContactAction.DEFAULT_CONTACT)) {
            Contact c = getContact();
            // The default contact is marked locked (DefaultContactManager), as the rows read it.
            boolean def = (c instanceof ContactItem) && ((ContactItem) c).isLocked();
            // The single cached row is switched in place: its id, icon and title all follow def,
            // so clicks report the id that matches the current state. Contacts that are not
            // ContactItems always show the set form.
            int id = def ? R.id.details_menu_clear_default_contact : R.id.details_menu_set_default_contact;
            String title = AppServices.getStrings().get(def ? "menu_clear_default_contact" : "menu_set_default_contact");
            String icon = def ? "ic_default_remove" : "ic_default_set";
            item = viewsByAction.get(ContactAction.DEFAULT_CONTACT);
            if (item == null) {
                item = Clickify.create(
                        menuLayout.getContext(),
                        id,
                        icon,
                        iconColor,
                        false,
                        false,
                        title,
                        this);
                viewsByAction.put(ContactAction.DEFAULT_CONTACT, item);
            }
            else {
                item.setId(id);
                Clickify.setIconName(item, icon);
                Clickify.setTitle(item, title);
            }
            addMenuItem(item, false, false);
        }

        // Restore focus.
        if ((focused != null) && (focused.getParent() == menuLayout)) {
            focused.requestFocus();
        } else if (focused != null) {
            int k = -1;
            int n = menuLayout.getChildCount();
            for (int i = 0; i < n; i++) {
                View v = menuLayout.getChildAt(i);
                if (v.isFocusable()) {
                    k++;
                    if ((k == focusedId) || (i == n - 1)) {
                        v.requestFocus();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected Drawable getExpandIcon(boolean expanded) {
        Drawable d = expanded ? IconFactory.getIcon("ic_collapse") : IconFactory.getIcon("ic_expand");
        if (d != null) {
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        return d;
    }

    @Override
    protected boolean hasMenuItems() {
        if (menuLayout == null) {
            return false;
        }
        return menuLayout.getChildCount() > 0;
    }

    @Override
    protected boolean hasActions() {
        if (!enabled) {
            return false;
        }

        Contact contact = getContact();
        if (contact == null) {
            return false;
        }

        ClientSession session = ClientProvider.getClient();
        String flag = null;
        ChannelUser cu = null;
        ChannelUser lu = null;
        ChannelUser m = null;
        ContactRating r = null;
        if (contact instanceof Channel) {
            if (contact.getType() == 1) {
                ChannelInfo channel = session.getChannelInfo();
                // flag holds the trimmed subchannel as returned by trimOrNull, and cu is built
                // from the owner name.
                flag = TextUtils.trimOrNull(channel.getSubchannel());
                cu = ChannelUser.fromName(channel.getOwner());

                if ((flag == null) && (cu == null)) {

                    // Last speaker rating.
                    r = ((Channel)contact).getRating();
                }
            }

            // Sender info.
            m = ((Channel)contact).getCurrentUser();

            if ((flag == null) && (cu == null)) {

                // Last speaker info.
                lu = ((Channel)contact).getLastSpeaker();
            }
        }

        // Any non-empty list counts as having actions, including actions whose rows rebuildMenu
        // leaves out, such as FAVORITE while Favorites is disabled.
        List<ContactAction> actions = buildMenuActions(contact, cu, flag, m, lu, r);
        return !actions.isEmpty();
    }
}
