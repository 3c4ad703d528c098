package com.seldezo.client.core;

import java.util.List;

/**
 * A request that blocks a list of contacts.
 */
class BlockContactRequest extends DeclineContactRequest {
	
	/**
	 * Blocks the contacts in list <code>contacts</code>.
	 * @param client	Client session.
	 * @param contacts	List of contacts to block.
	 */
	public BlockContactRequest(ClientSession client, List contacts) {
		super(client);
		// The request is sent from the constructor, so creating the object starts the network
		// call.
		requestBody = buildRequests("block_contact", contacts);
		this.send();
	}

}
