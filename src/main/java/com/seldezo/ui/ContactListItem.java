/*
 * List row that shows one image-history entry, fed through bindItem with either a ChatMessage or a
 * ChatItem; where both are set, every branch reads the ChatMessage first. bindView resolves the
 * author into user and the channel into contact from the contact store. When the store has no
 * match it falls back to one reusable placeholder User and Channel held per row, then binds the
 * thumbnail, the approve and decline labels and the admin controls. getView adds the review status
 * line and vote counts, the status-icon methods derive upload, download and failure icons, and
 * resetState clears everything so the row can be reused.
 */
package com.seldezo.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;


import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.contacts.User;
import app.chatitems.ChatItem;
import app.history.ChatMessage;

import com.seldezo.client.accounts.AccountRecord;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.TimeUtils;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

import net.beltator.R;

abstract class ContactListItem extends ContactRow implements View.OnClickListener {
    /**
     * Placeholder channel returned when the store has no channel of the wanted name; it is created
     * lazily and renamed in place, so one instance serves every lookup miss of this row.
     */
    private Channel channelEntry;
    /**
     * Second data source; every branch reads it only when chatMessage is null.
     */
    private ChatItem message;
    private ChatMessage chatMessage;
    /**
     * Placeholder user, managed the same way as channelEntry, by contactEntryByName.
     */
    private User contactEntry;
    /**
     * Held weakly so the row view can be collected while this item still refers to it; getView()
     * returns null once it is gone.
     */
    private WeakReference<View> viewRef;
    private int index;
    private boolean highlighted;
    private boolean dimmed;
    /**
     * Guards the one-time setting of the approve and decline labels in bindView; cleared to force
     * that setup again.
     */
    private boolean buttonsSetUp;
    /** The message's author (the row's user; contact holds its channel when there is one). */
    protected User user;

    /**
     * Subclass hook: updateAdminVisibility needs -1 to show the admin controls, and getView treats
     * 1 or 2 as under review.
     */
    public abstract int computeReviewState(ContactListItem contactListItem, View view);

    /**
     * Starts with a null contact on the talk screen; bindView later sets user and contact from the
     * bound message.
     */
    public ContactListItem(boolean audioOnly) {
        bindContact(null, ScreenKind.TALK_SCREEN, true, audioOnly);
    }

    /**
     * Null in gives null. A crosslinked user skips the store and gets the placeholder under its
     * name; otherwise the display name is looked up in the store, falling back to the placeholder
     * under that display name.
     */
    private User contactEntryFor(ChannelUser channelUser) {
        if (channelUser == null) return null;
        if (channelUser.getCrosslink() != null) return contactEntryByName(channelUser.getName());
        User result = SeldezoBase.getInstance().getClient().getContactStore().findUser(channelUser.getDisplayName());
        if (result == null) return contactEntryByName(channelUser.getDisplayName());
        return result;
    }

    /**
     * A store hit is returned as is. On a miss the shared placeholder is created with
     * notifications off, or cleared and renamed if it held another name, so a placeholder returned
     * earlier changes under the caller when a different name misses later.
     */
    private Channel channelEntryByName(String name) {
        Channel channel = SeldezoBase.getInstance().getClient().getContactStore().findChannel(name);
        if (channel != null) return channel;
        if (channelEntry == null) {
            channelEntry = new Channel(name);
            channelEntry.setNotifyEnabled(false);
        } else if (!channelEntry.sameNameAs(name)) {
            channelEntry.resetFields();
            channelEntry.setName(name);
        }
        return channelEntry;
    }

    private User lookupContactEntry(String name) {
        User user = SeldezoBase.getInstance().getClient().getContactStore().findUser(name);
        if (user == null) return contactEntryByName(name);
        return user;
    }

    /**
     * The account credentials are attached only when the placeholder is first created with the
     * account's display name; a later rename only resets fields and sets the name.
     */
    private User contactEntryByName(String name) {
        if (contactEntry == null) {
            contactEntry = new User(name, "", 0);
            contactEntry.setNotifyEnabled(false);
            AccountRecord account = SeldezoBase.getInstance().getClient().getAccount();
            if (contactEntry.sameNameAs(account.getDisplayName())) {
                contactEntry.setProfile(account.getCredentials());
            }
        } else if (!contactEntry.sameNameAs(name)) {
            contactEntry.resetFields();
            contactEntry.setName(name);
        }
        return contactEntry;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public int getIndex() {
        return index;
    }

    public View getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public ChatItem getMessage() {
        return message;
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void clearButtonsSetUp() {
        buttonsSetUp = false;
    }

    public void setViewAndIndex(View itemView, int itemIndex) {
        viewRef = new WeakReference<>(itemView);
        index = itemIndex;
    }

    public void setDimmed(boolean value) {
        dimmed = value;
    }

    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    /**
     * Passes the ChatMessage title, or else the ChatItem source, as the source for
     * formatImageTime, and returns an empty string when no message is bound.
     */
    @Override
    public CharSequence getSubtitle() {
        if (chatMessage != null) {
            String title = chatMessage.getTitle();
            long time = chatMessage.getTime();
            return formatImageTime(title, time);
        } else if (message != null) {
            long time = message.getTime();
            String dataSourcePath = message.getSource();
            return formatImageTime(dataSourcePath, time);
        }
        return "";
    }

    @Override
    protected Drawable getInfoIcon() {
        return null;
    }

    /**
     * Picks an icon name and style from direction, status, weight and total. Status 5 skips all
     * checks and yields the plain incoming or outgoing icon. For an outgoing entry with weight 1,
     * status 2 gives ic_message_sent, 3 or 4 falls back to ic_message_outgoing, and any other
     * non-failed status gives ic_message_uploaded; a weight other than 1 gives uploading. Incoming
     * entries with a weight other than 1 show downloading.
     */
    private Drawable createStatusIcon(boolean forStatusBar) {
        if ((chatMessage == null) && (message == null)) return null;

        IconStyle colorId = forStatusBar ? IconStyle.DEFAULT_SECONDARY : IconStyle.DEFAULT_PRIMARY;

        boolean incoming = chatMessage != null ? chatMessage.isIncoming() : message.isIncoming();
        int status = chatMessage != null ? chatMessage.getState() : message.getStatus();
        String error = null;

        if (status != 5)
        {
            int weight = chatMessage != null ? chatMessage.getWeight() : message.getTransmit();
            int total = chatMessage != null ? chatMessage.getSequence() : message.getRecipientTotal();

            // Failure is status 1 or a total of Integer.MAX_VALUE; an incoming failure with weight
            // 1, or any failure outside the status bar, gets no icon here and falls to the default
            // below.
            if ((status == 1) || (total == Integer.MAX_VALUE))
            {
                // failed: error icon only where requested
                if (!incoming || (weight != 1))
                {
                    if (forStatusBar)
                    {
                        colorId = IconStyle.RED;
                        error = "ic_error";
                    }
                }
            }
            else if (incoming)
            {
                if (weight != 1)
                {
                    error = "ic_message_downloading";
                }
            }
            else
            {
                if (weight != 1)
                {
                    error = "ic_message_uploading";
                }
                else
                {
                    if (status == 2)
                    {
                        error = "ic_message_sent";
                    }
                    else if ((status != 3) && (status != 4))
                    {
                        error = "ic_message_uploaded";
                    }
                }
            }
        }

        if (error == null)
        {
            error = incoming ? "ic_message_incoming" : "ic_message_outgoing";
        }

        // Example: outgoing, status 2, weight 1, not for the status bar, gives ic_message_sent in
        // DEFAULT_PRIMARY.
        return ImageLoader.loadDrawableStyled(error, colorId);
    }

    /**
     * With force the result is null; otherwise it is the non-status-bar variant, which never picks
     * ic_error.
     */
    @Override
    protected Drawable getStatusIcon(boolean force) {
        return force ? null : createStatusIcon(false);
    }

    /**
     * useDefaultImage shows the full status-bar icon; otherwise only the red error icon shows,
     * under the same failure test as createStatusIcon. The view is hidden whenever no icon is
     * chosen.
     */
    @Override
    protected void bindStatusIcon(ImageView info, boolean useDefaultImage) {
        Drawable drawable;
        if (chatMessage != null || message != null) {
            if (useDefaultImage) {
                drawable = createStatusIcon(true);
            } else {
                boolean incoming = chatMessage != null ? chatMessage.isIncoming() : message.isIncoming();
                int status = chatMessage != null ? chatMessage.getState() : message.getStatus();
                if (status != 5) {
                    int weight = chatMessage != null ? chatMessage.getWeight() : message.getTransmit();
                    int total = chatMessage != null ? chatMessage.getSequence() : message.getRecipientTotal();
                    if ((status == 1 || total == Integer.MAX_VALUE) && (!incoming || weight != 1)) {
                        drawable = ImageLoader.loadDrawableStyled("ic_error", IconStyle.RED);
                    } else {
                        drawable = null;
                    }
                } else {
                    drawable = null;
                }
            }
        } else {
            drawable = null;
        }
        info.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        info.setImageDrawable(drawable);
    }

    /**
     * Builds a prefix, then appends " > subchannel, user" with the separators in the secondary
     * span. Outgoing entries start from the localized "you" label; incoming ones start from the
     * ContactRow text and return null if that is null.
     */
    @Override
    protected CharSequence getSecondaryText(View view) {
        if ((chatMessage == null) && (message == null)) return null;

        String subchannel;
        String channelUser;
        ChannelUser author;
        SpannableStringBuilder builder;

        if (chatMessage != null) {
            subchannel = chatMessage.getSubtitle();
            if (subchannel == null) subchannel = "";
            channelUser = chatMessage.getNote();
            if (channelUser == null) channelUser = "";

            author = chatMessage.isIncoming() ? chatMessage.getSession() : null;
            builder = !chatMessage.isIncoming() ? new SpannableStringBuilder(AppGlobals.getDeviceInfo().formatName("contacts_you")) : null;
        } else {
            subchannel = message.getSubchannel();
            if (subchannel == null) subchannel = "";
            channelUser = message.getChannelUser();
            if (channelUser == null) channelUser = "";

            author = message.isIncoming() ? message.getAuthor() : null;
            builder = !message.isIncoming() ? new SpannableStringBuilder(AppGlobals.getDeviceInfo().formatName("contacts_you")) : null;
        }

        // When an incoming author has the same name as the recipient note, that note is dropped
        // from the suffix.
        if ((author != null) && (author.sameName(channelUser)))
        {
            channelUser = "";
        }

        if (builder == null)
        {
            CharSequence s = super.getSecondaryText(view);
            if (s == null) return null;
            builder = new SpannableStringBuilder(s);
        }

        MessageFormatter formatter = AppGlobals.getDeviceInfo();

        // The reserved subchannels admin and mute are replaced by their localized all-admins and
        // all-untrusted labels.
        if (subchannel.length() > 0) {
            if (subchannel.equals("admin"))
                subchannel = formatter.formatName("details_all_admins");
            else if (subchannel.equals("mute"))
                subchannel = formatter.formatName("details_all_untrusted");
        }

        // Example: an outgoing entry with subchannel admin and note u1 gives the you label, " > ",
        // the all-admins label, ", " and the display name for u1; when both are empty nothing is
        // appended.
        if (!MediaUtils.isEmpty(subchannel) || !MediaUtils.isEmpty(channelUser)) {
            int before = builder.length();
            builder.append(" > ");
            builder.setSpan(ContactDisplay.createSecondaryTextSpan(), before, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (!MediaUtils.isEmpty(subchannel)) builder.append(subchannel);
            if (!MediaUtils.isEmpty(channelUser)) {
                if (!MediaUtils.isEmpty(subchannel)) {
                    before = builder.length();
                    builder.append(", ");
                    builder.setSpan(ContactDisplay.createSecondaryTextSpan(), before, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                channelUser = ContactDisplay.getDisplayNameForId(channelUser);
                builder.append(channelUser != null ? channelUser : "");
            }
        }

        return builder.subSequence(0, builder.length());
    }

    /**
     * Returns early unless the row has a contact_parent ViewGroup with a first child. For an
     * outgoing entry, user is the signed-in account and contact is the named channel when the
     * entry is a channel one. For an incoming entry, user is the channel author or the named
     * contact. ChatItem types 1, 3 and 4 count as channel entries and type 0 as direct; any other
     * incoming type leaves both null.
     */
    public void bindView(View view) {
        if (view == null) return;
        View parentView = view.findViewById(R.id.contact_parent);
        if (!(parentView instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) parentView;
        View layout = parent.getChildAt(0);
        if (layout == null) return;
        if (chatMessage != null) {
            layout.setVisibility(View.VISIBLE);
            if (!chatMessage.isIncoming()) {
                this.user = lookupContactEntry(SeldezoBase.getInstance().getClient().getUsername());
                if (chatMessage.isChannel()) {
                    contact = channelEntryByName(chatMessage.getContactName());
                } else {
                    contact = null;
                }
            } else {
                if (chatMessage.isChannel()) {
                    this.user = contactEntryFor(chatMessage.getSession());
                    contact = channelEntryByName(chatMessage.getContactName());
                } else {
                    this.user = lookupContactEntry(chatMessage.getContactName());
                    contact = null;
                }
            }
        } else if (message != null) {
            layout.setVisibility(View.VISIBLE);
            int type = message.getType();
            if (!message.isIncoming()) {
                this.user = lookupContactEntry(SeldezoBase.getInstance().getClient().getUsername());
                if ((type == 1) || (type == 3) || (type == 4)) {
                    contact = channelEntryByName(message.getName());
                } else {
                    contact = null;
                }
            } else if ((type == 1) || (type == 3) || (type == 4)) {
                ChannelUser author = message.getAuthor();
                if (author != null) {
                    this.user = this.contactEntryFor(author);
                } else {
                    this.user = null;
                }
                contact = channelEntryByName(message.getName());
            } else if (type == 0) {
                this.user = this.lookupContactEntry(this.message.getName());
                contact = null;
            } else {
                this.user = null;
                contact = null;
            }
        } else {
            layout.setVisibility(View.GONE);
            this.user = null;
            contact = null;
            if (contactEntry != null) contactEntry.resetFields();
            if (channelEntry != null) channelEntry.resetFields();
        }
        clearState();
        bindContent(layout, null);
        MessageFormatter formatter = AppGlobals.getDeviceInfo();
        // Labels are set only on the first bind after creation, clearButtonsSetUp or resetState.
        if (!buttonsSetUp) {
            buttonsSetUp = true;
            RoundedFrameLayout buttons = (RoundedFrameLayout) view.findViewById(R.id.buttons);
            ContactViews.setMenuText(buttons.findViewById(R.id.approve), formatter.formatName("approve"));
            ContactViews.setMenuText(buttons.findViewById(R.id.decline), formatter.formatName("decline"));
        }
        updateAdminVisibility(view);
        View thumb = layout.findViewById(R.id.thumbnail_parent);
        // When offline mode is allowed, the thumbnail is never clickable and gets an empty
        // description; otherwise it is clickable only when a user was resolved.
        boolean limited = SeldezoBase.getInstance().getClient().isOfflineAllowed();
        boolean enabled = !limited && (user != null);
        thumb.setOnClickListener(!enabled ? null : this);
        thumb.setFocusable(enabled);
        thumb.setClickable(enabled);
        thumb.setContentDescription(limited ? "" : formatter.formatName("details_profile"));
    }

    /**
     * A channel row opens the user's profile within that channel by name; otherwise it opens the
     * contact profile of the user object.
     */
    @Override
    public void onClick(View view) {
        if (user == null) return;
        Activity activity = ListUtils.getActivity(view);
        if (activity == null) return;
        if (contact != null) {
            App.showChannelUserProfile(activity, this.user.getName(), contact.getName());
        } else {
            App.showContactProfile(activity, this.user);
        }
    }

    /**
     * The admin controls show only for a ChatMessage with approval state 0 and a non-empty label,
     * in a moderated channel with effective status 2, with a pending login, its image loaded in
     * the info icon and review state -1. The checks short-circuit, so computeReviewState runs only
     * when all the others pass.
     */
    public void updateAdminVisibility(View view) {
        if (view == null) return;
        View admin = view.findViewById(R.id.admin);
        GalleryImageView info = (GalleryImageView) view.findViewById(R.id.info_icon);
        ChatMessage imageMessage = this.chatMessage;

        boolean show = (imageMessage != null)
                && (imageMessage.getApprovalState() == 0)
                && (contact != null)
                && (!MediaUtils.isEmpty(imageMessage.getLabel()))
                && (contact.getEffectiveStatus() == 2)
                && (contact.isModerator())
                && SeldezoBase.getInstance().getClient().isLoginPending()
                && info.hasImage(imageMessage.getImageId())
                && (computeReviewState(this, view) == -1);
        boolean alreadyVisible = admin.getVisibility() == View.VISIBLE;

        // Visibility changes only when it differs; the cast requires the concrete class to be an
        // ItemIdResolver, otherwise a ClassCastException is thrown here.
        if (alreadyVisible != show) {
            Animation animation = null;
            ItemIdResolver item = (ItemIdResolver) this;
            // animate only the expanded item of a screen in the foreground
            if (item.owner.activity.isForeground() && view == item.owner.activity.currentPage) {
                // Fades in from 0 to 1 when showing and out from 1 to 0 when hiding.
                animation = new AlphaAnimation(show ? 0.0f : 1.0f, show ? 1.0f : 0.0f);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setDuration(100);
            }
            admin.setAnimation(animation);
            admin.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clicks are handled on the thumbnail set up in bindView instead.
     */
    @Override
    protected void bindClickListener(View view) {}

    @Override
    protected boolean isContactList() {
        return false;
    }

    /**
     * Dropping both placeholders means the next lookup miss creates new ones rather than renaming
     * the old ones.
     */
    @Override
    public void resetState() {
        super.resetState();
        viewRef = null;
        index = 0;
        message = null;
        chatMessage = null;
        contactEntry = null;
        channelEntry = null;
        highlighted = false;
        dimmed = false;
        needsUpdate = true;
        buttonsSetUp = false;
    }

    /**
     * Without a source only the relative time is shown; otherwise the camera or library template
     * gets its %time% token replaced, with an empty string if the relative time is null.
     */
    private CharSequence formatImageTime(String source, long time) {
        if (MediaUtils.isEmpty(source)) {
            return ListUtils.formatRelativeTime(time, TimeUtils.getDeviceTimeBase());
        }
        String capture = HistoryItem.isCamera(source)
                ? AppGlobals.getDeviceInfo().formatName("history_image_time_from_camera")
                : AppGlobals.getDeviceInfo().formatName("history_image_time_from_library");
        String relative = ListUtils.formatRelativeTime(time, TimeUtils.getDeviceTimeBase());
        return capture.replace("%time%", (relative == null) ? "" : relative);
    }

    /**
     * Both may be set at once; bindView and the other methods read chatMessage first.
     */
    public void bindItem(final View view, final ChatMessage item, final ChatItem message) {
        this.chatMessage = item;
        this.message = message;
        bindView(view);
    }

    /**
     * Returns null for a null view. The status line and vote counts are built only when a
     * ChatMessage and a contact are both bound; otherwise they are cleared and hidden.
     */
    @Override
    public synchronized View getView(View view, ViewGroup parent) {
        if (view == null) return null;

        super.getView(view, parent);

        TextView desc = (TextView) view.findViewById(R.id.desc);
        TextView votesUp = (TextView) view.findViewById(R.id.name_votes_up);
        TextView votesDown = (TextView) view.findViewById(R.id.name_votes_down);
        SpannableStringBuilder builder = null;
        int up = 0;
        int down = 0;

        if (chatMessage != null && contact != null) {
            ClientSession client = SeldezoBase.getInstance().getClient();

            boolean incoming = chatMessage.isIncoming();

            int review = computeReviewState(this, view);
            int attempt = chatMessage.getApprovalState();
            String reviewer = chatMessage.getKindName();

            // Entered when the channel's images mode is 3 or the approval attempt is neither 1 nor
            // 2, so the approved or declined branch below is reached only in images mode 3.
            if (contact.getImagesMode() == 3 || (attempt != 1 && attempt != 2)) {
                int status = chatMessage.getState();
                // Incoming entries need the viewer to moderate the channel; outgoing ones need
                // status 2, 3 or 4.
                if ((incoming && contact.isModerator()) || (!incoming && (status == 2 || status == 3 || status == 4))) {
                    MessageFormatter formatter = AppGlobals.getDeviceInfo();
                    // Review state 1 or 2 wins over the approval attempt. Attempt 0 shows the
                    // review prompt unless it is incoming with an empty label, attempt 3 shows
                    // expired, and other unlisted values show nothing.
                    if (review == 1 || review == 2) {
                        builder = new SpannableStringBuilder(formatter.formatName("img_status_reviewing"));
                    } else if (attempt == 0) {
                        if (!incoming || !MediaUtils.isEmpty(chatMessage.getLabel())) {
                            builder = new SpannableStringBuilder(formatter.formatName("img_status_review"));
                        }
                    } else if (attempt != 1 && attempt != 2) {
                        if (attempt == 3) {
                            builder = new SpannableStringBuilder(formatter.formatName("img_status_expired"));
                        }
                    } else {
                        boolean approved = attempt == 1;
                        // A reviewer equal to the own username, ignoring case, gives the by-you
                        // text; another reviewer is named by the store title or the raw name.
                        // Without a reviewer, only a decline gets a line.
                        if (!MediaUtils.isEmpty(reviewer)) {
                            if (ContactItem.equalsIgnoreCase(reviewer, client.getUsername())) {
                                builder = ContactDisplay.buildHistoryMessage(approved ? "img_status_approved_by_you" : "img_status_declined_by_you", null, null, null, -1L, null);
                            } else {
                                User other = client.getContactStore().findUser(reviewer);
                                builder = ContactDisplay.buildHistoryMessage(approved ? "img_status_approved_by_moderator" : "img_status_declined_by_moderator", null, null, (other != null) ? other.getTitle() : reviewer, -1L, null);
                            }
                        } else if (!approved) {
                            builder = new SpannableStringBuilder(formatter.formatName("img_status_declined"));
                        }
                    }
                }
            }
            // Vote counts are read whenever a ChatMessage and a contact are bound, even when no
            // status line was built.
            up = chatMessage.getTertiaryCount();
            down = chatMessage.getSecondaryCount();
        }

        if (desc != null) {
            desc.setText((builder == null) ? "" : builder.subSequence(0, builder.length()));
            desc.setVisibility(MediaUtils.isEmpty(builder) ? View.GONE : View.VISIBLE);
        }
        if (votesUp != null) {
            // Counts of zero or less hide the view; positive ones are formatted with the default
            // locale's number grouping.
            votesUp.setVisibility((up > 0) ? View.VISIBLE : View.GONE);
            if (up > 0) {
                ImageLoader.applyTextStyledWithFlags(votesUp, "ic_thumb_up", IconStyle.GREEN, ContactDisplay.getListTextSize());
                votesUp.setText(NumberFormat.getInstance().format(up));
            }
        }
        if (votesDown != null) {
            votesDown.setVisibility((down > 0) ? View.VISIBLE : View.GONE);
            if (down > 0) {
                ImageLoader.applyTextStyledWithFlags(votesDown, "ic_thumb_down", IconStyle.RED, ContactDisplay.getListTextSize());
                votesDown.setText(NumberFormat.getInstance().format(down));
            }
        }

        return view;
    }
}
