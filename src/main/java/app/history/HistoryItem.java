/*
 * Base type for history entries. It holds the id, timestamp, contact id, locality and the read,
 * hidden and ended flags, and it defines field access keyed by integer action codes that
 * subclasses override. The defaults here report neutral values or ignore writes, except for the
 * text under action 8. Ids are compared case-insensitively, with null treated as empty. Text
 * writes pass through setTextFor, setAttribute, setText(int, String) and applyText, so a subclass
 * can intercept at any stage. Static helpers supply lazily created comparators, short log codes
 * for levels, and a hashed key built from a contact and a time.
 */
package app.history;

import app.collections.HexEncoder;
import app.collections.StringUtils;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;
import com.seldezo.client.core.Logger;

public abstract class HistoryItem {

    // Constructor

    public HistoryItem() {
    }

    /**
     * Example: a null or 31-character sessionId falls back to hashing the hex text of the
     * timestamp, so two items created with the same timestamp and no usable id get the same id.
     */
    public HistoryItem(long timestamp, boolean ended, String sessionId) {
        this.timestamp = timestamp;
        this.ended = ended;
        // Идентификатор из 32 символов берётся как есть, иначе строится из времени
        this.id = (sessionId != null && sessionId.length() == 32)
            ? sessionId
            : StringUtils.hashToHex(HexEncoder.toHexString(timestamp));
    }

    // Public

    /**
     * Сравнинение двух записей истории по идентификатору без учёта регистра
     */
    public boolean matches(HistoryItem other) {
        // The identity check comes first. Otherwise ids go through equalsNullSafe, so two items
        // that both have null ids, or one null and one empty, count as matching.
        return (other == this)
            || ((other != null) && equalsNullSafe(getId(), other.getId()));
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Идентификатор записи истории
     */
    public String getId() {
        return id;
    }

    /**
     * Идентификатор записи истории
     */
    public void setId(String value) {
        id = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long value) {
        timestamp = value;
    }

    /**
     * Идентификатор контакта
     */
    public String getContactId() {
        return contactId;
    }

    /**
     * Идентификатор контакта
     */
    public void setContactId(String value) {
        contactId = value;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int value) {
        sortIndex = value;
    }

    /**
     * Подходит ли запись для контакта
     */
    public boolean matchesContact(ContactItem contact) {
        // A null contact matches any item.
        if (contact == null) {
            return true;
        }
        // The contact must be a Channel exactly when the item is local. A local item with a
        // non-Channel contact, or a non-local item with a Channel, returns false without looking
        // at the name.
        if (((contact instanceof Channel) == local)) {
            return contact.matchesName(contactId);
        }
        return false;
    }

    /**
     * Совпадает ли идентификатор записи с заданным без учёта регистра
     */
    public boolean matchesId(String sessionId) {
        // equalsNullSafe treats both sides alike, so the argument order does not change the
        // result.
        return equalsNullSafe(sessionId, id);
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean value) {
        local = value;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean value) {
        ended = value;
    }

    /**
     * Находит контакт записи в списке контактов
     */
    public ContactItem resolveContact(ContactList contacts) {
        // A null list yields null rather than a lookup.
        if (contacts == null) {
            return null;
        }
        // Local items are looked up among users and channels; all other items are looked up among
        // the list's own entries.
        if (local) {
            return contacts.findUserOrChannel(contactId);
        }
        return contacts.findOwnEntry(contactId);
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean value) {
        read = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
    }

    // * * * Abstract

    public abstract int getKindCode();

    public abstract boolean isIncoming();

    // * * * Virtual

    public ChannelUser getSession() { return null; }

    public void setSession(ChannelUser value) { }

    public String getNote() { return null; }

    public void setNote(String value) { }

    /**
     * Here and in the members that follow, the base getters return 0, null or false, and the base
     * setters drop the value. Subclasses override only the fields they keep, so a write to an
     * unsupported field is silently lost.
     */
    public void setTimeValue(int action, long value) {
        // Nothing
    }

    public void setPending(boolean value) {
        // Nothing
    }

    public void setRateValue(double value) {
        // Nothing
    }

    /**
     * Есть ли данные поля
     */
    public boolean hasProperty(int action) {
        // Only action 8, which getTextFor serves from the text field, is reported as present by
        // default.
        return (action == 8)
            ? true
            : false;
    }

    public boolean isAllowed(int action) {
        return false;
    }

    public boolean supportsField(int action) {
        return false;
    }

    public boolean isEnabledFor(int action) {
        return false;
    }

    public boolean checkCount(int action, int value) {
        return false;
    }

    public boolean matchesTime(long value) {
        return false;
    }

    /**
     * The default allows processing without consulting the cache file or media cache.
     */
    public boolean canProcess(RingCacheFile bits, MediaCache images) {
        return true;
    }

    public HistoryItem getItem() {
        return this;
    }

    /**
     * Возвращает строковое значение поля действия записи истории
     */
    public String getTextFor(int action) {
        // Action 8 returns the text field, which may be null. Every other action returns an empty
        // string.
        switch (action) {
            case 8: {
                return getText();
            }
        }
        return "";
    }

    /**
     * Задает значение поля действия записи истории
     */
    public void setTextFor(int action, String value) {
        // Routed through setAttribute so subclasses can override that step. The default chain ends
        // in applyText.
        setAttribute(action, value);
    }

    /** Subclasses that keep text fields of their own override this (or applyText). */
    public void setAttribute(int action, String value) {
        setText(action, value);
    }

    public void applyText(int action, String value) {
        // Only action 8 is stored; writes for any other action are ignored at this level.
        switch (action) {
            case 8: {
                text = value;
                break;
            }
        }
    }

    /**
     * Возвращает целочисленное значение поля действия записи истории
     */
    public int getCountFor(int action) {
        return 0;
    }

    /**
     * Задает целочисленное значение поля действия записи истории
     */
    public void setCountFor(int action, int value) {
        // Nothing
    }

    /**
     * Возвращает значение поля действия записи истории с типом {@link double}
     */
    public double getRate(int action) {
        return 0;
    }

    /**
     * Задает значение поля действия записи истории с типом {@link double}
     */
    public void setRateFor(int action, double value) {
        // Nothing
    }

    /**
     * Возвращает значение времени для действия записи истории
     */
    public long getTimeFor(int action) {
        return 0;
    }

    /**
     * Задает значение времени для действия записи истории
     */
    public void setTimeFor(int action, long value) {
        // Nothing
    }

    public long getStartTime() { return this.startTime; }

    public boolean isPending() { return false; }

    public boolean isActive() { return false; }

    public boolean isRetryable() { return false; }

    public boolean canRetry() { return false; }

    public void reset() {
        // Nothing
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isSynced() { return false; }

    /**
     * Unlike most defaults here, isFramed and isValid report true.
     */
    public boolean isFramed() { return true; }

    public boolean isExpired() {
        return false;
    }

    public String getDisplayName() {
        return null;
    }

    public void setDisplayName(String value) {
        // Nothing
    }

    public int getSecondaryCount() {
        return 0;
    }

    public void setSecondaryCount(int value) {
        // Nothing
    }

    public int getTertiaryCount() {
        return 0;
    }

    public void setTertiaryCount(int value) {
        // Nothing
    }

    public int getFlagCount() {
        return 0;
    }

    public void setFlagCount(int value) {
        // Nothing
    }

    public void setRank(int value) {
        // Nothing
    }

    public void setLevel(double value) {
        // Nothing
    }

    public void setPreview(String value) {
        // Nothing
    }

    public long getLastSeen() {
        return 0;
    }

    public long getLastUpdate() {
        return 0;
    }

    public void setMaxCount(int value) {
        // Nothing
    }

    /** What setMaxCount stored (the data offset for voice items). */
    public int getMaxCount() {
        // Returns getFormat(), which is 0 unless a subclass overrides it; there is no field of its
        // own behind this.
        return getFormat();
    }

    public long getDuration() {
        return 0;
    }

    public int getState() {
        return 0;
    }

    public void setAttempts(int value) {
        // Nothing
    }

    public int getSequence() {
        return 0;
    }

    /** Download state of the item's data: 1 downloading, 3 failed, 0 none. */
    public int getRank() {
        return 0;
    }

    public int getAttempts() {
        // Narrows getDuration to int. The cast keeps only the low 32 bits of a long beyond the int
        // range.
        return (int) getDuration();
    }

    public void setSequence(int value) {
        // Nothing
    }

    public void setRecipientValue(String value) {
        // Nothing
    }

    public String getHeading() {
        return null;
    }

    public void setScale(double value) {
        // Nothing
    }

    public String getBody() {
        return null;
    }

    public int getSize() {
        return 0;
    }

    public int getAction() {
        return 0;
    }

    public int getColor() {
        return 0;
    }

    public String getLabel() {
        return null;
    }

    public void setLabel(String value) {
        // Nothing
    }

    public String getSubtitle() {
        return null;
    }

    public void setDetail(String value) {
        // Nothing
    }

    public int getMode() {
        return 0;
    }

    public void setRecipients(int value) {
        // Nothing
    }

    public void setOrder(int value) {
        // Nothing
    }

    public String getMessage() {
        return null;
    }

    public void setPriorityValue(int value) {
        // Nothing
    }

    public String getDescription() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public void setHeading(String value) {
        // Nothing
    }

    public int getFormat() {
        return 0;
    }

    public int getFormat2() {
        return 0;
    }

    public int getPriorityLevel() {
        return 0;
    }

    public void setSize(int value) {
        // Nothing
    }

    public void setPriority(int value) {
        // Nothing
    }

    public void setMode(int value) {
        // Nothing
    }

    public void setAltName(String value) {
        // Nothing
    }

    public void setColor(int value) {
        // Nothing
    }

    public void setRate(double value) {
        // Nothing
    }

    public void setText(int action, String value) {
        // Last step of the setTextFor chain; it forwards to applyText.
        applyText(action, value);
    }

    public boolean hasFlagFor(int offset, int length) {
        return false;
    }

    public boolean isDefaultMode() {
        return false;
    }

    public boolean isOlderThan(long time) {
        // The comparison is strict, so an item stamped exactly at time is not older than it.
        return timestamp < time;
    }

    public boolean isValid() {
        return true;
    }

    /** The stored item behind this one (wrappers return the item they wrap). */
    public HistoryItem getUnwrapped() {
        return this;
    }

    public void refresh() {
        // Nothing
    }

    public int getWeight() {
        return 0;
    }

    public int getChannelType() {
        return 0;
    }

    // Protected fields

    protected int sortIndex = 0;

    /**
     * Set by the constructor and replaceable through setId. It is compared case-insensitively by
     * matches and matchesId, but case-sensitively by IdComparator.
     */
    protected String id;

    /**
     * Read by TimeComparator and isOlderThan.
     */
    protected long timestamp;

    protected String contactId;

    /**
     * Chooses which lookup resolveContact uses and which contact type matchesContact accepts.
     */
    protected boolean local;

    protected boolean hidden;

    protected boolean read;

    /**
     * The full constructor sets this from its argument, and every subclass shown passes true.
     */
    protected boolean ended;

    /**
     * Backing store for action 8.
     */
    protected String text;

    /**
     * Returned by getStartTime. RecordingItem fills it from the message time.
     */
    protected long startTime;

    /** The item is removed once it has been shown (emergency entries). */
    protected boolean mustDisappear;

    // Static properties

    public static SortComparator getIdComparator() {
        // Created on first call and reused afterwards.
        if (idComparator == null) {
            idComparator = new IdComparator();
        }
        return idComparator;
    }

    public static SortComparator getTimeComparator() {
        if (timeComparator == null) {
            timeComparator = new TimeComparator();
        }
        return timeComparator;
    }

    public static String getDirectionCode(int value) {
        // Prefixes the value with d through Logger.concat.
        return Logger.concat("d", value);
    }

    public static String getStatusCode(int level) {
        // Levels 0 and 1 have fixed codes. Any other level, such as 5, is joined to the prefix l.
        switch (level) {
            case 0: {
                return "sts";
            }
            case 1: {
                return "tts";
            }
        }
        return Logger.concat("l", level);
    }

    public static String getStateCode(int level) {
        // Levels 0, 1 and 2 have fixed codes; all others get the prefix i.
        switch (level) {
            case 0: {
                return "st";
            }
            case 1: {
                return "tr";
            }
            case 2: {
                return "rc";
            }
        }
        return Logger.concat("i", level);
    }

    public static String getServiceCode(int level){
        // Only levels 0, 1, 6 and 7 have fixed codes. For example, level 3 is joined to the prefix
        // s.
        switch (level) {
            case 0: {
                return "srv";
            }
            case 1: {
                return "sid";
            }
            case 6: {
                return "rsh";
            }
            case 7: {
                return "emg";
            }
        }
        return Logger.concat("s", level);
    }

    // Private static properties

    private static SortComparator idComparator;

    private static SortComparator timeComparator;

    // Static

    public static boolean equalsNullSafe(String value1, String value2) {
        // Null is treated as an empty string and case is ignored, so null matches null, and "AB"
        // matches "ab".
        if (value1 == null) {
            value1 = "";
        }
        if (value2 == null) {
            value2 = "";
        }
        return value1.equalsIgnoreCase(value2);
    }

    /**
     * Joins the lower-cased raw name, the contact type and the elapsed value with newlines, then
     * hashes the text to hex. Names that differ only in case therefore give the same key. The user
     * must not be null, because it is dereferenced at once.
     */
    public static String makeKey(ContactItem user, long elapsed) {
        StringBuilder result = new StringBuilder();

        String name = user.getRawName();
        name = Strings.lowerCase(name);

        result.append(name);
        result.append("\n");
        result.append(user.getType());
        result.append("\n");
        result.append(elapsed);

        String tag = result.toString();
        return StringUtils.hashToHex(tag);
    }
}
