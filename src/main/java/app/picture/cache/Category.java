package app.picture.cache;

import app.collections.StringUtils;

/**
 * Incapsulates a channel category. All instances are immutable.
 */
public class Category {
	public Category(String code, String displayName) {
		this.code = code;
		this.name = displayName;
	}

	private String code;
	private String name;

	/**
	 * Returns the category code.
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * Returns the category display name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns true if this category has the specified code.
	 */
	public boolean matches(String code) {
		// null matches a category whose code is null or empty. Case is ignored.
		if (code == null) {
			code = "";
		}
		return (StringUtils.compareIgnoreCase(code, (this.code != null) ? this.code : "") == 0);
	}
}
