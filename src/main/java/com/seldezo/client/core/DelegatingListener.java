package com.seldezo.client.core;

import app.transport.MessageStore;
import app.transport.MessageStoreListener;

/**
 * Hands the answer to a report request to its sender: a reply means the report was taken
 * (onReportSent), a failure status is reported with its code and text (onReportError). The
 * listener detaches itself first, so the sender hears of one request once.
 */
final class DelegatingListener implements MessageStoreListener {

	private final ReportSender sender;

	DelegatingListener(ReportSender sender) {
		this.sender = sender;
	}

	@Override
	public void onChunks(MessageStore store, byte[][] chunks) {
		store.setListener(null);
		sender.onReportSent();
	}

	@Override
	public void onStatus(MessageStore store, int status, String extras) {
		store.setListener(null);
		sender.onReportError(status + "; " + extras);
	}
}
