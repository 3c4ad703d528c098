/*
 * Sends the unblock_contact command for a list of users, replacing the inherited requests with
 * ones built for that command before building the body.
 */
package com.seldezo.client.core;

import java.util.List;

/**
 * This request implements the "unblock_contact" command.
 */
class UnblockContactsRequest extends DeclineContactRequest
{
	public UnblockContactsRequest(ClientSession session, List users)
	{
		super(session);
		requests = buildRequests("unblock_contact", users);
		buildBody();
	}
}
