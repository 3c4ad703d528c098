/*
 * A history item for a chat message, always local, with one countable field under action 3: a flag
 * stored as a boolean and read back as 1 or 0. The short constructor records only direction and
 * locality. The full constructor also uses the device time base as the timestamp, marks the item
 * ended, requests an id from the settings generator, and keeps the contact key, session, note and
 * flag. Its kind code is 64, while the otherwise identical call item uses 256.
 */
package app.history;

import app.contacts.ChannelUser;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.TimeUtils;

public class ChatItem extends HistoryItem {
    public ChatItem(boolean incoming) {
        this.incoming = incoming;
        this.local = true;
    }

    public ChatItem(boolean incoming, String contactKey, ChannelUser contact, String message, boolean isTab) {
        // A generated id is used only when it is 32 characters long; any other length, or null,
        // makes the base hash the hex form of the timestamp instead.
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
        return 64;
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
            // setCountFor(3, 0) clears the flag and any other count sets it. Actions other than 3
            // are dropped without effect.
            flagged = (count != 0);
        }
    }

    @Override
    public boolean supportsField(int action) {
        // Matches getCountFor and setCountFor, which only act on action 3.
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
