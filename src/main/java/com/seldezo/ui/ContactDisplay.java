/*
 * Binds contact avatars, names, status text and icons, and history message text for list rows.
 * bindProfileIcon writes the contact key into the row view's tag and starts image requests, each
 * with a FlagHolder token held in tileTokens: one slot per member tile for type 4 contacts, and a
 * single slot otherwise. The picture and cache callbacks compare that row tag with getContact()
 * before touching views, so the contact callbacks ignore a row that now shows another contact.
 * Releasing a token sets it to true and drops the reference. This happens when a new bind starts,
 * when the awaited image is applied, or when the row is cleared. Subclasses supply the contact and
 * views through the protected hooks, and the static helpers build strings and Spannable text from
 * formatter templates without using instance state.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import app.util.BufferPool;
import app.roster.sort.ContactGroup;
import app.contacts.ContactInfo;
import app.contacts.AdhocConversation;
import app.contacts.AdhocNameProvider;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.User;
import app.contacts.ContactItem;
import app.history.ConnectionEvent;
import app.picture.cache.ContactCacheListener;
import app.picture.cache.RefCounted;
import app.picture.cache.UserRecord;
import app.picture.cache.PictureListener;
import app.picture.cache.Contact;
import app.picture.cache.DiskProfileCache;
import app.picture.cache.ProfileCacheService;
import app.collections.StringUtils;
import app.collections.FlagHolder;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.SortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.beltator.R;

public class ContactDisplay implements PictureListener, ContactCacheListener, ItemActionListener {

	// === Data ===

	protected FlagHolder[] tileTokens;					// Tokens for pending tile icon image loaders, may be null.
	/**
	 * Released through releasePendingToken, which onContactAction calls before it sets a
	 * crosslinked contact's tile.
	 */
	protected FlagHolder pendingToken;					// Token for pending image loader, may be null.

	// === Members ===

	public ContactDisplay() {
	}

	/**
	 * Sets the single pending token to true and forgets it. With no token held it does nothing, so
	 * repeated calls are harmless.
	 */
	protected void releasePendingToken() {
		FlagHolder pending = pendingToken;
		if (pending != null) {
			pending.setValue(true);
			pendingToken = null;
		}
	}

	/**
	 * Flips every outstanding tile token to true and then drops the array. Each slot is nulled
	 * before its flag is set, and slots already nulled by the callbacks are skipped, so no token
	 * is flipped twice.
	 */
	protected void releaseTileTokens() {
		FlagHolder[] tokens = tileTokens;
		if (tokens == null) {
			return;
		}
		for (int i = 0; i < tokens.length; i++) {
			FlagHolder t = tokens[i];
			if (t != null) {
				tokens[i] = null;
				t.setValue(true);
			}
		}
		tileTokens = null;
	}

	/**
	 * Hooks with permissive defaults: every icon is visible, no contact is bound, the
	 * contact-cache loader is used, loading is on and no override icon is drawn. With getContact
	 * returning null, bindProfileIcon and both contact callbacks stop early.
	 */
	protected boolean isIconVisible(boolean selectable) {
		return true;
	}
	protected ContactItem getContact() {
		return null;
	}

	protected boolean useCustomLoader() {
		return false;
	}

	protected boolean isLoadEnabled() {
		return true;
	}

	protected boolean isOverrideIcon() {
		return false;
	}

	/**
	 * Called by onGroupAction after it refreshes data for actions 0 and 1; empty by default.
	 */
	protected void onProfileImageUpdated(View convertView) {
	}

	/**
	 * Return the avatar view and the crosslink tile view inside a row. A null from either makes
	 * the callback that needs it return without changes.
	 */
	protected ProfileImageView findProfileImageView(View convertView) {
		return null;
	}

	protected ProfileImageView findTileView(View convertView) {
		return null;
	}

	// === Listeners ===

	@Override
	public void onPictureLoaded(Object view, int index, String uri, RefCounted icon) {
		// A null view means there is no row to update, so no task is queued.
		if (view == null) {
			return;
		}
		// Takes a pooled ImageLoadTask and loads it with the tile index, URI, this listener, the
		// row and the icon. It is posted with zero delay, so the image is applied from the posted
		// runnable and not inside this callback.
		ImageLoadTask r = ItemPool.acquire();
		r.init(index, uri, this, view, icon);
		SeldezoBase.getInstance().postRunnable(r, 0);
	}
	
	/**
	 * A miss in either cache leaves whatever tile is already shown; nothing is retried here.
	 */
	@Override
	public void onPictureMiss(Object v, int index, String uri) {
	}
	
	/**
	 * Cache hits go through the same pooled, posted task as onPictureLoaded. A hit with a null
	 * view or a null t is dropped.
	 */
	@Override
	public void onHit(Object v, String t, int index, Contact data) {
		if (v != null && t != null) {
			ImageLoadTask r = ItemPool.acquire();
			r.init(index, t, this, v, data);
			SeldezoBase.getInstance().postRunnable(r, 0);
		}
	}

	@Override
	public void onMiss(Object v, String t, int index) {
	}

	/**
	 * Group-item actions need no icon work in this class.
	 */
	@Override
	public void onItemAction(ContactGroup item, View convertView, RefCounted icon) {
	}
	
	@Override
	public void onContactAction(int action, String id, View convertView, RefCounted icon) {
		// Stops unless the bound contact still owns this row. bindProfileIcon writes the contact
		// key into the row tag, and a recycled row carries the key of whatever it shows now.
		ContactItem contact = getContact();
		if (contact == null || convertView == null || !contact.matchesKey((String)convertView.getTag())) {
			return;
		}
		// A crosslinked contact (a user's channel-side link, or a channel's settings) has its
		// image drawn in the separate tile view, not the main avatar.
		ContactInfo crosslink;
		if (contact instanceof User) {
			ChannelUser channelUser = ((User)contact).getChannelUser();
			crosslink = channelUser != null ? channelUser.getCrosslink() : null;
		}
		else if (contact instanceof Channel) {
			crosslink = ((Channel)contact).getSettings();
		}
		else {
			crosslink = null;
		}
		if (crosslink != null) {
			// Only action 1 updates the crosslink tile. The pending token is released first
			// because the image it waited for has arrived.
			if (action == 1) {
				releasePendingToken();
				ProfileImageView picture = findTileView(convertView);
				if (picture != null && picture.isAttached()) {
					picture.setOnlyTileIcon(icon, ContactItem.makeKey(id, action));
				}
			}
		}
		else {
			ProfileImageView picture = findProfileImageView(convertView);
			if (picture == null || !picture.isAttached()) {
				return;
			}
			// Type 4 contacts are the conversations that bindProfileIcon casts to
			// AdhocConversation and draws as several tiles.
			if (contact.getType() == 4) {
				if (action == 0) {
					// setTileByTag updates the tile whose key matches and returns its index; a
					// negative result skips token handling. The index also addresses tileTokens,
					// because bindProfileIcon creates token i for tile i. For example, a result of
					// 2 releases only tileTokens[2].
					int index = picture.setTileByTag(ContactItem.makeKey(id, action), icon);
					if (index >= 0) {
						FlagHolder[] tokens = tileTokens;
						if (tokens != null && index < tokens.length) {
							FlagHolder pending = tokens[index];
							if (pending != null) {
								tokens[index] = null;
								pending.setValue(true);
							}
						}
					}
				}
			}
			else {
				// For a single contact, the action must equal the contact type (for example action
				// 0 for a type 0 user). Then every waiting token is released and the one tile is
				// replaced.
				if (action != contact.getType()) {
					return;
				}
				releaseTileTokens();
				picture.setOnlyTileIcon(icon, ContactItem.makeKey(id, action));
			}
		}
	}

	@Override
	public void onGroupAction(int action, String id, View convertView, Contact data) {
		// Profile data has arrived for a row. Nothing happens when loading is off, the row has no
		// avatar view, the data is null or the row now shows another contact.
		if (!isLoadEnabled()) {
			return;
		}
		ProfileImageView picture = findProfileImageView(convertView);
		if (picture == null) {
			return;
		}
		ContactItem contact = getContact();
		if (contact == null || data == null || convertView == null || !contact.matchesKey((String)convertView.getTag())) {
			return;
		}
		ClientSession client = SeldezoBase.getInstance().getClient();
		String accountKey = client.getAccount().getId();
		// For a conversation, only action 0 while client.isBlocked() is true requests a member
		// image again, reusing that tile's existing token. A non-null icon means the image was
		// ready at once: it is set, the slot is cleared and the local reference is released.
		if (contact.getType() == 4) {
			if (client.isBlocked() && action == 0) {
				int index = picture.indexOfTag(ContactItem.makeKey(id, action));
				if (index >= 0) {
					FlagHolder[] tokens = tileTokens;
					if (tokens != null && index < tokens.length) {
						FlagHolder token = tokens[index];
						RefCounted icon = client.getAudioInput().requestProfile(data, accountKey, this, convertView, token);
						if (icon != null) {
							picture.setTileAt(index, icon);
							tokens[index] = null;
							icon.release();
						}
					}
				}
			}
			return;
		}
		// Other contacts must match both action and id. The new data is stored on the contact
		// before any picture request.
		if (!contact.matchesType(action, id)) {
			return;
		}
		contact.updateHistory(data);
		// A fresh one-slot token array tracks the request. If requestProfile returns an icon
		// immediately, the tile is set and the array is dropped; otherwise the token stays in
		// tileTokens.
		if (data.hasPicture() && client.isBlocked()) {
			tileTokens = new FlagHolder[1];
			tileTokens[0] = new FlagHolder(false);
			RefCounted icon = client.getAudioInput().requestProfile(data, accountKey, this, convertView, tileTokens[0]);
			if (icon != null) {
				picture.setOnlyTileIcon(icon, ContactItem.makeKey(id, action));
				tileTokens = null;
				icon.release();
			}
		}
		// Actions 0 and 1 also notify the subclass hook.
		if (action == 1 || action == 0) {
			onProfileImageUpdated(convertView);
		}
	}

	// === Implementation ===

	protected void bindProfileIcon(View parent, ProfileImageView image, boolean selectable, boolean hasFocus, ClientSession client, boolean isRound, String initials) {
		// The key is written to the row tag before any early return. Callbacks for an earlier
		// contact therefore stop matching this row even when this bind clears it.
		ContactItem contact = getContact();
		parent.setTag((contact != null) ? contact.getKey() : null);
		// With no contact or no image view, old tokens are released and the view is left as it is.
		if (contact == null || image == null) {
			releaseTileTokens();
			return;
		}
		// A non-selectable row drops its tiles, status badge and foreground, so nothing from a
		// previous bind stays visible.
		if (!selectable) {
			releaseTileTokens();
			image.clearTiles();
			image.setStatusDrawable(null, 0);
			image.setForegroundDrawable(null);
			return;
		}
		// Override mode draws a generated avatar: initials when given, otherwise the default
		// image. The local reference is released once the view holds the icon.
		if (isOverrideIcon()) {
			releaseTileTokens();
			RefCounted icon = (initials == null) ? AvatarBuilder.createDefaultImage(contact, isRound) : AvatarBuilder.createInitialsImage(initials, contact.getType(), isRound);
			image.setOnlyTileIcon(icon, contact.getKey());
			icon.release();
			return;
		}
		ProfileCacheService profile;
		DiskProfileCache diskCache;
		int type = contact.getType();
		String accountKey = client.getAccount().getId();
		RefCounted icon = null;
		// A conversation with members is drawn as one tile per member, each with its own token. An
		// empty or unavailable member list falls through to the single default avatar at the end.
		if (type == 4) {
			ContactListSource navigator = ServiceLocator.getNavigator();
			List<User> contacts = (navigator != null) ? navigator.getContacts((AdhocConversation)contact) : null;
			if (contacts != null && !contacts.isEmpty()) {
				image.setTileCount(contacts.size());
				tileTokens = new FlagHolder[contacts.size()];
				for (int i = 0; i < tileTokens.length; i++) {
					FlagHolder token = tileTokens[i] = new FlagHolder();
					User user = contacts.get(i);
					// The member matching the session user is marked notify-enabled and visible
					// and given the account credentials, so the condition below always resolves
					// that member's tile.
					boolean user_is_self = user.matchesName(client.getUsername());
					if (user_is_self) {
						user.setNotifyEnabled(true);
						user.setVisible(true);
						user.setProfile(client.getAccount().getCredentials());
					}
					// A member's image is looked up only when notify is enabled or the row has
					// focus. A null result gets the default avatar, and each tile reference is
					// released once the view holds it.
					RefCounted tile = (user.isNotifyEnabled() || hasFocus) ? resolveTileIcon(user, token, this, parent, this, false, null, isRound) : null;
					if (tile == null) {
						tile = AvatarBuilder.createDefaultImage(user, isRound);
					}
					image.setTileIcon(i, tile, user.getKey());
					tile.release();
				}
				// Conversation binds return here, skipping the single-icon code below.
				image.invalidateSafe();
				return;
			}
		}
		else {
			{
				// Clearing pending profile requests.
				releaseTileTokens();
			}
			{
				// Loading image for the contact.
				String name = contact.getRawName();
				// Only named users (type 0) and channels (type 1) load a picture; every other type
				// falls through to the default avatar.
				if (!Strings.isEmpty(name) && (type == 0 || type == 1)) {
					FlagHolder token = null;
					Contact data = contact.getHistory();
					// Profile data is refreshed only when the stored history is not current,
					// loading is on and notify is off. The default path asks the contact cache
					// only when data is missing or its timestamp is below 1. The custom path
					// queues a disk-cache request with its own token, and that request's result is
					// not read here.
					if (!contact.isHistoryCurrent() && isLoadEnabled() && !contact.isNotifyEnabled()) {
						if (!useCustomLoader()) {
							if (data == null || data.getTimestamp() < 1) {
								data = client.getContactCache().fetchProfile(contact.getRawName(), accountKey, type, true, this, parent, useCustomLoader());
							}
						}
						else {
							diskCache = client.getProfileCache();
							token = new FlagHolder(false);
							diskCache.enqueueRequest(contact.getRawName(), accountKey, type, this, parent, token);
						}
						if (data != null) {
							contact.updateHistory(data);
						}
					}
					// Active contacts get a generated contact image. Otherwise a known picture is
					// requested with the disk-cache token or a new one. If nothing comes back, the
					// tile already shown under this contact's key is reused.
					if (isIconVisible(hasFocus)) {
						if (contact.isActive()) {
							icon = AvatarBuilder.createContactImage(isRound, contact);
						}
						else if (data != null && data.hasPicture()) {
							profile = client.getAudioInput();
							if (token == null) {
								token = new FlagHolder(false);
							}
							icon = profile.requestProfile(data, accountKey, this, parent, token);
							if (icon == null) {
								icon = image.getTileByTag(contact.getKey());
							}
						}
						// Here the array always holds exactly one slot, which is null when no
						// request was made.
						tileTokens = new FlagHolder[] {
							token // Gets released in releaseTileTokens().
						};
					}
				}
			}
		}
		// Any path that produced no icon ends with the default avatar. The foreground is then
		// cleared and the local icon reference released.
		if (icon == null) {
			icon = AvatarBuilder.createDefaultImage(contact, isRound);
		}
		image.setOnlyTileIcon(icon, contact.getKey());
		image.setForegroundDrawable(null);
		icon.release();
	}

	/**
	 * Delegates with no initials, so an override icon is always the default image.
	 */
	protected void bindProfileIconWithFilter(View parent, ProfileImageView image, boolean selectable, boolean hasFocus, ClientSession client, ScreenKind screen, boolean isRound) {
		bindProfileIcon(parent, image, selectable, hasFocus, client, isRound, null);
	}

	public static TextAppearanceSpan createSecondaryTextSpan() {
		// Picks the white or black secondary text style from the dark-mode flag in the shared
		// config.
		return new TextAppearanceSpan(SeldezoBase.getInstance(), ((Boolean)ServiceLocator.config.getDarkModeFlag().getValue()) ? R.style.TextView_White_Contact_Secondary : R.style.TextView_Black_Contact_Secondary);
	}
	
	public static Drawable getPersonIcon() {
		// The person icon is sized to the list item text size.
		return ImageLoaderFacade.loadDrawableWithFlags("ic_person", IconStyle.DEFAULT_SECONDARY, getListTextSize());
	}

	public static int getListTextSize() {
		return ListUtils.getDimensionPixelSize(R.dimen.list_item_text);
	}

	public static int getStatusIconSize() {
		return ListUtils.getDimensionPixelSize(R.dimen.contact_profile_side_status_icon_size);
	}

	public static int getContactStatusIconSize(boolean small) {
		return ListUtils.getDimensionPixelSize(small ? R.dimen.contact_status_icon_size_small : R.dimen.contact_status_icon_size_large);
	}

	public static String getDisplayName(ContactItem contact) {
		String name = ContactDisplay.getContactName(contact);
		return (name == null) ? "" : name;
	}

	public static String getDisplayNameOrYou(ContactItem contact, boolean incoming) {
		// Outgoing items read as the localized contacts_you string whatever contact is given.
		// Incoming ones use the display name, or an empty string for a null contact.
		if (!incoming) {
			return ServiceLocator.getDeviceInfo().formatName("contacts_you");
		}
		if (contact == null) {
			return "";
		}
		return getDisplayName(contact);
	}

	public static String getContactName(ContactItem contact) {
		if (contact == null) {
			return null;
		}
		// Without offline mode, a type 0 user that is neither notify-enabled nor editable shows
		// its raw name.
		ClientSession client = SeldezoBase.getInstance().getClient();
		boolean offline = client.isOfflineAllowed();
		if (!offline && contact.getType() == 0 && !contact.isNotifyEnabled() && !contact.isEditable()) {
			return contact.getRawName();
		}
		// In offline mode, the account's own entry prefers the stored full name when one is set.
		// Conversations get a name built from their members; other contacts get their title.
		if (offline && contact.getRawName().equals(client.getAccount().getUsername())) {
			String name = client.getContactStore().getFullName();
			if (!Strings.isEmpty(name)) {
				return name;
			}
		}
		return (contact instanceof AdhocConversation) ? BufferPool.toText(new AdhocNameProvider((AdhocConversation)contact, client.getUsername(), client.getContactStore(), ServiceLocator.getDeviceInfo())) : contact.getTitle();
	}

	public static String getRoleIconName(int roles, Channel channel) {
		// Roles are tested in the order owner, admin, moderator, so a role value passing several
		// tests gets the first match. In a restricted channel, an unprivileged role gets the
		// untrusted icon; otherwise the result is null.
		if (ChannelUser.isOwner(roles)) {
			return "ic_owner";
		}
		if (ChannelUser.isAdmin(roles)) {
			return "ic_administrator";
		}
		if (ChannelUser.isModerator(roles)) {
			return "ic_moderator";
		}
		if (channel != null) {
			if (channel.isRestrictedType() && !ChannelUser.isPrivilegedRole(roles)) {
				return "ic_untrusted";
			}
		}
		return null;
	}

	public static String getContactDisplayName(ContactItem contact) {
		if (contact == null) {
			return null;
		}
		// Editable contacts show their own display name, or their type's default name when it is
		// empty. Others show the raw name.
		if (contact.isEditable()) {
			String t = contact.getDisplayName();
			if (Strings.isEmpty(t)) {
				t = getDefaultName(contact.getType());
			}
			return t;
		}
		return contact.getRawName();
	}

	public static String getContactSubtitle(User user) {
		return (user != null) ? user.getJobTitle() : null;
	}

	protected static User findContact(String key) {
		if (Strings.isEmpty(key)) {
			return null;
		}
		SeldezoBase app = SeldezoBase.getInstance();
		ClientSession client = app.getClient();
		// Unknown keys still yield a User. The session user's key reuses the cached youContact,
		// refreshed with the account credentials on each call. Any other key gets a new
		// notify-disabled User each time.
		User contact = client.getContactStore().findUser(key);
		if (contact == null) {
			boolean is_self = ContactItem.equalsIgnoreCase(key, client.getUsername());
			if (is_self) {
				contact = youContact;
				if (contact == null) {
					contact = new User(key, "", 0);
					contact.setNotifyEnabled(false);
					youContact = contact;
				}
				contact.setProfile(client.getAccount().getCredentials());
			}
			else {
				contact = new User(key, "", 0);
				contact.setNotifyEnabled(false);
			}
		}
		return contact;
	}

	/**
	 * Shared by all instances; created on the first lookup of the session user's key that misses
	 * the contact store.
	 */
	private static User youContact;

	public static String getStatusText(ContactItem contact, boolean include_duration, boolean disable_detail, boolean disable_state, int state, ScreenKind screen_kind) {
		if (contact == null) {
			return null;
		}
		// Enabled contacts always show the echo hint instead of a status.
		if (contact.isEnabled()) {
			return ServiceLocator.getDeviceInfo().formatName("echo_hint");
		}
		String statusDetail = null;
		boolean hasStatusDetail;
		boolean notify = contact.isNotifyEnabled();
		int contactType = contact.getType();
		// For a user with neither detail nor state disabled, the status message is used only if
		// the user is authorized and state is neither 0 nor 1. All other cases count as having
		// detail.
		if (contactType == 0 && !disable_detail && !disable_state) {
			User user = (User)contact;
			hasStatusDetail = user.isAuthorized();
			if (hasStatusDetail && state != 0 && state != 1) {
				statusDetail = user.getStatusMessage();
			}
		}
		else {
			hasStatusDetail = true;
		}
		if (!Strings.isEmpty(statusDetail)) {
			return statusDetail;
		}
		// On the channel users screen, a contact without notify gets no status text unless detail
		// or state is disabled.
		if (screen_kind == ScreenKind.CHANNEL_USERS && !notify && !disable_detail && !disable_state) {
			return null;
		}
		MessageFormatter device = ServiceLocator.getDeviceInfo();
		// Otherwise the formatter builds the text from the type, the state and the flags gathered
		// above.
		return device.formatMessage(contact.getType(), state, hasStatusDetail, notify, include_duration, disable_detail, disable_state);
	}

	public static IconSpec getStatusIcon(ContactItem contact, int status, ThemeMode tint) {
		// A null contact, or any type other than 0, 1, 3 and 4, gets the grey
		// awaiting-authorization icon.
		if (contact == null) {
			return IconSpec.create("ic_status_user_awaiting_authorization", ThemeMode.applyTheme(IconStyle.GREY, tint));
		}
		int type = contact.getType();
		if (type != 0) {
			if (type != 1 && type != 3 && type != 4) {
				return IconSpec.create("ic_status_user_awaiting_authorization", ThemeMode.applyTheme(IconStyle.GREY, tint));
			}
			Channel channel = (Channel)contact;
			// For channel-like types, status 0 and 6 count as offline and any other status as
			// online. Only channels (type 1) vary by password protection; groups (type 3) and
			// conversations (type 4) do not.
			if (status != 0 && status != 6) {
				if (type == 3) {
					return IconSpec.create("ic_status_group_online", ThemeMode.applyTheme(IconStyle.GREEN, tint));
				}
				if (type == 4) {
					return IconSpec.create("ic_status_adhoc_online", ThemeMode.applyTheme(IconStyle.GREEN, tint));
				}
				if (channel.isPasswordProtected()) {
					return IconSpec.create("ic_status_channel_online_password", ThemeMode.applyTheme(IconStyle.BLUE, tint));
				}
				return IconSpec.create("ic_status_channel_online", ThemeMode.applyTheme(IconStyle.BLUE, tint));
			}
			if (type == 3) {
				return IconSpec.create("ic_status_channel_offline", ThemeMode.applyTheme(IconStyle.GREY, tint));
			}
			if (type == 4) {
				return IconSpec.create("ic_status_adhoc_offline", ThemeMode.applyTheme(IconStyle.GREY, tint));
			}
			if (channel.isPasswordProtected()) {
				return IconSpec.create("ic_status_channel_offline_password", ThemeMode.applyTheme(IconStyle.GREY, tint));
			}
			return IconSpec.create("ic_status_channel_offline", ThemeMode.applyTheme(IconStyle.GREY, tint));
		}
		// Users get a presence icon only when authorized, notify-enabled and not
		// status-restricted; any other user gets the awaiting-authorization icon. Unknown status
		// values map to the grey offline icon.
		if (contact.isAuthorized() && contact.isNotifyEnabled() && !contact.isStatusRestricted()) {
			switch (status) {
				case 1:
					return IconSpec.create("ic_status_user_standby", ThemeMode.applyTheme(IconStyle.GREEN, tint));
				case 2:
					// Gateway flag.
					if ((contact.getFlags() & 0x100000) != 0) {
						return IconSpec.create("ic_status_gateway_online", ThemeMode.applyTheme(IconStyle.BLUE, tint));
					}
					return IconSpec.create("ic_status_user_online", ThemeMode.applyTheme(IconStyle.GREEN, tint));
				case 3:
					return IconSpec.create("ic_status_user_busy", ThemeMode.applyTheme(IconStyle.ORANGE, tint));
				case 4:
					return IconSpec.create("ic_status_user_away", ThemeMode.applyTheme(IconStyle.ORANGE, tint));
				case 5:
					return IconSpec.create("ic_status_user_headphones", ThemeMode.applyTheme(IconStyle.GREEN, tint));
				default:
					return IconSpec.create("ic_status_user_offline", ThemeMode.applyTheme(IconStyle.GREY, tint));
			}
		}
		return IconSpec.create("ic_status_user_awaiting_authorization", ThemeMode.applyTheme(IconStyle.GREY, tint));
	}

	public static String getSenderName(ChannelUser channelUser) {
		if (channelUser == null) {
			return null;
		}
		String displayName = channelUser.getDisplayName();
		if (Strings.isEmpty(displayName)) {
			return null;
		}
		ClientSession client = SeldezoBase.getInstance().getClient();
		String name = client.getUsername();
		// The comparison with the session username ignores case. A null username is compared as an
		// empty string, which cannot match the non-empty display name.
		if (displayName.equalsIgnoreCase(name != null ? name : "")) {
			return ServiceLocator.getDeviceInfo().formatName("contacts_you");
		}
		// A contact found in the store shows its title in place of the channel user's own name.
		User user = client.getContactStore().findUser(displayName);
		return (user != null) ? user.getTitle() : channelUser.getName();
	}

	public static CharSequence getTalkingToText(ContactItem mainContact, ChannelUser data) {
		if (mainContact == null) {
			return "";
		}
		// Only a channel with a known channel user gets the combined line; anything else shows the
		// main contact's display name.
		if (!(mainContact instanceof Channel) || data == null) {
			return getDisplayName(mainContact);
		}
		ClientSession client = SeldezoBase.getInstance().getClient();
		// Crosslinked channel users are not looked up in the contact store and keep their own
		// name.
		User secondaryContact = (data.getCrosslink() == null) ? client.getContactStore().findUser(data.getDisplayName()) : null;
		String primaryName = getDisplayName(mainContact);
		String secondaryName = (secondaryContact != null) ? secondaryContact.getTitle() : data.getName();
		// An unnamed conversation whose generated name equals the speaker's name shows just that
		// name, once.
		if (mainContact.getType() == 4 && Strings.isEmpty(mainContact.getDisplayName()) && StringUtils.compareText(primaryName, secondaryName) == 0) {
			return primaryName;
		}
		String template = ServiceLocator.getDeviceInfo().formatName("details_user_is_talking_to_channel");
		SpannableStringBuilder bld = new SpannableStringBuilder();
		String u = "%user%";
		String c = "%channel%";
		int parts = 0;
		int p1a = -1;
		int p1b = -1;
		int p2a = -1;
		int p2b = -1;
		// Whichever placeholder comes first in the template is filled first. The name boundaries
		// are recorded in p1a, p1b, p2a and p2b so that only the template text around the names
		// gets the secondary span.
		int userIndex = template.indexOf(u);
		int channelIndex = template.indexOf(c);
		if (userIndex != -1 && (userIndex < channelIndex || channelIndex < 0)) {
			bld.append(template, 0, userIndex);
			p1a = bld.length();
			bld.append(secondaryName);
			p1b = bld.length();
			parts = 1;
			if (channelIndex != -1) {
				bld.append(template, userIndex + u.length(), channelIndex);
				p2a = bld.length();
				bld.append(primaryName);
				p2b = bld.length();
				parts = 2;
				bld.append(template, channelIndex + c.length(), template.length());
			}
			else {
				bld.append(template, userIndex + u.length(), template.length());
			}
		}
		else if (channelIndex != -1 && (channelIndex < userIndex || userIndex < 0)) {
			bld.append(template, 0, channelIndex);
			p1a = bld.length();
			bld.append(primaryName);
			p1b = bld.length();
			parts = 1;
			if (userIndex != -1) {
				bld.append(template, channelIndex + c.length(), userIndex);
				p2a = bld.length();
				bld.append(secondaryName);
				p2b = bld.length();
				parts = 2;
				bld.append(template, userIndex + u.length(), template.length());
			}
			else {
				bld.append(template, channelIndex + c.length(), template.length());
			}
		}
		// Trace for template 'X %user% Y %channel%' with names Ann and Ops: the builder holds 'X
		// Ann Y Ops', with p1a=2, p1b=5, p2a=8 and p2b=11. Spans cover 0..2 and 5..8, and there is
		// nothing after 11 because p2b equals the length. A template with neither placeholder
		// leaves parts at 0 and returns empty text.
		if (parts > 0) {
			if (p1a > 0) {
				bld.setSpan(createSecondaryTextSpan(), 0, p1a, 17);
			}
			if (parts > 1) {
				TextAppearanceSpan span = createSecondaryTextSpan();
				bld.setSpan(span, p1b, p2a, 17);
				if (p2b < bld.length()) {
					bld.setSpan(createSecondaryTextSpan(), p2b, bld.length(), 17);
				}
			}
			else {
				if (p1b < bld.length()) {
					bld.setSpan(createSecondaryTextSpan(), p1b, bld.length(), 17);
				}
			}
		}
		return bld.subSequence(0, bld.length());
	}

	public static String getMuteMenuText(ContactItem contact, boolean forMute) {
		// A null contact counts as a user (type 0) here but as a channel (type 1) in
		// getConnectMenuText. Every type other than 0 and 4 uses the channel wording.
		int type = contact != null ? contact.getType() : 0;
		MessageFormatter device = ServiceLocator.getDeviceInfo();
		if (type == 0) {
			return device.formatName(forMute ? "menu_mute_user" : "menu_unmute_user");
		}
		if (type == 4) {
			return device.formatName(forMute ? "menu_mute_adhoc" : "menu_unmute_adhoc");
		}
		else
		{
			return device.formatName(forMute ? "menu_mute_channel" : "menu_unmute_channel");
		}
	}

	public static String getConnectMenuText(ContactItem contact, boolean forConnect) {
		int type = contact != null ? contact.getType() : 1;
		MessageFormatter device = ServiceLocator.getDeviceInfo();
		if (type == 4) {
			return device.formatName(forConnect ? "menu_connect_adhoc" : "menu_disconnect_adhoc");
		}
		else
		{
			return device.formatName(forConnect ? "menu_connect_channel" : "menu_disconnect_channel");
		}
	}

	public static String getDisplayNameForUser(ContactItem item, String defName) {
		String loc = null;
		if (item != null) {
			// History data is read as a UserRecord. Its display name is dropped when it equals
			// defName (a null defName compares as empty), and the location is used when no name is
			// left. The result is an empty string, never null.
			Contact data = item.getHistory();
			if (data != null) {
				loc = ((UserRecord)data).getDisplayName();
				if (loc != null && loc.equals(defName != null ? defName : "")) {
					loc = null;
				}
				boolean isname = !Strings.isEmpty(loc);
				if (!isname) {
					loc = data.getLocation();
				}
			}
		}
		return (loc != null) ? loc : "";
	}

	public static String getDisplayNameForId(String id) {
		if (Strings.isEmpty(id)) {
			return null;
		}
		SeldezoBase app = SeldezoBase.getInstance();
		ClientSession client = app.getClient();
		// The session user reads as the localized contacts_you string; an id with no stored
		// contact is returned unchanged.
		boolean is_self = ContactItem.equalsIgnoreCase(id, client.getUsername());
		if (is_self) {
			MessageFormatter device = ServiceLocator.getDeviceInfo();
			return device.formatName("contacts_you");
		}
		User contact = client.getContactStore().findUser(id);
		return (contact == null) ? id : contact.getTitle();
	}

	public static String getDefaultName(int type) {
		MessageFormatter device = ServiceLocator.getDeviceInfo();
		// Types 1 and 3 share the channel default name; any other type has no default and returns
		// null.
		switch (type) {
			case 4:
				return device.formatName("adhoc_def_name");
			case 1:
			case 3:
				return device.formatName("channel_def_name");
			case 0:
				return device.formatName("user_def_name");
		}
		return null;
	}

	public static SpannableStringBuilder createShiftEndText(String name) {
		// Bold history line with only %name% filled; time -1 leaves any %time% text unreplaced.
		return formatHistoryText(false, "history_shift_end", null, null, null, -1L, name, true);
	}

	public static SpannableStringBuilder createEmergencyText(String user, boolean initiated, boolean byOther, ConnectionEvent event) {
		// Initiated takes precedence over the event. DISCONNECT picks the disconnected wording
		// only when the emergency did not start here. Only the variants for another user fill
		// %user%.
		if (byOther) {
			return formatHistoryText(false, initiated ? "history_emergency_initiated" : event == ConnectionEvent.DISCONNECT ? "history_emergency_user_disconnected" : "history_emergency_ended",
				user, null, null, -1L, null, true);
		}
		return formatHistoryText(false, initiated ? "history_emergency_initiated_by_you" : event == ConnectionEvent.DISCONNECT ? "history_emergency_you_disconnected" : "history_emergency_ended_by_you",
			null, null, null, -1L, null, true);
	}

	public static SpannableStringBuilder buildHistoryText(String key, String user, String[] others, String moderator, long time, String name) {
		return formatHistoryText(false, key, user, others, moderator, time, name, false);
	}

	/** buildHistoryText under the name the history and contact rows call it by. */
	public static SpannableStringBuilder buildHistoryMessage(String key, String user, String[] others, String moderator, long time, String name) {
		return buildHistoryText(key, user, others, moderator, time, name);
	}

	public static SpannableStringBuilder formatHistoryText(boolean forceBlack, String key, String user, String[] others, String moderator, long time, String name, boolean bold) {
		MessageFormatter device = ServiceLocator.getDeviceInfo();
		String text = device.formatName(key);
		// A negative time skips the %time% replacement entirely.
		if (time >= 0) {
			text = text.replace("%time%", device.formatDuration(time, 1, false, true, false));
		}
		List<TextPlaceholder> placeholders = new ArrayList<>();
		// %user% becomes one space per name, joined by ', ', and each space is recorded as a
		// one-character placeholder. Trace with %user% at 4, a user and one other: users grows to
		// length 1, then 3 with the separator, then 4. The placeholders sit at 4 and 7 (4 + 4 -
		// 1), and the six characters of %user% are cut out.
		int userIndex = text.indexOf("%user%");
		if (userIndex >= 0) {
			// Each user is represented by a single character placeholder.
			StringBuilder users = new StringBuilder();
			if (!Strings.isEmpty(user)) {
				users.append(" ");
				placeholders.add(new TextPlaceholder(userIndex, 1, getDisplayNameForId(user)));
			}
			if (others != null) {
				for (String other : others) {
					if (users.length() > 0) {
						users.append(", ");
					}
					users.append(" ");
					placeholders.add(new TextPlaceholder(users.length() + userIndex - 1, 1, getDisplayNameForId(other)));
				}
			}
			text = text.substring(0, userIndex) + users.toString() + text.substring(userIndex + 6);
		}
		// Only the first pair of '#' marks forms a placeholder. It spans both marks and shows the
		// text between them without the marks; a lone '#' stays literal.
		int hashStart = text.indexOf('#');
		if (hashStart >= 0) {
			int hashEnd = text.indexOf('#', hashStart + 1);
			if (hashEnd > hashStart) {
				placeholders.add(new TextPlaceholder(hashStart, hashEnd - hashStart + 1, text.substring(hashStart + 1, hashEnd)));
			}
		}
		// These searches run on the text after %user% substitution, so all recorded starts share
		// one coordinate system. Only the first %moderator% (11 characters) and the first %name%
		// (6 characters) are handled, and a null value becomes empty.
		int moderatorIndex = text.indexOf("%moderator%");
		if (moderatorIndex >= 0) {
			placeholders.add(new TextPlaceholder(moderatorIndex, 11, moderator != null ? getDisplayNameForId(moderator) : ""));
		}
		int nameIndex = text.indexOf("%name%");
		if (nameIndex >= 0) {
			placeholders.add(new TextPlaceholder(nameIndex, 6, name != null ? name : ""));
		}
		SpannableStringBuilder bld = new SpannableStringBuilder();
		if (!placeholders.isEmpty()) {
			// The comparator is created once and cached on TextPlaceholder. The assembly loop
			// below expects the placeholders in ascending start order.
			SortComparator comparator = TextPlaceholder.getComparator();
			if (comparator == null) {
				comparator = new TextPlaceholderComparator();
				TextPlaceholder.setComparator(comparator);
			}
			Collections.sort(placeholders, comparator);
			// Template text before the first placeholder, between neighbours and after the last is
			// copied. A gap is copied only when positive, so adjacent placeholders join directly.
			// Each replacement gets a bold span, or a black or white contact style chosen by
			// forceBlack and the dark-mode flag.
			for (int i = 0; i < placeholders.size(); i++) {
				TextPlaceholder placeholder = placeholders.get(i);
				if (i == 0) {
					bld.append(text.substring(0, placeholder.getStart()));
				}
				else {
					TextPlaceholder previous = placeholders.get(i - 1);
					if (placeholder.getStart() > previous.getLength() + previous.getStart()) {
						bld.append(text.substring(previous.getLength() + previous.getStart(), placeholder.getStart()));
					}
				}
				int start = bld.length();
				bld.append(placeholder.getText());
				if (bold) {
					bld.setSpan(new TextAppearanceSpan(SeldezoBase.getInstance(), R.style.BoldTextStyle), start, bld.length(), 17);
				}
				else {
					int style = (forceBlack || !((Boolean)ServiceLocator.config.getDarkModeFlag().getValue())) ? R.style.TextView_Black_Contact : R.style.TextView_White_Contact;
					bld.setSpan(new TextAppearanceSpan(SeldezoBase.getInstance(), style), start, bld.length(), 17);
				}
			}
			// The tail after the last placeholder is copied; text with no placeholders at all is
			// copied whole.
			TextPlaceholder last = placeholders.get(placeholders.size() - 1);
			bld.append(text.substring(last.getLength() + last.getStart()));
		}
		else {
			bld.append(text);
		}
		return bld;
	}

	public static void applyViewTextStyle(View convertView, int viewId, boolean ellipsize) {
		if (convertView == null) {
			return;
		}
		// A missing row or a missing view is skipped without error.
		TextView v = (TextView)convertView.findViewById(viewId);
		styleTextView(v, ellipsize);
	}

	public static void styleTextView(TextView view, boolean ellipsize) {
		if (view == null) {
			return;
		}
		// Drops font padding and resets spacing to plain single lines. A false flag leaves any
		// existing ellipsize setting in place.
		view.setIncludeFontPadding(false);
		view.setLineSpacing(0f, 1f);
		if (ellipsize) {
			view.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	public static void applyTextStyles(View view) {
		// viewIds and ellipsize are parallel arrays of 13 entries each and must stay the same
		// length. R.id.desc appears twice, and its second entry is true, so it ends up ellipsized.
		int[] viewIds = new int[] { R.id.name_text, R.id.name_votes_up, R.id.name_votes_down, R.id.name_more, R.id.name_title, R.id.name_pending, R.id.desc,
			R.id.text, R.id.data, R.id.more, R.id.info_text, R.id.info_more, R.id.desc };
		boolean[] ellipsize = new boolean[] { true, false, false, true, true, false, false, false, false, false, true, false, true };
		for (int i = 0; i < viewIds.length; i++) {
			applyViewTextStyle(view, viewIds[i], ellipsize[i]);
		}
	}

	public static RefCounted resolveTileIcon(ContactItem tile, FlagHolder syncToken, ContactCacheListener listener, Object syncKey, PictureListener callback, boolean fromCache, FlagHolder isNoCache, boolean isRound) {
		// isNoCache is set true on every call and stays true on every early return. It is set
		// false only when a request actually goes to a running image service.
		if (isNoCache != null) {
			isNoCache.setValue(true);
		}
		if (tile == null) {
			return null;
		}
		int tileType = tile.getType();
		// Only users (0) and channels (1) have tile images. Active ones get a generated image with
		// no request made.
		if (tileType != 0 && tileType != 1) {
			return null;
		}
		if (tile.isActive()) {
			return AvatarBuilder.createContactImage(isRound, tile);
		}
		ClientSession client = SeldezoBase.getInstance().getClient();
		String album = client.getAccount().getId();
		Contact data = tile.getHistory();
		// History is refreshed when stale, except for a type 0 tile matching the session username.
		// Notify-enabled tiles queue a disk-cache request tied to syncToken; others fetch from the
		// contact cache only when data is missing or its timestamp is below 1. loadHistory is
		// called even when data is null.
		if (!tile.isHistoryCurrent() && (tileType != 0 || !tile.sameNameAs(client.getUsername()))) {
			if (tile.isNotifyEnabled()) {
				client.getProfileCache().enqueueRequest(tile.getRawName(), album, tile.getType(), listener, syncKey, syncToken);
			}
			else if (data == null || data.getTimestamp() < 1) {
				data = client.getContactCache().fetchProfile(tile.getRawName(), album, tileType, true, listener,
					syncKey, false);
			}
			tile.loadHistory(data);
		}
		// A picture is requested only when the data timestamp exceeds 1 and the chosen service is
		// running. fromCache selects the large image cache; otherwise the audio input service is
		// used. A null return leaves the caller to supply a fallback, as bindProfileIcon does with
		// the default avatar.
		if (data != null && data.getTimestamp() > 1) {
			ProfileCacheService profile = fromCache ? client.getLargeImageCache() : client.getAudioInput();
			if (profile.isRunning()) {
				if (isNoCache != null) {
					isNoCache.setValue(false);
				}
				return profile.requestProfile(data, album, callback, syncKey, syncToken);
			}
		}
		return null;
	}

}
