/*
 * Binds one message-history entry to a list row and builds the wording shown in that row for
 * moderation and ad hoc group events. getView reuses or inflates the row and clears its thumbnail.
 * It then walks a chain of instanceof checks on the entry to fill local slots: top text, label,
 * details, main text, data and bottom lines, status icon, vote and member counts, and an optional
 * button. At the end it writes every slot to its view, so a recycled widget never keeps the
 * previous entry's content. Before the profile icon is bound it calls bindDetailsClick, which
 * decides what a thumbnail tap opens and stores detailContact for getContact and isIconVisible to
 * read. The bind ends with setChecked and setMode, and the static text builders pick a string key
 * from who acted, who was affected and whether a duration applies.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.history.CacheEntry;
import app.history.CacheRecord;
import app.history.CallItem;
import app.history.ChannelCacheEntry;
import app.history.ChatItem;
import app.history.ChatMessage;
import app.history.ContactHistoryItem;
import app.history.VoiceHistoryItem;
import app.history.HistoryMessageItem;
import app.history.LocalItem;
import app.history.MessageHistory;
import app.history.ReceivedItem;
import app.history.RecordingItem;
import app.history.RemoteItem;
import app.history.SignalMessage;
import app.history.StatusItem;
import app.history.TextCacheEntry;
import app.history.TextMessage;
import app.links.LinkFinder;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;
import com.seldezo.ui.history.HistoryListItemButtonType;
import com.seldezo.ui.history.HistoryItemInfo;
import com.seldezo.ui.history.HistoryItemView;
import com.seldezo.ui.history.HistoryListItemFactory;
import com.seldezo.ui.history.HistoryListItemTextInfo;
import com.seldezo.ui.history.HistoryTextProducer;

import java.text.NumberFormat;
import java.util.List;

import net.beltator.R;

/**
 * Keeps one history entry together with per-bind state (detailContact, extraItems, checked), so
 * the same instance can rebind any recycled row view the list hands back to it.
 */
public class HistoryItem extends SelectableListItem {
    /**
     * formattedText is computed here once and is not computed again anywhere else, so the
     * profile-icon text stays as it was when the item was built until a new HistoryItem replaces
     * it.
     */
    public HistoryItem(HistoryItemInfo data, HistoryItemView callback, boolean autoRefresh) {
        message = data.getHistoryItem();
        contact = data.getContact();
        callbacks = callback;
        refreshOnBind = autoRefresh;
        formatter = data.getDisplayNames();
        formattedText = formatter.createDisplay(message, contact).getLabel();
        dataSource = data;
    }

    /**
     * Two rows match when their entries match by id, not by reference. Any other
     * SelectableListItem subclass, or a null entry on either side, gives false.
     */
    @Override
    public boolean matches(SelectableListItem item) {
        if (!(item instanceof HistoryItem)) {
            return false;
        }

        app.history.HistoryItem own = message;
        if (own != null) {
            app.history.HistoryItem other = ((HistoryItem)item).message;
            // The check runs as own.matchesId(other id), so it asks this entry whether it accepts
            // the other entry's id.
            if ((other != null) && own.matchesId(other.getId())) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected ProfileImageView findProfileImageView(View view) {
        return (ProfileImageView)view.findViewById(R.id.thumbnail);
    }

    /**
     * Once bindDetailsClick has resolved a contact for the entry's sender or target name, that
     * contact replaces the row's own contact. Before the first bind, or when nothing was found,
     * the row's contact is used.
     */
    @Override
    protected ContactItem getContact() {
        return (detailContact == null) ? contact : detailContact;
    }

    /**
     * The icon override follows the data source's outdated flag, not any state held by this row.
     */
    @Override
    protected boolean isOverrideIcon() {
        return dataSource.isOutdated();
    }

    /**
     * Returns an empty string rather than null when there is no entry, so callers can compare ids
     * without a null check.
     */
    public String getMessageId() {
        return (message != null) ? message.getId() : "";
    }

    /**
     * Holds the links found during the latest getView. It is null before the first bind and for
     * entries that yield no link list.
     */
    protected List getExtraItems() {
        return extraItems;
    }

    public app.history.HistoryItem getMessage() {
        return message;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The flag is stored even when no view is given. getView calls this again with its own view,
     * so a recycled row later shows this item's check state.
     */
    public void setChecked(boolean checked, View view) {
        this.checked = checked;
        if (view == null) {
            return;
        }

        CheckBox check = (CheckBox)view.findViewById(R.id.check);
        if (check != null) {
            check.setChecked(this.checked);
        }
    }

    /**
     * When the list is filtered the icon always shows. Otherwise it needs a resolved detailContact
     * with notifications on, so it is hidden before bindDetailsClick has found a contact.
     */
    @Override
    protected boolean isIconVisible(boolean filtered) {
        if (filtered) {
            return true;
        }

        return (detailContact != null) && detailContact.isNotifyEnabled();
    }

    /**
     * Each history entry fills exactly one list row.
     */
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    // Releases the image loads still pending from the row's previous bind.
    private void resetState() {
        releaseTileTokens();
        releasePendingToken();
    }

    /**
     * Fills a row from the entry in four phases: inflate or reuse the view, compute display slots
     * per entry type, write all slots to the views, then wire the button, the check state and the
     * mode. It returns null when no view exists and no context is available to inflate one.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(View view, ViewGroup parent) {
        // This runs before any view is touched, so loads started for the entry that previously
        // used this recycled row cannot land in it after it is rebound.
        resetState();

        // When refreshOnBind is set, the callback's refresh runs on every bind of this row, not
        // only the first one.
        if ((callbacks != null) && refreshOnBind) {
            callbacks.refresh();
        }

        ClientSession client = SeldezoBase.getInstance().getClient();
        boolean blocked = client.isBlocked();
        boolean loggedIn = client.isLoggedInFlag();
        // The context comes from the parent, or else from the recycled view. With both missing
        // nothing can be inflated and the method returns null just below.
        Context context = (parent == null) ? ((view == null) ? null : view.getContext()) : parent.getContext();

        boolean landscape = SeldezoBase.isLandscapeState();
        if ((view == null) && (context != null)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The orientation layout is chosen only when inflating. A recycled view keeps
            // whichever layout it was first inflated with. Inflating with a null root means the
            // root's layout params from the XML are not applied.
            view = inflater.inflate(landscape ? R.layout.history_landscape : R.layout.history_portrait, null);

            // Text styles are applied only to freshly inflated views. Recycled views keep the
            // styles they were given when created.
            ContactDisplay.applyViewTextStyle(view, R.id.name_text, true);
            ContactDisplay.applyViewTextStyle(view, R.id.name_votes_up, false);
            ContactDisplay.applyViewTextStyle(view, R.id.name_votes_down, false);
            ContactDisplay.applyViewTextStyle(view, R.id.info_more, false);
            ContactDisplay.applyViewTextStyle(view, R.id.label, false);
            ContactDisplay.applyViewTextStyle(view, R.id.desc, false);
            ContactDisplay.applyViewTextStyle(view, R.id.text, false);
            ContactDisplay.applyViewTextStyle(view, R.id.info_text, false);
            ContactDisplay.applyViewTextStyle(view, R.id.info_more, false);
        }

        if (view == null) {
            return null;
        }

        // names resolves string keys to localized text through formatName and is used throughout
        // the branches below.
        MessageFormatter names = ServiceLocator.getDeviceInfo();
        MessageHistory history = client.getMessageHistory();
        ProfileImageView thumbnail = findProfileImageView(view);
        View thumbnailParent = view.findViewById(R.id.thumbnail_parent);
        View pictureParent = view.findViewById(R.id.picture_parent);
        // The layout must contain every id looked up here, because the results are used without
        // null checks, apart from the thumbnail and the check box.
        HistoryImageView picture = (HistoryImageView)pictureParent.findViewById(R.id.picture);
        LinearLayout infoParent = (LinearLayout)view.findViewById(R.id.info_parent);
        TextView nameText = (TextView)view.findViewById(R.id.name_text);
        TextView nameMore = (TextView)view.findViewById(R.id.name_more);
        TextView label = (TextView)view.findViewById(R.id.label);
        TextView description = (TextView)view.findViewById(R.id.desc);
        TextView text = (TextView)view.findViewById(R.id.text);
        TextView data = (TextView)view.findViewById(R.id.data);
        TextView info = (TextView)view.findViewById(R.id.more);
        TextView time = (TextView)infoParent.findViewById(R.id.info_text);
        TextView votesUp = (TextView)view.findViewById(R.id.name_votes_up);
        TextView votesDown = (TextView) view.findViewById(R.id.name_votes_down);
        TextView infoMore = (TextView)infoParent.findViewById(R.id.info_more);
        ImageView icon = (ImageView)infoParent.findViewById(R.id.info_extra);
        ImageView notification = (ImageView)view.findViewById(R.id.pin);
        Button button = (Button)view.findViewById(R.id.info_button);

        // In landscape, the text's right and end edges go to the guideline on tablets and to the
        // parent edge otherwise. The set is cloned from the current layout on every bind, so a
        // recycled row always gets this entry's device case.
        if (landscape) {
            ConstraintLayout layout = view.findViewById(R.id.message_constraints);
            ConstraintSet constraint = new ConstraintSet();
            constraint.clone(layout);

            if (ListUtils.isTablet()) {
                constraint.connect(R.id.text, ConstraintSet.RIGHT, R.id.guideline, ConstraintSet.LEFT);
                constraint.connect(R.id.text, ConstraintSet.END, R.id.guideline, ConstraintSet.START);
            }
            else {
                constraint.connect(R.id.text, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                constraint.connect(R.id.text, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            }

            constraint.applyTo(layout);
        }

        // The old image, status, foreground and tiles are cleared so a recycled row never briefly
        // shows the previous entry's picture. The circular shape follows the client's blocked
        // flag.
        if (thumbnail != null) {
            thumbnail.setCircular(blocked);
            thumbnail.clearTiles();
            thumbnail.setImageDrawable(null);
            thumbnail.setStatusDrawable(null, 0.0F);
            thumbnail.setForegroundDrawable(null);
        }

        // The entry is handed to the history as ready on every bind, whenever a history exists.
        if (history != null) {
            history.addReadyItem(message);
        }

        // Info
        IconStyle tint = IconStyle.DEFAULT;
        // The default info line is the entry timestamp, converted to server time and formatted.
        // Branches may replace it with downloading or failed text, or wrap it in an image-source
        // template.
        String infoText = TimeUtils.formatTime(TimeUtils.toServerTime(message.getTimestamp()));
        boolean expired = message.isExpired();
        // Rank 1 counts as downloading and rank 3 as failed. setMode reads the same two ranks to
        // decide whether sharing is allowed.
        boolean downloading = (message.getRank() == 1);
        boolean failed = (message.getRank() == 3);
        // Votes are counted only when offline use is not allowed, the contact supports voice, and
        // the entry has neither a subtitle nor a note. Otherwise both counts stay 0 and the vote
        // views stay hidden.
        boolean showVotes = !client.isOfflineAllowed()
            && (contact != null)
            && contact.supportsVoice()
            && Strings.isEmpty(message.getSubtitle())
            && Strings.isEmpty(message.getNote());
        // selfContact marks an outgoing entry in a type-0 contact whose raw name equals the
        // signed-in username, ignoring case. The branches below then skip the sent and uploading
        // icons for such entries.
        boolean selfContact = !message.isIncoming()
            && (contact != null)
            && (contact.getType() == 0)
            && ContactItem.equalsIgnoreCase(contact.getRawName(), SeldezoBase.getInstance().getClient().getUsername());

        // Main
        String infoIcon = null;
        boolean showErrorIcon = false;
        CharSequence topText = null;
        String topMoreText = null;
        SpannableStringBuilder labelText = null;
        SpannableStringBuilder detailsText = null;
        CharSequence dataText = null;
        String bottomText = null;
        HistoryListItemTextInfo textInfo = null;
        boolean multiline = false;
        boolean voice = false;
        boolean hasImage = false;
        boolean hasLocation = false;
        int votersYes = 0;
        int votersNo = 0;
        int dataCount = 0;

        // History messages
        extraItems = null;

        // The chain is ordered and the first matching instanceof wins. If one entry type extends
        // another, the earlier branch takes it. Voice entries then split into a CacheEntry path
        // and a CacheRecord path.
        if (message instanceof VoiceHistoryItem) {
            voice = true;
            topText = formatter.createItem(message, contact).getDisplayText();

            if (showVotes) {
                votersYes = message.getTertiaryCount();
                votersNo = message.getSecondaryCount();
            }

            app.history.HistoryItem msg = message;
            // CacheEntry path: downloading sets the downloading text and icon, failed sets the
            // failed text and error icon, and anything else gets the receiving label or a
            // formatted duration. Example: neither downloading nor failed with state 6 gives the
            // downloading icon; any other state gives the incoming icon.
            if ((msg instanceof CacheEntry)) {
                int state = msg.getState();

                if (downloading) {
                    infoText = names.formatName("history_downloading");
                }
                else if (failed) {
                    infoText = names.formatName("history_failed_download");
                }
                else {
                    // While pending the extra top text reads as receiving. Otherwise getAttempts()
                    // is formatted as a duration next to the name.
                    topMoreText = message.isPending() ? names.formatName("history_receiving") : TimeUtils.formatDuration(message.getAttempts(), true);
                }

                if (downloading) {
                    infoIcon = "ic_message_downloading";
                }
                else if (failed) {
                    showErrorIcon = true;
                }
                else {
                    infoIcon = (state != 6) ? "ic_message_incoming" : "ic_message_downloading";
                }
            }
            else if ((msg instanceof CacheRecord)) {
                int state = msg.getState();

                if (expired) {
                    if ((state == 1) || (message.getSequence() >= MessageHistory.maxTriesFor(message.getKindCode()))) {
                        showErrorIcon = true;
                    }
                    else if (!selfContact) {
                        if (state == 6) {
                            infoIcon = "ic_message_uploading";
                        }
                        else if (state == 2) {
                            infoIcon = "ic_message_sent";
                        }
                    }
                }

                if (downloading) {
                    infoText = names.formatName("history_downloading");
                }
                else if (failed) {
                    infoText = names.formatName("history_failed_download");
                }
                else {
                    // The same pending/duration rule as the CacheEntry path applies, but the
                    // pending label reads as recording.
                    topMoreText = message.isPending() ? names.formatName("history_recording") : TimeUtils.formatDuration(message.getAttempts(), true);
                }

                // Fills an icon only when the expired block chose none. showErrorIcon may already
                // be true here. With the blocked flag set the error icon then wins; without it,
                // the error shows in the info row and this icon still goes on the thumbnail.
                if (infoIcon == null) {
                    if (downloading) {
                        infoIcon = "ic_message_downloading";
                    }
                    else if (failed) {
                        showErrorIcon = true;
                    }
                    else {
                        infoIcon = "ic_message_outgoing";
                    }
                }
            }
        }
        else if ((message instanceof ChatMessage)) {
            boolean incoming = message.isIncoming();
            ChatMessage msg = (ChatMessage)message;
            int state = message.getState();
            topText = formatter.createItem(message, contact).getDisplayText();

            if (showVotes) {
                votersYes = message.getTertiaryCount();
                votersNo = message.getSecondaryCount();
            }

            boolean imageLoaded = false;
            // The image loads only when a history exists and the state is not 5. isImageShown
            // skips reloading when this view already shows this entry's image. The key is updated
            // before loadImage so the view knows which entry it is waiting for.
            if ((history != null) && (state != 5)) {
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (!picture.isImageShown(message.getId(), true)) {
                    picture.updateImageKey(message.getId(), true);
                    history.loadImage(msg, picture, true, true);
                }

                pictureParent.setContentDescription(ServiceLocator.getDeviceInfo().formatName("menu_open_image"));
                imageLoaded = true;
            }

            // Without a load the picture shows a centered cancel icon and loses its content
            // description, so a recycled row does not keep the previous image.
            if (!imageLoaded) {
                picture.clearImage();
                picture.setScaleType(ImageView.ScaleType.CENTER);
                ImageLoader.applyViewText(picture, "ic_cancel");
                pictureParent.setContentDescription("");
            }

            // The icon priority is downloading, then failed, then exhausted (state 1 or max
            // tries), then incoming, then upload weight, then sent state. Example: outgoing,
            // weight 1, state 2, not self gives the sent icon. State 3 or 4 sets nothing here and
            // falls back to the outgoing icon below.
            if (state != 5) {
                int weight = message.getWeight();
                if (downloading) {
                    infoIcon = "ic_message_downloading";
                }
                else if (failed) {
                    showErrorIcon = true;
                }
                else if ((state == 1) || (message.getSequence() >= MessageHistory.maxTriesFor(message.getKindCode()))) {
                    // An incoming entry with weight 1 shows no error even when exhausted. Every
                    // other exhausted entry does.
                    if (!incoming || (weight != 1)) {
                        showErrorIcon = true;
                    }
                }
                else if (incoming) {
                    infoIcon = (weight == 1) ? null : "ic_message_downloading";
                }
                else if (weight != 1) {
                    infoIcon = "ic_message_uploading";
                }
                else if (!selfContact) {
                    if (state == 2) {
                        infoIcon = "ic_message_sent";
                    }
                    else if ((state != 3) && (state != 4)) {
                        infoIcon = "ic_message_uploaded";
                    }
                }
            }

            // The fallback gives every image entry a direction icon when no status icon was chosen
            // above.
            if (infoIcon == null) {
                infoIcon = incoming ? "ic_message_incoming" : "ic_message_outgoing";
            }

            if (downloading) {
                infoText = names.formatName("history_downloading");
            }
            else if (failed) {
                infoText = names.formatName("history_failed_download");
            }
            else if (!Strings.isEmpty(msg.getTitle())) {
                String title = msg.getTitle();

                String source = ((title != null) && title.equals("camera"))
                    ? names.formatName("history_image_time_from_camera")
                    : names.formatName("history_image_time_from_library");

                infoText = source.replace("%time%", infoText);
            }

            // Image moderation status
            if ((contact instanceof Channel)) {
                int status = msg.getApprovalState();
                boolean privileged = contact.getSortOrder() == 3;
                if ((privileged || ((status != 1) && (status != 2)))
                    && ((incoming && ((Channel)contact).isOnline2()) || (!incoming && ((state == 2) || (state == 3) || (state == 4))))) {
                    if (status == 0) {
                        // An incoming entry in status 0 shows the review note only when
                        // getDetailText() is non-empty. Outgoing entries always show it.
                        if (!incoming || !Strings.isEmpty(msg.getDetailText())) {
                            detailsText = new SpannableStringBuilder(names.formatName("img_status_review"));
                        }
                    }
                    else if ((status == 1) || (status == 2)) {
                        // Example: privileged, status 1, kind name equal to the own username
                        // ignoring case gives the approved-by-you key. Any other name gives the
                        // by-moderator key with that name. An empty name gives plain declined text
                        // for status 2 and no note for status 1.
                        if (privileged) {
                            boolean approved = status == 1;
                            String moderatorName = msg.getKindName();
                            if (!Strings.isEmpty(moderatorName)) {
                                detailsText = ContactItem.equalsIgnoreCase(moderatorName, client.getUsername())
                                    ? ContactDisplay.buildHistoryMessage(approved ? "img_status_approved_by_you" : "img_status_declined_by_you", null, null, null, -1L, null)
                                    : ContactDisplay.buildHistoryMessage(approved ? "img_status_approved_by_moderator" : "img_status_declined_by_moderator", null, null, moderatorName, -1L, null);
                            }
                            else if (!approved) {
                                detailsText = new SpannableStringBuilder(names.formatName("img_status_declined"));
                            }
                        }
                    }
                    else if (status == 3) {
                        detailsText = new SpannableStringBuilder(names.formatName("img_status_expired"));
                    }
                }
            }

            // The producer builds the main text, its links and the optional button from the
            // contact name, the contact's online flag, the file name and the direction. The
            // results are read out after the chain ends.
            String name = (contact != null) ? contact.getRawName() : null;
            boolean listening = (contact != null) && contact.isOnline();
            String fileName = msg.getDisplayName();
            textInfo = HistoryTextProducer.Companion.produceInfo(name, listening, fileName, incoming, names::formatName);
            // multiline lets the text, data and bottom lines wrap to 100 lines instead of one
            // ellipsized line.
            multiline = true;
            hasImage = true;
        }
        else if ((message instanceof RecordingItem)) {
            boolean incoming = message.isIncoming();
            RecordingItem item = (RecordingItem)message;
            int state = message.getState();
            topText = formatter.createItem(message, contact).getDisplayText();
            dataCount = (contact instanceof Channel) ? item.getLevelValue() : 0;

            // Status icons are computed only when the entry is expired and not in state 5. When it
            // is exhausted the error shows for outgoing entries only.
            if (expired && (state != 5)) {
                if ((state != 1) && (message.getSequence() < MessageHistory.maxTriesFor(message.getKindCode()))) {
                    if (!incoming && !selfContact) {
                        if (state == 0) {
                            infoIcon = "ic_message_uploading";
                        }
                        else if (state == 2) {
                            infoIcon = "ic_message_sent";
                        }
                    }
                }
                else {
                    showErrorIcon = !incoming;
                }
            }

            if (infoIcon == null) {
                infoIcon = incoming ? "ic_message_incoming" : "ic_message_outgoing";
            }

            // An empty body shows the default alert text and no links. Otherwise links are found
            // with limit argument 7 and the text is linkified. textInfo stays null in this branch,
            // so these links are not replaced after the chain.
            String body = item.getDisplayName();
            if (Strings.isEmpty(body)) {
                dataText = names.formatName("default_call_alert_text");
            }
            else {
                extraItems = LinkFinder.find(item.getDisplayName(), 7);
                dataText = ContactViews.linkify(body, extraItems);
            }

            multiline = true;
        }

        // Special messages
        else if ((message instanceof ChannelCacheEntry)) {
            boolean isBlocked = ((ChannelCacheEntry)message).isMuted();
            infoIcon = isBlocked ? "ic_block_user" : "ic_unblock_user";
            ChannelUser user = message.getSession();
            // getAttempts() is scaled by 1000 before being passed as the span; for example 60
            // becomes 60000. A value of 0 or less makes blockText choose the wording without a
            // duration.
            detailsText = blockText(message.getNote(), (user != null) ? user.getDisplayName() : null, message.isIncoming(), isBlocked, message.getAttempts() * 1000L);
        }
        else if ((message instanceof StatusItem)) {
            boolean isModerator = ((StatusItem)message).getEnabled();
            infoIcon = isModerator ? "ic_add_moderator" : "ic_remove_moderator";
            ChannelUser user = message.getSession();
            detailsText = moderatorText(message.getNote(), (user != null) ? user.getDisplayName() : null, message.isIncoming(), isModerator);
        }
        else if ((message instanceof CallItem)) {
            boolean isAdmin = ((CallItem)message).isFlagged();
            infoIcon = isAdmin ? "ic_add_administrator" : "ic_remove_administrator";
            ChannelUser user = message.getSession();
            detailsText = adminText(message.getNote(), (user != null) ? user.getDisplayName() : null, message.isIncoming(), isAdmin);
        }
        else if ((message instanceof ChatItem)) {
            boolean isTrusted = ((ChatItem)message).isFlagged();
            infoIcon = isTrusted ? "ic_trust_user" : "ic_untrust_user";
            ChannelUser user = message.getSession();
            detailsText = trustText(message.getNote(), (user != null) ? user.getDisplayName() : null, message.isIncoming(), isTrusted);
        }
        else if ((message instanceof SignalMessage)) {
            boolean isGagged = ((SignalMessage)message).isFlagged();
            infoIcon = isGagged ? "ic_gag_user" : "ic_ungag_user";
            ChannelUser user = message.getSession();
            // Uses the same scaling by 1000 as block events, so a zero attempt count gives the gag
            // wording without a duration.
            detailsText = gagText(message.getNote(), (user != null) ? user.getDisplayName() : null, message.isIncoming(), isGagged, message.getAttempts() * 1000L);
        }
        else if ((message instanceof LocalItem)) {
            ChannelUser user = message.getSession();
            detailsText = kickText(message.getNote(), (user != null) ? user.getDisplayName() : null, message.isIncoming());
            infoIcon = "ic_kick_user";
        }
        else if ((message instanceof RemoteItem)) {
            ImageLoader.applyViewText(notification, "ic_user_list_location");
            boolean incoming = message.isIncoming();
            RemoteItem item = (RemoteItem)message;
            int state = message.getState();
            topText = formatter.createItem(message, contact).getDisplayText();
            dataCount = (contact instanceof Channel) ? item.getLevel() : 0;

            if (state != 5) {
                if ((state != 1) && (message.getSequence() < MessageHistory.maxTriesFor(message.getKindCode()))) {
                    if (!incoming && !selfContact) {
                        if (state == 0) {
                            infoIcon = "ic_message_uploading";
                        }
                        else if (state == 2) {
                            infoIcon = "ic_message_sent";
                        }
                    }
                }
                else {
                    showErrorIcon = !incoming;
                }
            }

            if (infoIcon == null) {
                infoIcon = incoming ? "ic_message_incoming" : "ic_message_outgoing";
            }

            // The location text goes either to the data line or to the bottom line
            boolean hasAddress = item.hasAddress();
            String address;
            if (item.hasAddress()) {
                address = item.getDisplayName();
                bottomText = null;
            }
            else {
                bottomText = item.getDisplayName();
                address = null;
            }

            if (hasAddress && Strings.isEmpty(address)) {
                dataText = ServiceLocator.getDeviceInfo().formatName("send_location_default");
            }
            else {
                if (!hasAddress && Strings.isEmpty(bottomText)) {
                    bottomText = ServiceLocator.getDeviceInfo().formatName("send_location_default");
                }
                dataText = address;
            }

            multiline = true;
            hasLocation = true;
        }
        else if ((message instanceof TextMessage)) {
            TextMessage item = (TextMessage)message;
            boolean isFlagged = item.isFlagged();
            infoIcon = isFlagged ? "ic_accept_contact" : "ic_decline_contact";
            ChannelUser user = message.getSession();
            detailsText = adhocMembershipText((user != null) ? user.getDisplayName() : null, item.getLines(), message.isIncoming(), isFlagged);
        }
        else if ((message instanceof TextCacheEntry)) {
            TextCacheEntry item = (TextCacheEntry)message;
            ChannelUser user = message.getSession();
            detailsText = adhocRenameText((user != null) ? user.getDisplayName() : null, item.getNewName(), message.isIncoming());
            infoIcon = "ic_rename_adhoc";
        }
        else if ((message instanceof ReceivedItem)) {
            boolean incoming = message.isIncoming();
            ReceivedItem item = (ReceivedItem)message;
            client.applyContactUpdate(contact, item);
            int state = message.getState();
            topText = formatter.createItem(message, contact).getDisplayText();
            dataCount = (contact instanceof Channel) ? item.getRetryCount() : 0;

            if (showVotes) {
                votersYes = message.getTertiaryCount();
                votersNo = message.getSecondaryCount();
            }

            if (state != 5) {
                if ((state != 1) && (message.getSequence() < MessageHistory.maxTriesFor(message.getKindCode()))) {
                    if (!incoming && !selfContact) {
                        if (state == 0) {
                            infoIcon = "ic_message_uploading";
                        }
                        else if (state == 2) {
                            infoIcon = "ic_message_sent";
                        }
                    }
                }
                else {
                    showErrorIcon = !incoming;
                }
            }

            if (infoIcon == null) {
                infoIcon = incoming ? "ic_message_incoming" : "ic_message_outgoing";
            }

            String name = (contact != null) ? contact.getRawName() : null;
            boolean listening = (contact != null) && contact.isOnline();
            String body = item.getDisplayName();
            textInfo = HistoryTextProducer.Companion.produceInfo(name, listening, body, incoming, names::formatName);
            multiline = true;
        }
        else if ((message instanceof HistoryMessageItem)) {
            infoIcon = message.isIncoming() ? "ic_message_incoming" : "ic_message_outgoing";
            tint = IconStyle.RED;
            ChannelUser user = message.getSession();
            labelText = ContactDisplay.createEmergencyText((user != null) ? user.getDisplayName() : null, ((HistoryMessageItem)message).isFlagged(), message.isIncoming(), ((HistoryMessageItem)message).getStatus());
        }
        else if ((message instanceof ContactHistoryItem)) {
            labelText = ContactDisplay.createShiftEndText(message.getText());
        }

        // Message text
        CharSequence mainText = null;
        // Only the image and received branches produce textInfo. Its links replace extraItems,
        // which were reset before the chain, so getExtraItems matches the text shown.
        if (textInfo != null) {
            mainText = textInfo.getText();
            extraItems = textInfo.getLinks();
        }

        // Sender name link
        bindDetailsClick((thumbnailParent != null) ? thumbnailParent : thumbnail);

        // Main text bindings
        ScreenKind screen = ScreenKind.CONTACT_LIST;
        // The profile icon receives the blocked and logged-in flags, the light-theme setting from
        // config, and the text formatted at construction.
        bindProfileIcon(view, thumbnail, blocked, loggedIn, client, ((Boolean)ServiceLocator.config.lightTheme().getValue()).booleanValue(), formattedText);

        // With the blocked flag set, the status icon goes in the info row, and an error overrides
        // it in red. Without the flag, the info row shows only errors and the status icon is drawn
        // onto the thumbnail with the chosen tint.
        if (blocked) {
            icon.setVisibility((showErrorIcon || (infoIcon != null)) ? View.VISIBLE : View.GONE);
            ImageLoader.applyTextStyle(icon, showErrorIcon ? "ic_error" : infoIcon, showErrorIcon ? IconStyle.RED : ((tint != null) ? tint : IconStyle.DEFAULT_SECONDARY));
        }
        else {
            icon.setVisibility(showErrorIcon ? View.VISIBLE : View.GONE);
            ImageLoader.applyTextStyle(icon, showErrorIcon ? "ic_error" : null, IconStyle.RED);
            ImageLoader.applyTextStyle(thumbnail, infoIcon, tint);
        }
        // Each text slot writes an empty string and hides its view when null, so no recycled view
        // keeps old text. subSequence over the full length passes the built text on unchanged.
        nameText.setText((topText == null) ? "" : topText.subSequence(0, topText.length()));
        nameText.setVisibility((topText != null) ? View.VISIBLE : View.GONE);
        label.setText((labelText == null) ? "" : labelText.subSequence(0, labelText.length()));
        label.setVisibility((labelText != null) ? View.VISIBLE : View.GONE);
        description.setText((detailsText == null) ? "" : detailsText.subSequence(0, detailsText.length()));
        description.setVisibility((detailsText != null) ? View.VISIBLE : View.GONE);
        nameMore.setText((topMoreText == null) ? "" : topMoreText);
        nameMore.setVisibility((topMoreText != null) ? View.VISIBLE : View.GONE);
        text.setText((mainText == null) ? "" : mainText);
        text.setVisibility((mainText != null) ? View.VISIBLE : View.GONE);
        // Multiline rows allow up to 100 lines with no ellipsis. Single-line rows stop at one line
        // with an end ellipsis. The same rule is applied to the data and bottom lines.
        text.setMaxLines(multiline ? 100 : 1);
        text.setEllipsize(multiline ? null : TextUtils.TruncateAt.END);
        data.setText((dataText == null) ? "" : dataText);
        data.setVisibility((dataText != null) ? View.VISIBLE : View.GONE);
        data.setMaxLines(multiline ? 100 : 1);
        data.setEllipsize(multiline ? null : TextUtils.TruncateAt.END);
        info.setText((bottomText == null) ? "" : bottomText);
        info.setVisibility((bottomText != null) ? View.VISIBLE : View.GONE);
        info.setMaxLines(multiline ? 100 : 1);
        info.setEllipsize(multiline ? null : TextUtils.TruncateAt.END);
        time.setText(infoText);

        // The red badge needs a voice, image or location entry that is unread and neither
        // downloading nor failed. Any other case removes the badge from a recycled row.
        if (view instanceof LinearLayoutEx) {
            LinearLayoutEx ll = (LinearLayoutEx)view;
            boolean noDrawable = (!voice && !hasImage && !hasLocation) || message.isRead() || downloading || failed;
            ll.setTopRightDrawable(noDrawable ? null : ImageLoader.loadDrawableStyled("contact_notification", IconStyle.RED));
        }

        // Non-image rows also clear the picture and its description, which undoes whatever the
        // image branch left on this recycled view.
        picture.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (!hasImage) {
            picture.clearImage();
            pictureParent.setContentDescription("");
        }

        notification.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        // Vote views appear only for counts above 0, which needs showVotes. NumberFormat uses the
        // default locale, so 1234 reads as 1,234 in English.
        votesUp.setVisibility((votersYes > 0) ? View.VISIBLE : View.GONE);
        if (votersYes > 0) {
            ImageLoader.applyViewTextStyled(votesUp, "ic_thumb_up", IconStyle.GREEN, ContactDisplay.getListTextSize());
            votesUp.setText(NumberFormat.getInstance().format(votersYes));
        }

        votesDown.setVisibility((votersNo > 0) ? View.VISIBLE : View.GONE);
        if (votersNo > 0) {
            ImageLoader.applyViewTextStyled(votesDown, "ic_thumb_down", IconStyle.RED, ContactDisplay.getListTextSize());
            votesDown.setText(NumberFormat.getInstance().format(votersNo));
        }

        // The person icon is removed along with the count when it is 0, so a recycled row loses
        // both together.
        infoMore.setVisibility((dataCount > 0) ? View.VISIBLE : View.GONE);
        infoMore.setCompoundDrawables((dataCount > 0) ? ContactDisplay.getPersonIcon() : null, null, null, null);
        if (dataCount > 0) {
            infoMore.setText(NumberFormat.getInstance().format(dataCount));
        }

        // Buttons
        String buttonText = textInfo != null ? textInfo.getButtonText() : null;
        HistoryListItemButtonType buttonType = textInfo != null ? textInfo.getButtonType() : null;
        String buttonEvent = textInfo != null ? textInfo.getButtonUrl() : null;

        View.OnClickListener listener = null;
        if (buttonText != null) {
            // The lambda reads callbacks when the click happens, not at bind time. If no callback
            // is set by then, the click does nothing.
            HistoryListItemButtonType finalButtonType = buttonType;
            String finalButtonEvent = buttonEvent;
            listener = (final View v) -> {
                HistoryItemView target = callbacks;
                if (target != null) {
                    target.bindButton(finalButtonType, finalButtonEvent);
                }
            };
        }

        button.setOnClickListener(listener);
        button.setVisibility((buttonText != null) ? View.VISIBLE : View.GONE);
        // The button is enabled only when the text info allows it. Keeping it non-focusable stops
        // the button from taking focus away from the list row.
        button.setEnabled((textInfo != null) && textInfo.getButtonEnabled());
        button.setText(buttonText);
        button.setFocusable(false);

        pictureParent.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        // Check state and mode are reapplied last, so a recycled row shows this item's selection
        // and mode whatever the previous entry left behind.
        setChecked(checked, view);
        setMode(getMode(), view, false);

        return view;
    }

    /**
     * Applies the base mode, then shows playback controls for voice entries and the sliding
     * checkbox for delete or share modes. Everything after the base call is skipped when no view
     * is given.
     */
    @Override
    public void setMode(ContextMenuAction mode, View view, boolean animate) {
        super.setMode(mode, view, animate);
        if (view == null) {
            return;
        }

        // Playback controls
        SeekBar seek = (SeekBar)view.findViewById(R.id.seek);
        TextView playbackPosition = (TextView)view.findViewById(R.id.info_more);
        boolean isVoice = message instanceof VoiceHistoryItem;
        boolean downloading = (message != null) && (message.getRank() == 1);
        boolean failed = (message != null) && (message.getRank() == 3);
        boolean seekBarVisible = false;
        boolean playbackPositionSelected = false;
        boolean pending = false;

        if (isVoice) {
            // The seek bar is offered only when callbacks exist and report canDelete for the
            // entry. The same callbacks then decide whether the playback position is selected and
            // bind the seek bar.
            seekBarVisible = (callbacks != null) && callbacks.canDelete(message);

            if (seekBarVisible) {
                playbackPositionSelected = callbacks.canShowDetails(message);
                pending = (message instanceof VoiceHistoryItem) && message.isPending();
                // The seek bar's tag holds the entry before bindSeekBar runs, which ties the bar
                // to this entry.
                if (seek != null) {
                    seek.setTag(message);
                    callbacks.bindSeekBar(seek, playbackPosition);
                }
            }
        }

        // A bar not offered for this entry loses its tag, so a recycled bar does not point at the
        // previous entry. A pending voice entry hides the bar even when it is offered.
        if (seek != null) {
            if (!seekBarVisible) {
                seek.setTag(null);
            }

            seek.setVisibility((seekBarVisible && !pending) ? View.VISIBLE : View.GONE);
        }

        if (playbackPosition != null) {
            playbackPosition.setSelected(playbackPositionSelected);
        }

        // The themed background is used only while the seek bar is offered. Otherwise the
        // background is removed.
        view.setBackgroundDrawable(seekBarVisible ? ListUtils.getThemeDrawable(view.getContext(), R.attr.viewBackground) : null);

        // Check
        SlidingLinearLayout checkParent = (SlidingLinearLayout)view.findViewById(R.id.check_parent);

        // Thumbnail
        View thumbnailParent = view.findViewById(R.id.thumbnail_parent);
        if (thumbnailParent != null) {
            // A thumbnail tap works only in the normal mode, and only when bindDetailsClick left a
            // tag on it. Selection modes disable profile taps.
            thumbnailParent.setClickable((mode == ContextMenuAction.NONE) && (thumbnailParent.getTag() != null));
        }

        if (checkParent != null) {
            // Delete mode shows the checkbox for every entry. Share mode shows it only for voice
            // entries that are neither downloading nor failed. INVISIBLE keeps the space so rows
            // stay aligned.
            if (mode != ContextMenuAction.NONE) {
                boolean checkVisible = (mode == ContextMenuAction.DELETE) || ((mode == ContextMenuAction.SHARE) && (message instanceof VoiceHistoryItem) && !downloading && !failed);
                checkParent.findViewById(R.id.check).setVisibility(checkVisible ? View.VISIBLE : View.INVISIBLE);
            }

            // The checkbox column slides in for any mode other than normal and out for normal,
            // animated when requested.
            checkParent.setShown((mode != ContextMenuAction.NONE), animate, null);
        }
    }

    /**
     * Builds block or unblock wording. The local argument receives the entry's incoming flag,
     * userId is the affected user and moderatorName is who acted. Example: local, another user,
     * blocked, moderator "M", span 60000 gives the by-moderator duration key. The same user
     * unblocked returns null, which hides the details line.
     */
    public static SpannableStringBuilder blockText(String userId, String moderatorName, boolean local, boolean blocked, long blockExpiresSpan) {
        if (local) {
            ClientSession session = SeldezoBase.getInstance().getClient();
            if (ContactItem.equalsIgnoreCase(session.getUsername(), userId)) {
                if (blocked) {
                    if (blockExpiresSpan > 0L) {
                        return ContactDisplay.buildHistoryMessage("history_blocked_duration", null, null, null, blockExpiresSpan, null);
                    }
                    // -1 is passed as the span whenever a key has no duration part.
                    return ContactDisplay.buildHistoryMessage("history_blocked", null, null, null, -1, null);
                }
                return null;
            }
            if (blocked) {
                if (moderatorName != null) {
                    if (blockExpiresSpan > 0L) {
                        return ContactDisplay.buildHistoryMessage("history_user_blocked_by_moderator_duration", userId, null, moderatorName, blockExpiresSpan, null);
                    }
                    return ContactDisplay.buildHistoryMessage("history_user_blocked_by_moderator", userId, null, moderatorName, -1, null);
                }
                if (blockExpiresSpan > 0L) {
                    return ContactDisplay.buildHistoryMessage("history_user_blocked_duration", userId, null, null, blockExpiresSpan, null);
                }
                return ContactDisplay.buildHistoryMessage("history_user_blocked", userId, null, null, -1, null);
            }
            if (moderatorName != null) {
                return ContactDisplay.buildHistoryMessage("history_user_unblocked_by_moderator", userId, null, moderatorName, -1, null);
            }
            return ContactDisplay.buildHistoryMessage("history_user_unblocked", userId, null, null, -1, null);
        }
        // When local is false every key uses the by-you wording and moderatorName is ignored.
        if (blocked) {
            if (blockExpiresSpan > 0L) {
                return ContactDisplay.buildHistoryMessage("history_user_blocked_by_you_duration", userId, null, null, blockExpiresSpan, null);
            }
            return ContactDisplay.buildHistoryMessage("history_user_blocked_by_you", userId, null, null, -1, null);
        }
        return ContactDisplay.buildHistoryMessage("history_user_unblocked_by_you", userId, null, null, -1, null);
    }

    /**
     * Same decision tree as blockText, without durations. When the signed-in user loses moderator
     * rights, the wording has no acting-moderator variant.
     */
    public static SpannableStringBuilder moderatorText(String userId, String moderatorName, boolean local, boolean moderator) {
        if (local) {
            ClientSession session = SeldezoBase.getInstance().getClient();
            if (ContactItem.equalsIgnoreCase(session.getUsername(), userId)) {
                if (moderator) {
                    if (moderatorName != null) {
                        return ContactDisplay.buildHistoryMessage("history_mod_add_by", null, null, moderatorName, -1, null);
                    }
                    return ContactDisplay.buildHistoryMessage("history_mod_add", null, null, null, -1, null);
                }
                return ContactDisplay.buildHistoryMessage("history_mod_rem", null, null, null, -1, null);
            }
            if (moderator) {
                if (moderatorName != null) {
                    return ContactDisplay.buildHistoryMessage("history_user_mod_add_by", userId, null, moderatorName, -1, null);
                }
                return ContactDisplay.buildHistoryMessage("history_user_mod_add", userId, null, null, -1, null);
            }
            if (moderatorName != null) {
                return ContactDisplay.buildHistoryMessage("history_user_mod_rem_by", userId, null, moderatorName, -1, null);
            }
            return ContactDisplay.buildHistoryMessage("history_user_mod_rem", userId, null, null, -1, null);
        }
        if (moderator) {
            return ContactDisplay.buildHistoryMessage("history_user_mod_add_you", userId, null, null, -1, null);
        }
        return ContactDisplay.buildHistoryMessage("history_user_mod_rem_you", userId, null, null, -1, null);
    }

    /**
     * Same decision tree as moderatorText, choosing administrator keys.
     */
    public static SpannableStringBuilder adminText(String userId, String moderatorName, boolean local, boolean administrator) {
        if (local) {
            ClientSession session = SeldezoBase.getInstance().getClient();
            if (ContactItem.equalsIgnoreCase(session.getUsername(), userId)) {
                if (administrator) {
                    if (moderatorName != null) {
                        return ContactDisplay.buildHistoryMessage("history_admin_add_by", null, null, moderatorName, -1, null);
                    }
                    return ContactDisplay.buildHistoryMessage("history_admin_add", null, null, null, -1, null);
                }
                return ContactDisplay.buildHistoryMessage("history_admin_rem", null, null, null, -1, null);
            }
            if (administrator) {
                if (moderatorName != null) {
                    return ContactDisplay.buildHistoryMessage("history_user_admin_add_by", userId, null, moderatorName, -1, null);
                }
                return ContactDisplay.buildHistoryMessage("history_user_admin_add", userId, null, null, -1, null);
            }
            if (moderatorName != null) {
                return ContactDisplay.buildHistoryMessage("history_user_admin_rem_by", userId, null, moderatorName, -1, null);
            }
            return ContactDisplay.buildHistoryMessage("history_user_admin_rem", userId, null, null, -1, null);
        }
        if (administrator) {
            return ContactDisplay.buildHistoryMessage("history_user_admin_add_you", userId, null, null, -1, null);
        }
        return ContactDisplay.buildHistoryMessage("history_user_admin_rem_you", userId, null, null, -1, null);
    }

    /**
     * Same decision tree as moderatorText, choosing trust keys; the acting name selects the "_mod"
     * variants.
     */
    public static SpannableStringBuilder trustText(String userId, String moderatorName, boolean local, boolean trusted) {
        if (local) {
            ClientSession session = SeldezoBase.getInstance().getClient();
            if (ContactItem.equalsIgnoreCase(session.getUsername(), userId)) {
                if (trusted) {
                    if (moderatorName != null) {
                        return ContactDisplay.buildHistoryMessage("history_trust_add_mod", null, null, moderatorName, -1, null);
                    }
                    return ContactDisplay.buildHistoryMessage("history_trust_add", null, null, null, -1, null);
                }
                return ContactDisplay.buildHistoryMessage("history_trust_rem", null, null, null, -1, null);
            }
            if (trusted) {
                if (moderatorName != null) {
                    return ContactDisplay.buildHistoryMessage("history_user_trust_add_mod", userId, null, moderatorName, -1, null);
                }
                return ContactDisplay.buildHistoryMessage("history_user_trust_add", userId, null, null, -1, null);
            }
            if (moderatorName != null) {
                return ContactDisplay.buildHistoryMessage("history_user_trust_rem_mod", userId, null, moderatorName, -1, null);
            }
            return ContactDisplay.buildHistoryMessage("history_user_trust_rem", userId, null, null, -1, null);
        }
        if (trusted) {
            return ContactDisplay.buildHistoryMessage("history_user_trust_add_you", userId, null, null, -1, null);
        }
        return ContactDisplay.buildHistoryMessage("history_user_trust_rem_you", userId, null, null, -1, null);
    }

    /**
     * Same decision tree as blockText, except that ungagging the signed-in user returns text, with
     * a by-moderator variant, instead of null.
     */
    public static SpannableStringBuilder gagText(String userId, String moderatorName, boolean local, boolean gagged, long gagExpiresSpan) {
        if (local) {
            ClientSession session = SeldezoBase.getInstance().getClient();
            if (ContactItem.equalsIgnoreCase(session.getUsername(), userId)) {
                if (gagged) {
                    if (gagExpiresSpan > 0L) {
                        return ContactDisplay.buildHistoryMessage("history_gagged_duration", null, null, null, gagExpiresSpan, null);
                    }
                    return ContactDisplay.buildHistoryMessage("history_gagged", null, null, null, -1, null);
                }
                if (moderatorName != null) {
                    return ContactDisplay.buildHistoryMessage("history_ungagged_by", null, null, moderatorName, -1, null);
                }
                return ContactDisplay.buildHistoryMessage("history_ungagged", null, null, null, -1, null);
            }
            if (gagged) {
                if (moderatorName != null) {
                    if (gagExpiresSpan > 0L) {
                        return ContactDisplay.buildHistoryMessage("history_user_gagged_by_moderator_duration", userId, null, moderatorName, gagExpiresSpan, null);
                    }
                    return ContactDisplay.buildHistoryMessage("history_user_gagged_by_moderator", userId, null, moderatorName, -1, null);
                }
                if (gagExpiresSpan > 0L) {
                    return ContactDisplay.buildHistoryMessage("history_user_gagged_duration", userId, null, null, gagExpiresSpan, null);
                }
                return ContactDisplay.buildHistoryMessage("history_user_gagged", userId, null, null, -1, null);
            }
            if (moderatorName != null) {
                return ContactDisplay.buildHistoryMessage("history_user_ungagged_by_moderator", userId, null, moderatorName, -1, null);
            }
            return ContactDisplay.buildHistoryMessage("history_user_ungagged", userId, null, null, -1, null);
        }
        if (gagged) {
            if (gagExpiresSpan > 0L) {
                return ContactDisplay.buildHistoryMessage("history_user_gagged_by_you_duration", userId, null, null, gagExpiresSpan, null);
            }
            return ContactDisplay.buildHistoryMessage("history_user_gagged_by_you", userId, null, null, -1, null);
        }
        return ContactDisplay.buildHistoryMessage("history_user_ungagged_by_you", userId, null, null, -1, null);
    }

    /**
     * The simplest builder: self, by moderator, plain, or by you. There is no on/off flag and no
     * duration.
     */
    public static SpannableStringBuilder kickText(String userId, String moderatorName, boolean local) {
        if (local) {
            ClientSession session = SeldezoBase.getInstance().getClient();
            if (ContactItem.equalsIgnoreCase(session.getUsername(), userId)) {
                return ContactDisplay.buildHistoryMessage("history_kicked", null, null, null, -1, null);
            }
            if (moderatorName != null) {
                return ContactDisplay.buildHistoryMessage("history_user_kicked_by_moderator", userId, null, moderatorName, -1, null);
            }
            return ContactDisplay.buildHistoryMessage("history_user_kicked", userId, null, null, -1, null);
        }
        return ContactDisplay.buildHistoryMessage("history_user_kicked_by_you", userId, null, null, -1, null);
    }

    /**
     * True only for the exact, case-sensitive name "camera"; null gives false.
     */
    public static boolean isCamera(String name) {
        return (name != null) && name.equals("camera");
    }

    /**
     * The comparator is created on the first call and cached in a static field, so later calls
     * return the same instance.
     */
    public static SortComparator getComparator() {
        SortComparator comparator = sharedInstance;
        if (comparator == null) {
            comparator = new MixedItemComparator();
            sharedInstance = comparator;
        }
        return comparator;
    }

    /**
     * When incoming is false, the "by you" strings are used. One name selects the singular string and
     * any other count the plural. A null list selects the wording without names only in the invite
     * branch.
     */
    public static SpannableStringBuilder adhocMembershipText(String inviterName, String[] invitedNames, boolean incoming, boolean invited) {
        if (incoming) {
            if (invited) {
                if (inviterName != null) {
                    if (invitedNames == null) {
                        return ContactDisplay.buildHistoryMessage("history_adhoc_invited_by_user", null, null, inviterName, -1, null);
                    }
                    return ContactDisplay.buildHistoryMessage((invitedNames.length == 1) ? "history_adhoc_user_invited_by_user" : "history_adhoc_users_invited_by_user", null, invitedNames, inviterName, -1, null);
                }
                if (invitedNames == null) {
                    return ContactDisplay.buildHistoryMessage("history_adhoc_invited", null, null, null, -1, null);
                }
                return ContactDisplay.buildHistoryMessage((invitedNames.length == 1) ? "history_adhoc_user_invited" : "history_adhoc_users_invited", null, invitedNames, null, -1, null);
            }
            return ContactDisplay.buildHistoryMessage((invitedNames.length == 1) ? "history_adhoc_user_left" : "history_adhoc_users_left", null, invitedNames, null, -1, null);
        }
        return ContactDisplay.buildHistoryMessage((invitedNames.length == 1) ? "history_adhoc_user_invited_by_you" : "history_adhoc_users_invited_by_you", null, invitedNames, null, -1, null);
    }

    /**
     * An empty or null new name selects the reset wording. Otherwise the new name is passed as the
     * last argument. The inviter name adds by-user variants only for incoming entries.
     */
    public static SpannableStringBuilder adhocRenameText(String inviterName, String newName, boolean incoming) {
        if (incoming) {
            if (Strings.isEmpty(newName)) {
                if (inviterName == null) {
                    return ContactDisplay.buildHistoryMessage("history_adhoc_name_reset", null, null, null, -1, null);
                }
                return ContactDisplay.buildHistoryMessage("history_adhoc_name_reset_by_user", null, null, inviterName, -1, null);
            }
            if (inviterName == null) {
                return ContactDisplay.buildHistoryMessage("history_adhoc_renamed", null, null, null, -1, newName);
            }
            return ContactDisplay.buildHistoryMessage("history_adhoc_renamed_by_user", null, null, inviterName, -1, newName);
        }
        if (Strings.isEmpty(newName)) {
            return ContactDisplay.buildHistoryMessage("history_adhoc_name_reset_by_you", null, null, null, -1, null);
        }
        return ContactDisplay.buildHistoryMessage("history_adhoc_renamed_by_you", null, null, null, -1, newName);
    }

    /**
     * Picks the name a thumbnail tap should open for each entry type, then sets the listener, tag,
     * click flag and description on the given view. All of these are set on every call, so a
     * recycled view drops the previous entry's tap.
     */
    protected void bindDetailsClick(View view) {
        boolean set;
        String tooltip;
        Object tag;
        ContactItem contact = this.contact;
        tag = contact;
        app.history.HistoryItem msg = message;
        View.OnClickListener listener = null;
        // Cleared first so a contact resolved for this row's previous entry never survives. It
        // stays null when nothing is found.
        detailContact = null;
        if ((tag != null) && (msg != null)) {
            String name;
            // Outside channels the tap opens the row's contact, because the name stays null. In
            // channels it needs a session user, otherwise the view is not clickable.
            if ((msg instanceof CacheEntry)) {
                if (!(tag instanceof Channel)) {
                    name = null;
                    set = true;
                }
                else {
                    ChannelUser user = msg.getSession();
                    if (user == null) {
                        name = null;
                        set = false;
                    }
                    else {
                        name = user.getDisplayName();
                        set = true;
                    }
                }
            }
            else if ((msg instanceof CacheRecord)) {
                name = SeldezoBase.getInstance().getClient().getUsername();
                set = true;
            }
            else if ((msg instanceof ChatMessage)) {
                if (msg.isIncoming()) {
                    ChannelUser user = msg.getSession();
                    if (user != null) {
                        name = user.getDisplayName();
                    }
                    else {
                        name = msg.getContactId();
                    }
                }
                else {
                    name = SeldezoBase.getInstance().getClient().getUsername();
                }

                set = true;
            }
            else if ((msg instanceof RecordingItem)) {
                if (!msg.isIncoming()) {
                    name = SeldezoBase.getInstance().getClient().getUsername();
                }
                else {
                    ChannelUser user;
                    if ((tag instanceof Channel) && (user = msg.getSession()) != null) {
                        name = user.getDisplayName();
                    }
                    else {
                        name = null;
                    }

                    if (name == null) {
                        name = msg.getContactId();
                    }
                }

                set = true;
            }
            else if ((msg instanceof CallItem) || (msg instanceof StatusItem) || (msg instanceof ChatItem) || (msg instanceof ChannelCacheEntry) || (msg instanceof SignalMessage) || (msg instanceof LocalItem)) {
                name = msg.getNote();
                set = !Strings.isEmpty(name);
            }
            else if ((msg instanceof RemoteItem)) {
                if (msg.isIncoming()) {
                    ChannelUser user = msg.getSession();
                    if (user != null) {
                        name = user.getDisplayName();
                    }
                    else {
                        name = msg.getContactId();
                    }
                }
                else {
                    name = SeldezoBase.getInstance().getClient().getUsername();
                }

                set = true;
            }
            else if ((msg instanceof TextMessage) || (msg instanceof TextCacheEntry)) {
                boolean text = msg instanceof TextMessage;
                if (msg.isIncoming()) {
                    ChannelUser user = msg.getSession();
                    if (user != null) {
                        name = user.getDisplayName();
                    }
                    else {
                        String[] lines;
                        // Without a session user, an incoming membership entry uses its only
                        // listed name. With zero or several names no name is set, so the tap falls
                        // back to the row's contact.
                        if (text && ((lines = ((TextMessage)msg).getLines()) != null) && (lines.length == 1)) {
                            name = lines[0];
                        }
                        else {
                            name = null;
                        }
                    }
                }
                else {
                    name = SeldezoBase.getInstance().getClient().getUsername();
                }

                set = true;
            }
            else if ((msg instanceof ReceivedItem) || (msg instanceof HistoryMessageItem)) {
                if (!msg.isIncoming()) {
                    name = SeldezoBase.getInstance().getClient().getUsername();
                }
                else {
                    ChannelUser user;
                    if ((tag instanceof Channel) && (user = msg.getSession()) != null) {
                        name = user.getDisplayName();
                    }
                    else {
                        name = null;
                    }

                    if (name == null) {
                        name = msg.getContactId();
                    }
                }

                set = true;
            }
            else {
                name = null;
                set = false;
            }

            // With a non-empty name, the tag becomes the pair {name, contact raw name} and a tap
            // opens a channel user profile. Otherwise the tag stays the ContactItem and the tap
            // opens the contact profile.
            if (set) {
                if (!Strings.isEmpty(name)) {
                    Object[] profile = new Object[]{name, contact.getRawName()};
                    detailContact = ContactDisplay.findContact(name);
                    tag = profile;
                }

                // The listener reads the view's tag when the click happens. A null tag, or a view
                // not inside an Activity, makes the tap do nothing.
                listener = (final View v) -> {
                    Object viewTag = v.getTag();
                    if (viewTag == null) {
                        return;
                    }

                    Activity activity = ListUtils.getActivity(v);
                    if (activity == null) {
                        return;
                    }

                    if ((viewTag instanceof Object[])) {
                        Object[] array = (Object[])viewTag;
                        App.showChannelUserProfile(activity, (String)array[0], (String)array[1]);
                    }
                    else if ((viewTag instanceof ContactItem)) {
                        App.showContactProfile(activity, (ContactItem)viewTag);
                    }
                };
                tooltip = ServiceLocator.getDeviceInfo().formatName("details_profile");
            }
            else {
                tag = null;
                tooltip = null;
            }
        }
        else {
            set = false;
            tag = null;
            tooltip = null;
        }

        view.setOnClickListener(listener);
        view.setTag(tag);
        view.setFocusable(false);
        view.setClickable(set);
        view.setContentDescription(tooltip);
    }

    /**
     * Holds the contact found for the resolved tap name. getContact and isIconVisible read it, and
     * each bind resets it.
     */
    private ContactItem detailContact;
    private ContactItem contact;
    private HistoryItemView callbacks;
    private HistoryItemInfo dataSource;
    private app.history.HistoryItem message;
    /**
     * When true, every getView asks the callbacks to refresh.
     */
    private boolean refreshOnBind;
    private boolean checked;
    private HistoryListItemFactory formatter;
    /**
     * Text passed to the profile icon. It is fixed when the item is constructed.
     */
    private String formattedText;
    private List extraItems;

    /**
     * The lazily created comparator that getComparator shares.
     */
    private static SortComparator sharedInstance;
}
