/*
 * Operation listener that shows a localized error toast on its activity, but only while the
 * activity is alive; success does nothing.
 */
package com.seldezo.ui;

import com.seldezo.client.core.OperationListener;
import com.seldezo.platform.AppServices;

import lib.core.strings.LocalizedStrings;

class ActivityErrorListener implements OperationListener {
	final SeldezoActivity activity;

	ActivityErrorListener(SeldezoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(int error) {
		if (activity.isActivityAlive()) {
			// Any code other than 2 or 3, including 0 and negative codes, gets the generic
			// unknown-error text.
			LocalizedStrings strings = AppServices.getStrings();
			// 2: contact is already in the list, 3: not signed in
			String text = error == 2
				? strings.get("add_contact_duplicate")
				: error == 3 ? strings.get("error_not_signed_in")
					: strings.get("error_unknown");
			activity.showToast(text);
		}
	}

	@Override
	public void onSuccess() {
	}

}
