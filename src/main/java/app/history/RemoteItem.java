/*
 * Location entry of kind code 512 holding coordinates, accuracy, a level, an address and texts,
 * built from a LocationMessage or from explicit values. Field codes reach the same fields as the
 * named accessors: counts 0 state, 2 priority, 7 level; times 0 lastSeen, 2 time; rates 0
 * latitude, 1 longitude, 2 accuracy. Retry status chains isExpired into isConnected and canRetry.
 */
package app.history;

import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.messages.LocationMessage;
import com.seldezo.platform.MediaUtils;

/** History entry for a location message */
public class RemoteItem extends HistoryItem {

	@Override
	public String getDisplayName() {
		return title;
	}
	
	private String title;

	@Override
	public boolean isIncoming() {
		return incoming;
	}
	
	private boolean incoming;

	@Override
	public boolean isRetryable() {
		// Retryable only while incoming is false and state is still 0.
		return !incoming && state == 0;
	}

	@Override
	public boolean canRetry() {
		// Needs an outgoing item with isPending false, a priority other than Integer.MAX_VALUE,
		// and isConnected true.
		return !incoming && !isPending() && priority != Integer.MAX_VALUE && isConnected();
	}

	@Override
	public boolean isConnected() {
		// Requires isExpired, and therefore no peer, as well as state 0.
		return isExpired() && state == 0;
	}

	public double getAccuracy() {
		return accuracy;
	}
	
	private double accuracy;

	public double getLatitude() {
		return latitude;
	}
	
	private double latitude;

	public double getLongitude() {
		return longitude;
	}
	
	private double longitude;

	public int getLevel() {
		return level;
	}
	
	private int level;

	/**
	 * The body is the address, which is also set by setDetail and by text code 7.
	 */
	@Override
	public String getBody() {
		return address;
	}

	@Override
	public int getChannelType() {
		// 8 when incoming, otherwise 16.
		return incoming ? 8 : 16;
	}

	@Override
	public String getMessage() {
		return summary;
	}
	
	private String summary;

	/**
	 * Codes 1, 5, 6 and 7 are the text codes that getTextFor handles itself.
	 */
	@Override
	public boolean hasProperty(int fieldCode) {
		if ((fieldCode == 1) || (fieldCode == 5) ||
			(fieldCode == 6) || (fieldCode == 7))
			return true;

		return super.hasProperty(fieldCode);
	}

	public boolean hasAddress() {
		return !MediaUtils.isEmpty(address);
	}
	
	private String address;

	@Override
	public int getSequence() {
		return priority;
	}
	
	private int priority;

	@Override
	public int getWeight() {
		return 1;
	}

	@Override
	public String getDescription() {
		return displayName;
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

	@Override
	public void setSession(ChannelUser session) {
		this.peer = session;
	}

	@Override
	public ChannelUser getSession() {
		return peer;
	}
	
	private ChannelUser peer;

	@Override
	public int getCountFor(int fieldCode) {
		if (fieldCode == 0)
			return state;
		if (fieldCode == 2)
			return priority;
		if (fieldCode == 7)
			return level;

		return 0;
	}

	/**
	 * Code 0 is lastSeen (getLastSeen) and 2 is time (getLastUpdate). Other codes read as 0.
	 */
	@Override
	public long getTimeFor(int fieldCode) {
		if (fieldCode == 0)
			return lastSeen;
		if (fieldCode == 2)
			return time;

		return 0L;
	}

	/**
	 * Codes 7 address, 6 summary, 5 title, 1 displayName, each reading null as empty; other codes
	 * go to the superclass.
	 */
	@Override
	public String getTextFor(int fieldCode) {
		if (fieldCode == 7)
			return (address != null) ? address : "";
		if (fieldCode == 6)
			return (summary != null) ? summary : "";
		if (fieldCode == 5)
			return (title != null) ? title : "";
		if (fieldCode == 1)
			return (displayName != null) ? displayName : "";

		return super.getTextFor(fieldCode);
	}

	@Override
	public long getLastUpdate() {
		return time;
	}
	
	private long time;

	/**
	 * Mirrors the codes of getTextFor; other codes go to the superclass.
	 */
	@Override
	public void setTextFor(int fieldCode, String value) {
		if (fieldCode == 7)
			address = value;
		else if (fieldCode == 6)
			summary = value;
		else if (fieldCode == 5)
			title = value;
		else if (fieldCode == 1)
			displayName = value;
		else
			super.setTextFor(fieldCode, value);
	}
	
	private String displayName;

	private String messageId;

	@Override
	public double getRate(int fieldCode) {
		if (fieldCode == 0)
			return latitude;
		if (fieldCode == 1)
			return longitude;
		if (fieldCode == 2)
			return accuracy;

		return 0;
	}

	/**
	 * Unknown codes are ignored, matching the getter's code map.
	 */
	@Override
	public void setCountFor(int fieldCode, int count) {
		if (fieldCode == 0)
			state = count;
		else if (fieldCode == 7)
			level = count;
		else if (fieldCode == 2)
			priority = count;
	}

	@Override
	public void setTimeFor(int fieldCode, long time) {
		if (fieldCode == 2)
			this.time = time;
		else if (fieldCode == 0)
			lastSeen = time;
	}

	@Override
	public void setRateFor(int fieldCode, double value) {
		if (fieldCode == 0)
			latitude = value;
		else if (fieldCode == 1)
			longitude = value;
		else if (fieldCode == 2)
			accuracy = value;
	}

	/**
	 * Accepts codes 0 and 2 only, as does supportsField.
	 */
	@Override
	public boolean isEnabledFor(int fieldCode) {
		return (fieldCode == 0) || (fieldCode == 2);
	}

	@Override
	public boolean supportsField(int fieldCode) {
		return (fieldCode == 0) || (fieldCode == 2);
	}

	@Override
	public boolean isExpired() {
		// Requires a non-local item, a non-zero lastSeen and no peer. An incoming item also
		// needs a non-empty displayName.
		return !local && (lastSeen != 0) && (peer == null) && (!incoming || !MediaUtils.isEmpty(displayName));
	}

	/**
	 * Location entries never report as synced.
	 */
	@Override
	public boolean isSynced() {
		return false;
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
	 * Codes 0, 1 and 2 are the ones that getRate and setRateFor map.
	 */
	@Override
	public boolean isAllowed(int fieldCode) {
		return (fieldCode == 0) || (fieldCode == 1) || (fieldCode == 2);
	}

	/**
	 * setRate, setLevel and setScale store accuracy, latitude and longitude, the values getRate
	 * returns for codes 2, 0 and 1.
	 */
	@Override
	public void setRate(double value) {
		accuracy = value;
	}

	@Override
	public void setLevel(double value) {
		latitude = value;
	}

	@Override
	public void setScale(double value) {
		longitude = value;
	}

	/**
	 * time takes timeMs, and summary takes a key made from the contact and that time.
	 */
	public void restoreFromRecord(ContactItem contact, long timeMs) {
		time = timeMs;
		summary = makeKey(contact, timeMs);
	}

	@Override
	public void setDetail(String value) {
		address = value;
	}

	/**
	 * Writes level, which is the count code 7 value and the result of getLevel.
	 */
	@Override
	public void setRank(int value) {
		level = value;
	}

	@Override
	public void setSequence(int value) {
		priority = value;
	}

	@Override
	public int getKindCode() {
		return 512;
	}

	/**
	 * Stores the given values directly; a non-null session makes isExpired false, and with it
	 * isConnected and canRetry.
	 */
	public RemoteItem(
		long baseTime, String accountId, boolean dir, String contactId, boolean isLocal, ChannelUser session, double latitude,
		double longitude, String title, double accuracy, String fullDescr) {
		
		super(baseTime, true, accountId);
		
		// lastSeen starts at baseTime, so getLastSeen is non-zero for any non-zero base time.
		this.lastSeen = baseTime;
		this.incoming = dir;
		this.contactId = contactId;
		this.local = isLocal;
		this.latitude = latitude;
		this.longitude = longitude;
		this.title = title;
		this.accuracy = accuracy;
		this.address = fullDescr;
		this.peer = session;
	}
	
	public RemoteItem(boolean incoming) {
		this.incoming = incoming;
	}
	
	/**
	 * Always incoming, so isRetryable and canRetry are false for these entries.
	 */
	public RemoteItem(LocationMessage msg) {
		this(
			msg.getTimestamp(),
			ServiceLocator.getSettings().generate(),
			true,
			msg.getSession().getId(),
			msg.getSession() instanceof Channel,
			msg.getAuthor(),
			msg.getAccuracy(),
			msg.getLatitude(),
			msg.getEmergencyId(),
			msg.getLongitude(),
			msg.getReverseGeocodedLocation());

		messageId = msg.getMessageId();
		displayName = msg.getText();
		// time comes from getTimestamp4, while the base time and lastSeen come from getTimestamp.
		restoreFromRecord(msg.getSession(), msg.getTimestamp4());
		// level takes the message's recipients value.
		level = msg.getRecipients();
		// Clears the superclass's ended flag.
		ended = false;
	}
}
