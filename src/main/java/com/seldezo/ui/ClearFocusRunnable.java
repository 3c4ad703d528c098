/*
 * Runnable that clears focus from the add-contact activity's search field through KeyboardUtils.
 */
package com.seldezo.ui;

public final class ClearFocusRunnable implements Runnable {
	public final AddContactActivity activity;
	@Override
	public final void run() {
		KeyboardUtils.clearFocus(activity.searchEdit);
	}
	public ClearFocusRunnable(AddContactActivity activity) {
		this.activity = activity;
	}
}
