package app.contacts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel user with full name and role bits (0x01 owner, 0x02 moderator, 0x40 operator,
 * 0x80 admin; see ChannelUser). Unlike the base class, roles can be changed. JSON tag "cuwfnar".
 */
public class Rank extends ChannelContact {
	protected int roles;

	protected Rank() {
	}

	public Rank(String name, String fullName, int roles) {
		super(name, fullName);
		this.roles = roles;
	}

	@Override
	public int getRoles() {
		return roles;
	}

	@Override
	public void setRoles(int roles) {
		this.roles = roles;
	}

	@Override
	protected String getJsonTag() {
		return "cuwfnar";
	}

	@Override
	protected void loadFromJson(JSONObject json) {
		super.loadFromJson(json);
		if (json != null) {
			roles = json.optInt("r");
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			if (roles != 0) {
				json.put("r", roles);
			}
		}
		catch (JSONException ignored) {
		}
		return json;
	}

	@Override
	public String toTabbedString() {
		return super.toTabbedString() + roles + "\t";
	}

	@Override
	public ChannelUser copy() {
		return new Rank(name, fullName, roles);
	}
}
