/*
 * Holds a code with its creation time in milliseconds and either a username or a count of uses
 * left; the constructor chosen fixes usesUsername. isExpired and isValid gate use, and
 * consumeRemaining spends one use. toJson and parse convert to and from JSON, where the time is
 * kept in whole seconds. The lazily built comparators sort lists of codes by code, username or
 * time.
 */
package app.contacts;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Code bound either to a username or to a number of remaining uses.
 */
public class OneTimeCode {
    String code;
    private String username;
    private int remaining;
    /**
     * Milliseconds since the epoch; package-private because TimestampComparator reads it directly.
     */
    long timestamp;
    private boolean usesUsername;

    public OneTimeCode(String oneTimeCode, String username, long timestamp) {
        this.code = oneTimeCode;
        this.username = username;
        this.timestamp = timestamp;
        this.usesUsername = true;
    }

    public OneTimeCode(String oneTimeCode, int remaining, long timestamp) {
        this.code = oneTimeCode;
        this.remaining = remaining;
        this.timestamp = timestamp;
        this.usesUsername = false;
    }

    // Expired when dated in the future or older than 30 days
    public boolean isExpired() {
        long now = TimeUtils.getWallClockMillis();
        return (timestamp > now) || (timestamp + 2592000000L <= now);
    }

    public boolean isValid() {
        // Needs a non-empty code plus, in username mode, a non-empty username, or otherwise at
        // least one use left; expiry is checked separately by isExpired.
        return (!Strings.isEmpty(code) && (usesUsername ? !Strings.isEmpty(username) : (remaining > 0)));
    }

    public boolean consumeRemaining() {
        // Never drops below zero; a username-bound code keeps remaining at zero, so this always
        // returns false for it.
        if (remaining > 0) {
            remaining--;
            return true;
        }
        return false;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // Stored in seconds, so sub-second precision is lost: 1,500,999 ms is written as 1500
            // and parsed back as 1,500,000.
            json.put("timestamp", timestamp / 1000L);
            if (usesUsername) {
                json.put("username", username);
            } else {
                json.put("remaining", remaining);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    public JSONObject toSummaryJson() {
        JSONObject json = new JSONObject();
        try {
            // Omits empty fields and never includes the timestamp or the remaining count.
            if (!Strings.isEmpty(code)) {
                json.put("code", code);
            }
            if (!Strings.isEmpty(username)) {
                json.put("username", username);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static OneTimeCode parse(JSONObject json, boolean usesUsername) {
        if (json == null) {
            return null;
        }
        // A missing code gives an empty string and a missing timestamp gives -1, so both are
        // rejected below along with any non-positive time.
        String code = json.optString("code");
        long timestamp = json.optLong("timestamp", -1);
        if ((Strings.isEmpty(code)) || timestamp <= 0) {
            return null;
        }
        OneTimeCode oneTimeCode;
        // The caller's flag, not the JSON content, chooses the mode; a record missing the matching
        // field, or with zero or fewer uses, yields null.
        if (usesUsername) {
            String username = json.optString("username");
            if (Strings.isEmpty(username)) {
                return null;
            }
            oneTimeCode = new OneTimeCode(code, username, timestamp * 1000L);
        } else {
            int remaining = json.optInt("remaining", 0);
            if (remaining <= 0) {
                return null;
            }
            oneTimeCode = new OneTimeCode(code, remaining, timestamp * 1000L);
        }
        return oneTimeCode;
    }

    public String getUsername() {
        return this.username;
    }

    public String getCode() {
        return code;
    }

    // Sort order
    public static SortComparator getCodeComparator() {
        // Created on the first request and kept in a static field for reuse by later calls.
        SortComparator comparator = codeComparator;
        if (comparator == null) {
            comparator = new CodeComparator();
            codeComparator = comparator;
        }
        return comparator;
    }

    // Sort order
    static SortComparator getUsernameComparator() {
        SortComparator comparator = usernameComparator;
        if (comparator == null) {
            comparator = new UsernameComparator();
            usernameComparator = comparator;
        }
        return comparator;
    }

    // Sort order
    public static SortComparator getTimestampComparator() {
        SortComparator comparator = timestampComparator;
        if (comparator == null) {
            comparator = new TimestampComparator();
            timestampComparator = comparator;
        }
        return comparator;
    }

    private static SortComparator codeComparator;
    private static SortComparator usernameComparator;
    private static SortComparator timestampComparator;
}
