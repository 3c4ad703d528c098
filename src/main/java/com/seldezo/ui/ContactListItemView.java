/*
 * An abstract list row that keeps one contact, caches the texts worked out from it, and writes
 * them into a recycled row view. A row is filled by bindContact (or setContact, createContactItem
 * or create), which stores the contact and the screen kind, computes the counter and calls
 * updateState to cache the raw name, status, display text and subtitle. getView inflates a layout
 * only when no view is passed in, then calls bindView, which looks up each child by id, resets it
 * and fills it from overridable hooks. Any slot whose hook gives empty text or no drawable is
 * hidden. A crosslink tile request is tracked in pendingToken, which bindView, bindContact and
 * resetState release before anything else. The static helpers tear lists down: clearList releases
 * the images in the shown child views, detaches the adapter and resets every row item it held.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactInfo;
import app.contacts.ContactItem;
import app.contacts.User;
import app.history.HistoryItem;
import app.picture.cache.RefCounted;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.TimedEvent;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

import java.text.NumberFormat;

import net.beltator.R;

/**
 * InflateParams covers the inflate call with a null parent in createView.
 */
@SuppressLint({ "InlinedApi", "InflateParams" })
public abstract class ContactListItemView
    extends ContactDisplay
    implements ListRow
{
    // The contact's effective status, cached by updateState and 0 when there is no contact;
    // getSecondaryOrder negates it, so a larger status gives a smaller sort key.
    protected int status = 0;
    // Set by bindContact; isLoadEnabled returns it and isIconVisible requires it.
    protected boolean showIcon;
    // Set by bindContact and handed to bindProfileIconWithFilter on each bind.
    protected boolean filtered;
    // Returned by useCustomLoader; resetState sets it back to false.
    protected boolean showCrosslink;
    // Worked out by computeCount when a contact is bound, which gives 0 in this class; bindCounter
    // shows the counter only when it is above 0.
    protected int count;
    // When true, both the counter and the pending-message count stay hidden.
    protected boolean hideCounter;
    /** The row in its short form, without the details a kind of row adds (a reputation row's rank and votes). */
    protected boolean compact;

    // The bound contact; when it is null, updateState clears the cached name, text and status.
    protected ContactItem contact;
    // rawName, displayText and subtitle are caches filled by updateState and read during binding,
    // so they are only current after bindContact or updateState has run.
    protected String rawName;
    protected String displayText;
    protected String subtitle;
    // Chooses the layout, the icon sizes and which icons and rows are shown; resetState restores
    // this default.
    protected ScreenKind screen = ScreenKind.CONTACT_LIST;

    // Returns the root view used to render this row's contact.
    @Override
    public View getView(View view, ViewGroup parent) {
        // The client session supplies the blocked flag, the logged-in flag and the account used
        // for tile requests.
        SeldezoBase engineObj = SeldezoBase.getInstance();
        ClientSession client = engineObj.getClient();

        // The context comes from the parent when there is one, otherwise from the recycled view;
        // with neither, it is null and createView returns null.
        Context context = (parent == null) ?
            (view == null) ? null : view.getContext() :
            parent.getContext();

        // The client's blocked flag is what goes on as the full_bind argument of createView and
        // bindView, which controls the circular thumbnail and the status overlay.
        boolean hasClient = client.isBlocked();
        boolean loggedIn = client.isLoggedInFlag();

        // A recycled view keeps the text styles applied when it was inflated, so they are applied
        // only to a freshly created row.
        if (view == null) {
            // Create the contact row item.
            view = createView(context, SeldezoBase.isLandscapeState(), hasClient);

            // Apply global customization to the new row.
            ContactDisplay.applyTextStyles(view);
        }

        // bind=false takes the tile padding and attached-picture paths; the subclass hook then
        // runs after the generic binding, so it can override anything set here.
        bindView(client, view, false, SeldezoBase.isLandscapeState(), hasClient, loggedIn);
        bindView(view);

        return view;
    }

    /** getView under the name the gallery and image rows call it by. */
    public View bindContent(View view, ViewGroup parent) {
        return getView(view, parent);
    }


    // Binds latest contact state into a list view.
    public void bindViewState(View v, boolean useFullIcon) {
        // Does the same binding as getView but never inflates a view and skips the subclass
        // bindView(View) hook; useFullIcon goes in as bind, so true skips the tile padding and the
        // picture slot.
        SeldezoBase engineObj = SeldezoBase.getInstance();
        ClientSession client = engineObj.getClient();
        boolean hasClient = client.isBlocked();
        boolean loggedIn = client.isLoggedInFlag();

        bindView(client, v, useFullIcon, SeldezoBase.isLandscapeState(), hasClient, loggedIn);
    }

    // Refreshes view content for the current contact state.
    protected View bindView(
            ClientSession client,
            View view,
            boolean bind,
            boolean landscape,
            boolean full_bind,
            boolean connected) {
        // Release or reset transient view state before reuse.
        releaseTileTokens();
        // Both releases happen before the view check, so a request made for this row's previous
        // binding is let go even when the view is not bound.
        releasePendingToken();

        // Only rows inflated from the contact layouts are bound.
        if (!(view instanceof LinearLayoutEx)) {
            // The cast to LinearLayoutEx at the end of this method relies on this check.
            return view;
        }

        // Reset transient view state before applying the latest contact data.
        prepareView(view);

        // The small and full layouts do not contain all the same ids, so most of these lookups can
        // give null and are checked before use.
        View rootView = view.findViewById(R.id.background);
        ProfileImageView thumbnailView = findProfileImageView(view);
        View thumbnailParentView = view.findViewById(R.id.thumbnail_parent);
        ProfileImageView tileImageView = (ProfileImageView)view.findViewById(R.id.crosslink_profile);
        TextView nameView = (TextView)view.findViewById(R.id.name_text);
        TextView nameHistoryInfo = (TextView)view.findViewById(R.id.name_title);
        ImageView iconView = (ImageView)view.findViewById(R.id.bonus);
        TextView contentView = (TextView)view.findViewById(R.id.text);
        TextView dataView = (TextView)view.findViewById(R.id.data);
        TextView moreView = (TextView)view.findViewById(R.id.more);
        TextView labelView = (TextView)view.findViewById(R.id.label);
        TextView descriptionView = (TextView)view.findViewById(R.id.desc);
        View infoParentView = view.findViewById(R.id.info_parent);
        ImageView infoDistanceIcon = (ImageView)view.findViewById(R.id.info_extra);
        ImageView infoStatusIcon = (ImageView)view.findViewById(R.id.info_icon);
        TextView statusView = (TextView)view.findViewById(R.id.info_text);
        TextView lastTimeView = (TextView)view.findViewById(R.id.info_more);
        TextView pendingDataView = (TextView)view.findViewById(R.id.name_pending);
        RadioButton buttonContainerView = (RadioButton)view.findViewById(R.id.radio_button);
        View checkedView = view.findViewById(R.id.check_parent);
        Button muteView = (Button) view.findViewById(R.id.info_button);

        // Hide controls that are not used in this row mode.
        if (checkedView != null) {
            checkedView.setVisibility(View.GONE);
        }

        if (muteView != null) {
            muteView.setVisibility(View.GONE);
        }

        // Clears every image layer so a recycled view shows nothing from the contact it showed
        // before; only the circular shape follows full_bind.
        if (thumbnailView != null) {
            thumbnailView.setCircular(full_bind);
            thumbnailView.clearTiles();
            thumbnailView.setImageDrawable(null);
            thumbnailView.setStatusDrawable(null, 0.0f);
            thumbnailView.setForegroundDrawable(null);
        }

        // Centres the icon in an action-bar-wide slot and adds an eighth of the icon size; for
        // example a 24px icon in a 56px button width gives (56 - 24) / 2 = 16, plus 24 / 8 = 3, so
        // 19px on each side, using integer division.
        if (!bind && (tileImageView != null))
        {
            // Just set paddings
            int size = ListUtils.getDimensionPixelSize(R.dimen.button_icon_size);
            int paddings = (ListUtils.getDimensionPixelSize(R.dimen.actionbar_button_width) - size) / 2;
            paddings = paddings + size / 8;
            tileImageView.setPadding(paddings, 0, paddings, 0);
        }

        applyBackground(rootView);

        // The click target is the thumbnail's parent when the layout has one, else the thumbnail
        // itself; the default bindClickListener clears it.
        if (thumbnailParentView != null) {
            bindClickListener(thumbnailParentView);
        } else {
            bindClickListener(thumbnailView);
        }

        bindProfileIconWithFilter(view, thumbnailView, full_bind, connected, client, screen, filtered);

        // Draw the crosslink logo (tile)
        bindContentView(tileImageView);
        if (tileImageView == null) {
            releasePendingToken();
        } else {
            // A Channel takes its crosslink from its settings and a User from its channel user;
            // any other contact, or a user without a channel user, has none and the tile is
            // hidden.
            ContactInfo crossLink = null;
            ContactItem item = getContact();
            String accountKey = client.getAccount().getId();
            if (item != null) {
                if (item instanceof Channel) {
                    crossLink = ((Channel)item).getSettings();
                } else if (item instanceof User) {
                    ChannelUser user = ((User)item).getChannelUser();
                    if (user != null) {
                        crossLink = user.getCrosslink();
                    }
                }

                if (crossLink != null) {
                    String logoUrl = crossLink.getCompanyLogo();
                    // A tile request is made only when the crosslink has a non-empty logo URL.
                    if (!Strings.isEmpty(logoUrl)) {
                        // A fresh token is kept in pendingToken while the request is outstanding;
                        // the store is handed this row and the view as well as the token.
                        pendingToken = new FlagHolder(false);
                        // A non-null result means the tile is available right away; a null one
                        // leaves the request pending under the token.
                        RefCounted tile = client.getLocationStore().requestProfileAt(
                                crossLink.getId(),
                                accountKey,
                                1,
                                crossLink.getHash(),
                                logoUrl,
                                this,
                                view,
                                pendingToken);
                        // The tile, which may be null, is keyed by the contact's raw name and
                        // type.
                        tileImageView.setOnlyTileIcon(tile, ContactItem.makeKey(
                                item.getRawName(),
                                item.getType()
                        ));
                        if (tile != null) {
                            // The image is available right away, nothing is pending.
                            pendingToken = null;
                            // This row's reference is released once the view has been given the
                            // tile.
                            tile.release();
                        }
                    } else {
                        // With no logo URL, any earlier request is dropped and the tile view is
                        // emptied before the crosslink icon is applied.
                        releasePendingToken();
                        tileImageView.clearTiles();
                    }
                    // The crosslink icon text is applied whenever a crosslink exists, with or
                    // without a logo.
                    ImageLoaderFacade.applyViewText(tileImageView, "ic_crosslink");
                    tileImageView.setForegroundDrawable(null);
                }
            }
            tileImageView.setVisibility( (crossLink != null) ? View.VISIBLE : View.GONE);
        }

        // clearAvatar decides between a large status icon as the main image and a small status
        // overlay.
        clearAvatar(thumbnailView, full_bind);

        // Each text slot follows the same rule: the hook's text is set and the view is hidden when
        // it is empty. The hooks return null in this class, so these slots stay hidden unless a
        // subclass fills them.
        if (contentView != null) {
            CharSequence line = getTextLine();
            contentView.setText(line);
            contentView.setVisibility(Strings.isEmpty(line) ? View.GONE : View.VISIBLE);
        }

        if (dataView != null) {
            CharSequence data = getDataText();
            dataView.setText(data);
            dataView.setVisibility(Strings.isEmpty(data) ? View.GONE : View.VISIBLE);
        }

        if (moreView != null) {
            CharSequence more = getMoreText();
            moreView.setText(more);
            moreView.setVisibility(Strings.isEmpty(more) ? View.GONE : View.VISIBLE);
        }

        if (labelView != null) {
            CharSequence label = getLabelText();
            labelView.setText(label);
            labelView.setVisibility(Strings.isEmpty(label) ? View.GONE : View.VISIBLE);
        }

        if (descriptionView != null) {
            styleText(descriptionView);
            // The default styleText changes nothing, so visibility depends on whatever text the
            // view already holds.
            descriptionView.setVisibility(Strings.isEmpty(descriptionView.getText()) ? View.GONE : View.VISIBLE);
        }

        if (!bind) {
            // The attached picture (a recents image's thumbnail, else reset) is bound only on the
            // bind=false path.
            View pictureParentView = view.findViewById(R.id.picture_parent);
            if (pictureParentView != null) {
                bindImage(
                        pictureParentView,
                        (HistoryImageView)pictureParentView.findViewById(R.id.picture));
            }
        }
        ImageButtonEx contactPin = (ImageButtonEx)view.findViewById(R.id.contact_pin);
        // The pin button is cleared and hidden on every bind.
        if (contactPin != null) {
            clearImageButton(contactPin);
        }
        if (iconView != null) {
            Drawable icon = getInfoIcon();
            iconView.setImageDrawable(icon);
            iconView.setVisibility((icon != null) ? View.VISIBLE : View.GONE);
        }
        if (nameView != null) {
            // The text comes from getSecondaryText, which is displayText unless overridden.
            CharSequence name = getSecondaryText(view);
            nameView.setText(name);
            nameView.setVisibility(Strings.isEmpty(name) ? View.GONE : View.VISIBLE);
            Drawable startIcon = getTypeIcon();
            Drawable endIcon = null;
            // Locked is checked before muted, so a contact that is both gets only the locked icon;
            // the start icon from getTypeIcon is null in this class.
            if (contact != null) {
                if (contact.isLocked()) {
                    endIcon = ImageLoaderFacade.loadDrawableWithFlags(
                            "ic_default_set",
                            IconStyle.ORANGE,
                            ContactDisplay.getListTextSize());
                } else if (contact.isMuted()) {
                    endIcon = ImageLoaderFacade.loadDrawableWithFlags(
                            "ic_favorite",
                            IconStyle.ORANGE,
                            ContactDisplay.getListTextSize());
                }
            }
            TextViewCompat.setCompoundDrawablesRelative(nameView, startIcon, null, endIcon, null);
        }

        if (nameHistoryInfo != null) {
            // alignTitle also forces start gravity on the view before returning the cached
            // subtitle.
            CharSequence htime = alignTitle(nameHistoryInfo);
            nameHistoryInfo.setText(htime);
            nameHistoryInfo.setVisibility(Strings.isEmpty(htime) ? View.GONE : View.VISIBLE);
        }

        // The count stays 0 unless the view exists, the counter is not hidden and showPendingCount
        // is true, which it is not in this class; visibility follows the count, not the text.
        int pendingMessages = 0;
        if (pendingDataView != null) {
            CharSequence pText = null;
            Drawable dawable = null;
            if (contact != null && !hideCounter && showPendingCount()) {
                pendingMessages = contact.countSentBefore((HistoryItem) null);
                if (pendingMessages > 0) {
                    // Formatted with the default locale, so 1234 is shown as "1,234" in a US
                    // locale.
                    pText = NumberFormat.getInstance().format(pendingMessages);
                    dawable = ImageLoaderFacade.loadDrawableWithFlags(
                            "ic_message_uploading",
                            IconStyle.DEFAULT_PRIMARY,
                            ContactDisplay.getListTextSize());
                }
            }
            pendingDataView.setText(pText);
            TextViewCompat.setCompoundDrawablesRelative(pendingDataView, dawable, null, null, null);
            pendingDataView.setVisibility((pendingMessages > 0) ? View.VISIBLE : View.GONE);
        }

        // hasData collects whether any child of the info block is shown; if none is, the whole
        // block is hidden. For example: no distance icon, no muted icon, an empty subtitle with no
        // icons, and no trailing text give hasData false.
        boolean hasData = false;

        if (infoDistanceIcon != null) {
            // The default hideIcon hides the icon, so it adds to hasData only when a subclass
            // shows it.
            hideIcon(infoDistanceIcon, full_bind);
            hasData = (infoDistanceIcon.getVisibility() == View.VISIBLE);
        }

        if (infoStatusIcon != null) {
            Drawable statusIcon = getMutedIcon();
            infoStatusIcon.setVisibility(statusIcon != null ? View.VISIBLE : View.GONE);
            hasData = hasData | (statusIcon != null);
            infoStatusIcon.setImageDrawable(statusIcon);
        }

        if (statusView != null) {
            CharSequence status = getSubtitle();
            Drawable badgeIcon = getBadgeIcon(statusView);
            Drawable trailingIcon = getTrailingIcon(statusView);
            // The status line is shown if it has text, a badge or a trailing icon; an empty
            // subtitle with a badge still shows the view with just the drawable.
            boolean hasStatus = !(Strings.isEmpty(status) && (badgeIcon == null) && (trailingIcon == null));
            hasData |= hasStatus;
            statusView.setText(status);
            statusView.setVisibility(hasStatus ? View.VISIBLE : View.GONE);
            TextViewCompat.setCompoundDrawablesRelative(statusView, badgeIcon, null, trailingIcon, null);
        }

        if (lastTimeView != null) {
            // The landscape flag is what is passed as getTrailingText's argument.
            CharSequence seen = getTrailingText(landscape);
            hasData |= !Strings.isEmpty(seen);
            lastTimeView.setText(seen);
            lastTimeView.setVisibility(Strings.isEmpty(seen) ? View.GONE : View.VISIBLE);
        }

        if (infoParentView != null) {
            infoParentView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        }


        View counterView = view.findViewById(R.id.counter);
        if (counterView != null) {
            bindCounter(counterView);
            // With duplicate parent state off, the counter keeps its own pressed and focused state
            // instead of mirroring the row's.
            counterView.setDuplicateParentStateEnabled(false);
        }

        ImageButton connectButton = (ImageButton) view.findViewById(R.id.details);
        if (connectButton != null) {
            bindConnectButton(connectButton);
            connectButton.setDuplicateParentStateEnabled(false);
        }

        ((LinearLayoutEx)view).setTopRightDrawable(null);
        return view;
    }

    @Override
    public ContactItem getContact() {
        return contact;
    }

    // Returns the stable row identity used by the list view.
    public long getRowId() {
        // Every row reports id 0 unless a subclass overrides this; getItemId and getStableId both
        // return this value.
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    // Release resources held by this row.
    public void resetState() {
        // Only the contact, the cached texts, the flags and the counter are reset here; title,
        // enabled, selected, selectable, filtered and headerText keep their values.
        releaseTileTokens();
        releasePendingToken();

        contact = null;
        item = null;
        displayName = null;
        screen = ScreenKind.CONTACT_LIST;

        status = 0;

        rawName = null;
        displayText = null;
        subtitle = null;

        showIcon = false;
        showCrosslink = false;

        count = 0;
        hideCounter = false;
        compact = false;
    }

    @Override
    protected ProfileImageView findProfileImageView(View view) {
        return view.findViewById(R.id.thumbnail);
    }

    protected ProfileImageView findCrosslinkImageView(View view) {
        return view.findViewById(R.id.crosslink_profile);
    }

    @Override
    protected boolean useCustomLoader() {
        // Gives showCrosslink as the flag that selects the custom loader.
        return showCrosslink;
    }

    @Override
    protected boolean isLoadEnabled() {
        return showIcon;
    }

    protected CharSequence getSecondaryText(View view) {
        return displayText;
    }

    // Resolves the cached name, status and title from the current contact.
    public void updateState() {
        // The subtitle is cleared first, so only a User contact ends up with one.
        subtitle = null;

        ContactItem contact = this.contact;
        if (contact == null) {
            rawName = null;
            displayText = null;
            status = 0;
            return;
        }

        rawName = contact.getRawName();
        status = contact.getEffectiveStatus();

        // On the contact list and talk screens, a User with notifications off is shown by its raw
        // name; for example, the same user on the notifications screen gets getContactName
        // instead.
        if (
                ((screen == ScreenKind.CONTACT_LIST) || (screen == ScreenKind.TALK_SCREEN)) &&
                (contact instanceof User) &&
                !contact.isNotifyEnabled()) {
                displayText = rawName;
        } else {
            displayText = getContactName(contact);
        }
        // displayName is kept equal to the text that was chosen.
        displayName = displayText;

        if (contact instanceof User) {
            subtitle = ((User)contact).getTitle();
        }
    }

    public static SortComparator createSortComparator() {
        // The row comparator: one form takes no argument, the other takes an enabled flag and
        // passes it on.
        return new ContactListComparator(true, false);
    }

    public static SortComparator createSortComparator(boolean enabled) {
        return new ContactListComparator(false, enabled, false, false);
    }

    public static TextListItem createTextItem(String text, String tag, boolean checked, int type, boolean enabled) {
        return new TextListItem(text, tag, checked, type, enabled);
    }

    public static ContactRequestRowView createEventItem(TimedEvent event, boolean checked, boolean enabled) {
        // The callback is set to null before the event is bound.
        ContactRequestRowView item = new ContactRequestRowView();
        item.setCallback((ContactEventListener) null);
        item.bindEvent(event, checked, enabled);
        return item;
    }

    public long getSortIndex() {
        // Maps the contact type to a sort group: types 1 and 3 give 0, type 4 gives 1, type 0
        // gives 2, and any other type, including -1 for no contact, gives 3.
        int type = (contact != null) ? contact.getType() : -1;
        switch (type) {
            case 0:
                return 2;
            case 1:
            case 3:
                return 0;
            case 4:
                return 1;
        }
        return 3;
    }

    public static void clearItems(ItemList items) {
        if (items == null) {
            return;
        }
        // Entries that are not ContactListItemView rows are skipped. A null list is a no-op.
        for (int i = 0; i < items.size(); i++) {
            // The list may hold other kinds of rows; only ContactListItemView entries are reset.
            Object item = items.get(i);
            ContactListItemView display = null;
            if (item instanceof ContactListItemView) {
                display = (ContactListItemView)item;
            }
            if (display != null) {
                display.resetState();
            }
        }
    }


    protected int computeCount() {
        // Returning 0 keeps the counter hidden unless a subclass counts something.
        return 0;
    }

    protected Drawable getTypeIcon() {
        return null;
    }

    protected Drawable getBadgeIcon(View content) {
        // Optional badge shown within the contact content block.
        return null;
    }

    protected CharSequence getTextLine() {
        return null;
    }
    protected CharSequence getDataText() {
        return null;
    }
    public CharSequence getMoreText() {
        return null;
    }
    protected CharSequence getLabelText() {
        return null;
    }
    protected CharSequence getSubtitle() {
        return null;
    }
    protected Drawable getTrailingIcon(View content) {
        // Optional trailing icon shown at the end of the content area.
        return null;
    }

    protected Drawable getMutedIcon() {
        // A red muted-users icon is shown only on the talk and contact list screens, for a visible
        // contact, while the client has recording disabled.
        if ((screen == ScreenKind.TALK_SCREEN) || (screen == ScreenKind.CONTACT_LIST)) {
            if ((contact != null) && contact.isVisible()) {
                ClientSession client = SeldezoBase.getInstance().getClient();
                if (!client.isRecordingEnabled()) {
                    return ImageLoaderFacade.loadDrawableStyled("ic_muted_users", IconStyle.RED);
                }
            }
        }
        return null;
    }

    protected boolean showPendingCount() {
        return false;
    }

    protected boolean isProfileVisible(boolean force) {
        // Three add or experiment screens show the profile unconditionally; screens outside the
        // six listed next never do. On those six, a contact is needed plus force, notifications on
        // or a non-zero type; for example, a type 0 contact with notifications off and force false
        // gives false.
        if ((screen == ScreenKind.ADD_CONTACT) ||
                (screen == ScreenKind.ADD_CHANNEL) ||
                (screen == ScreenKind.CHANNEL_EXPERIMENT)) {
            return true;
        }
        if ((screen != ScreenKind.CONTACT_LIST) &&
                (screen != ScreenKind.TALK_SCREEN) &&
                (screen != ScreenKind.CHANNEL_USERS) &&
                (screen != ScreenKind.GROUP_USERS) &&
                (screen != ScreenKind.NOTIFICATIONS) &&
                (screen != ScreenKind.USER_BLOCKED_CONTACTS)) {
            return false;
        }
        return (contact != null) && (force || contact.isNotifyEnabled() || (contact.getType() != 0));
    }


    // Load draw data
    public void bindContact(
            ContactItem contact,
            ScreenKind screen,
            boolean showIcon,
            boolean filtered) {
        // Release the previous state before rebinding the row.
        releaseTileTokens();
        // Tile requests from the previous contact are released before the new one is stored.
        releasePendingToken();

        this.contact = contact;
        // item mirrors contact here; rows that keep a different item set it themselves.
        this.item = contact;
        this.screen = screen;
        this.showIcon = showIcon;
        this.filtered = filtered;
        // computeCount runs before updateState, so it sees the new contact while the cached name,
        // status and texts still belong to the previous one.
        this.count = computeCount();

        updateState();
    }

    // Force alignment towards the start.
    protected CharSequence alignTitle(TextView view) {
        // The mask clears the left, right and relative bits and then sets START, keeping the
        // vertical bits; for example, END | CENTER_VERTICAL becomes START | CENTER_VERTICAL.
        view.setGravity(view.getGravity() & ~(Gravity.LEFT | Gravity.END) | Gravity.START);
        return subtitle;
    }

    // Styling hook intended for subclasses
    protected void styleText(TextView view) {
    }
    protected CharSequence getTrailingText(boolean full_bind) {
        return null;
    }

    protected void prepareView(View view) {
    }

    protected View createView(Context context, boolean landscape, boolean full_bind) {
        // Without a context or an inflater there is no row to create, and null is returned.
        if (context == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater == null) {
            return null;
        }
        // Five member-list style screens use the small layouts; each form then has a landscape and
        // a portrait variant, so GROUP_USERS in portrait gets contact_small_portrait.
        boolean smallIcons =
            (screen == ScreenKind.CHANNEL_USERS) ||
            (screen == ScreenKind.GROUP_USERS) ||
            (screen == ScreenKind.CHANNEL_ADMIN) ||
            (screen == ScreenKind.USER_BLOCKED_CONTACTS) ||
                (screen == ScreenKind.TOP_USERS);
        return inflater.inflate(
            smallIcons ?
                (landscape) ? R.layout.contact_small_landscape : R.layout.contact_small_portrait :
                (landscape) ? R.layout.contact_landscape : R.layout.contact_portrait,
            null);
    }

    protected boolean isProfileIconEnabled() {
        return true;
    }

    protected void bindCounter(View container) {
        // The counter is shown only for a User or Channel with a non-empty raw name, a count above
        // 0 and the counter not hidden; otherwise the else branch clears every trace of it.
        boolean allow =
                !hideCounter &&
                (count > 0) &&
                (contact != null) &&
                ((contact instanceof User) || (contact instanceof Channel)) &&
                !Strings.isEmpty(contact.getRawName());
        if (allow) {
            // The listener reads the contact from the view's tag, which is set below to the
            // contact bound at this time. If selectContact does not create a chat, the contact is
            // opened in history mode instead.
            final View.OnClickListener listener = v -> {
                App instance = App.getInstance();
                ContactItem item = (ContactItem)v.getTag();
                boolean chatCreated = false;
                if (instance != null) {
                    chatCreated = instance.selectContact(item);
                    if (!chatCreated) {
                        instance.openContact(item, null, null, MessageListMode.HISTORY);
                    }
                }

                // On the talk screen, the client is told to update the user when a chat was
                // created or local audio is off.
                if ((screen == ScreenKind.TALK_SCREEN) &&
                        (chatCreated || !SeldezoBase.getInstance().getClient().isLocalAudioEnabled())) {
                    SeldezoBase.getInstance().getClient().updateUser(item);
                }
            };
            container.setOnClickListener(listener);

            TextView tv = container.findViewById(R.id.counter_text);
            tv.setText(Strings.formatCompactCount(count));
            container.setTag(contact);
            // Only the talk screen lets the counter take focus.
            container.setFocusable(screen == ScreenKind.TALK_SCREEN);
            container.setClickable(true);
            container.setVisibility((count > 0) ? View.VISIBLE : View.GONE);
        } else {
            container.setOnClickListener(null);
            container.setTag(null);
            container.setFocusable(false);
            container.setClickable(false);
            container.setVisibility(View.GONE);
        }
    }

    // Sets or updates the row click listener. Override to step in.
    protected void bindClickListener(View view) {
        // Cannot click anywhere.
        clearClickListener(view);
    }

    // Unlike clearClickListener, clearClickable leaves the view's tag in place.
    protected void bindContentView(View view) {
        // Disable redundant accessibility info.
        clearClickable(view);
    }
    protected void hideIcon(ImageView iconView, boolean bind) {
        // The bind flag is not used by this default.
        iconView.setVisibility(View.GONE);
    }

    // "Status" normally means presence icon.
    protected Drawable getStatusIcon(boolean small) {
        // Small icons use the general status icon size; large ones use the contact size, switched
        // to its small form on the same five screens that get the small layouts.
        IconSpec iconSpec = getStatusIcon(contact, status, ThemeMode.DEFAULT);
        String id = iconSpec.getLabel();
        IconStyle color = iconSpec.getColor();
        int size = small
                ? ContactDisplay.getStatusIconSize()
                : ContactDisplay.getContactStatusIconSize(
                        (screen == ScreenKind.CHANNEL_USERS) ||
                        (screen == ScreenKind.GROUP_USERS) ||
                        (screen == ScreenKind.CHANNEL_ADMIN) ||
                        (screen == ScreenKind.USER_BLOCKED_CONTACTS) ||
                        (screen == ScreenKind.TOP_USERS));
        return ImageLoaderFacade.loadDrawableWithFlags(
            id,
            color,
            size);
    }

    // Refreshes the cached state and rebinds the row.
    @Override
    protected void onProfileImageUpdated(View view) {
        // The cached state is recomputed before the row is rebound with the full icon, which skips
        // the picture slot, the tile padding and the subclass hook.
        updateState();
        bindViewState(view, true);
    }

    protected Drawable getInfoIcon() {
        return null;
    }


    protected void applyBackground(View view) {
        if (view == null) {
            return;
        }

        // Color 0 is fully transparent, so a recycled row loses any earlier highlight; only muted
        // or locked contacts on the contact list get the favorite color.
        int color = 0;
        if ((screen == ScreenKind.CONTACT_LIST) && (contact != null) && (contact.isMuted() || contact.isLocked())) {
            color = view.getContext().getResources().getColor(
                    R.color.list_section_favorite);
        }
        view.setBackgroundColor(color);
    }

    // Returns a list item bound to the given contact.
    public static ContactRow createContactItem(
            ContactItem contact,
            ScreenKind screen,
            boolean showIcon,
            boolean showCrosslink
    ) {
        ContactRow item = new ContactRow();
        // The fresh row is reset before it is bound, so it starts from the default screen and
        // flags.
        item.resetState();
        item.bindContact(contact, screen, showIcon, showCrosslink);
        return item;
    }

    protected void clearAvatar(ProfileImageView imageView, boolean full_bind) {
        if (imageView == null) {
            return;
        }

        // Despite its name, this is a flag: true when profile icons are enabled and the screen is
        // one of the five listed.
        boolean contact = false;

        if (isProfileIconEnabled()) {
            if ((screen == ScreenKind.CONTACT_LIST) ||
                    (screen == ScreenKind.CHANNEL_USERS) ||
                    (screen == ScreenKind.GROUP_USERS) ||
                    (screen == ScreenKind.TALK_SCREEN) ||
                    (screen == ScreenKind.NOTIFICATIONS)) {
                contact = true;
            }
        }

        // Without full_bind, the main image is the large status icon and there is no overlay; with
        // full_bind on a listed screen, there is no main image and the small icon is drawn as an
        // overlay; with full_bind elsewhere, neither is drawn.
        Drawable icon = (full_bind) ? null : getStatusIcon(false);
        Drawable overlayIcon = (full_bind && contact) ? getStatusIcon(true) : null;

        imageView.setImageDrawable(icon);
        // The overlay offset is the spacing dimension less a twelfth of the status icon size; for
        // example, 4px spacing with a 24px icon gives 4 - 2 = 2.0.
        imageView.setStatusDrawable(overlayIcon, ListUtils.getDimension(R.dimen.contact_profile_side_status_icon_spacing) - ContactDisplay.getStatusIconSize() / 12.0f);
    }

    protected void clearImageButton(ImageButtonEx imageButton) {
        // Null is accepted; otherwise the button loses its tag, listener, focus, click handling,
        // visibility and description.
        if (imageButton == null) {
            return;
        }

        imageButton.setTag(null);
        imageButton.setOnClickListener(null);
        imageButton.setFocusable(false);
        imageButton.setClickable(false);
        imageButton.setVisibility(View.GONE);
        imageButton.setContentDescription("");
    }

    protected void clearPicture(View parent, HistoryImageView imageView) {
        // This is the default picture binding: the parent is reset and hidden and any loaded image
        // is cleared.
        if (parent != null) {
            parent.setTag(null);
            parent.setOnClickListener(null);
            parent.setFocusable(false);
            parent.setClickable(false);
            parent.setContentDescription("");
            parent.setVisibility(View.GONE);
        }

        if (imageView != null) {
            imageView.clearImage();
        }
    }

    public static void clearList(ListView list) {
        if (list == null) {
            return;
        }

        // The images of the shown child views are released before the adapter is taken away.
        for (int i = 0; i < list.getChildCount(); i++) {
            View childView = list.getChildAt(i);
            releaseViews(childView);
        }

        // The adapter is fetched before it is detached, so its items can still be reset
        // afterwards.
        ContactListAdapter adapter = ListUtils.getItemAdapter(list);

        // Any Throwable from detaching the adapter is swallowed, so the items are still cleared.
        try {
            list.setAdapter(null);
        } catch (Throwable ignored) {
        }

        if (adapter == null) {
            return;
        }

        // The items are taken out of the adapter and the adapter is notified before each row's
        // state is reset.
        ItemList items = adapter.getItems();
        adapter.setItems((ItemList) null);
        adapter.notifyDataSetChanged();

        clearItems(items);
    }

    private static void releaseViews(View v) {
        // Recursion stops at image views; a HistoryImageView is checked first, and any other
        // ViewGroup is walked child by child.
        if (v instanceof HistoryImageView) {
            ((HistoryImageView)v).clearImage();
            return;
        } else if (v instanceof ProfileImageView) {
            ((ProfileImageView)v).clearTiles();
            ((ProfileImageView)v).setStatusDrawable(null, 0.0f);
            ((ProfileImageView)v).setForegroundDrawable(null);
            return;
        }

        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup)v;
            int c = g.getChildCount();
            for (int i = 0; i < c; i++) {
                View child = g.getChildAt(i);
                releaseViews(child);
            }
        }
    }

    protected void clearClickable(View v) {
        if (v != null) {
            v.setOnClickListener(null);
            v.setFocusable(false);
            v.setClickable(false);
            v.setContentDescription("");
        }
    }

    protected void bindCrosslink(View v) {
        if (v == null) {
            return;
        }
        // Without a crosslink, the view gets no listener, a null tag and an empty description.
        TagClickListener listener = null;
        ContactInfo crosslink = null;
        String crosslinkLabel = "";
            if (contact != null) {
                if (contact instanceof Channel) {
                    crosslink = ((Channel)contact).getSettings();
                } else if (contact instanceof User) {
                    ChannelUser user = ((User)contact).getChannelUser();
                    if (user != null) {
                        crosslink = user.getCrosslink();
                    }
                }
                if (crosslink != null) {
                    listener = TagClickListener.INSTANCE;
                    crosslinkLabel = AppGlobals.getDeviceInfo().getString("details_crosslink");
                }
            }
        v.setOnClickListener(listener);
        v.setTag(crosslink);
        // The view can take focus only when it has a crosslink and the screen is the talk screen
        // or the action bar.
        v.setFocusable(
            (listener != null) &&
            ((screen == ScreenKind.TALK_SCREEN) ||
            (screen == ScreenKind.ACTION_BAR)));
        v.setClickable(listener != null);
        v.setContentDescription(crosslinkLabel);
    }

    // Hide connect button in the column.
    protected void bindConnectButton(ImageButton imageButton) {
        // Hide this button.
        imageButton.setOnClickListener(null);
        imageButton.setFocusable(false);
        imageButton.setClickable(false);
        imageButton.setVisibility(View.GONE);
        imageButton.setContentDescription("");
    }

    // Unlike clearClickable, this also clears the view's tag.
    protected void clearClickListener(View v) {
        if (v != null) {
            v.setOnClickListener(null);
            v.setFocusable(false);
            v.setClickable(false);
            v.setTag(null);
            v.setContentDescription("");
        }
    }

    // ---------------------------------------------------------------- row state the rows share

    /** The contact the row shows (the same as contact; rows that keep a channel aside use this). */
    protected ContactItem item;
    /** The shown name of the contact, worked out by updateState. */
    protected String displayName;
    // When set, getTitle prefers it over displayText.
    protected String title;
    // Returned by isEnabled; resetState does not change it.
    protected boolean enabled = true;
    protected boolean selected;
    /** Whether the list may take the row as its selected one; the header rows (requests, address book) may not. */
    protected boolean selectable = true;
    /** Whether the row shows its selection mark, as the lists that show the selected contact do. */
    protected boolean showSelection;
    protected int mode;
    protected boolean actionsDisabled;
    protected CharSequence headerText;
    /** Set when the row's state was reset, so the next bind draws it afresh. */
    protected boolean needsUpdate;

    /** Binds the row to a contact, as bindContact does. */
    public void setContact(ContactItem contact, ScreenKind screen, boolean showIcon, boolean filtered) {
        bindContact(contact, screen, showIcon, filtered);
    }

    /** Forgets the row's contact and its cached texts. */
    public void reset() {
        resetState();
    }

    /** Drops the cached texts only; the contact stays and updateState works them out again. */
    public void clearState() {
        updateState();
    }

    // Recomputes the cached texts, as clearState and loadContact also do.
    public void refresh() {
        updateState();
    }

    /** The sort key of the row: its kind first. */
    public long getPrimaryOrder() {
        return getSortIndex();
    }

    /** The sort key within a kind: the contact's status (online ones first). */
    public long getSecondaryOrder() {
        // For example, statuses 3 and 1 give keys -3 and -1, so in ascending order status 3 comes
        // first.
        return -status;
    }

    // ---------------------------------------------------------------- row kind (ListRow)

    @Override
    public int getCount() {
        // getCount reports the row type, which is 0 unless getType is overridden.
        return getRowType();
    }

    public int getRowType() {
        return getType();
    }

    public int getType() {
        return 0;
    }

    public long getItemId() {
        return getRowId();
    }

    public long getStableId() {
        return getItemId();
    }

    // ---------------------------------------------------------------- hooks the rows fill in

    /** The part of the binding that only a kind of row has; nothing for a plain row. */
    protected void bindView(View view) {
    }

    protected void bindExtraView(View view) {
        // The default extra view shows the standard counter.
        bindStandardExtraView(view);
    }

    /** The extra view of a plain row shows the row's counter when there is one. */
    protected void bindStandardExtraView(View view) {
        if (view != null) {
            bindCounter(view);
        }
    }

    protected boolean isContactList() {
        return screen == ScreenKind.CONTACT_LIST;
    }

    protected boolean isSelectable() {
        return selectable;
    }

    protected boolean isActive(boolean always) {
        // always forces true; otherwise it needs a contact with notifications on.
        return always || ((contact != null) && contact.isNotifyEnabled());
    }

    protected boolean isIconVisible(boolean visible) {
        // An icon is visible only when asked for and when showIcon is set.
        return visible && showIcon;
    }

    protected CharSequence getTitle() {
        // An explicit title wins over the cached displayText.
        return (title != null) ? title : displayText;
    }

    protected CharSequence getTitle(View contentView) {
        return getTitle();
    }

    protected CharSequence getSubtitle(View view) {
        return getSubtitle();
    }

    protected CharSequence getDisplayName() {
        return displayName;
    }

    protected CharSequence getHeaderText(TextView headerView) {
        return headerText;
    }

    protected CharSequence getTimestamp(boolean chat) {
        return null;
    }

    protected CharSequence getAlertText() {
        return null;
    }

    protected CharSequence getDetailText() {
        return null;
    }

    protected CharSequence getHistoryText() {
        return null;
    }

    protected CharSequence getLocationText() {
        return null;
    }

    protected CharSequence getTimeText() {
        return null;
    }

    protected int getBadgeCount() {
        return 0;
    }

    protected Drawable getIconDrawable() {
        return null;
    }

    protected Drawable getNameIcon(View contentView) {
        return null;
    }

    protected Drawable getStatusIcon(View itemView) {
        // The view is ignored, and the large, contact-sized status icon is returned.
        return getStatusIcon(false);
    }

    protected Drawable createIcon() {
        return getIconDrawable();
    }

    protected void setStatusText(TextView view) {
        view.setText(getSubtitle());
    }

    protected void bindDetail(TextView view) {
        view.setText(getDetailText());
    }

    protected void bindStatusIcon(ImageView view, boolean large) {
        // large=true asks for the contact-sized icon and false for the small one; with no
        // drawable, the view is hidden.
        Drawable d = getStatusIcon(!large);
        view.setImageDrawable(d);
        view.setVisibility((d != null) ? View.VISIBLE : View.GONE);
    }

    protected void bindHistoryButton(ImageButton button) {
        // This path leaves focus and the content description as they were, unlike
        // clearImageButton.
        clearImageButtonView(button);
    }

    protected void bindLocationButton(ImageButtonEx button) {
        clearImageButton(button);
    }

    protected void bindImage(View parent, HistoryImageView imageView) {
        // The default clears the picture slot; subclasses that show a picture override it.
        clearPicture(parent, imageView);
    }

    protected void bindPlaceholder(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected void bindProfileButton(View view) {
        bindClickListener(view);
    }

    protected void bindVisibilityEvents(View view) {
    }

    protected void onVisibilityChanged(View view) {
    }

    public void onClick(View view) {
    }

    protected void loadContact() {
        updateState();
    }

    private static void clearImageButtonView(ImageButton button) {
        // Null is accepted; only the listener, tag, click handling and visibility are reset.
        if (button == null) {
            return;
        }
        button.setOnClickListener(null);
        button.setTag(null);
        button.setClickable(false);
        button.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------- the lists' helpers

    /** A contact row for a list of the given screen. */
    public static ContactRow create(ContactItem contact, ScreenKind screen, boolean showIcon, boolean showCrosslink) {
        // Forwards to createContactItem with the same arguments.
        return createContactItem(contact, screen, showIcon, showCrosslink);
    }

    public static SortComparator getComparator() {
        return createSortComparator();
    }

    /** A section header row (layoutResId 0: the standard section layout). */
    public static ContactListItemView createHeader(String title, String subtitle, boolean enabled, int layoutResId, boolean supportsSelection) {
        return new SectionHeaderItem(title, subtitle, enabled, layoutResId, supportsSelection);
    }

    public static void releaseItems(ItemList items) {
        // These release methods only forward: the ItemList form to clearItems and each ListView
        // form to clearList.
        clearItems(items);
    }

    public static void releaseItems(ListView list) {
        clearList(list);
    }

    public static void releaseViews(ListView list) {
        clearList(list);
    }

    public static void release(ListView list) {
        clearList(list);
    }

    public static void releaseList(ListView list) {
        clearList(list);
    }

    /** Lets the shown rows of a list drop their images and listeners; the adapter stays. */
    public static void resetViews(ListView list) {
        // Unlike clearList, the adapter and its items stay; only the images in the shown views are
        // released.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            releaseViews(list.getChildAt(i));
        }
    }

    /** Rows are inflated again (with the new theme) by giving the list its adapter anew. */
    public static void updateTheme(ListView list) {
        if (list == null) {
            return;
        }
        android.widget.ListAdapter adapter = list.getAdapter();
        // The first visible position is saved before the adapter is detached, so the list can
        // scroll back to it; the pixel offset within that row is not kept.
        int position = list.getFirstVisiblePosition();
        list.setAdapter(null);
        // Setting the same adapter again makes the list drop its current row views and create them
        // again through getView.
        list.setAdapter(adapter);
        list.setSelection(position);
    }
}
