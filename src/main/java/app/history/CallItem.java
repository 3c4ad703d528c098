/*
 * A history item for a call that is always marked local and has a single countable field: action
 * 3, a boolean flag read back as 1 or 0. The one-argument constructor sets only the direction and
 * locality. The full constructor also stamps the device time base, marks the item ended, takes an
 * id from the settings generator, and stores the contact key, session, note and flag. Kind code
 * 256 separates it from chat items, which use 64.
 */
package app.history;

import app.contacts.ChannelUser;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.TimeUtils;

public class CallItem extends HistoryItem {
    public CallItem(boolean incoming) {
        this.incoming = incoming;
        this.local = true;
    }

    public CallItem(boolean incoming, String contactKey, ChannelUser contact, String message, boolean isTab) {
        // The base constructor keeps the generated id only if it has exactly 32 characters;
        // otherwise it derives the id by hashing the hex text of the timestamp.
        super(TimeUtils.getDeviceTimeBase(), true, ServiceLocator.getSettings().generate());
        this.incoming = incoming;
        this.contactId = contactKey;
        this.local = true;
        this.session = contact;
        this.note = message;
        this.flagged = isTab;
    }

    @Override
    public int getKindCode() {
        // The fixed kind code is 256, compared with 64 for ChatItem and 2 for RecordingItem.
        return 256;
    }

    @Override
    public int getCountFor(int action) {
        if (action == 3) {
            return flagged ? 1 : 0;
        }
        return 0;
    }

    @Override
    public void setCountFor(int action, int count) {
        if (action == 3) {
            // Any non-zero count sets the flag, so setCountFor(3, 5) reads back as 1 from
            // getCountFor(3). Other actions are ignored.
            flagged = (count != 0);
        }
    }

    @Override
    public boolean supportsField(int action) {
        return action == 3;
    }

    @Override
    public boolean isIncoming() {
        return incoming;
    }

    @Override
    public void setSession(ChannelUser value) {
        session = value;
    }

    @Override
    public ChannelUser getSession() {
        return session;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String value) {
        note = value;
    }

    public boolean isFlagged() {
        return flagged;
    }

    // Private fields

    private boolean incoming;

    private String note;
    
    private ChannelUser session;

    private boolean flagged;
}
