/*
 * Records one value of a contact item or channel while setting a new one, so that apply can later
 * put the old value back. Kinds 3 to 6 carry a display name or one of three channel flags, while
 * SKIP and NOOP carry nothing. Both apply and reset return the object to kind 0 with no payload.
 */
package app.contacts;

public class Snapshot {
    private static final int NOOP = 1;
    private static final int SKIP = 2;

    private int kind;
    private String payload;

    public static Snapshot ofTransfer(ContactItem transferable, String transferKey) {
        Snapshot snapshot = new Snapshot();
        snapshot.kind = 3;
        snapshot.payload = transferable.displayName;
        transferable.setDisplayName(transferKey);
        return snapshot;
    }

    public static Snapshot ofImagesAllowed(Channel channel, boolean value) {
        Snapshot snapshot = new Snapshot();
        snapshot.kind = 4;
        // Example: with imagesAllowed true and value false, the flag becomes false and the payload
        // is non-null, so apply later sets it back to true.
        snapshot.payload = channel.isImagesAllowed() ? "" : null;
        channel.imagesAllowed = value;
        return snapshot;
    }

    public static Snapshot ofAllowTextMessages(Channel channel, boolean value) {
        Snapshot snapshot = new Snapshot();
        snapshot.kind = 6;
        snapshot.payload = channel.allowTextMessages ? "" : null;
        channel.allowTextMessages = value;
        return snapshot;
    }

    public static Snapshot ofSkip() {
        Snapshot snapshot = new Snapshot();
        snapshot.kind = SKIP;
        return snapshot;
    }

    public static Snapshot ofNoop() {
        Snapshot snapshot = new Snapshot();
        snapshot.kind = NOOP;
        return snapshot;
    }

    protected Snapshot() {
    }

    /**
     * Same test as isActive; after apply or reset the kind is 0, so the snapshot counts as
     * runnable and as not a no-op.
     */
    public boolean isRunnable() {
        return kind != SKIP;
    }

    public boolean isNotNoop() {
        return kind != NOOP;
    }

    public int getKind() {
        return kind;
    }

    public static Snapshot ofIgnoreUntrusted(Channel channel, boolean value) {
        Snapshot snapshot = new Snapshot();
        snapshot.kind = 5;
        snapshot.payload = channel.ignoreUntrusted ? "" : null;
        channel.ignoreUntrusted = value;
        return snapshot;
    }

    public boolean isActive() {
        return kind != SKIP;
    }

    // Restores the saved value; a non-null payload stands for true
    public void apply(ContactItem item) {
        // Flag kinds are restored only on Channel items, but the snapshot is cleared below even
        // when the item is not a Channel.
        if (kind == 3) {
            item.setDisplayName(payload);
        } else if (kind == 4) {
            if (item instanceof Channel) {
                ((Channel) item).imagesAllowed = (payload != null);
            }
        } else if (kind == 5) {
            if (item instanceof Channel) {
                ((Channel) item).ignoreUntrusted = (payload != null);
            }
        } else if (kind == 6) {
            if (item instanceof Channel) {
                ((Channel) item).allowTextMessages = (payload != null);
            }
        }
        kind = 0;
        payload = null;
    }

    public void reset() {
        kind = 0;
        payload = null;
    }
}
