package lib.core.strings;

import app.collections.EntryDescriptor;

/**
 * UI text read by key from the current language file (see com.seldezo.ui.LocaleManager, which
 * implements this). A missing translation gives the key itself.
 */
public interface LocalizedStrings {

    String formatName(String key);

    CharSequence describeEntry(int error, EntryDescriptor source);

    String formatEntry(int item, EntryDescriptor source);

    String formatDuration(long millis, int maxParts, boolean appendAgo, boolean addSeconds, boolean minutesRounding);

    String formatDate(long millis);

    String formatTime(long millis);

    String formatMessage(int type, int availability, boolean approved, boolean inContacts, boolean trusted,
            boolean channelContactUnavailable, boolean gagged);

    /** The translation of key. */
    default String get(String key) {
        return formatName(key);
    }

    default String getString(String key) {
        return formatName(key);
    }

    /**
     * The text of an error code. source feeds the codes that name the sign-in source; anything
     * other than an EntryDescriptor (an account name, null) uses the default one.
     */
    default CharSequence getErrorText(int error, Object source) {
        return describeEntry(error, source instanceof EntryDescriptor ? (EntryDescriptor) source : null);
    }

    /** The text for the password-policy bits of errorBits; policy gives the minimum length. */
    default String getPasswordErrorText(int errorBits, Object policy) {
        return formatEntry(errorBits, policy instanceof EntryDescriptor ? (EntryDescriptor) policy : null);
    }

    /** A duration of at most two units, without the "ago" text. */
    default String formatDuration(long millis) {
        return formatDuration(millis, 2, false, true, false);
    }

    /** A number of milliseconds with its unit. */
    default String formatMilliseconds(long millis) {
        return formatDate(millis);
    }

    /** A delay given in milliseconds, shown in seconds. */
    default String formatDelay(long millis) {
        return formatTime(millis);
    }

    /** The status line of a contact (same arguments as formatMessage). */
    default String formatLimits(int type, int availability, boolean approved, boolean inContacts, boolean trusted,
            boolean channelContactUnavailable, boolean gagged) {
        return formatMessage(type, availability, approved, inContacts, trusted, channelContactUnavailable, gagged);
    }

    /** The title of the update dialog: update_title with %name% and %version% filled in. */
    default String formatUpdateTitle(String networkName, String version) {
        return formatName("update_title")
                .replace("%name%", networkName != null ? networkName : "")
                .replace("%version%", version != null ? version : "");
    }
}
