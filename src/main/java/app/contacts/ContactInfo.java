/*
 * Holds a contact id with an optional network, company logo and company name. It is read from and
 * written to JSON where the optional fields sit under "params". getHash caches a hash of the logo
 * that readParams clears, and sameInfo compares all four fields.
 */
package app.contacts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo {
	
	/**
	 * Private, so instances come only from create and fromJson.
	 */
	private ContactInfo() {
	}

	public static ContactInfo create(String id, String companyName, String companyLogo) {
		ContactInfo c = new ContactInfo();
		c.id = id;
		c.companyName = companyName;
		c.companyLogo = companyLogo;
		return c;
	}

	/**
	 * Returns null for null JSON or a missing or empty id.
	 */
	public static ContactInfo fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		String id = json.optString("id", null);
		if (Strings.isEmpty(id)) {
			return null;
		}
		ContactInfo ci = new ContactInfo();
		ci.id = id;
		ci.readParams(json);
		return ci;
	}

	/**
	 * Lazily creates one ClassComparator and keeps it in a static field for later calls.
	 */
	public static SortComparator getComparator()
	{
        SortComparator logoLoader = ContactInfo.logoLoader;
		if (logoLoader == null)
		{
			logoLoader = new ClassComparator();
            ContactInfo.logoLoader = logoLoader;
		}
		return logoLoader;
	}
	
	public String getCompanyName() {
		return companyName;
	}

	public String getDisplayName() {
		// Falls back to id when the company name is null or empty.
		if (!Strings.isEmpty(companyName)) {
			return companyName;
		}
		return id;
	}

	public String getId() {
		return id;
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	public long getHash() {
		// 0 means not computed, so an empty logo, or a logo whose hash is 0, is recomputed on
		// every call.
		if (cachedHash == 0) {
			cachedHash = Strings.isEmpty(companyLogo) ? 0 : StringUtils.stringHash(companyLogo);
		}
		return cachedHash;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			// params is written only when at least one field is non-null; readParams reads its
			// absence as all three null.
			if ((network != null) || (companyLogo != null) || (companyName != null)) {
				JSONObject params = new JSONObject();
				if (network != null) {
					params.put("network", network);
				}
				if (companyLogo != null) {
					params.put("company_logo", companyLogo);
				}
				if (companyName != null) {
					params.put("company_name", companyName);
				}
				json.put("params", params);
			}
		}
		catch (JSONException exc) {
			// Doesn't happen
		}
		return json;
	}

	public ContactInfo copy() {
		// cachedHash is not carried over and is recomputed on first use.
		ContactInfo copy = create(id, companyName, companyLogo);
		copy.network = network;
		return copy;
	}

	public void readParams(JSONObject json) {
		if (json == null) {
			return;
		}
		JSONObject params = json.optJSONObject("params");
		// Missing keys become null, so every call fully replaces the three fields.
		if (params != null) {
			network = params.optString("network", null);
			companyLogo = params.optString("company_logo", null);
			companyName = params.optString("company_name", null);
		} else {
			network = null;
			companyLogo = null;
			companyName = null;
		}
		// The logo may have changed, so the cached hash must be recomputed.
		cachedHash = 0;
	}

	public static boolean sameInfo(ContactInfo info, ContactInfo other) {
		if (info == other) {
			return true;
		}
		// Two nulls count as the same; one null against a non-null is different. Only companyName
		// uses compareText, and the other fields use compareNullSafe.
		if ((info == null) || (other == null)) {
			return false;
		}
		return (StringUtils.compareNullSafe(info.id, other.id) == 0) 
				&& (StringUtils.compareNullSafe(info.network, other.network) == 0)
				&& (StringUtils.compareNullSafe(info.companyLogo, other.companyLogo) == 0) 
				&& (StringUtils.compareText(info.companyName, other.companyName) == 0);
	}

	private String id;
	private String network;
	private String companyLogo;
	private String companyName;
	private long cachedHash;
	
	private static SortComparator logoLoader;
}
