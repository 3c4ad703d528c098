/*
 * Pairs an ActivityProvider with a target contact and an active flag; isBound needs both
 * references set.
 */
package com.seldezo.ui;

import app.contacts.ContactItem;

class PendingSend {
	PendingSend(ActivityProvider control, ContactItem target) {
		this.control = control;
		this.target = target;
	}

	ActivityProvider control;
	ContactItem target;
	boolean active;

	boolean isBound() {
		return (control != null) && (target != null);
	}
}
