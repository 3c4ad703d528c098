package app.transport;

import com.seldezo.client.core.Dispatcher;

/**
 * The second enqueue overload takes a Dispatcher along with the action to post.
 */
public interface TaskQueue
{
	boolean isStopped();

	boolean isEmpty();

	boolean isRunning();

	void cancel();

	void run();

	void enqueue(Runnable action);

	void enqueue(Dispatcher handler, Runnable actionToPost);

	void close();
}
