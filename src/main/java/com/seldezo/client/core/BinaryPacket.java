package com.seldezo.client.core;

import app.collections.ItemList;
import app.transport.ServerAddress;

class BinaryPacket extends Packet {

	public byte[] data;

	public ItemList extras;

	/**
	 * The constructor is private, so instances can only be created inside this class.
	 */
	private BinaryPacket() {
	}

	/** A packet for target (null: set later). */
	BinaryPacket(ServerAddress target) {
		super(target);
	}
}
