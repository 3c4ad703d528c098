package com.seldezo.client.core;

/**
 * The access token of CommandStub's constructor: only code of this package makes command
 * packets (callers pass null).
 */
final class CommandStubAccess {
	private CommandStubAccess() {
	}
}
