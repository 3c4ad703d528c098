/*
 * A SignalDialog driven by client events: the listed event types enable the positive button only
 * while the session reports a pending login, and type 100 hides the soft keyboard and dismisses
 * the dialog if the session is kept alive.
 */
package com.seldezo.ui;

import app.util.BufferPool;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.Event;

class ClearTextEventHandler extends SignalDialog {
	final ClearButtonEditText searchField;
	final ClientSession client;

	ClearTextEventHandler(App app, boolean canCancel, boolean touchOutside, boolean canRetry, ClientSession client, ClearButtonEditText editText) {
		super(canCancel, touchOutside, canRetry);
		this.client = client;
		searchField = editText;
	}

	@Override
	public void onEvent(Event e) {
		switch (e.getType()) {
			case 0:
			case 1:
			case 21:
			case 22:
			case 23:
			case 24:
			case 54:
				setPositiveEnabled(client.isLoginPending());
				break;
			case 100:
				if (client.isKeepAlive()) {
					BufferPool.hideSoftInput(searchField);
					dismiss();
				}
				break;
		}
	}

	@Override
	public void onDismissed() {
		// On dismissal, auto hide is turned back on through the shared SeldezoBase instance.
		SeldezoBase.getInstance().enableAutoHide();
	}
}
