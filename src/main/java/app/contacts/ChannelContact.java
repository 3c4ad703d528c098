package app.contacts;

import com.seldezo.platform.MediaUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel user that also carries a full name (the second argument of ChannelUser.create, filled
 * from "author_full_name"). The display name is the full name when one is set, else the name.
 * JSON tag "cuwfn".
 */
public class ChannelContact extends ChannelUser {
	protected String fullName;

	protected ChannelContact() {
	}

	public ChannelContact(String name, String fullName) {
		super(name);
		this.fullName = fullName;
	}

	public String getFullName() {
		return fullName;
	}

	@Override
	public String getDisplayName() {
		if (!MediaUtils.isEmpty(fullName)) {
			return fullName;
		}
		return name;
	}

	@Override
	protected String getJsonTag() {
		return "cuwfn";
	}

	@Override
	protected void loadFromJson(JSONObject json) {
		super.loadFromJson(json);
		if (json != null) {
			fullName = json.optString("fn", null);
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			if (fullName != null) {
				json.put("fn", fullName);
			}
		}
		catch (JSONException ignored) {
		}
		return json;
	}

	@Override
	public String toTabbedString() {
		return super.toTabbedString() + (fullName != null ? fullName : "") + "\t";
	}

	@Override
	public ChannelUser copy() {
		return new ChannelContact(name, fullName);
	}
}
