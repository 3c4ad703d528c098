/*
 * History entry of kind code 4096, built from a ChatMessage or from explicit values. Its counts,
 * times and texts can be reached through named accessors or through numeric field codes. Both
 * routes touch the same fields, so a value set by code reads back through its getter. Retry status
 * chains isExpired into isConnected, and isConnected into canRetry.
 */
package app.history;

import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.messages.ChatMessage;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.TimeUtils;

public class ReceivedItem extends HistoryItem {

	/**
	 * The secondary, flag and tertiary counts map to writes, errors and reads, which are count
	 * codes 6, 4 and 5.
	 */
	@Override
	public int getSecondaryCount() {
		return writes;
	}

	@Override
	public void setSecondaryCount(int value) {
		writes = value;
	}

	private int writes;

	@Override
	public int getFlagCount() {
		return errors;
	}

	@Override
	public void setFlagCount(int value) {
		errors = value;
	}

	private int errors;

	@Override
	public boolean isIncoming() {
		return incoming;
	}
	
	private boolean incoming;

	@Override
	public int getTertiaryCount() {
		return reads;
	}

	@Override
	public void setTertiaryCount(int value) {
		reads = value;
	}
	
	private int reads;

	@Override
	public String getDisplayName() {
		return title;
	}
	
	private String title;

	@Override
	public String getLabel() {
		return path;
	}
	
	private String path;

	/**
	 * Returns size, which is also time code 3.
	 */
	@Override
	public long getDuration() {
		return size;
	}

	private long size;

	@Override
	public String getMessage() {
		return summary;
	}
	
	private String summary;

	/**
	 * Returns flags, which are set by setMode or by count code 8.
	 */
	@Override
	public int getRank() {
		return flags;
	}

	@Override
	public void setMode(int flags) {
		this.flags = flags;
	}
	
	private int flags = 0;

	@Override
	public void setSession(ChannelUser session) {
		peer = session;
	}

	@Override
	public ChannelUser getSession() {
		return peer;
	}
	
	private ChannelUser peer;
	
	public ReceivedItem(boolean incoming) {
		this.incoming = incoming;
	}
	
	public ReceivedItem(boolean incoming, String contactId, boolean isLocal, String contactName, long timestampMs, ChannelUser author) {
		// A zero timestamp stands for the current time
		super(timestampMs = (timestampMs == 0 ? TimeUtils.getDeviceTimeBase() : timestampMs), true, ServiceLocator.getSettings().generate());
		this.incoming = incoming;
		this.contactId = contactId;
		this.local = isLocal;
		this.title = contactName;
		// lastSeen takes the substituted value because the parameter was reassigned in the super
		// call; for example, a timestamp of 0 becomes the device time in both places.
		this.lastSeen = timestampMs;
		this.peer = author;
	}
	
	public ReceivedItem(boolean incoming, ChatMessage msg) {
		// Uses the session name as contactId, and whether the session is a Channel as the local
		// flag.
		this(incoming, msg.getSession().getName(), msg.getSession() instanceof Channel, msg.getText4(), msg.getTimestamp(), msg.getAuthor());
		messageId = msg.getMessageId();
		label = msg.getText();
		path = msg.getVid();
		retryCount = msg.getRecipients();
		// Sets time and summary from the raw message timestamp, so a zero timestamp leaves time at
		// 0 while lastSeen holds the device time.
		restoreFromRecord(msg.getSession(), msg.getTimestamp());
		// size takes the parent id, which getDuration and time code 3 then return.
		size = msg.getParentId();
		startTime = msg.getTimeMillis();
	}

	@Override
	public int getWeight() {
		return 1;
	}

	@Override
	public int getState() {
		return state;
	}
	
	private int state;

	@Override
	public long getLastSeen() {
		return lastSeen;
	}
	
	private long lastSeen;

	public void setSize(long value) {
		size = value;
	}

	@Override
	public int getCountFor(int fieldCode) {
		// Codes: 0 state, 2 priority, 4 errors, 5 reads, 6 writes, 7 retryCount, 8 flags; other
		// codes read as 0.
		if (fieldCode == 0)
			return state;
		if (fieldCode == 4)
			return errors;
		if (fieldCode == 5)
			return reads;
		if (fieldCode == 6)
			return writes;
		if (fieldCode == 2)
			return priority;
		if (fieldCode == 8)
			return flags;
		if (fieldCode == 7)
			return retryCount;

		return 0;
	}

	@Override
	public long getTimeFor(int fieldCode) {
		// Codes: 0 lastSeen, 2 time, 3 size, 4 startTime. Others read as 0.
		if (fieldCode == 0)
			return lastSeen;
		if (fieldCode == 4)
			return startTime;
		if (fieldCode == 3)
			return size;
		if (fieldCode == 2)
			return time;

		return 0;
	}

	@Override
	public String getTextFor(int fieldCode) {
		if (fieldCode == 6)
			return (summary != null) ? summary : "";
		if (fieldCode == 1)
			return (label != null) ? label : "";
		if (fieldCode == 4)
			return (path != null) ? path : "";

		// Any code other than 1, 4 or 6 goes to the superclass.
		return super.getTextFor(fieldCode);
	}

	@Override
	public void setTextFor(int fieldCode, String value) {
		// Codes 6, 1 and 4 write summary, label and path; any other code goes to the superclass.
		if (fieldCode == 6)
			summary = value;
		else if (fieldCode == 1)
			label = value;
		else if (fieldCode == 4)
			path = value;
		else
			super.setTextFor(fieldCode, value);
	}

	@Override
	public boolean hasProperty(int fieldCode) {
		return (fieldCode == 1) || (fieldCode == 4) || (fieldCode == 6) || super.hasProperty(fieldCode);
	}

	@Override
	public void setCountFor(int fieldCode, int count) {
		// Uses the same code map as getCountFor; unknown codes are ignored.
		if (fieldCode == 0)
			state = count;
		else if (fieldCode == 4)
			errors = count;
		else if (fieldCode == 5)
			reads = count;
		else if (fieldCode == 6)
			writes = count;
		else if (fieldCode == 2)
			priority = count;
		else if (fieldCode == 8)
			flags = count;
		else if (fieldCode == 7)
			retryCount = count;
	}

	@Override
	public void setTimeFor(int fieldCode, long value) {
		// Uses the same code map as getTimeFor; unknown codes are ignored.
		if (fieldCode == 2)
			time = value;
		else if (fieldCode == 0)
			lastSeen = value;
		else if (fieldCode == 4)
			startTime = value;
		else if (fieldCode == 3)
			size = value;
	}

	@Override
	public boolean supportsField(int fieldCode) {
		return (fieldCode == 0) || (fieldCode == 1) || (fieldCode == 2) ||
			(fieldCode == 4) || (fieldCode == 5) || (fieldCode == 6) || (fieldCode == 7);
	}

	@Override
	public boolean isEnabledFor(int fieldCode) {
		return (fieldCode == 0) || (fieldCode == 2) || (fieldCode == 3) || (fieldCode == 4);
	}

	@Override
	public boolean isExpired() {
		// Requires a non-local item and a non-zero lastSeen. An incoming item also needs a
		// non-empty label.
		return !local && (lastSeen != 0) && (!incoming || !MediaUtils.isEmpty(label));
	}

	@Override
	public boolean isSynced() {
		// Needs a path and incoming set, with a timestamp less than 7,200,000 ms before now.
		if (MediaUtils.isEmpty(path)) {
			return false;
		}

		if (!incoming) {
			return false;
		}
		
		// Within two hours of the item's timestamp
		return timestamp + 2 * 60 * 60 * 1000 > TimeUtils.getDeviceTimeBase();
	}

	/**
	 * Sets state and lastSeen together; a nonzero state makes isRetryable, isConnected and
	 * canRetry false.
	 */
	@Override
	public void setTimeValue(int state, long time) {
		this.state = state;
		this.lastSeen = time;
	}

	/**
	 * time takes timeMs, and summary takes a key made from the contact and that time.
	 */
	public void restoreFromRecord(ContactItem contact, long timeMs) {
		time = timeMs;
		summary = makeKey(contact, timeMs);
	}

	@Override
	public int getChannelType() {
		// 8 when incoming, otherwise 32.
		return incoming ? 8 : 32;
	}

	@Override
	public int getSequence() {
		return priority;
	}
	
	private int priority;

	@Override
	public long getLastUpdate() {
		return time;
	}
	
	private long time;

	public int getRetryCount() {
		return retryCount;
	}
	
	private int retryCount;
	
	@Override
	public boolean isRetryable() {
		// True only for outgoing items whose state is still 0.
		return !incoming && (state == 0);
	}
	
	@Override
	public boolean canRetry() {
		// Also needs isPending to be false and a priority other than Integer.MAX_VALUE;
		// isConnected adds the isExpired checks.
		return !incoming && !isPending() && (priority != Integer.MAX_VALUE) && isConnected();
	}

	@Override
	public boolean isConnected() {
		return isExpired() && (state == 0);
	}
	
	@Override
	public void setDisplayName(String contactName) {
		title = contactName;
	}
	
	/**
	 * Sets path, the value getLabel returns.
	 */
	@Override
	public void setLabel(String value) {
		path = value;
	}
	
	/**
	 * Writes retryCount, while getRank reads flags, which setMode and count code 8 set.
	 */
	@Override
	public void setRank(int retries) {
		retryCount = retries;
	}
	
	@Override
	public void setSequence(int value) {
		priority = value;
	}
	
	@Override
	public int getKindCode() {
		return 4096;
	}

	/**
	 * getDescription and setDescription use label, the text that code 1 reaches.
	 */
	@Override
	public String getDescription() {
		return label;
	}
	
	public void setDescription(String value) {
		label = value;
	}
	
	private String label;

	private String messageId;
}
