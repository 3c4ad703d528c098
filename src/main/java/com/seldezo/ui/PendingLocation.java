/*
 * Carries a contact with x and y coordinates, a label and a weight, all still mutable after
 * construction.
 */
package com.seldezo.ui;

import app.contacts.ContactItem;

class PendingLocation {
	PendingLocation(ContactItem value, double x, double y, String label, double weight) {
		this.value = value;
		this.x = x;
		this.y = y;
		this.label = label;
		this.weight = weight;
	}

	ContactItem value;
	double x;
	double y;
	String label;
	double weight;
}
