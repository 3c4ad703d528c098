/*
 * A ResultWaiter that stores the result in an ItemTask and dispatches that task through the given
 * Dispatcher; the history argument is accepted but not kept.
 */
package app.history;

import com.seldezo.client.core.Dispatcher;

class ContactCacheTask extends ResultWaiter {

	final ItemTask item;
	final Dispatcher dispatcher;

	ContactCacheTask(
		MessageHistory history,
		String target,
		boolean text,
		int _return1,
		int _return2,
		String sound1,
		String sound2,
		String noSound1,
		String noSound2,
		String text1,
		ItemTask item,
		Dispatcher dispatcher) {
		super(
			target,
			text,
			_return1,
			_return2,
			sound1,
			sound2,
			noSound1,
			noSound2,
			text1);
		this.item = item;
		this.dispatcher = dispatcher;
	}

	@Override
	protected void setResult(HistoryItem result) {
		item.setItem(result);
		// The item is set before dispatch, so the dispatched task already holds the result.
		Dispatcher.dispatch(item, dispatcher);
	}
}
