/*
 * A User made from text, whose title is its name field.
 */
package com.seldezo.ui;

import app.contacts.User;

class PickMapItem extends User {

	PickMapItem(PickMapActivity activity, String text) {
		super(text, "", 0);
	}
	
	@Override
	public String getTitle() {
		return name;
	}
}
