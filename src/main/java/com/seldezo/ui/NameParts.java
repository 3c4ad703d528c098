/*
 * Splits a name into a prefix made of the first two characters and a suffix running from the
 * fourth character on, skipping the third; both parts are compared with a shared
 * PrefixNameComparator that is created on first use. A null name becomes empty. For example,
 * "AB-123" gives "AB" and "123", while "ABC" gives "AB" and "".
 */
package com.seldezo.ui;

import com.seldezo.platform.SortComparator;

class NameParts {
	// ctor()

	public NameParts(String name, String label) {
		if (name == null) {
			name = "";
		}
		
		this.name = name;
		this.label = label;

		if (name.length() > 1) {
			prefix = this.name.substring(0, 2);
			if (this.name.length() > 3) {
				suffix = this.name.substring(3);
			}
		}

		if (prefix == null) {
			prefix = "";
		}
		
		if (suffix == null) {
			suffix = "";
		}
	}

	// getLabel ()

	public String getLabel() {
		return label;
	}
	private String label;

	// getComparator ()

	public static SortComparator getComparator() {
		if (comparator == null) {
			comparator = new PrefixNameComparator();
		}
		return comparator;
	}
	private static SortComparator comparator;

	String prefix;
	String suffix;
	private String name;
}
