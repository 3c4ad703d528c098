/*
 * A list row for a user or channel item whose subtitle, icons, click target and connect button
 * depend on the ScreenKind it is shown on. updateSubtitle builds the subtitle once and caches it.
 * getSubtitle, getBadgeIcon and getTrailingIcon all read that cache, and the last two choose icons
 * by subtitleIsCount. setContact, resetState and clearState drop the cache so the next read
 * rebuilds it. The optional Channel in contact marks rows shown inside a channel, which changes
 * subtitles, role icons and profile links. The mode copied from status in updateState decides
 * status text, counts and whether the connect button connects, disconnects or spins.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactInfo;
import app.contacts.ContactItem;
import app.contacts.User;
import app.picture.cache.ChannelInfo;
import app.picture.cache.Contact;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;

import java.text.NumberFormat;

import net.beltator.R;

@SuppressLint("InflateParams")
public class ContactRow extends ContactListItemView {

	// Set when the subtitle holds a formatted number
	protected boolean subtitleIsCount = false;
	/**
	 * Null means not built yet; any non-null value, including an empty string, counts as cached.
	 */
	protected CharSequence subtitle;
	
	// Channel the item is shown in, if any
	protected Channel contact;
	
	/**
	 * The subtitle depends on the channel, so the cache is cleared here.
	 */
	public void setContact(Channel value) {
		contact = value;
		subtitle = null;
		subtitleIsCount = false;
	}

	/** The row's mode is the contact's status, as updateState works it out. */
	@Override
	public void updateState() {
		super.updateState();
		mode = status;
	}

	@Override
	public void resetState() {
		super.resetState();
		contact = null;
		subtitle = null;
		subtitleIsCount = false;
	}

	@Override
	public void clearState() {
		subtitle = null;
		subtitleIsCount = false;
		super.clearState();
	}

	/**
	 * Spinner owned by this row; it is stopped and dropped whenever the connect button is rebound.
	 */
	private RotatingDrawable connectingDrawable = null;
	
	@Override
	public int getCount() {
		RowType type = RowType.USER;
		return 1;
	}
	
	private void updateSubtitle() {
		// Because of the cache, changes to counts or names appear only after setContact,
		// resetState or clearState.
		if (subtitle != null) { 
			return; 
		}
		String s = "";
		subtitleIsCount = false;
		ContactItem ci = this.item;
    	Channel contact = this.contact;
		// A null item, or a screen outside these five, gives an empty subtitle.
		if ((ci != null) && ((screen == ScreenKind.CONTACT_LIST) || (screen == ScreenKind.TALK_SCREEN) || (screen == ScreenKind.CHANNEL_USERS) || (screen == ScreenKind.GROUP_USERS) || (screen == ScreenKind.ACTION_BAR))) {
        	if (ci instanceof User) {
        		ChannelUser cu = ((User)ci).getChannelUser();
				ContactInfo co = (cu != null) ? cu.getCrosslink() : null;
    			boolean muted = false;
    			boolean admin = false;
    			// Muted and admin are worked out only on CHANNEL_USERS with a channel set and a
    			// channel user present; elsewhere both stay false.
    			if ((contact != null) && (this.screen == ScreenKind.CHANNEL_USERS) && (cu != null)) {
    				ClientSession cs = SeldezoBase.getInstance().getSession();
    				// A user is muted when session recording is disabled and the session has a
    				// contact with the channel user's display name.
    				muted = !cs.isRecordingEnabled() && cs.hasContact(cu.getDisplayName());
    				admin = cu.isOperator();
    			}
    			// Status text is used unless the row is on CHANNEL_USERS with a channel, is
    			// neither muted nor admin, and is not a notify-enabled user without a crosslink.
    			if (muted || admin || (ci.isNotifyEnabled() && (co == null)) || (contact == null) || (!((this.screen == ScreenKind.CHANNEL_USERS)))) {
    				s = ContactIconBinder.getStatusText(ci, true, muted, admin, this.mode, this.screen);
    			}
    			else if (co != null) {
    				// With a crosslink the channel user's flags are shown as a locale-formatted
    				// number, for example 1234 as "1,234" in English, and the count badge follows.
    				subtitleIsCount = true;
        			s = NumberFormat.getInstance().format(cu.getFlags());
    			}
    			else {
    				s = ContactIconBinder.getDisplayNameForUser(ci, this.displayName);
    			}
        	}
			else if (ci instanceof Channel) {
            	Channel cc = (Channel)ci;
            	int type = ci.getType();
				if ((screen == ScreenKind.CONTACT_LIST) || (screen == ScreenKind.TALK_SCREEN) || (screen == ScreenKind.ACTION_BAR) || (screen == ScreenKind.CHANNEL_USERS)) {
					MessageFormatter texts = AppGlobals.getDeviceInfo();
					// When mode is not 2, a pinned channel or one with pending items shows a fixed
					// notice ahead of any status or count.
					if (cc.isPinned() && (mode != 2)) {
						s = texts.formatName("status_invalid_password");
					}
					else if ((cc.getPendingCount() != 0) && (mode != 2)) {
						s = texts.formatName("status_verified_phone_required");
					}
					else if ((mode != 2) && (screen != ScreenKind.CHANNEL_USERS)) {
						s = texts.formatMessage(type, mode, true, true, true, false, false);
					}
					else {
						// In mode 2, or on CHANNEL_USERS, the online count is shown, with
						// "/subscribers" added for types 3 and 4 when subscribers exceed 0, so 5
						// online and 120 subscribers gives "5/120".
						subtitleIsCount = true;
						s = NumberFormat.getInstance().format(cc.getOnlineCount());
						if (((type == 3) || (type == 4)) && (cc.getSubscribers() > 0)) {
							s = (new StringBuilder(s)).append("/").append(NumberFormat.getInstance().format(cc.getSubscribers())).toString();
						}
					}
				}
				else {
					// Only GROUP_USERS reaches this branch, and it always shows a count: in mode 0
					// or 6 just the subscribers ("120"), otherwise online first ("5/120").
					subtitleIsCount = true;
					if ((mode != 0) && (mode != 6)) {
						s = NumberFormat.getInstance().format(cc.getOnlineCount()) + "/";
					}
					s = (new StringBuilder(s)).append(NumberFormat.getInstance().format(cc.getSubscribers())).toString();
				}
        	}
		}
		else {
			s = "";
		}
		subtitle = s;
	}

	@Override
	protected Drawable getTypeIcon() {
		final ContactItem ci = this.item;
		if (ci == null) {
			return null;
		}
		// Item type 1 is a channel, 0 a user
		switch (ci.getType()) {
			case 1:
				// Off the contact list, a channel gets the explicit-content icon only when its
				// history is a ChannelInfo marked explicit.
				if (screen != ScreenKind.CONTACT_LIST) {
					Contact ch = ci.getHistory();
					if ((!(ch instanceof ChannelInfo)) || !((ChannelInfo)ch).isExplicit()) {
						return null;
					}
					return ImageLoaderFacade.loadDrawableWithFlags("ic_explicit_content", IconStyle.DEFAULT_PRIMARY, ContactIconBinder.getIconSize()); 
				}
				return null;
			case 0:
				// Role icons need a channel set; a user without a channel user passes a null icon
				// name.
				if ((screen == ScreenKind.CHANNEL_USERS) || (screen == ScreenKind.TALK_SCREEN)) {
					if (contact != null) {
						ChannelUser cu = ((User) ci).getChannelUser();
						return ImageLoaderFacade.loadDrawableWithFlags((cu != null) ? ContactIconBinder.getRoleIconName(cu.getRoles(), contact) : null, IconStyle.DEFAULT_PRIMARY, ContactIconBinder.getIconSize()); 
					}
					return null;
				}
				else if (screen == ScreenKind.USER_BLOCKED_CONTACTS) {
					return ImageLoaderFacade.loadDrawableWithFlags("ic_blocked_user", IconStyle.DEFAULT_PRIMARY, ContactIconBinder.getIconSize()); 
				}
				else {
					return null;
				}
		}
		return null;
	}

	@Override
	protected CharSequence getSubtitle() {
		updateSubtitle();
		return subtitle;
	}

	@Override
	protected CharSequence getSecondaryText(View v) {
		final ContactItem ci = this.item;
		// Channels, and users without a crosslinked contact, fall back to displayName.
		if ((ci == null) || (ci.getType() != 0)) {
			return displayName;
		}
		ChannelUser cu = ((User) this.item).getChannelUser();
		ContactInfo co = (cu != null) ? cu.getCrosslink() : null;
		return co != null ? co.getDisplayName() : displayName;
	}

	@Override
	protected void bindExtraView(View v) {
		bindStandardExtraView(v);
	}

	@Override
	protected void bindClickListener(final View v) {
		if (v == null) {
			return;
		}
		final ContactItem ci = this.item;
		View.OnClickListener oclParent = null;
		Object tag = null;
		String d = "";
		// A profile link needs actions enabled, a user or channel with a non-empty raw name, a
		// session that is not offline-allowed, and a screen other than blocked contacts or
		// notifications.
		if (!this.actionsDisabled && (ci != null)) {
			int ct = ci.getType();
    		ClientSession session = SeldezoBase.getInstance().getSession();
			if ((((ct == 0) || (ct == 1)) && !(MediaUtils.isEmpty(ci.getRawName()))) && !session.isOfflineAllowed() && (screen != ScreenKind.USER_BLOCKED_CONTACTS) && (screen != ScreenKind.NOTIFICATIONS)) {
				// With no channel set, every item that passes the check above is linked.
				boolean canSee = contact == null;
				if (!canSee) {
					// With a channel set, only users other than ourselves are linked
					canSee = (ct == 0) && !ci.sameNameAs(session.getUsername()) && (contact.isOnline2());
					if (canSee) {
						canSee = ((User)ci).getChannelUser() != null;
					}
				}
				if (canSee) {
					oclParent = new View.OnClickListener() {
						public void onClick(View v) {
							// The item and channel come from the view's tag set below, so a click
							// uses whatever the latest bind stored.
							Object tag = v.getTag();
							if ((tag instanceof Object[]) && (((Object[])tag).length > 1)) {
								ContactItem ci = (ContactItem)((Object[])tag)[0];
								Channel ch = (Channel)((Object[])tag)[1];
								final Activity p = ViewHelper.getActivity(v);
								if (p != null) {
									// Inside a channel, users open the channel-user profile;
									// everywhere else the plain contact profile opens.
									if (((screen == ScreenKind.CHANNEL_USERS) || (screen == ScreenKind.TALK_SCREEN)) && (ch != null)) {
										App.showChannelUserProfile(p, ci.getRawName(), ch.getRawName());
									} 
									else {
										App.showContactProfile(p, ci);
									}
								}
							}
						}
					};
					tag = new Object[] { ci, contact };
					MessageFormatter texts = AppGlobals.getDeviceInfo();
					d = texts.formatName("details_profile");
				}
			}
		}
		// An unlinked row gets a null listener and tag and an empty description, which clears what
		// a reused view held before.
		v.setOnClickListener(oclParent);
		v.setTag(tag);
		// Rows are focusable only on the talk and action-bar screens.
		v.setFocusable((oclParent != null) && ((screen == ScreenKind.TALK_SCREEN) || (screen == ScreenKind.ACTION_BAR)));
		v.setClickable(oclParent != null);
		v.setContentDescription(d);
	}
	
	@Override
	protected Drawable getMutedIcon() {
        ContactItem ci = this.item;
        if (ci == null) {
        	return null;
        }
		boolean op = false;
		boolean muted = false;
		// Only users on channel or group user screens get this icon; operators take precedence, so
		// an operator never also counts as muted.
		if ((screen == ScreenKind.CHANNEL_USERS) || (screen == ScreenKind.GROUP_USERS)) {
			int t = ci.getType();
			if (t == 0) {
				ChannelUser cu = ((User) ci).getChannelUser();
				if (cu != null) {
					if (cu.isOperator()) {
						op = true;
					}
					else {
						ClientSession cs = SeldezoBase.getInstance().getSession();
						if (!cs.isRecordingEnabled() && cs.hasContact(cu.getDisplayName())) {
							muted = true;
						}
					}
				}
			}
		}
        if (op || muted) {
			return ImageLoaderFacade.loadDrawableWithFlags(op ? "ic_gagged_users" : "ic_muted_users", IconStyle.RED, ContactIconBinder.getIconSize());
        }
        return null;
	}

	@Override
	protected Drawable getBadgeIcon(View badge) {
		if (item == null) {
			return null;
		}
		// A badge appears only when the subtitle holds a count.
		if ((screen == ScreenKind.CONTACT_LIST) || (screen == ScreenKind.TALK_SCREEN) || (screen == ScreenKind.CHANNEL_USERS) || (screen == ScreenKind.GROUP_USERS) || (screen == ScreenKind.ACTION_BAR)) {
        	updateSubtitle();
        	return subtitleIsCount ? ContactIconBinder.getCountBadge() : null;
		}
        return null;
	}
	
	@Override
	protected Drawable getTrailingIcon(View trailing) {
		ClientSession session = SeldezoBase.getInstance().getSession();
		// An offline-allowed session shows no trailing icon on any row.
		if (session.isOfflineAllowed()) {
			return null;
		}
    	ContactItem ci = this.item;
    	if ((ci != null) && ((screen == ScreenKind.CONTACT_LIST) || (screen == ScreenKind.TALK_SCREEN))) {
    		if (ci.getType() == 1) {
            	updateSubtitle();
            	// Only channels whose subtitle is a count get a role icon, taken from the
            	// channel's flags.
            	if (subtitleIsCount) {
            		Channel cc = (Channel)ci;
					return ImageLoaderFacade.loadDrawableWithFlags(ContactIconBinder.getRoleIconName(cc.getChannelFlags(), cc), IconStyle.DEFAULT_SECONDARY, ContactIconBinder.getIconSize());
            	}
    		}
    	}
		return null;
	}
	
	@Override
	protected Drawable getStatusIcon(boolean large) {
    	ContactItem ci = this.item;
    	if (ci == null) {
    		return null;
    	}
    	// On user screens, a crosslinked user gets the grey online icon; otherwise the large icon
    	// is suppressed for non-users and for users with notify disabled, and everything else
    	// falls through to the base icon.
    	if ((screen == ScreenKind.CHANNEL_USERS) || (screen == ScreenKind.GROUP_USERS)) {
			if (ci.getType() == 0) {
				ChannelUser cu = ((User) ci).getChannelUser();
				if ((cu == null) || (cu.getCrosslink() == null)) {
					if (large && !ci.isNotifyEnabled()) {
						return null;
					}
				}
				else {
        			return ImageLoaderFacade.loadDrawableWithFlags("ic_status_channel_online", IconStyle.GREY, large ? ContactIconBinder.getLargeIconSize() : ContactIconBinder.getStatusIconSize(true));
				}
			}
			else if (large) {
				return null;
			}
    	}
    	return super.getStatusIcon(large);
	}

	@Override
	protected boolean isContactList() {
		return screen == ScreenKind.CONTACT_LIST;
	}

	@Override
	protected View createView(Context context, boolean land, boolean buttons) {
		if (context == null) {
			return null;
		}
		LayoutInflater inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		if (inflater == null) {
			return null;
		}
		int r;
		// The layout depends on the screen, and most screens also switch between landscape and
		// portrait variants.
		if (screen == ScreenKind.ACTION_BAR) {
			r = R.layout.contact_landscape;
		}
		else if (screen == ScreenKind.TALK_SCREEN) {
			r = R.layout.contact_talk;
		}
		else if ((screen == ScreenKind.CHANNEL_USERS) || (screen == ScreenKind.GROUP_USERS) || (screen == ScreenKind.CHANNEL_ADMIN) || (screen == ScreenKind.USER_BLOCKED_CONTACTS) || (screen == ScreenKind.TOP_USERS)) {
			r = land ? R.layout.contact_small_landscape : R.layout.contact_small_portrait;
		}
		else {
			r = land ? R.layout.contact_landscape : R.layout.contact_portrait;
		}
		// Inflating with no parent leaves layout parameters to the container the view is added to.
		return inflater.inflate(r, (ViewGroup) null);
	}
	
	@Override
	protected void bindConnectButton(ImageButton b) {
		// The button shows only on the contact list, for an unlocked channel with actions enabled,
		// and not when the channel is read-only in mode 0.
		boolean show = (screen == ScreenKind.CONTACT_LIST) && (item instanceof Channel) &&
				!this.actionsDisabled && !((Channel) item).isLocked() &&
				(!(((Channel) item).isReadOnly()) || (this.mode != 0));
		if (!show) {
			// A hidden button also stops its spinner, so no animation keeps running behind it.
			if (this.connectingDrawable != null) {
				this.connectingDrawable.stop();
				this.connectingDrawable = null;
			}
			b.setOnClickListener(null);
			b.setTag(null);
			b.setFocusable(false);
			b.setClickable(false);
			b.setVisibility(View.GONE);
			b.setContentDescription("");
			return;
		}
		final Channel ch = (Channel) item;
		// Any running spinner is stopped and dropped, so the branch below always starts a fresh
		// one.
		if (this.connectingDrawable != null) {
			this.connectingDrawable.stop();
			this.connectingDrawable = null;
		}
		// Any mode other than 0 or 2 shows a spinner that cannot be clicked.
		if ((this.mode != 2) && (this.mode != 0)) {
			b.setOnClickListener(null);
			b.setTag(null);
			b.setFocusable(false);
			b.setClickable(false);
			if (this.connectingDrawable == null) {
				if (this.connectingDrawable == null) {
					Drawable d = ImageLoaderFacade.loadDrawable("ic_connecting_channel");
					if (d != null) {
						// The drawable is given its intrinsic size as bounds before the rotating
						// wrapper takes it.
						d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					}
					this.connectingDrawable = new RotatingDrawable(d, 40, 2000L);
					this.connectingDrawable.start();
				}
				b.setImageDrawable(this.connectingDrawable);
			}
			b.setVisibility(View.VISIBLE);
			b.setContentDescription("");
			return;
		}
		View.OnClickListener ocl = new View.OnClickListener() {
			public void onClick(View v) {
				Object tag = v.getTag();
				// The channel is read from the tag at click time, and locked channels are ignored.
				if (!(tag instanceof Channel)) {
					return;
				}
				Channel cc = (Channel) tag;
				if (cc.isLocked()) {
					return;
				}
				// mode is read when the click happens: mode 0 connects when the bound channel is
				// not read-only, mode 2 disconnects, and any other mode does nothing.
				if ((mode == 0) && !ch.isReadOnly()) {
					ClientSession session = SeldezoBase.getInstance().getSession();
					session.connectChannel(cc.getRawName(), false);
				}
				else if (mode == 2) {
					ClientSession session = SeldezoBase.getInstance().getSession();
					session.disconnectChannel(cc, false);
				}
			}
		};
		b.setOnClickListener(ocl);
		b.setTag(item);
		b.setFocusable(false);
		b.setClickable(true);
    	ClientSession session = SeldezoBase.getInstance().getSession();
    	// The button is enabled only while the session reports a pending login.
    	b.setEnabled(session.isLoginPending());
		// Mode 0 uses the default style; mode 2, the only other mode that reaches here, uses blue.
		IconStyle flag = (this.mode == 0) ? IconStyle.DEFAULT : IconStyle.BLUE;
		ImageLoaderFacade.applyTextStyle(b, "ic_connect_channel", flag);
		b.setContentDescription(ContactIconBinder.getConnectMenuText(item, this.mode == 0));
		b.setVisibility(View.VISIBLE);
	}
}
