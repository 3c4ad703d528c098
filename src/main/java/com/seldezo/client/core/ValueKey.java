/*
 * Holds a status number, which starts at -1, and a normalized text. The static matches compares
 * both against a given pair.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;
import app.contacts.ContactItem;

/**
 * Stores a status number and a normalized text.
 */
class ValueKey {
	
	private int number = -1;
	private String hash = "";

	public ValueKey() {}
	
	public void set(int number, String hash) {
		this.number = number;
		this.hash = normalize(hash);
	}
	
	public int getNumber() {
		return number;
	}
	
	public void reset() {
		this.number = -1;
		this.hash = "";
	}
	
	@Override
	public String toString() {
		return ContactItem.statusName(number);
	}

	public String getHash() {
		return hash;
	}
	
	/**
	 * A null key never matches. When the numbers are equal and are 0, the text is not compared.
	 * For example, after set(2, h) a key matches (2, h2) only if both texts normalize to the same
	 * string.
	 */
	public static boolean matches(ValueKey value, int number, String hash) {
		int n1 = value == null ? -1 : value.number;
		String hash1 = value == null ? null : value.hash;
		return (value != null) && 
		((n1 == number) && 
			((n1 == 0) || (normalize(hash1).compareTo(normalize(hash)) == 0))); 
	}
	
	static String normalize(String hash) {
		String norm = StringUtils.flattenText(hash, true);
		// A null from flattenText becomes "", so compareTo never receives null.
		return norm == null ? "" : norm;
	}

}
