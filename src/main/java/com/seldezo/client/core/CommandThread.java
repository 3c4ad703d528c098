/*
 * Runs ClientSession's client loop for one session on a background task, logging to the file store
 * when the loop starts and after it returns.
 */
package com.seldezo.client.core;

import app.collections.BackgroundTask;

import com.seldezo.platform.AppGlobals;

class CommandThread extends BackgroundTask
{
	CommandThread(ClientSession owner, String identifier)
	{
		super(identifier);
		this.owner = owner;
	}

	final ClientSession owner;

	@Override
	protected void execute()
	{
		AppGlobals.getFileStore().log("Command thread is starting");
		ClientSession.runClientLoop(owner);
		AppGlobals.getFileStore().log("Command thread is dying");
	}
}
