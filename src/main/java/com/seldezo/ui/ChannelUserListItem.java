/*
 * Renders one user row of a channel admin list, where an integer mode fixed at construction
 * decides what the row shows. The mode picks the status icon for values 1 to 6. Modes 1 and 5 also
 * draw on the NoticeEntry for a relative or absolute timestamp, a header countdown, a subtitle and
 * a name icon ranked against the Channel, while mode 6 shows a level text instead. A null
 * inherited contact blanks the title, display name, subtitle and status text, and reset clears
 * mode, entry and channel so a reused row starts with no mode-dependent content.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.contacts.Channel;
import app.contacts.ContactItem;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.NoticeEntry;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;

@SuppressLint("InflateParams")
class ChannelUserListItem extends ContactListItemView {
    /**
     * Mode, entry and channel are set only here and cleared only by reset.
     */
    ChannelUserListItem(ChannelAdminUserListActivity owner, NoticeEntry channelUser, int mode, Channel channel) {
        this.channelUser = channelUser;
        this.mode = mode;
        this.channel = channel;
    }

    // Row type: user.

    @Override
    public int getRowType() {
        return 1;
    }

    // Content.

    @Override
    protected void setStatusText(TextView contentView) {
        // message stays null for any mode but 6 and for any level outside 1 to 3, so setText also
        // clears text left by an earlier binding.
        String message = null;
        if ((contact != null) && (channelUser != null)) {
            switch (mode) {
                case 6:
                    MessageFormatter formatter = ServiceLocator.getDeviceInfo();
                    switch (channelUser.getLevel()) {
                        case 1:
                            message = formatter.formatName("profile_alerts_receive_connect");
                            break;
                        case 2:
                            message = formatter.formatName("profile_alerts_receive_online");
                            break;
                        case 3:
                            message = formatter.formatName("profile_alerts_receive_all");
                            break;
                    }
                    break;
            }
        }
        contentView.setText(message);
    }

    @Override
    public CharSequence getTimestamp(boolean chat) {
        switch (mode) {
            case 1:
            case 5:
                long time = channelUser.getTime();
                // Modes 1 and 5 expect channelUser to be set. age is now minus the entry time in
                // milliseconds, and an entry stamped now or later (age 0 or less) gets no
                // timestamp.
                long age = TimeUtils.getDeviceTimeBase() - time;
                if (age > 0) {
                    // Less than a day ago
                    if (age < 86400000L) {
                        // An entry 3600000 ms old is shown as a relative span, while one 90000000
                        // ms old falls through to the date and time below.
                        MessageFormatter formatter = ServiceLocator.getDeviceInfo();
                        return formatter.formatTimeSpan(age, false);
                    }
                    // Older entries are converted with toServerTime first and then shown as the
                    // date, a space, and the time.
                    time = TimeUtils.toServerTime(time);
                    return TimeUtils.formatDate(time) + " " + TimeUtils.formatTime(time);
                }
                break;
        }
        return null;
    }

    @Override
    protected Drawable getStatusIcon(boolean selected) {
        // Modes outside 1 to 6, including 0 after reset, leave iconId null.
        String iconId = null;
        switch (mode) {
            case 1:
                iconId = "ic_blocked_user";
                break;
            case 2:
                iconId = "ic_trusted_user";
                break;
            case 3:
                iconId = "ic_moderator";
                break;
            case 4:
                iconId = "ic_administrator";
                break;
            case 5:
                iconId = "ic_gagged_user";
                break;
            case 6:
                iconId = "ic_channel_alert_subscriber";
                break;
        }
        return ImageLoaderFacade.loadDrawable(iconId);
    }

    @Override
    protected Drawable getNameIcon(View contentView) {
        Drawable firstImage = null;
        // In modes 1 and 5 the entry message holds a user name. Its icon is ic_owner for the
        // channel owner, ic_administrator when channel.isAdminName(user), and otherwise
        // ic_moderator.
        if ((channelUser != null) && ((mode == 1) || (mode == 5))) {
            String user = channelUser.getMessage();
            if (!Strings.isEmpty(user)) {
                String iconId = null;
                if ((channel != null) && !Strings.isEmpty(user)) {
                    if (ContactItem.equalsIgnoreCase(user, channel.getOwner())) {
                        iconId = "ic_owner";
                    } else if (channel.isAdminName(user)) {
                        iconId = "ic_administrator";
                    }
                }
                firstImage = ImageLoaderFacade.loadDrawableStyled((iconId == null) ? "ic_moderator" : iconId, IconStyle.DEFAULT_SECONDARY);
                if (firstImage != null) {
                    // The icon is sized as a square whose side is the list text size, and this
                    // step is skipped when loading yields null.
                    int size = ContactDisplay.getListTextSize();
                    firstImage.setBounds(0, 0, size, size);
                }
            }
        }
        return firstImage;
    }

    @Override
    protected CharSequence getTitle(View contentView) {
        return (contact != null) ? contact.getRawName() : null;
    }

    @Override
    protected CharSequence getSubtitle() {
        // The subtitle is the entry message, the same user name that getNameIcon ranks as owner,
        // admin or moderator.
        return ((contact != null) && (channelUser != null) && ((mode == 1) || (mode == 5)))
            ? channelUser.getMessage() : null;
    }

    @Override
    protected CharSequence getDisplayName() {
        // Unlike getTitle, which returns the raw name directly, this passes the contact and its
        // raw name through ContactDisplay.
        return (contact != null) ? ContactDisplay.getDisplayNameForUser(contact, contact.getRawName()) : null;
    }

    @Override
    public void reset() {
        super.reset();
        // Mode 0 matches no case in the switches above, so after reset the mode-dependent getters
        // yield null, no icon id, or the start-aligned headerText.
        mode = 0;
        channelUser = null;
        channel = null;
    }

    @Override
    protected boolean isActive(boolean always) {
        // always short-circuits; otherwise the row is active only for a non-null contact with
        // notify enabled.
        return always || ((contact != null) && contact.isNotifyEnabled());
    }

    @Override
    protected CharSequence getHeaderText(TextView headerView) {
        switch (mode) {
            case 1:
            case 5:
                // duration is used as an absolute end time: for duration = now + 7200000 the
                // header shows a 7200000 ms span aligned to the end.
                long duration = channelUser.getDuration();
                long dateTime;
                if (duration > 0) {
                    dateTime = duration - TimeUtils.getDeviceTimeBase();
                    if (dateTime > 0) {
                        // Only the horizontal gravity bits are replaced, so any vertical gravity
                        // already on the header is kept.
                        headerView.setGravity((headerView.getGravity() & ~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) | Gravity.END);
                        return ServiceLocator.getDeviceInfo().formatTimeSpan(dateTime, false);
                    }
                }
                break;
        }
        // Every other path realigns the header to start and returns the inherited headerText,
        // undoing an END set when this header view last showed a countdown.
        headerView.setGravity((headerView.getGravity() & ~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) | Gravity.START);
        return headerText;
    }

    /**
     * Entry for this row; its message holds a user name in modes 1 and 5, and its level is read in
     * mode 6.
     */
    private NoticeEntry channelUser;
    /**
     * Selects the row variant; 1 to 6 are the values the switches recognize, and it is 0 after
     * reset.
     */
    private int mode;
    /**
     * Channel used to rank the user name as owner or admin; when null, the name icon falls back to
     * ic_moderator.
     */
    private Channel channel;

    /**
     * Returns the entry this row was built from, or null after reset.
     */
    NoticeEntry getUser() {
        return channelUser;
    }
}
