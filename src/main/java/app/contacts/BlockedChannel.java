package app.contacts;

import app.collections.SortEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blocked channel name with its sort key (the order in which it was blocked).
 */
public class BlockedChannel extends SortEntry {
    public BlockedChannel(String name, long sortKey) {
        super(name, sortKey);
    }

    /** The stored form, as ContactList reads it back from "blocked_channels_list": {"name": ...}. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public String toString() {
        return name;
    }
}
