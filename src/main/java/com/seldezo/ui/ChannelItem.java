/*
 * A list row for a channel contact. It derives the detail line from the channel description, and
 * the subtitle and person icon from pinned state, pending count, status and online count. It also
 * supplies an explicit-content icon and a connect button whose look follows the status. Status and
 * detail texts are computed lazily, cached in fields and cleared in resetState, so a row has to be
 * reset before it shows another channel. The connect button is hidden, shown as a clickable
 * connect icon for status 0 or 2, or shown as a rotating animation for any other status.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.contacts.Channel;
import app.contacts.ContactItem;
import app.picture.cache.ChannelInfo;
import app.collections.StringUtils;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.AppGlobals;

import java.text.NumberFormat;

class ChannelItem extends ContactListItemView {
    private boolean m_showIcon = false;
    private String m_statusText = null;
    private String m_detailText = null;

    /**
     * Kept across binds, so repeated binds in a non-0/2 status reuse one running drawable; it is
     * stopped and dropped once status becomes 0 or 2.
     */
    private RotatingDrawable connectingAnimation = null;

    public ChannelItem() {}

    @Override
    public int getCount() {
        RowType rowType = RowType.CHANNEL_SEARCH;
        return 2;
    }

    @Override
    protected void bindDetail(TextView detailText) {
        String detail = null;
        if(null != contact) {
            // A null field means not computed yet; a null description is cached as an empty
            // string, so it is not flattened again on every bind.
            if (m_detailText == null) {
                detail = StringUtils.flattenText(((Channel)contact).getDescription(), true);
                m_detailText = (detail == null) ? "" : detail;
            }
            detail = m_detailText;
        }
        // With no contact the detail stays null and the text view is cleared.
        detailText.setText(detail);
    }

    @Override
    protected Drawable getStatusIcon(View itemView) {
        // ensureStatus also sets m_showIcon, so it has to run before the flag is read.
        ensureStatus();
        if (m_showIcon)
            return ContactIconBinder.getPersonIcon();
        else
            return null;
    }

    @Override
    public CharSequence getSubtitle() {
        ensureStatus();
        return m_statusText;
    }

    /**
     * A null m_statusText means "not computed yet". On the contact list the order is: isPinned()
     * unless status 2, then pending count unless status 2, then status 6, then the online count
     * with the person icon. Other screens always show the count and icon, e.g. 1234 formatted as
     * "1,234" in an English locale.
     */
    private void ensureStatus() {
        if (m_statusText == null) {
            MessageFormatter localization;

            // Set to an empty string before the branches, so even a null contact yields a
            // computed, non-null value that is not recomputed.
            m_statusText = "";
            m_showIcon = false;
            if (contact != null) {
                Channel channel = (Channel)contact;
                if (screen == ScreenKind.CONTACT_LIST) {
                    localization = AppGlobals.getDeviceInfo();
                    if (channel.isPinned() && status != 2) {
                        m_statusText = localization.formatName("status_invalid_password");
                    } else if (channel.getPendingCount() != 0 && status != 2) {
                        m_statusText = localization.formatName("status_verified_phone_required");
                    } else if (status == 6) {
                        m_statusText = localization.formatMessage(contact.getType(), status, true, true, true, false, false);
                    } else {
                        m_showIcon = true;
                        m_statusText = NumberFormat.getInstance().format(channel.getOnlineCount());
                    }
                } else {
                    m_showIcon = true;
                    // m_statusText is still empty here, so the result is just the formatted count,
                    // e.g. "1,234".
                    m_statusText = m_statusText + NumberFormat.getInstance().format(channel.getOnlineCount());
                }
            }
        }
    }

    @Override
    protected void bindConnectButton(ImageButton connectButton) {
        // The button is hidden when any of these holds: no contact, type not 1, row selected,
        // offline allowed, or a screen other than the contact list.
        if (contact == null || contact.getType() != 1 || selected || SeldezoBase.getInstance().getClient().isOfflineAllowed() || screen != ScreenKind.CONTACT_LIST) {
            connectButton.setOnClickListener(null);
            connectButton.setTag(null);
            connectButton.setFocusable(false);
            connectButton.setClickable(false);
            connectButton.setVisibility(View.GONE);
            connectButton.setContentDescription("");
        } else {
            // Any running animation is stopped and dropped when status is 2 or 0.
            if (status == 2 || status == 0) {
                if (connectingAnimation != null) {
                    connectingAnimation.stop();
                    connectingAnimation = null;
                }
            }
            if (status == 2 || status == 0) {
                connectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The channel is read back from the tag set below, and its effective
                        // status is taken at click time rather than at bind time.
                        ContactItem contact = (ContactItem)v.getTag();
                        if ((contact == null) || (contact.getType() != 1))
                            return;
                        Channel channel = (Channel)contact;
                        int status = channel.getEffectiveStatus();
                        if (status == 0) {
                            SeldezoBase.getInstance().getClient().setUserStatus(channel.getName(), false);
                        } else if (status == 2) {
                            SeldezoBase.getInstance().getClient().setChannelStatusFlag(channel, false);
                        }
                    }
                });
                // The tag carries the contact to the click handler.
                connectButton.setTag(contact);
                connectButton.setFocusable(false);
                connectButton.setClickable(true);
                // Enabled only while isLoginPending reports true.
                connectButton.setEnabled(SeldezoBase.getInstance().getClient().isLoginPending());
                // Status 2 gives the blue style and status 0 the default one.
                ImageLoaderFacade.applyTextStyle(connectButton, "ic_connect_channel", (status != 0) ? IconStyle.BLUE : IconStyle.DEFAULT);
                connectButton.setContentDescription(ContactIconBinder.getConnectMenuText(contact, status == 0));
                connectButton.setVisibility(View.VISIBLE);
            } else {
                // Created and started once; later binds in a status other than 0 or 2 reuse the
                // running instance.
                if (connectingAnimation == null) {
                    if (connectingAnimation == null) {
                        Drawable icon = ImageLoaderFacade.loadDrawable("ic_connecting_channel");
                        if (icon != null)
                            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        connectingAnimation = new RotatingDrawable(icon, 40, 2000L);
                        connectingAnimation.start();
                    }
                }
                connectButton.setImageDrawable(connectingAnimation);
                connectButton.setOnClickListener(null);
                connectButton.setTag(null);
                connectButton.setFocusable(false);
                connectButton.setClickable(false);
                connectButton.setVisibility(View.VISIBLE);
                connectButton.setContentDescription("");
            }
        }
    }

    @Override
    public void resetState() {
        super.resetState();
        // Resetting to null forces detail and status to be recomputed for the next contact.
        m_statusText = null;
        m_detailText = null;
        m_showIcon = false;
    }

    @Override
    protected Drawable getIconDrawable() {
        if(null != contact) {
            // Only type-1 contacts whose history marks them explicit get the icon; every other
            // case returns null.
            if (contact.getType() == 1) {
                ChannelInfo ch = (ChannelInfo) contact.getHistory();
                if ((ch != null) && ch.isExplicit())
                    return ImageLoaderFacade.loadDrawableWithFlags("ic_explicit_content", IconStyle.DEFAULT_PRIMARY, ContactIconBinder.getListTextSize());
            }
        }

        return null;
    }
}
