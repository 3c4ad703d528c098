/*
 * Contact rank that can also carry a linked ContactInfo, a role tag and usage flags, which are
 * saved and restored through JSON next to the parent's fields. The three extra fields are only
 * filled when a company name or a ContactInfo is given. A null classInfo therefore marks a plain
 * entry, and getName, toTabbedString and the constructors all branch on it. sameUser adds its own
 * checks after the parent's.
 */
package app.contacts;

import app.collections.StringUtils;
import com.seldezo.client.core.AppLog;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactEntry extends ContactRank {
    protected String className;
    protected int usage;
    protected ContactInfo classInfo;

    protected ContactEntry(String _name, String _fullName, int _rank, int _flags, String companyName, String companyLogo, String label, String entryClass) {
        super(_name, _fullName, _rank);
        // With an empty company name the usage, link and role tag stay at their defaults, so the
        // _flags argument is dropped.
        if (!Strings.isEmpty(companyName)) {
            usage = _flags;
            classInfo = ContactInfo.create(label, companyName, companyLogo);
            className = entryClass;
        }
    }

    @Override
    public ContactInfo getCrosslink() {
        return classInfo;
    }

    @Override
    public String getRoleTag() {
        return className;
    }

    @Override
    public String getName() {
        // The name order only applies when a link exists: fullName, then className, then the
        // link's display name. For example, an empty fullName with className Admin gives Admin;
        // with no link the parent's name is returned whatever fullName holds.
        String companyName = null;
        if (classInfo != null) {
            if (!Strings.isEmpty(fullName)) {
                return fullName;
            }
            if (!Strings.isEmpty(className)) {
                return className;
            }
            companyName = classInfo.getDisplayName();
        }
        if (!Strings.isEmpty(companyName)) {
            return companyName;
        }
        return super.getName();
    }

    @Override
    public String toTabbedString() {
        String tabbed = name;
        // When a link is present, usage is appended to the name through AppLog's builder before
        // the tab is added; otherwise only the name is used.
        if (classInfo != null) {
            tabbed = AppLog.builder(name, "\n").append(usage).toString();
        }
        return AppLog.concat(tabbed, "\t");
    }

    @Override
    public int getFlags() {
        return usage;
    }

    protected ContactEntry(String _name, String _fullName, int _rank, int _usage, ContactInfo _classInfo, String _className) {
        super(_name, _fullName, _rank);
        if (_classInfo != null) {
            usage = _usage;
            classInfo = _classInfo.copy();
            className = _className;
        }
    }

    @Override
    public ContactEntry copy() {
        ContactEntry entry = new ContactEntry(name, fullName, rank, usage, classInfo, className);
        // The constructor skips usage when classInfo is null, so it is set again here to keep it
        // in the copy.
        entry.usage = usage;
        return entry;
    }

    @Override
    protected String getJsonTag() {
        return "cuwfnaraclas";
    }

    protected ContactEntry() {
    }

    public void clear() {
        name = null;
        classInfo = null;
        usage = 0;
    }

    @Override
    protected void loadFromJson(JSONObject json) {
        // Own fields are read before the parent's; a missing clsn key leaves className null and a
        // missing u key gives zero usage.
        if (json == null) {
            return;
        }
        classInfo = ContactInfo.fromJson(json.optJSONObject("cl"));
        className = json.optString("clsn", null);
        usage = json.optInt("u");
        super.loadFromJson(json);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            if (classInfo != null) {
                json.put("cl", classInfo.toJson());
            }
            // Under org.json, putting a null className removes the clsn key instead of writing it,
            // and loadFromJson reads that back as null.
            json.put("clsn", className);
            json.put("u", usage);
        } catch (JSONException ignored) {
        }

        return json;
    }

    @Override
    public boolean sameUser(ChannelUser other) {
        if (!super.sameUser(other)) {
            return false;
        }

        if (!(other instanceof ContactEntry)) {
            return false;
        }

        if (!ContactInfo.sameInfo(classInfo, ((ContactEntry) other).classInfo)) {
            return false;
        }

        if (usage != ((ContactEntry) other).usage) {
            return false;
        }

        // Role tags are compared through the primary comparator from StringUtils, with null on
        // either side replaced by the empty string.
        SortComparator comparator = StringUtils.getPrimaryFactory();
        return comparator.compare(className != null ? className : "", ((ContactEntry) other).className != null ?
                ((ContactEntry) other).className : "") == 0;
    }
}
