/*
 * A Contact that also carries a trimmed display name. It is built from a JSON object or string and
 * written back as full or summary JSON. copyTo, clone and equals take the extra field into
 * account. Construction returns null for null, empty or unparsable input, or when the base parse
 * rejects the object.
 */
package app.picture.cache;

import com.seldezo.platform.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.BufferPool;

public class UserRecord extends Contact {
	public UserRecord() {
	}

	public static UserRecord fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		UserRecord result = new UserRecord();
		if (result.parseJson(json)) {
			return result;
		}
		return null;
	}

	public static UserRecord fromJsonString(String json) {
		if (!Strings.isEmpty(json)) {
			try {
				// Any exception thrown while parsing the string is swallowed and gives null.
				return fromJson(new JSONObject(json));
			} catch (Throwable ex) {
			}
		}
		return null;
	}

	@Override
	public void copyTo(Contact dst) {
		// When dst is not a UserRecord nothing is copied, not even the base fields.
		if (dst instanceof UserRecord) {
			super.copyTo(dst);
			((UserRecord)dst).displayName = this.displayName;
		}
	}

	@Override
	public Contact clone() {
		UserRecord result = new UserRecord();
		copyTo(result);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Base equality is required first; the display names are then compared exactly.
		if (!(obj instanceof UserRecord) || !super.equals(obj)) {
			return false;
		}
		UserRecord user = (UserRecord)obj;
		// A null displayName and an empty one compare equal.
		String x = (this.displayName != null) ? this.displayName : "";
		String y = (user.displayName != null) ? user.displayName : "";
		return x.equals(y);
	}

	private String displayName;

	@Override
	public boolean parseJson(JSONObject json) {
		// When the base parse fails, displayName is left as it was.
		if (!super.parseJson(json)) {
			return false;
		}
		// optString gives "" when "name" is absent, so displayName is never null after a parse.
		this.displayName = json.optString("name").trim();
		return true;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		if (json != null) {
			try {
				BufferPool.putString(json, "user", this.name);
				// "name" is only written when the inherited timestamp is above 1. A JSONException
				// discards the whole object, so the result is null rather than partial.
				if (this.timestamp > 1) {
					BufferPool.putString(json, "name", this.displayName);
				}
			} catch (JSONException ex) {
				json = null;
			}
		}
		return json;
	}

	@Override
	public JSONObject toSummaryJson() {
		JSONObject json = super.toSummaryJson();
		if (json != null) {
			try {
				// The summary always writes both fields, even a null display name.
				json.put("user", this.name);
				json.put("name", this.displayName);
			} catch (JSONException ex) {
				json = null;
			}
		}
		return json;
	}

	@Override
	public void reset() {
		super.reset();
		// After reset, displayName is null, while a parse always leaves it non-null.
		this.displayName = null;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String value) {
		// Trims surrounding spaces but keeps null as null.
		this.displayName = (value != null) ? value.trim() : null;
	}
}
