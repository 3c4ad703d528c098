package app.picture.cache;

import app.util.BufferPool;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

import app.collections.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact details.
 */
public abstract class Contact {
    /**
     * 0 means not loaded. parseJson() accepts only values above 0. 1 marks a placeholder from
     * resetForUpdate(), and toJson() writes details only above 1.
     */
    protected long timestamp;
    protected String name;
    protected String key;
    protected String voice;
    protected String picture;
    protected String pictureThumb;
    protected String location;
    protected String website;
    protected String about;
    protected boolean hidePicture;
    protected String[] languages;
    protected long updateTime;

    private long created;

    /**
     * One shared instance is handed to every caller.
     */
    private static SortComparator defaultComparator = new ContactComparator();

    /**
     * Returns a default comparator for account.
     * @return A comparator object.
     */
    public static SortComparator getDefaultComparator() {
        return defaultComparator;
    }

    /**
     * Copy contact information to another instance.
     * @param contact Instance to be filed with contact information.
     */
    public void copyTo(Contact contact) {
        // Shallow copy: the languages array is shared. A null target is ignored.
        if (contact != null) {
            contact.name = this.name;
            contact.key = this.key;
            contact.location = this.location;
            contact.website = this.website;
            contact.about = this.about;
            contact.languages = this.languages;
            contact.voice = this.voice;
            contact.hidePicture = this.hidePicture;
            contact.created = this.created;
            contact.timestamp = this.timestamp;
            contact.updateTime = this.updateTime;
            contact.picture = this.picture;
            contact.pictureThumb = this.pictureThumb;
        }
    }

    /**
     * Copies changes from specified contact to this instance of contact.
     * @param contact Contact containing changes to be applied.
     * @return True if changes were copied.
     */
    public boolean syncIfChanged(Contact contact) {
        // Only timestamps are compared, so content that differs under an equal timestamp is not
        // copied. The copy runs through the source's copyTo, so a ChannelInfo source fills only a
        // ChannelInfo.
        boolean changed = contact != null && this.timestamp != contact.timestamp;
        if (changed) {
            contact.copyTo(this);
        }
        return changed;
    }

    /**
     * Overrides the contact's name.
     * @param name New name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the contact's key.
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the list of contact's languages.
     */
    public String[] getLanguages() {
        return languages;
    }

    @Override
    public boolean equals(Object o) {
        // Name and key take no part in equality. Null and empty strings are treated alike.
        boolean result = false;
        if (o instanceof Contact) {
            Contact c = (Contact)o;
            // Two contacts that both have negative timestamps are considered equal
            if ((timestamp < 0 && c.timestamp < 0)
                || ((location == null ? "" : location).equals(c.location == null ? "" : c.location)
                && (website == null ? "" : website).equals(c.website == null ? "" : c.website)
                && (about == null ? "" : about).equals(c.about == null ? "" : c.about)
                && Strings.sameStrings(languages, c.languages)
                && (voice == null ? "" : voice).equals(c.voice == null ? "" : c.voice)
                && hidePicture == c.hidePicture
                && created == c.created
                && timestamp == c.timestamp
                && updateTime == c.updateTime
                && (picture == null ? "" : picture).equals(c.picture == null ? "" : c.picture)
                && (pictureThumb == null ? "" : pictureThumb).equals(c.pictureThumb == null ? "" : c.pictureThumb)))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets the contact's website.
     */
    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Returns the contact's location.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Returns the contact's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the "updateTime" value if it is set, otherwise the "timestamp" value.
     */
    public long getEffectiveTimestamp() {
        // With updateTime 0 and timestamp 500 this returns 500. With updateTime 900 it returns
        // 900.
        if (updateTime > 0) {
            return updateTime;
        }
        return timestamp;
    }

    /**
     * Returns the thumbnail URL.
     */
    public String getPictureThumb() {
        return pictureThumb;
    }

    /**
     * Returns the timestamp for the latest contact update.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns true if the contact is using a custom photo.
     */
    public boolean hasPicture() {
        // Decided by the thumbnail alone; a full picture URL without a thumbnail counts as no
        // picture.
        return !Strings.isEmpty(pictureThumb);
    }

    /**
     * Resets the contact.
     */
    public void reset() {
        name = null;
        key = null;
        location = null;
        website = null;
        about = null;
        languages = null;
        voice = null;
        hidePicture = false;
        created = 0;
        timestamp = 0;
        updateTime = 0;
        picture = null;
        pictureThumb = null;
    }

    /**
     * Resets dynamic information.
     */
    public void resetForUpdate() {
        // Keeps name and created, and sets timestamp to 1 so toJson() writes only the identity
        // until fresh data is parsed.
        key = null;
        location = null;
        website = null;
        about = null;
        languages = null;
        voice = null;
        hidePicture = false;
        timestamp = 1;
        updateTime = 0;
        picture = null;
        pictureThumb = null;
    }

    /**
     * Converts the contact to JSON.
     * @return Contact JSON.
     */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            BufferPool.putOptional(o, "ts", timestamp, 0);
            // At timestamp 0 or 1 only "ts" is written, since the other fields hold no loaded
            // data.
            if (timestamp > 1) {
                BufferPool.putOptional(o, "key", key);
                BufferPool.putOptional(o, "location", location);
                BufferPool.putOptional(o, "website", website);
                BufferPool.putOptional(o, "about", about);
                BufferPool.putOptional(o, "languages", languages);
                BufferPool.putOptional(o, "voice", voice);
                if (hidePicture) {
                    o.put("hide_picture", hidePicture);
                }
                BufferPool.putOptional(o, "created", created, 0);
                BufferPool.putOptional(o, "ti", updateTime, 0);
                BufferPool.putOptional(o, "picture", picture);
                BufferPool.putOptional(o, "picture_thumb", pictureThumb);
            }
        } catch (JSONException ex) {
            o = null;
        }
        return o;
    }

    /**
     * Converts summary contact information to JSON.
     * @return Summary JSON.
     */
    public JSONObject toSummaryJson() {
        // Leaves out timestamps, key, voice and pictures.
        JSONObject o = new JSONObject();
        try {
            o.put("location", location);
            o.put("website", website);
            o.put("about", about);
            BufferPool.putArray(o, "languages", languages);
        } catch (JSONException ex) {
            o = null;
        }
        return o;
    }

    @Override
    public String toString() {
        return (isChannel() ? "channel " : "user ") + name;
    }

    /**
     * Returns true if the contact's photo should not be displayed.
     */
    public boolean isHidePicture() {
        return hidePicture;
    }

    /**
     * Sets the thumbnail URL.
     */
    public void setPictureThumb(String value) {
        this.pictureThumb = value;
    }

    /**
     * Sets the contact's voice.
     */
    public void setVoice(String voice) {
        this.voice = voice;
    }

    /**
     * Returns the contact's photo.
     */
    public String getPicture() {
        return picture;
    }

    /**
     * Sets the contact's location.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns the creation timestamp.
     */
    public long getCreated() {
        return created;
    }

    /**
     * Sets the contact's timestamp.
     * @param value New timestamp value.
     */
    public void setTimestamp(long value) {
        timestamp = value;
    }

    /**
     * Returns the contact's about information.
     */
    public String getAbout() {
        return about;
    }

    /**
     * Sets the contact's about information.
     */
    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * Sets the contact's languages.
     */
    public void setLanguages(String[] value) {
        languages = value;
    }

    /**
     * Updates the contact's update timestamp.
     */
    public void setUpdateTime(long value) {
        updateTime = value;
    }

    /**
     * Populates the contact with information from specified JSON.
     * @param json JSON to be used to populate information.
     * @return True if the contact was populated with data.
     */
    public boolean parseJson(JSONObject json) {
        // The timestamp is overwritten even when parsing is rejected; the other fields keep their
        // old values. A null json throws NullPointerException.
        timestamp = json.optLong("ts", 0);
        if (timestamp > 0) {
            key = json.optString("key");
            created = json.optLong("created", 0);
            location = json.optString("location");
            website = json.optString("website");
            about = json.optString("about");
            languages = BufferPool.toStringArray(json.opt("languages"), 7);
            voice = json.optString("voice");
            hidePicture = json.optBoolean("hide_picture");
            updateTime = json.optLong("ti", 0);
            picture = json.optString("picture");
            pictureThumb = json.optString("picture_thumb");
            return true;
        }
        return false;
    }

    /**
     * Lowercases both strings, converts each of them with <code>StringUtils.hashToHex</code> and
     * returns the concatenation of the results.
     *
     * @param name     Contact name.
     * @param username Username.
     * @return Composite key.
     */
    public static String joinKeys(String name, String username) {
        // Both parts are lowercased before hashing, so the key ignores case in the name and the
        // username.
        return StringUtils.hashToHex(Strings.lowerCase(name)) + StringUtils.hashToHex(
            Strings.lowerCase(username));
    }

    @Override
    public abstract Contact clone();

    /**
     * Returns true if this contact is a channel.
     * @return Override this function in subclasses to implement custom behavior.
     */
    public boolean isChannel() {
        return false;
    }

    /**
     * Returns website associated with this contact or channel.
     */
    public String getWebsite() {
        return website;
    }

    /**
     * Returns the contact's voice.
     */
    public String getVoice() {
        return voice;
    }
}
