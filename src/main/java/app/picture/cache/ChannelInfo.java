/*
 * Extends Contact with channel settings held as ints, booleans and millisecond intervals, and
 * converts them to and from a channel JSON record. fromJson first lets Contact.parseJson fill the
 * shared fields and reject records without a positive "ts". It then maps strings such as
 * "broadcast" or "speak" onto small ints. toJson writes channel fields only when the timestamp is
 * above 1, and mostly only when they differ from their defaults, while toSummaryJson writes every
 * field. reset, copyTo and clone each list the fields by hand, so a new field must be added to
 * each of them, and to the JSON and equals code wherever it should persist.
 */
package app.picture.cache;

import app.util.BufferPool;

import com.seldezo.platform.Strings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel details.
 */
public class ChannelInfo extends Contact {
    /**
     * Channel kind as fromJson maps it: 0 for an absent or unrecognized "type", 1 broadcast, 2
     * protected, 3 protected+.
     */
    private int type = 0;
    /**
     * Image mode: 1 open, 2 premod, 3 admin; the field starts at 1, but fromJson stores 0 when
     * "img" is absent or unknown.
     */
    private int imageType = 1;
    /**
     * 0 is serialized as the empty string, 1 as "open" and 2 as "admin".
     */
    private int allowTextMessages = 0;
    private boolean allowLocations;
    /**
     * True by default; JSON carries it inverted as "no_rep", which toJson writes only when
     * reputation is off.
     */
    private boolean reputation = true;
    private boolean hasPassword;
    private boolean cloudHistory;
    private boolean explicit;
    private boolean requireVerifiedEmail;
    /**
     * 0 never, 1 speak, 2 always, matching the "require_verified_phone" strings.
     */
    private int requireVerifiedPhone;
    private boolean allowTalkingToAdmins;
    private boolean allowAnonymousListeners;
    /**
     * Milliseconds, while the JSON carries whole seconds: fromJson multiplies by 1000 and toJson
     * divides, leaving out 20 seconds as the default.
     */
    private int adminInterruptTime = 20 * 1000;
    /**
     * Same millisecond convention as adminInterruptTime, with 60 seconds as the default that
     * toJson omits.
     */
    private int userInterruptTime = 60 * 1000;
    /**
     * Null means no categories; copyTo and clone share this array rather than duplicating it.
     */
    private String[] categories;
    private String path;

    /**
     * Parses channel details from JSON
     * @param json The channel JSON.
     * @return Channel details.
     */
    public static ChannelInfo parse(String json) {
        // Null or empty input and any exception thrown while parsing or in fromJson all give null,
        // as does a record without a positive timestamp.
        if (!Strings.isEmpty(json)) {
            try {
                JSONObject o = new JSONObject(json);
                return fromJson(o);
            } catch (Throwable ex) {
                return null;
            }
        }

        return null;
    }

    /**
     * Returns image type.
     */
    public int getImageType() {
        return imageType;
    }

    /**
     * Returns true if location sharing is allowed.
     */
    public boolean isAllowLocations() {
        return allowLocations;
    }

    /**
     * Returns channel path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns true if email verification is required to use the channel.
     */
    public boolean isRequireVerifiedEmail() {
        return requireVerifiedEmail;
    }

    /**
     * Returns the phone number verification requirement.
     */
    public int getRequireVerifiedPhone() {
        return requireVerifiedPhone;
    }

    /**
     * Returns text messaging settings.
     */
    public int getAllowTextMessages() {
        return allowTextMessages;
    }

    /**
     * Returns channel type.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the minimum time between two sequential transmissions from the same user.
     */
    public int getUserInterruptTime() {
        // Milliseconds, not the seconds used in the JSON.
        return userInterruptTime;
    }

    /**
     * Returns true if reputation system is enabled.
     */
    public boolean isReputation() {
        return reputation;
    }

    /**
     * Returns true if cloud voice messages are enabled.
     */
    public boolean isCloudHistory() {
        return cloudHistory;
    }

    @Override
    public void copyTo(Contact contact) {
        // A target of another Contact subclass receives nothing, not even the base fields, because
        // super.copyTo runs only inside this check.
        if (contact instanceof ChannelInfo) {
            super.copyTo(contact);
            ChannelInfo channel = (ChannelInfo)contact;
            channel.type = type;
            channel.imageType = imageType;
            channel.allowTextMessages = allowTextMessages;
            channel.allowLocations = allowLocations;
            channel.reputation = reputation;
            channel.hasPassword = hasPassword;
            channel.cloudHistory = cloudHistory;
            channel.explicit = explicit;
            channel.requireVerifiedEmail = requireVerifiedEmail;
            channel.requireVerifiedPhone = requireVerifiedPhone;
            channel.allowTalkingToAdmins = allowTalkingToAdmins;
            channel.allowAnonymousListeners = allowAnonymousListeners;
            channel.adminInterruptTime = adminInterruptTime;
            channel.userInterruptTime = userInterruptTime;
            // Only the array reference is assigned, so later edits to its elements show through
            // both instances.
            channel.categories = categories;
            channel.path = path;
            // restricted and moderated travel through copyTo and reset, but the JSON methods
            // neither read nor write them and equals does not compare them.
            channel.restricted = restricted;
            channel.moderated = moderated;
        }
    }

    /**
     * Sets the channel's image type.
     */
    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    /**
     * Sets the channel's explicit flag.
     */
    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    /**
     * Sets text message setting.
     */
    public void setAllowTextMessages(int value) {
        // Expects 0, 1 or 2; toJson writes any other value as the empty string.
        allowTextMessages = value;
    }

    /**
     * Sets the channel's type.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets whether the channel requires email verification.
     */
    public void setRequireVerifiedEmail(boolean value) {
        requireVerifiedEmail = value;
    }

    /**
     * Sets the channel's reputation flag.
     */
    public void setReputation(boolean reputation) {
        this.reputation = reputation;
    }

    /** Restricted and moderated, as a channel search reports them (its options bits 1 and 8). */
    private boolean restricted;
    private boolean moderated;

    public void setRestricted(boolean value) {
        restricted = value;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setModerated(boolean value) {
        moderated = value;
    }

    public boolean isModerated() {
        return moderated;
    }

    @Override
    public void reset() {
        // Restores exactly the field initializer values, so a reset instance and a new ChannelInfo
        // hold the same channel settings.
        super.reset();
        type = 0;
        imageType = 1;
        allowTextMessages = 0;
        allowLocations = false;
        reputation = true;
        hasPassword = false;
        cloudHistory = false;
        explicit = false;
        requireVerifiedEmail = false;
        requireVerifiedPhone = 0;
        allowTalkingToAdmins = false;
        allowAnonymousListeners = false;
        adminInterruptTime = 20 * 1000;
        userInterruptTime = 60 * 1000;
        categories = null;
        path = null;
        restricted = false;
        moderated = false;
    }

    @Override
    public JSONObject toJson() {
        // A null from Contact.toJson, which signals its own JSONException, is passed straight
        // through.
        JSONObject o = super.toJson();
        if (o != null) {
            try {
                // The name is written for any timestamp, but the other channel fields wait for a
                // timestamp above 1, so an entry left by resetForUpdate (timestamp 1) gets only
                // its name added here.
                BufferPool.putOptional(o, "channel", this.name);
                if (timestamp > 1) {
                    BufferPool.putOptional(o, "type", ChannelFormat.typeName(type));
                    BufferPool.putOptional(o, "img", ChannelFormat.imageName(imageType));
                    // Values other than 1 and 2 fall to the empty string, which fromJson reads
                    // back as 0.
                    switch (allowTextMessages) {
                        case 1:
                            BufferPool.putOptional(o, "allow_text_messages", "open");
                            break;
                        case 2:
                            BufferPool.putOptional(o, "allow_text_messages", "admin");
                            break;
                        default:
                            BufferPool.putOptional(o, "allow_text_messages", "");
                            break;
                    }
                    // Flags are written only when they differ from their defaults, and fromJson
                    // reads a missing key as that default.
                    if (allowLocations) {
                        o.put("allow_locations", allowLocations);
                    }
                    if (!reputation) {
                        o.put("no_rep", !reputation);
                    }
                    if (hasPassword) {
                        o.put("has_password", hasPassword);
                    }
                    if (cloudHistory) {
                        o.put("cloud_history", cloudHistory);
                    }
                    if (explicit) {
                        o.put("explicit", explicit);
                    }
                    if (requireVerifiedEmail) {
                        o.put("require_verified_email", requireVerifiedEmail);
                    }
                    // Values other than 1 and 2 serialize as "never", which fromJson reads back as
                    // 0.
                    switch (requireVerifiedPhone) {
                        case 1:
                            BufferPool.putOptional(o, "require_verified_phone", "speak");
                            break;
                        case 2:
                            BufferPool.putOptional(o, "require_verified_phone", "always");
                            break;
                        default:
                            BufferPool.putOptional(o, "require_verified_phone", "never");
                            break;
                    }
                    if (allowTalkingToAdmins) {
                        o.put("allow_talking_to_admins", allowTalkingToAdmins);
                    }
                    if (allowAnonymousListeners) {
                        o.put("allow_anonymous_listeners", allowAnonymousListeners);
                    }
                    // Integer division drops any part below a full second: 45000 gives 45 and is
                    // written, while 20999 gives 20 and is omitted as the default.
                    int adminInterruptTime = this.adminInterruptTime / 1000;
                    if (adminInterruptTime != 20) {
                        o.put("admin_interrupt_time", adminInterruptTime);
                    }
                    int userInterruptTime = this.userInterruptTime / 1000;
                    if (userInterruptTime != 60) {
                        o.put("user_interrupt_time", userInterruptTime);
                    }
                    BufferPool.putOptional(o, "categories", categories);
                    BufferPool.putOptional(o, "path", path);
                }
            } catch (JSONException ex) {
                // On any JSON failure the partly built object is discarded and null is returned.
                return null;
            }
        }
        return o;
    }

    @Override
    public JSONObject toSummaryJson() {
        // Unlike toJson, this ignores the timestamp and writes every field, including false flags
        // and default intervals.
        JSONObject o = super.toSummaryJson();
        if (o != null) {
            try {
                o.put("channel", this.name);
                o.put("type", ChannelFormat.typeName(type));
                o.put("img", ChannelFormat.imageName(imageType));
                switch (allowTextMessages) {
                    case 1:
                        o.put("allow_text_messages", "open");
                        break;
                    case 2:
                        o.put("allow_text_messages", "admin");
                        break;
                    default:
                        o.put("allow_text_messages", "");
                        break;
                }
                o.put("allow_locations", allowLocations);
                o.put("no_rep", !reputation);
                o.put("has_password", hasPassword);
                o.put("cloud_history", cloudHistory);
                o.put("explicit", explicit);
                o.put("require_verified_email", requireVerifiedEmail);
                switch (requireVerifiedPhone) {
                    case 1:
                        o.put("require_verified_phone", "speak");
                        break;
                    case 2:
                        o.put("require_verified_phone", "always");
                        break;
                    default:
                        o.put("require_verified_phone", "never");
                        break;
                }
                o.put("allow_talking_to_admins", allowTalkingToAdmins);
                o.put("allow_anonymous_listeners", allowAnonymousListeners);
                // Converted to whole seconds by the same integer division as in toJson.
                o.put("admin_interrupt_time", adminInterruptTime / 1000);
                o.put("user_interrupt_time", userInterruptTime / 1000);
                BufferPool.putArray(o, "categories", categories);
                o.put("path", path);
            } catch (JSONException ex) {
                return null;
            }
        }
        return o;
    }

    /**
     * Returns the minium amount of time between two sequential transmissions from a channel
     * administrator.
     */
    public int getAdminInterruptTime() {
        return adminInterruptTime;
    }

    /**
     * Returns true if anonymous listeners are allowed.
     */
    public boolean isAllowAnonymousListeners() {
        return allowAnonymousListeners;
    }

    /**
     * Returns true if users are allowed to talk to the administrators.
     */
    public boolean isAllowTalkingToAdmins() {
        return allowTalkingToAdmins;
    }

    /**
     * Returns the list of categories.
     */
    public String[] getCategories() {
        return categories;
    }

    /**
     * Returns true if the channel is explicitly tagged.
     */
    public boolean isExplicit() {
        return explicit;
    }

    /**
     * Returns true if the channel requires a password to connect.
     */
    public boolean hasPassword() {
        return hasPassword;
    }

    /**
     * Sets the "allow talking to administrators" flag.
     * @param value New value.
     */
    public void setAllowTalkingToAdmins(boolean value) {
        allowTalkingToAdmins = value;
    }

    /**
     * Sets which users will require phone verification.
     * @param value New vale.
     */
    public void setRequireVerifiedPhone(int value) {
        // Expects 0, 1 or 2; toJson writes any other number as "never".
        requireVerifiedPhone = value;
    }

    @Override
    public Contact clone() {
        // Builds a fresh instance and fills it through copyTo, so the clone shares the categories
        // and languages arrays with this one.
        ChannelInfo channel = new ChannelInfo();
        copyTo(channel);
        return channel;
    }

    /**
     * Sets the "has password" flag.
     */
    public void setHasPassword(boolean value) {
        hasPassword = value;
    }

    /**
     * Sets the "allow locations" flag.
     */
    public void setAllowLocations(boolean value) {
        allowLocations = value;
    }

    /**
     * Sets the minimum time between two sequential transmissions from the same user.
     * @param userInterruptTime New time in milliseconds.
     */
    public void setUserInterruptTime(int userInterruptTime) {
        // Takes milliseconds; toJson later divides by 1000 and writes the result only if it is not
        // 60.
        this.userInterruptTime = userInterruptTime;
    }

    /**
     * Sets channel path.
     * @param value New path.
     */
    public void setPath(String value) {
        path = value;
    }

    /**
     * Sets channel categories.
     * @param value New categories.
     */
    public void setCategories(String[] value) {
        categories = value;
    }

    /**
     * Parses channel details from JSON.
     * @param json The channel JSON.
     * @return Channel details.
     */
    public static ChannelInfo fromJson(JSONObject json) {
        ChannelInfo tmp = new ChannelInfo();
        // A null object, or a record whose "ts" is not positive so that parseJson returns false,
        // yields null.
        if (json != null) {
            if (tmp.parseJson(json)) {
                String value = json.optString("type");
                int type = 0;
                if (value != null) {
                    // Matching is exact and case-sensitive; "Broadcast" or any other string leaves
                    // type 0.
                    switch (value) {
                        case "broadcast":
                            type = 1;
                            break;
                        case "protected":
                            type = 2;
                            break;
                        case "protected+":
                            type = 3;
                            break;
                    }
                }
                tmp.type = type;

                value = json.optString("img");
                // Starts at 0, not at the field default of 1, so a record without "img" parses to
                // image type 0.
                int imageType = 0;
                if (value != null) {
                    switch (value) {
                        case "open":
                            imageType = 1;
                            break;
                        case "premod":
                            imageType = 2;
                            break;
                        case "admin":
                            imageType = 3;
                            break;
                    }
                }
                tmp.imageType = imageType;

                value = json.optString("allow_text_messages");
                int allowTextMessages = 0;
                if (value != null) {
                    if (value.equals("open")) {
                        allowTextMessages = 1;
                    } else if (value.equals("admin")) {
                        allowTextMessages = 2;
                    }
                }
                tmp.allowTextMessages = allowTextMessages;

                tmp.allowLocations = json.optBoolean("allow_locations", false);
                // Stored inverted: "no_rep": true turns reputation off, and an absent key leaves
                // it on.
                tmp.reputation = !json.optBoolean("no_rep", false);
                tmp.hasPassword = json.optBoolean("has_password", false);
                tmp.cloudHistory = json.optBoolean("cloud_history", false);
                tmp.explicit = json.optBoolean("explicit", false);
                tmp.requireVerifiedEmail = json.optBoolean("require_verified_email", false);

                value = json.optString("require_verified_phone");
                int allowPhone = 0;
                if (value != null) {
                    if (value.equals("speak")) {
                        allowPhone = 1;
                    } else if (value.equals("always")) {
                        allowPhone = 2;
                    }
                }
                tmp.requireVerifiedPhone = allowPhone;

                tmp.allowTalkingToAdmins = json.optBoolean("allow_talking_to_admins", false);
                tmp.allowAnonymousListeners = json.optBoolean("allow_anonymous_listeners", false);
                // JSON gives seconds: "admin_interrupt_time": 5 becomes 5000 ms, and a missing key
                // becomes the 20000 ms default.
                tmp.adminInterruptTime = json.optInt("admin_interrupt_time", 20) * 1000;
                tmp.userInterruptTime = json.optInt("user_interrupt_time", 60) * 1000;
                tmp.categories = BufferPool.toStringArray(json.opt("categories"), 7);
                // org.json's optString returns the empty string for an absent "path", and equals
                // treats that the same as null.
                tmp.path = json.optString("path");
                return tmp;
            }
        }
        return null;
    }

    public void setAllowAnonymousListeners(boolean value) {
        allowAnonymousListeners = value;
    }

    /**
     * Milliseconds, like the value getAdminInterruptTime returns.
     */
    public void setAdminInterruptTime(int value) {
        adminInterruptTime = value;
    }

    @Override
    public boolean isChannel() {
        // Makes ContactComparator sort this contact after users and makes toString prefix its name
        // with "channel ".
        return true;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        // super.equals compares the base profile fields but not name or key, so two channels with
        // different names and identical settings are equal; restricted and moderated are not
        // compared either.
        if (other instanceof ChannelInfo && super.equals(other)) {
            ChannelInfo otherChannel = (ChannelInfo)other;
            // path treats null and empty as the same, in the same way the base class compares its
            // strings.
            result = type == otherChannel.type
                && imageType == otherChannel.imageType
                && allowTextMessages == otherChannel.allowTextMessages
                && allowLocations == otherChannel.allowLocations
                && reputation == otherChannel.reputation
                && hasPassword == otherChannel.hasPassword
                && cloudHistory == otherChannel.cloudHistory
                && explicit == otherChannel.explicit
                && requireVerifiedEmail == otherChannel.requireVerifiedEmail
                && requireVerifiedPhone == otherChannel.requireVerifiedPhone
                && allowTalkingToAdmins == otherChannel.allowTalkingToAdmins
                && allowAnonymousListeners == otherChannel.allowAnonymousListeners
                && adminInterruptTime == otherChannel.adminInterruptTime
                && userInterruptTime == otherChannel.userInterruptTime
                && Strings.sameStrings(categories, otherChannel.categories)
                && (path == null ? "" : path).equals(otherChannel.path == null ? "" : otherChannel.path);
        }
        return result;
    }
}
