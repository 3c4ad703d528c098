/*
 * Immutable pair of a boolean flag and a contact record, both fixed by the constructor and read
 * back through getters.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;

public class ResultHolder {
	private boolean flag;
	private ContactItem record;
	
	public ResultHolder(boolean flag, ContactItem channel) {
		this.flag = flag;
		this.record = channel;
	}
	
	public boolean isFlag() {
		return this.flag;
	}
	
	public ContactItem getRecord() {
		return this.record;
	}
}
