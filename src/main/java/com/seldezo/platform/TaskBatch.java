/*
 * Runs a list of SocketTask objects one after another, in list order, when the background task
 * executes.
 */
package com.seldezo.platform;

import app.collections.BackgroundTask;

import java.util.LinkedList;

class TaskBatch extends BackgroundTask
{
	TaskBatch(BlockedSocketReaper reaper, String s, LinkedList socketTasks)
	{
		super(s);
		tasks = socketTasks;
	}
	final LinkedList tasks;
	@Override
	protected void execute()
	{
		for (Object task : tasks)
			((SocketTask) task).run();
	}
}
