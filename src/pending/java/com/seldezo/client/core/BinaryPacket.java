package com.seldezo.client.core;

import app.collections.ItemList;

class BinaryPacket extends Packet {

	public byte[] data;

	public ItemList extras;

	/**
	 * The constructor is private, so instances can only be created inside this class.
	 */
	private BinaryPacket() {
	}
}
