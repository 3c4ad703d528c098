/*
 * A history item of kind 2 for a recording exchange with a contact. It keeps integer fields under
 * action codes 0 to 2 and 4 to 7, time fields under actions 0 and 2, and text fields under actions
 * 1, 4 and 6. It is built either from explicit values or from a RetryableMessage, which fills the
 * same fields. The expiry, connection and retry checks combine locality, direction, last-seen
 * time, description, state and sequence. bodyText holds the hashed key from updateKey and is
 * exposed as action 6 and through getMessage.
 */
package app.history;

import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.messages.RetryableMessage;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;

public class RecordingItem extends HistoryItem {

    // Constructor

    public RecordingItem(boolean incoming) {
        this.incoming = incoming;
    }

    public RecordingItem(boolean incoming, String contactId, boolean local, String displayName, long timestamp, int sequence,
            ChannelUser channelUser) {
        // A zero timestamp is replaced by the device time base. The base constructor marks the
        // item ended and keeps the generated id only if it has 32 characters.
        super((timestamp == 0) ? TimeUtils.getDeviceTimeBase() : timestamp, true, ServiceLocator.getSettings().generate());
        this.incoming = incoming;
        this.contactId = contactId;
        this.local = local;
        this.displayName = displayName;
        // lastSeen starts at the timestamp actually used, after any zero substitution.
        this.lastSeen = this.timestamp;
        this.index = sequence;
        this.session = channelUser;
    }

    public RecordingItem(boolean incoming, RetryableMessage message) {
        // Passes the session's name as the contact id, local as true when the session is a
        // Channel, getText4 as the display name and the attempt count as the index.
        this(incoming, message.getSession().getName(), (message.getSession() instanceof Channel), message.getText4(), message.getTimestamp(),
                message.getAttempts(), message.getAuthor());

        // The message id goes into the base text field, so it is read back through action 8.
        this.text = message.getMessageId();
        this.description = message.getText();
        this.label = message.getVid();
        this.rank = message.getRecipients();

        // Sets lastUpdate to the rid and bodyText to the hashed key of the session and the rid.
        updateKey(message.getSession(), message.getRid());

        message.getParentId();

        this.startTime = message.getTimeMillis();
    }

    @Override
    public int getKindCode() {
        return 2;
    }

    @Override
    public boolean isIncoming() {
        return this.incoming;
    }

    public boolean isExpired() {
        // Local items and items with lastSeen of 0 never count as expired.
        if ((this.local) || (this.lastSeen == 0)) {
            return false;
        }

        // Incoming items without a description are not expired either; every other item is.
        // Example: an outgoing, non-local item with lastSeen 1000 is expired.
        if ((this.incoming) && (Strings.isEmpty(this.description))) {
            return false;
        }

        return true;
    }

    public long getLastSeen() {
        return this.lastSeen;
    }

    @Override
    public boolean isConnected() {
        // Needs both expiry and state 0, so a local item is never connected.
        return isExpired() && (this.state == 0);
    }

    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public boolean isEnabledFor(int action) {
        // Actions 0 and 2 are the two with time fields, lastSeen and lastUpdate.
        switch (action) {
            case 0: {
                return true;
            }
            case 2: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public int getTertiaryCount() {
        return this.tertiaryCount;
    }

    public int getSecondaryCount() {
        return this.secondaryCount;
    }

    @Override
    public long getLastUpdate() {
        return this.lastUpdate;
    }

    @Override
    public boolean isSynced() {
        return false;
    }

    public int getFlagCount() {
        return this.flagCount;
    }

    @Override
    public boolean supportsField(int action) {
        switch (action) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7: {
                return true;
            }
        }
        return false;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public void setTimeFor(int action, long value) {
        // Only actions 0 and 2 store a time; any other action is ignored.
        switch (action) {
            case 0: {
                this.lastSeen = value;
                break;
            }
            case 2: {
                this.lastUpdate = value;
                break;
            }
        }
    }

    @Override
    public long getTimeFor(int action) {
        switch (action) {
            case 0: {
                return this.lastSeen;
            }
            case 2: {
                return this.lastUpdate;
            }
            default: {
                return 0;
            }
        }
    }

    public int getIndex() {
        return this.index;
    }

    public int getLevelValue() {
        return this.rank;
    }

    @Override
    public int getCountFor(int action){
        // Action 1 reads index and action 2 reads sequence, which are separate fields. Unknown
        // actions, including 3, give 0.
        switch (action){
            case 0: {
                return this.state;
            }
            case 1: {
                return this.index;
            }
            case 2: {
                return this.sequence;
            }
            case 4: {
                return this.flagCount;
            }
            case 5: {
                return this.secondaryCount;
            }
            case 6: {
                return this.tertiaryCount;
            }
            case 7: {
                return this.rank;
            }
        }

        return 0;
    }

    /**
     * Gets the {@link String} field value for action
     */
    public String getTextFor(int action) {
        // Null text fields read as empty strings. Other actions fall through to the base, so
        // action 8 returns the message id stored as text.
        switch (action) {
            case 1: {
                String s = this.description;
                return (s != null) ? s : "";
            }
            case 4: {
                String s = this.label;
                return (s != null) ? s : "";
            }
            case 6: {
                String s = this.bodyText;
                return (s != null) ? s : "";
            }
        }
        return super.getTextFor(action);
    }

    /**
     * Sets the {@link String} field value for action
     */
    public void setTextFor(int action, String value) {
        // Unhandled actions go down the base chain, where only action 8 is kept.
        switch (action) {
            case 1: {
                description = value;
                break;
            }
            case 4: {
                label = value;
                break;
            }
            case 6: {
                bodyText = value;
                break;
            }
            default: {
                super.setTextFor(action, value);
                break;
            }
        }
    }

    /**
     * Checks if there is the field value for action
     */
    public boolean hasProperty(int action) {
        // Actions 1, 4 and 6 are added to the base's action 8.
        switch (action) {
            case 1:
            case 4:
            case 6: {
                return true;
            }
        }
        return super.hasProperty(action) ;
    }

    public int getChannelType() {
        // Incoming items give 8 and outgoing items give 2.
        return (this.incoming) ? 8 : 2;
    }

    @Override
    public void setCountFor(int action, int value) {
        switch (action){
            case 0: {
                this.state = value;
                break;
            }
            case 1: {
                this.index = value;
                break;
            }
            case 2: {
                this.sequence = value;
                break;
            }
            case 4: {
                this.flagCount = value;
                break;
            }
            case 5: {
                this.secondaryCount = value;
                break;
            }
            case 6: {
                this.tertiaryCount = value;
                break;
            }
            case 7: {
                this.rank = value;
                break;
            }
        }
    }

    @Override
    public ChannelUser getSession() {
        return this.session;
    }

    @Override
    public void setSession(ChannelUser value) {
        this.session = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public int getState() {
        return this.state;
    }

    public int getSequence() {
        return this.sequence;
    }

    public boolean isRetryable() {
        // Only an outgoing item in state 0 qualifies.
        return (!this.incoming) && (this.state == 0);
    }

    public boolean canRetry() {
        // The item must be outgoing and not pending (the base answers false), its sequence must
        // differ from 0x7fffffff, and it must be connected, which means it is expired and in state
        // 0.
        return (!this.incoming) && (!this.isPending()) && (this.sequence != 0x7fffffff) && this.isConnected();
    }

    public String getDescription() {
        return this.description;
    }

    public String getMessage() {
        return this.bodyText;
    }

    public void setRank(int value) {
        this.rank = value;
    }

    public void setSequence(int value) {
        this.sequence = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setFlagCount(int value) {
        this.flagCount = value;
    }

    public void setSecondaryCount(int value) {
        this.secondaryCount = value;
    }

    public void setTertiaryCount(int value) {
        this.tertiaryCount = value;
    }

    public void updateKey(ContactItem contact, long timestamp) {
        // Here both fields change together, but a later setTimeFor(2, ...) changes only lastUpdate
        // and leaves the key as it was built.
        this.lastUpdate = timestamp;
        this.bodyText = makeKey(contact, timestamp);
    }

    /**
     * Writes state and lastSeen in one call; these are the same fields as count action 0 and time
     * action 0.
     */
    public void setTimeValue(int state, long timestamp) {
        this.state = state;
        this.lastSeen = timestamp;
    }

    @Override
    public int getWeight() {
        // Weight 1, where the base gives 0.
        return 1;
    }

    // Private fields

    private boolean incoming;

    private ChannelUser session;

    /**
     * Count action 0. isRetryable and isConnected both require it to be 0.
     */
    private int state;

    private int sequence;

    /**
     * Count action 1, seeded from the constructor argument named sequence.
     */
    private int index;

    /**
     * Count action 7, also read by getLevelValue. It is filled from the message's recipients.
     */
    private int rank;

    private int flagCount;

    private int secondaryCount;

    private int tertiaryCount;

    private long lastSeen;

    private long lastUpdate;

    /**
     * Hashed key from updateKey, exposed as action 6 and through getMessage.
     */
    private String bodyText;

    private String description;

    private String label;

    private String displayName;
}
