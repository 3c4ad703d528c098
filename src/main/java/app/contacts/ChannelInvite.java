package app.contacts;

import com.seldezo.platform.SortComparator;

import org.json.JSONObject;

/**
 * A channel invite as the contact list and the screens name it: ChannelInviteEvent under the names its
 * callers use (channel name, the other user, JSON parse, the two sort orders).
 */
public class ChannelInvite extends ChannelInviteEvent {
	public ChannelInvite(String channelName, String passwordHash, String userName, long ts, boolean invitedByMe) {
		super(channelName, passwordHash, userName, ts, invitedByMe);
	}

	/**
	 * Same rules as ChannelInviteEvent.parseInvite: null for null json or an empty channel name or inviter.
	 */
	public static ChannelInvite fromJson(JSONObject json, boolean invitedByMe) {
		ChannelInviteEvent parsed = parseInvite(json, invitedByMe);
		if (parsed == null) {
			return null;
		}
		return new ChannelInvite(parsed.getName(), parsed.getPasswordHash(), parsed.getInvitedBy(), parsed.getTimestamp(), invitedByMe);
	}

	public String getChannelName() {
		return getName();
	}

	/**
	 * The other party: who invited me, or whom I invited.
	 */
	public String getUserName() {
		return getInvitedBy();
	}

	/** Orders invites (or bare channel names) by channel name, ignoring case. */
	public static SortComparator channelComparator() {
		return channelNameComparator();
	}

	/** Orders invites by the other user, then by channel name. */
	public static SortComparator userComparator() {
		return sortComparator();
	}
}
