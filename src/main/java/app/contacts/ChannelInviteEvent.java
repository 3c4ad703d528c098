/*
 * Holds one channel invitation as a timed event. parseInvite builds it from a JSON record, toJson
 * and toJsonSummary write it back under the same keys, and isExpired ages it out after 90 days.
 * invitedByMe picks the key that holds the other party, invitedby or userinvited, and both paths
 * pick it the same way, so a record round-trips. The two comparator getters create their
 * comparator on the first call and keep it in a static field for later calls.
 */
package app.contacts;

import app.collections.ItemList;

import app.util.BufferPool;

import com.seldezo.client.core.events.TimedEvent;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInviteEvent extends TimedEvent {
	public ChannelInviteEvent(String name, String passwordHash, String invitedBy, long ts, boolean invitedByMe) {
		super(4, ts);
		this.name = name;
		this.passwordHash = passwordHash;
		this.invitedBy = invitedBy;
		this.invitedByMe = invitedByMe;
	}
	
	public static ChannelInviteEvent parseInvite(JSONObject json, boolean invitedByMe) {
		if (json == null)
			return null;
		String name = json.optString("channelname");
		String password = json.optString("passwordhash");
		String invitedBy = json.optString(invitedByMe ? "invitedby" : "userinvited");
		long ts = json.optLong("ts");
		// A record with no channel name or no inviter gives null. A missing password or ts is kept
		// as optString's empty string or optLong's 0.
		if (MediaUtils.isEmpty(name) || MediaUtils.isEmpty(invitedBy)) {
			return null;
		}
		return new ChannelInviteEvent(name, password, invitedBy, ts, invitedByMe);
	}

	private boolean selected = false;
	
	@Override
	public boolean isFlagged() {
		return selected;
	}
	
	@Override
	public void setFlagged(boolean value) {
		selected = value;
	}

	private String name;
	private String passwordHash;
	private String invitedBy;
	private boolean invitedByMe;
	
	/**
	 * 90 days in milliseconds: 24*60*60*1000 is 86,400,000 per day, and times 90 that is
	 * 7,776,000,000.
	 */
	private static final long MAX_AGE = 24L * 60 * 60 * 1000 * 90;
	
	public String getName() {
		return name;
	}
	
	public String getPasswordHash() {
		return passwordHash;
	}
	
	public String getInvitedBy() {
		return invitedBy;
	}
	
	public boolean isExpired() {
		long now = TimeUtils.getWallClockMillis();
		// An invite counts as expired when its stamp lies in the future or is at least MAX_AGE
		// old. For example, a stamp exactly 7,776,000,000 ms before now gives timestamp + MAX_AGE
		// == now, so it already counts as expired.
		return timestamp > now || (timestamp + MAX_AGE) <= now;
	}
	
	@Override
	public String getWireText() {
		// The fields are joined with newlines. A null name or inviter becomes an empty line rather
		// than the text null.
		return "channel\n" + (name != null ? name : "") + "\n" + (invitedBy != null ? invitedBy : "");
	}
	
	public JSONObject toJson() {
		JSONObject res = new JSONObject();
		try {
			res.put("channelname", name);
			res.put("passwordhash", passwordHash);
			res.put(invitedByMe ? "invitedby" : "userinvited", invitedBy);
			// A zero timestamp, such as one parsed from a record with no ts, is left out, so
			// parseInvite reads it back as 0 again.
			if (timestamp > 0) {
				res.put("ts", timestamp);
			}
		} catch (JSONException e) {
			// Should never happen
		}
		return res;
	}
	
	public JSONObject toJsonSummary() {
		JSONObject res = new JSONObject();
		try {
			res.put("channelname", name);
			res.put(invitedByMe ? "invitedby" : "userinvited", invitedBy);
		} catch (JSONException e) {
			// Should never happen
		}
		return res;
	}

	public static ItemList channelsFromJson(JSONArray array) {
		return BufferPool.fromJsonArray(array, "channelname");
	}
	
	private static SortComparator channelNameComparator;
	private static SortComparator sortComparator;
	
	/**
	 * Created on the first call and kept in the static field, so later calls return the same
	 * instance.
	 */
	static SortComparator channelNameComparator() {
		SortComparator comp = channelNameComparator;
		if (comp == null) {
			comp = new ChannelNameComparator();
			channelNameComparator = comp;
		}
		return comp;
	}
	
	static SortComparator sortComparator() {
		SortComparator comp = sortComparator;
		if (comp == null) {
			comp = new ConversationNameComparator();
			sortComparator = comp;
		}
		return comp;
	}
}
