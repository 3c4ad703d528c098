package com.seldezo.ui;

import com.seldezo.client.core.events.PendingUpdate;

import lib.core.model.status.StatusInfo;

/**
 * Receives change and status notifications from list header and section items.
 */
public interface ContactEventListener {
	void notifyChanged(PendingUpdate update, int flag);
	void notifyStatus(StatusInfo info);
}
