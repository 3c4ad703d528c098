/*
 * Keeps one exchanged image as a history entry, holding its server id, storage key, review state,
 * times and counters in plain fields. Generic accessors map numeric kinds onto these fields.
 * applyText, getTextFor and hasProperty handle text kinds 0 to 4 and 6 and pass the rest to
 * HistoryItem. getCountFor and setCountFor cover kinds 0 to 8, and getTimeFor and setTimeFor cover
 * kinds 0 to 4. The status, state and mode counters together decide isConnected, isRetryable,
 * canRetry, isValid and getChannelType. isOlderThan moves old outgoing local images that are still
 * in review to the expired state.
 */
package app.history;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import com.seldezo.client.core.messages.ImageMessageData;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;

public class ChatMessage extends HistoryItem {
	/** Set once the image may no longer be downloaded. */
	private boolean expired;

	/**
	 * Builds an empty entry whose values arrive later through the setters; mode 0 is the default
	 * mode that isConnected and isValid test for.
	 */
	public ChatMessage(boolean outgoing) {
		mode = 0;
		this.outgoing = outgoing;
	}

	@Override
	public boolean isIncoming() {
		return outgoing;
	}
	
	@Override
	public String getSubtitle() {
		return ownerId;
	}
	
	@Override
	public String getDisplayName() {
		return caption;
	}
	
	/**
	 * Reports state, the same counter that setColor writes and that the checks below compare with
	 * 1 and 2.
	 */
	@Override
	public int getWeight() {
		return state;
	}
	
	@Override
	public int getFlagCount() {
		return countA;
	}
	
	@Override
	public String getLabel() {
		return address;
	}
	
	@Override
	public int getSecondaryCount() {
		return countB;
	}
	
	@Override
	public int getTertiaryCount() {
		return countC;
	}
	
	/**
	 * True only for an incoming entry whose status and state are both 0, as in a new incoming
	 * entry with no counters set yet.
	 */
	@Override
	public boolean isRetryable() {
		return !outgoing && (status == 0) && (state == 0);
	}
	
	/**
	 * Needs an incoming entry that is not pending, whose limit (the sequence) is not
	 * Integer.MAX_VALUE, and that isConnected accepts; setting the sequence to Integer.MAX_VALUE
	 * therefore blocks any retry.
	 */
	@Override
	public boolean canRetry() {
		return !outgoing && !isPending() && (limit != Integer.MAX_VALUE) && isConnected();
	}
	
	/**
	 * Only mode 0 can count as connected: status 0 always does, statuses 2, 3 and 4 do unless
	 * state is 1, and any other status does not. For example mode 0, status 3, state 1 gives
	 * false, while status 3, state 2 gives true.
	 */
	@Override
	public boolean isConnected() {
		boolean isDefaultMode = (mode == 0);
		if (isDefaultMode) {
			switch (status) {
			case 0:
				return true;
			case 2:
			case 3:
			case 4:
				return state != 1;
			}
		}
		return false;
	}
	
	public String getDetailText() {
		return displayName;
	}
	
	/**
	 * Reads the same attempts field as getApprovalState, so both change together, including when
	 * isOlderThan sets it to 3.
	 */
	public int getAttemptCount() {
		return attempts;
	}

	/** The image's review state (0 in review, 1 approved, 2 declined, 3 expired), stored in attempts. */
	public int getApprovalState() {
		return attempts;
	}
	
	public String getKindName() {
		return kindName;
	}
	
	public String[] getMembers() {
		return members;
	}
	
	public long getItemTime() {
		return itemTime;
	}

	/** The image's time as the history keeps it; the image rows show it. */
	public long getTime() {
		return getTimestamp();
	}

	/** The server's time of the image (its "tts"). */
	public long getServerTimestamp() {
		return itemTime;
	}

	/** The server's id of the image (the history lookup key). */
	public String getImageId() {
		return groupId;
	}

	/** The key the image is stored under (made from the contact and the review id). */
	public String getImageKey() {
		return lastMessage;
	}

	/** The user or channel the image was exchanged with. */
	public String getContactName() {
		return contactId;
	}

	/** A channel image carries its author as a channel user. */
	public boolean isChannel() {
		return target != null;
	}
	
	/**
	 * Text kinds: 0 is the comma-separated member list, 1 the image id, 2 the kind name, 3 the
	 * detail text, 4 the label and 6 the image key; kind 5 and any other kind go to HistoryItem.
	 */
	@Override
	public void applyText(int kind, String value) {
		switch (kind) {
		case 0:
			// Splits on commas; getTextFor(0) joins the non-empty members back together with
			// commas.
			members = Strings.split(value, ",");
			break;
		case 1:
			groupId = value;
			break;
		case 2:
			kindName = value;
			break;
		case 3:
			displayName = value;
			break;
		case 4:
			address = value;
			break;
		case 6:
			lastMessage = value;
			break;
		
		default:
			super.applyText(kind, value);
			break;
		}
	}
	
	/**
	 * Count kinds map 0 to status, 1 to state, 2 to limit, 3 to attempts, 4 to countA, 5 to
	 * countC, 6 to countB, 7 to extraCount and 8 to mode, the same table that setCountFor writes;
	 * unknown kinds read as 0.
	 */
	@Override
	public int getCountFor(int kind) {
		switch (kind) {
		case 0:
			return status;
		case 1:
			return state;
		case 2:
			return limit;
		case 3:
			return attempts;
		case 4:
			return countA;
		case 5:
			return countC;
		case 6:
			return countB;
		case 7:
			return extraCount;
		case 8:
			return mode;
		}
		return 0;
	}
	
	public void setUpdatedTime(long value) {
		updatedTime = value;
	}
	
	/**
	 * Returns an empty string instead of null for its own kinds, so callers can store the result
	 * directly; kind 5 and unknown kinds are answered by HistoryItem.
	 */
	@Override
	public String getTextFor(int kind) {
		switch (kind) {
		case 0:
			String s = Strings.joinNonEmpty(members, ",");
			return s == null ? "" : s;
		case 1:
			return groupId == null ? "" : groupId;
		case 2:
			return kindName == null ? "" : kindName;
		case 3:
			return displayName == null ? "" : displayName;
		case 4:
			return address == null ? "" : address;
		case 6:
			return lastMessage == null ? "" : lastMessage;
		}
		return super.getTextFor(kind);
	}
	
	@Override
	public void setMode(int value) {
		mode = value;
	}
	
	@Override
	public String getTitle() {
		return requestId;
	}
	
	@Override
	public void setPreview(String value) {
		ownerId = value;
	}
	
	/**
	 * Reads mode, while setRank further down writes extraCount; mode changes only through setMode
	 * or setCountFor(8).
	 */
	@Override
	public int getRank() {
		return mode;
	}
	
	/**
	 * The sequence is kept in limit, which canRetry compares with Integer.MAX_VALUE.
	 */
	@Override
	public void setSequence(int value) {
		limit = value;
	}
	
	public void setDetailText(String contactName) {
		displayName = contactName;
	}
	
	/**
	 * Writes state, the counter that isConnected, isRetryable, isValid and getChannelType inspect.
	 */
	@Override
	public void setColor(int value) {
		state = value;
	}
	
	@Override
	public void setFlagCount(int value) {
		countA = value;
	}
	
	@Override
	public void setSecondaryCount(int value) {
		countB = value;
	}
	
	@Override
	public void setTertiaryCount(int value) {
		countC = value;
	}
	
	@Override
	public long getDuration() {
		return updatedTime;
	}
	
	@Override
	public String getMessage() {
		return lastMessage;
	}
	
	@Override
	public boolean hasProperty(int kind) {
		switch (kind) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
			return true;
		}
		return super.hasProperty(kind);
	}
	
	@Override
	public int getSequence() {
		return limit;
	}
	
	@Override
	public String getDescription() {
		return groupId;
	}
	
	/**
	 * Rejects only an outgoing, default-mode entry whose status is not 1 and whose state is
	 * neither 1 nor 2. For example an outgoing entry with mode 0, status 0 and state 0 is invalid,
	 * while the same entry with state 2, or with mode 1, is valid.
	 */
	@Override
	public boolean isValid() {
		if (outgoing && (status != 1) &&
				(state != 2) && (state != 1) && (mode == 0))
			return false;
		
		return true;
	}
	
	@Override
	public int getState() {
		return status;
	}
	
	@Override
	public long getLastSeen() {
		return serial;
	}
	
	@Override
	public long getLastUpdate() {
		return lastUpdate;
	}
	
	@Override
	public void setHeading(String value) {
		requestId = value;
	}
	
	@Override
	public String getNote() {
		return sourceId;
	}
	
	@Override
	public void setDisplayName(String contactName) {
		this.caption = contactName;
	}
	
	@Override
	public void setLabel(String channelName) {
		this.address = channelName;
	}
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	/**
	 * State 1 maps to 8 for outgoing entries and to 4 for incoming ones; every other state gives
	 * 0.
	 */
	@Override
	public int getChannelType() {
		if (outgoing) {
			if (state == 1) {
				return 8;
			}
		} else {
			if (state == 1) {
				return 4;
			}
		}
		return 0;
	}
	
	/**
	 * Time kinds: 0 is serial, 1 the item (server) time, 2 the last update, 3 the updated time and
	 * 4 the start time inherited from HistoryItem; unknown kinds read as 0.
	 */
	@Override
	public long getTimeFor(int kind) {
		switch (kind) {
		case 0:
			return serial;
		case 1:
			return itemTime;
		case 2:
			return lastUpdate;
		case 3:
			return updatedTime;
		case 4:
			return startTime;
		}
		return 0;
	}
	
	/**
	 * Writes extraCount, the field behind count kind 7.
	 */
	@Override
	public void setRank(int value) {
		extraCount = value;
	}
	
	/**
	 * Incoming entry with a fresh id from MessageHistory.generateId. A time of 0 or less falls
	 * back to the timestamp, so (5000, s, 0) gives itemTime 5000 while (5000, s, 7000) gives 7000.
	 * Contact and session stay unset, because the private constructor stores them only for
	 * outgoing entries.
	 */
	public ChatMessage(long timestamp, String sender, long time) {
		this(timestamp,
			MessageHistory.generateId(),
			false, null, null, sender, (time > 0) ? time : timestamp);
	}
	
	/**
	 * Outgoing entry with the given id whose item time starts at 0; a non-null ChannelUser marks
	 * it local, which isOlderThan requires before it expires an entry.
	 */
	public ChatMessage(long timestamp, String id, String contact, ChannelUser from, String sender) {
		this(timestamp, id, true, contact, from, sender, 0);
	}
	
	/**
	 * Outgoing entry filled from received image data. The contact is the session's name, serial
	 * and timestamp both take the data's timestamp, and itemTime takes its third timestamp.
	 * setLastMessageFrom builds the image key from the session and review id and also sets
	 * lastUpdate. Status starts at 0 and attempts starts at the data's approval state.
	 */
	public ChatMessage(ImageMessageData imd) {
		this(imd.getTimestamp(), null, true, imd.getSession().getName(), imd.getAuthor(), imd.getSource(), 0);
		this.itemTime = imd.getTimestamp3();
		this.caption = (imd.getCaption() == null) ? null : imd.getCaption().toString();
		this.members = imd.getServerAddresses();
		this.groupId = imd.getText();
		setLastMessageFrom(imd.getSession(), imd.getRid());
		expired = false;
		status = 0;
		serial = imd.getTimestamp();
		this.ownerId = imd.getRole();
		this.sourceId = imd.getTargetUser();
		attempts = imd.getApprovalState();
		kindName = imd.getReviewedBy();
		this.text = imd.getMessageId();
	}
	
	public void setMembers(String[] value) {
		this.members = value;
	}
	
	@Override
	public ChannelUser getSession() {
		return target;
	}
	
	/**
	 * True only for an outgoing entry that has a label, is less than 2 hours (7,200,000 ms) old by
	 * the device time base, and has empty owner and source ids. For example a timestamp of
	 * 1,000,000 against a time base of 8,200,000 is already too old, since 1,000,000 + 7,200,000
	 * is not below it.
	 */
	@Override
	public boolean isSynced() {
		if (Strings.isEmpty(address) ||
			!outgoing || (timestamp + (2 * 60 * 60 * 1000) <= TimeUtils.getDeviceTimeBase()) ||
			!Strings.isEmpty(ownerId) || !Strings.isEmpty(sourceId))
			return false;
		
		return true;
	}
	
	public void setItemTime(long timestamp) {
		this.itemTime = timestamp;
	}
	
	/**
	 * Writes the same table that getCountFor reads; an unknown kind is ignored.
	 */
	@Override
	public void setCountFor(int kind, int value) {
		switch (kind) {
		case 0:
			status = value;
			break;
		case 1:
			state = value;
			break;
		case 2:
			limit = value;
			break;
		case 3:
			attempts = value;
			break;
		case 4:
			countA = value;
			break;
		case 5:
			countC = value;
			break;
		case 6:
			countB = value;
			break;
		case 7:
			extraCount = value;
			break;
		case 8:
			mode = value;
			break;
		}
	}
	
	/**
	 * Expires an outgoing, local image still in review (attempts 0) once it is at least 7 days
	 * (604,800,000 ms) old at the given time: attempts becomes 3 and the detail text is dropped.
	 * The product still fits in an int, so it does not overflow before being added to the long
	 * timestamp. Because attempts is no longer 0 afterwards, a second call returns false.
	 */
	@Override
	public boolean isOlderThan(long time) {
		if ((attempts == 0) &&
				outgoing && local &&
				(timestamp + (7 * 24 * 60 * 60 * 1000) <= time)) {
			attempts = 3;
			displayName = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Stores the result of value.copy() rather than the caller's object, whereas the constructors
	 * store the ChannelUser they receive directly.
	 */
	@Override
	public void setSession(ChannelUser value) {
		target = (value != null) ? value.copy() : null;
	}
	
	/**
	 * Writes the time table that getTimeFor reads; unknown kinds are ignored.
	 */
	@Override
	public void setTimeFor(int kind, long value) {
		switch (kind) {
		case 0:
			serial = value;
			break;
		case 1:
			itemTime = value;
			break;
		case 2:
			lastUpdate = value;
			break;
		case 3:
			updatedTime = value;
			break;
		case 4:
			startTime = value;
		}
	}
	
	@Override
	public boolean isDefaultMode() {
		return mode == 0;
	}
	
	/**
	 * Sets status (count kind 0) and serial (time kind 0) in one call.
	 */
	@Override
	public void setTimeValue(int value, long time) {
		status = value;
		serial = time;
	}
	
	/**
	 * HistoryItem.makeKey builds the image key returned by getImageKey and getMessage from the
	 * contact and from the same time that becomes lastUpdate, so the key and lastUpdate stay in
	 * step.
	 */
	public void setLastMessageFrom(ContactItem contact, long time) {
		lastUpdate = time;
		lastMessage = HistoryItem.makeKey(contact, time);
	}
	
	@Override
	public void setNote(String value) {
		sourceId = value;
	}
	
	/**
	 * Sets attempts, which is also the approval state, together with the kind name (text kind 2).
	 */
	public void setAttemptsAndKind(int value, String kind) {
		attempts = value;
		kindName = kind;
	}
	
	private String ownerId;
	private String sourceId;
	private String groupId;
	private String kindName;
	private String caption;
	private String requestId;
	private String displayName;
	private String address;
	private String lastMessage;
	private long serial;
	private long itemTime;
	private long lastUpdate;
	private long updatedTime;
	private ChannelUser target;
	private int status;
	private String[] members;
	private int attempts;
	private int state;
	private int limit;
	private int countA;
	private int countB;
	private int countC;
	/**
	 * Mode 0 is the default mode; isConnected and isValid apply their status tests only there.
	 */
	private int mode;
	private int extraCount;
	private boolean outgoing;
	
	@Override
	public int getKindCode() {
		return 8;
	}

	/**
	 * Shared by the public constructors. Contact, session and the local flag are set only for
	 * outgoing entries, and local is true only when a ChannelUser is given; the sender is kept as
	 * the title in requestId.
	 */
	private ChatMessage(long timestamp, String id, boolean outgoing, String contact, ChannelUser from, String sender, long time) {
		super(timestamp, true, id);
		mode = 0;
		this.outgoing = outgoing;
		if (outgoing) {
			this.contactId = contact;
			this.target = from;
			this.local = (from != null);
		}
		this.requestId = sender;
		this.itemTime = time;
	}
	
	/**
	 * All nine count kinds, 0 to 8, are supported, while isEnabledFor below accepts only kinds 0
	 * to 4.
	 */
	@Override
	public boolean supportsField(int kind) {
		switch (kind) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isEnabledFor(int kind) {
		switch (kind) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			return true;
		}
		return false;
	}
}
