package app.contacts;

import com.seldezo.platform.SortComparator;

import org.json.JSONObject;

/**
 * A contact invite code as the contact list names it: OneTimeCode bound either to the invited
 * username (incoming) or to an address with a number of uses (outgoing).
 */
public class ContactInvite extends OneTimeCode {
    public ContactInvite(String code, String username, long timestamp) {
        super(code, username, timestamp);
    }

    public ContactInvite(String address, int remaining, long timestamp) {
        super(address, remaining, timestamp);
    }

    /**
     * Same rules as OneTimeCode.parse; usesUsername picks the form.
     */
    public static ContactInvite fromJson(JSONObject json, boolean usesUsername) {
        OneTimeCode parsed = parse(json, usesUsername);
        if (parsed == null) {
            return null;
        }
        if (usesUsername) {
            return new ContactInvite(parsed.getCode(), parsed.getUsername(), parsed.timestamp);
        }
        return new ContactInvite(parsed.getCode(), parsed.toJson().optInt("remaining"), parsed.timestamp);
    }

    public static SortComparator usernameComparator() {
        return getUsernameComparator();
    }

    /** The outgoing form keeps the address in the code, so addresses sort by code. */
    public static SortComparator addressComparator() {
        return getCodeComparator();
    }

    public static SortComparator timeComparator() {
        return getTimestampComparator();
    }
}
