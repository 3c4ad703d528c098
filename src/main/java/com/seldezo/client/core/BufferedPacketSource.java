/*
 * Keeps a cache record's pending flag, data bytes and chunk list in plain fields, and lets the
 * connection state of the owning outgoing message veto retries.
 */
package com.seldezo.client.core;

import app.collections.ItemList;
import app.history.CacheRecord;

class BufferedPacketSource extends CacheRecord {

	final OutgoingMessage outer;

	BufferedPacketSource(OutgoingMessage outer) {
		this.outer = outer;
	}
	
	private boolean flag;
	private byte[] bytes;
	private ItemList dataList;
	
	@Override
	public boolean isPending() {
		return this.flag;
	}

	@Override
	public boolean canRetry() {
		// Retry is refused only while the message is disconnecting, not finished, still connected
		// and in a state other than 1; in every other case the base rule decides.
		if (!outer.disconnecting || outer.finished || !outer.connected || (outer.state == 1))
			return super.canRetry();
		return false;
	}

	@Override
	protected ItemList getChunks() {
		return this.dataList;
	}

	@Override
	protected byte[] getData() {
		return this.bytes;
	}

	@Override
	protected void setChunks(ItemList chunks) {
		this.dataList = chunks;
	}

	@Override
	public void setPending(boolean flag) {
		this.flag = flag;
	}

	@Override
	protected void setData(byte[] data) {
		this.bytes = data;
	}
	
}
