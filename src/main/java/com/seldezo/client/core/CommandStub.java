/*
 * Packet subclass that carries a raw byte array and is built only through its CommandStubAccess
 * constructor.
 */
package com.seldezo.client.core;

class CommandStub extends Packet {

	private CommandStub() {
	}

	CommandStub(CommandStubAccess access) {
	}

	byte[] data;
}
