/*
 * Orders conversations or LongValue keys by invite time, newest first, since the arguments are
 * swapped into Long.compare. Other objects count as time 0.
 */
package app.contacts;

import app.collections.LongValue;

import com.seldezo.platform.SortComparator;

final class ConversationComparator extends SortComparator
{
	@Override
	public int compare(Object a, Object b)
	{
		long main = 0;
		if (a instanceof AdhocConversation)
			main = ((AdhocConversation)a).invitedOn;
		else if (a instanceof LongValue)
			main = ((LongValue)a).getValue();

		long add = 0;
		if (b instanceof AdhocConversation)
			add = ((AdhocConversation)b).invitedOn;
		else if (b instanceof LongValue)
			add = ((LongValue)b).getValue();

		// With times 5 and 9, compare(5, 9) is positive, so 9 sorts first.
		return Long.compare(add, main);
	}
}
