package app.transport;

import app.collections.BackgroundTask;

class DelayedAction extends BackgroundTask
{
	DelayedAction(SupernodeClient owner, String name)
	{
		super(name);
		client = owner;
	}

	@Override
	public void execute()
	{
		// Reads the owner's cancelToken when the task runs, not when it is constructed.
		client.stopThread(client.cancelToken);
	}

	final SupernodeClient client;
}
