/*
 * Models a type-4 conversation with ordered participant ids, participant names, a session user
 * list, a user count and invite data. It is read from and written to an extra JSON object where
 * invited_on is in seconds, while the field keeps milliseconds. The participants and
 * participantNames lists are each guarded by locking the list itself; copy helpers lock the
 * target, then the source. clone, copyPendingTo and setGroupInfo pass invite data and both lists
 * on only to another AdhocConversation and ignore other types.
 */
package app.contacts;

import app.collections.ItemList;
import app.collections.StringUtils;

import app.picture.cache.Contact;
import com.seldezo.client.core.AppLog;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdhocConversation extends Channel {
	public AdhocConversation(String name, String displayName) {
		// The final 4 matches the type that getExtraJson writes.
		super(name, null, false, true, 4);
		setDisplayName(displayName);
		sessionList = new ChannelUserList();
		participants = new ArrayList<String>();
		participantNames = new ArrayList<String>();
	}

	/**
	 * Null-safe prefix test: "c##a1" is true, "c#a1" is false.
	 */
	public static boolean isAdhocId(String contactId) {
		return (contactId != null) && contactId.startsWith("c##");
	}

	/**
	 * Returns null for null JSON or a missing or empty id. connected defaults to true, an empty
	 * invited_by becomes null, and invited_on in seconds is stored as ms, so 12 becomes 12000.
	 * updateFromJson then fills the name, count and participants.
	 */
	public static AdhocConversation fromExtraJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		String name = json.optString("id", "");
		if (Strings.isEmpty(name)) {
			return null;
		}
		AdhocConversation c = new AdhocConversation(name, null);
		c.connected = json.optBoolean("connected", true);
		c.invitedBy = (String) Strings.nullIfEmpty(json.optString("invited_by", ""));
		c.invitedOn = json.optLong("invited_on") * 1000L;
		c.updateFromJson(json);
		return c;
	}

	/**
	 * Lazily creates one ConversationComparator, kept in a static field for later calls.
	 */
	public static SortComparator getComparator() {
		SortComparator c = comparator;
		if (c == null) {
			c = new ConversationComparator();
			comparator = c;
		}
		return c;
	}

	public void setInvitedBy(String invitedBy) {
		this.invitedBy = invitedBy;
	}

	@Override
	public void resetFields() {
		super.resetFields();
		invitedBy = null;
		invitedOn = 0;
		sessionList.clear();
		// Each list is cleared under its own lock, matching every other access to it.
		synchronized (participants) {
			participants.clear();
		}
		synchronized (participantNames) {
			participantNames.clear();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ContactAction> getTags() {
		// Builds a new list from the parent tags and appends QR, leaving the parent's list
		// unchanged.
		ArrayList<ContactAction> c = new ArrayList<ContactAction>(super.getTags());
		c.add(ContactAction.QR);
		return c;
	}

	@Override
	public JSONObject getExtraJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", name);
			json.put("type", 4);
			json.put("name", name);
			json.put("connected", connected);
			json.put("conversation_name", displayName);
			// With org.json, a null invitedBy or displayName leaves the key out, and fromExtraJson
			// then reads back null or an empty name.
			json.put("invited_by", invitedBy);
			// Converted back to seconds, as fromExtraJson expects.
			json.put("invited_on", invitedOn / 1000L);
			json.put("users_count", usersCount);
			JSONArray a = new JSONArray();
			// The copy happens under the participants lock, so a concurrent updateFromJson cannot
			// change the list during the loop.
			synchronized (participants) {
				for (int i = 0; i < participants.size(); i++) {
					a.put(participants.get(i));
				}
			}
			json.put("participants", a);
		} catch (JSONException exc) {
			// Does not happen
		}
		return json;
	}

	@Override
	protected void copyInto(ContactItem entry) {
		// Copies only into another AdhocConversation; any other entry is left untouched.
		if (!(entry instanceof AdhocConversation)) {
			return;
		}
		super.copyInto(entry);
	}

	@Override
	public boolean copyPendingTo(ContactItem entry) {
		if (!(entry instanceof AdhocConversation)) {
			return false;
		}
		// Returns the parent's result, but the invite data, count and both lists are copied
		// whatever that result is.
		boolean result = super.copyPendingTo(entry);
		AdhocConversation widentry = (AdhocConversation) entry;
		widentry.invitedBy = invitedBy;
		widentry.invitedOn = invitedOn;
		widentry.usersCount = usersCount;
		copyParticipantsTo(widentry);
		copyParticipantNamesTo(widentry);
		return result;
	}

	public String getInvitedBy() {
		return invitedBy;
	}

	public long getInvitedOn() {
		return invitedOn;
	}

	@Override
	public long getSortTime() {
		// Sorts by invite time in ms, the same key that ConversationComparator uses.
		return invitedOn;
	}

	public void setMembers(ItemList list) {
		// Ignored while status is 0; setStatus(0) also clears participantNames.
		if (status != 0) {
			synchronized (sessionList) {
				sessionList.setUsers(list);
			}
		}
	}

	public ChannelUserList getSessionList() {
		return sessionList;
	}

	@Override
	public int getSortOrder() {
		return 2;
	}

	@Override
	public boolean isCustom() {
		return false;
	}

	@Override
	public boolean isFlagEight(boolean incoming) {
		return true;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean supportsVoice() {
		return true;
	}

	@Override
	public String getTypeLabel() {
		return "Adhoc";
	}

	@Override
	public Contact createHistory() {
		return null;
	}

	@Override
	public boolean isImagesAllowed() {
		return true;
	}

	@Override
	public boolean isOpenable() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return true;
	}

	@Override
	public boolean isPrivate() {
		return true;
	}

	@Override
	public boolean isListenOnly() {
		return false;
	}

	public boolean addUsers(String[] set) {
		if ((set == null) || (set.length == 0)) {
			return false;
		}
		boolean result = false;
		for (String id : set) {
			if (sessionTable.getUser(id) == null) {
				// Putting addUser first keeps it called for every id even after result is already
				// true. Ids already in sessionTable are skipped.
				result = sessionList.addUser(id) || result;
			}
		}
		return result;
	}

	public void setInvitedOn(long invitedOn) {
		this.invitedOn = invitedOn;
	}

	public boolean updateFromJson(JSONObject json) {
		JSONArray participantsJson = json.optJSONArray("participants");
		String displayName = json.optString("conversation_name", "");
		int usersCount = json.optInt("users_count", Integer.MIN_VALUE);
		// Returns false, changing nothing, only when all three keys are absent or empty. Once any
		// key is present the rest are applied too: a missing users_count sets Integer.MIN_VALUE,
		// and a missing array clears participants.
		if ((participantsJson == null) && Strings.isEmpty(displayName)
				&& (usersCount == Integer.MIN_VALUE)) {
			// Nothing to update
			return false;
		}
		boolean result = false;
		if (usersCount != this.usersCount) {
			this.usersCount = usersCount;
			result = true;
		}
		if (StringUtils.compareText(this.displayName, displayName) != 0) {
			setDisplayName(displayName);
			result = true;
		}
		synchronized (participants) {
			if (participantsJson == null) {
				if (participants.size() != 0) {
					participants.clear();
					result = true;
				}
			} else {
				// Order matters: ["a","b"] against the stored ["b","a"] counts as changed and
				// rebuilds the list.
				boolean same = participantsJson.length() == participants.size();
				if (same) {
					for (int i = 0; (i < participantsJson.length()) && same; i++) {
						same = StringUtils.compareText(
								participantsJson.optString(i, null), participants.get(i)) == 0;
					}
				}
				if (!same) {
					participants.clear();
					for (int j = 0; j < participantsJson.length(); j++) {
						// Null or empty entries are skipped, so the stored list can be shorter
						// than the array.
						if (!Strings.isEmpty(participantsJson.optString(j, null))) {
							participants.add(participantsJson.optString(j, null));
						}
					}
					result = true;
				}
			}
		}
		return result;
	}

	public List<String> getParticipants() {
		synchronized (participants) {
			// Returns null, not an empty list, when there are no participants; otherwise it
			// returns a copy that the caller may change.
			if (participants.isEmpty()) {
				return null;
			}
			return new ArrayList<String>(participants);
		}
	}

	public List<String> getParticipantNames() {
		synchronized (participantNames) {
			if (participantNames.isEmpty()) {
				return null;
			}
			return new ArrayList<String>(participantNames);
		}
	}

	@Override
	public void setStatus(int status) {
		super.setStatus(status);
		// Status 0 drops the participant names, and setMembers ignores updates while status stays
		// 0.
		if (status == 0) {
			synchronized (participantNames) {
				participantNames.clear();
			}
		}
	}

	@Override
	public String toString() {
		return AppLog.builder("adhoc ").append(name).toString();
	}

	@Override
	public ContactItem clone() {
		// Inherited fields come through copyInto, then setGroupInfo adds the invite data and both
		// lists.
		AdhocConversation clone = new AdhocConversation(name, displayName);
		copyInto((ContactItem) clone);
		setGroupInfo(clone);
		return clone;
	}

	public void setParticipantNames(ItemList participantNames) {
		// Replaces the whole list, and a null argument just clears it. Each element is cast to
		// String, so a non-String element throws after the clear.
		synchronized (this.participantNames) {
			this.participantNames.clear();
			if (participantNames != null) {
				for (Object name : participantNames) {
					this.participantNames.add((String) name);
				}
			}
		}
	}

	@Override
	protected void setGroupInfo(Channel entry) {
		if (!(entry instanceof AdhocConversation)) {
			return;
		}
		super.setGroupInfo(entry);
		AdhocConversation widentry = (AdhocConversation) entry;
		widentry.invitedBy = invitedBy;
		widentry.invitedOn = invitedOn;
		widentry.usersCount = usersCount;
		copyParticipantsTo(widentry);
		copyParticipantNamesTo(widentry);
	}

	@Override
	public void copyListsTo(Channel entry) {
		if (!(entry instanceof AdhocConversation)) {
			return;
		}
		super.copyListsTo(entry);
		AdhocConversation widentry = (AdhocConversation) entry;
		// Only the session users are copied here, under the target list's lock; participants are
		// copied by setGroupInfo and copyPendingTo.
		synchronized (widentry.sessionList) {
			widentry.sessionList.copyFrom(sessionList);
		}
	}

	private void copyParticipantsTo(AdhocConversation target) {
		// Target is cleared and refilled under both locks, always taken target first, then source.
		synchronized (target.participants) {
			synchronized (participants) {
				target.participants.clear();
				target.participants.addAll(participants);
			}
		}
	}

	private void copyParticipantNamesTo(AdhocConversation target) {
		synchronized (target.participantNames) {
			synchronized (participantNames) {
				target.participantNames.clear();
				target.participantNames.addAll(participantNames);
			}
		}
	}

	private final ChannelUserList sessionList;
	private final List<String> participants;
	private final List<String> participantNames;

	private String invitedBy;
	/**
	 * Invite time in ms; package-private so ConversationComparator can read it directly.
	 */
	long invitedOn;
	/**
	 * Holds Integer.MIN_VALUE when the last applied JSON had no users_count.
	 */
	private int usersCount;

	private static SortComparator comparator;
}
