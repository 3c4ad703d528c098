package app.contacts;

import com.seldezo.platform.MediaUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full channel user: name, full name, roles, flags, crosslink (id in tag, company in roleTag, or
 * a ContactInfo taken from the contact list), extra info and status. JSON tag "cuwfnaraclas".
 */
public class ChannelUserRecord extends Rank {
	protected int flags;
	protected String tag;
	protected String roleTag;
	protected String info;
	protected String status;
	protected ContactInfo crosslink;

	protected ChannelUserRecord() {
	}

	public ChannelUserRecord(String name, String fullName, int roles, int flags, String tag, String roleTag, String info, String status) {
		super(name, fullName, roles);
		this.flags = flags;
		this.tag = tag;
		this.roleTag = roleTag;
		this.info = info;
		this.status = status;
		if (!MediaUtils.isEmpty(tag)) {
			this.crosslink = ContactInfo.create(tag, roleTag, null);
		}
	}

	public ChannelUserRecord(String name, String fullName, int roles, int flags, ContactInfo crosslink, String status) {
		super(name, fullName, roles);
		this.flags = flags;
		this.crosslink = crosslink;
		this.status = status;
		if (crosslink != null) {
			this.tag = crosslink.getId();
			this.roleTag = crosslink.getCompanyName();
		}
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public String getRoleTag() {
		return roleTag;
	}

	public String getInfo() {
		return info;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public ContactInfo getCrosslink() {
		return crosslink;
	}

	@Override
	protected String getJsonTag() {
		return "cuwfnaraclas";
	}

	@Override
	protected void loadFromJson(JSONObject json) {
		super.loadFromJson(json);
		if (json == null) {
			return;
		}
		flags = json.optInt("u");
		tag = json.optString("ct", null);
		roleTag = json.optString("crt", null);
		info = json.optString("i", null);
		status = json.optString("s", null);
		crosslink = ContactInfo.fromJson(json.optJSONObject("c"));
		if ((crosslink == null) && !MediaUtils.isEmpty(tag)) {
			crosslink = ContactInfo.create(tag, roleTag, null);
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			if (flags != 0) {
				json.put("u", flags);
			}
			if (tag != null) {
				json.put("ct", tag);
			}
			if (roleTag != null) {
				json.put("crt", roleTag);
			}
			if (info != null) {
				json.put("i", info);
			}
			if (status != null) {
				json.put("s", status);
			}
			if (crosslink != null) {
				json.put("c", crosslink.toJson());
			}
		}
		catch (JSONException ignored) {
		}
		return json;
	}

	@Override
	public String toTabbedString() {
		return super.toTabbedString() + flags + "\t" + (tag != null ? tag : "") + "\t";
	}

	@Override
	public ChannelUser copy() {
		ChannelUserRecord copy = new ChannelUserRecord(name, fullName, roles, flags, tag, roleTag, info, status);
		copy.crosslink = crosslink;
		return copy;
	}
}
