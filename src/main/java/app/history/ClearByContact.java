/*
 * Removes every history item that matches one contact, lowers the per-kind counter for each
 * removed item, and hands the item to the pending list. Image items also have their media entries
 * deleted. The step's Runnable is returned once from prepare, or run by cancel if prepare never
 * handed it out.
 */
package app.history;

import app.collections.ItemList;
import app.collections.WaitSignal;
import app.contacts.ContactItem;

class ClearByContact extends Step {

	public ClearByContact(ContactItem contact, Runnable action) {
		this.contact = contact;
		this.action = action;
	}
	
	private ContactItem contact;
	private Runnable action;
	
	@Override
	public Runnable prepare(MessageHistory target, RingCacheFile cache, MediaCache media, ItemList pending, WaitSignal signal) {
		ItemList items = target.items;
		synchronized (items) {
			if (contact != null) {
				// Walks backwards so that removing index i does not shift the items still to be
				// visited.
				for (int i = items.size() - 1; i >= 0; i--) {
					HistoryItem item = (HistoryItem)items.get(i);
					if (item.matchesContact(contact)) {
						items.remove(i);
						// Kinds 4, 16, 32, 64, 128, 256, 1024 and 2048 share the admin counter; a
						// matching item whose kind has no counter below is still removed and
						// handed on.
						int kind = item.getKindCode();
						if (kind == 1) {
							target.voiceCounter.decrement();
						} else if (kind == 2) {
							target.alertCounter.decrement();
						} else if (kind == 8) {
							target.imageCounter.decrement();
							media.deleteEntries((ChatMessage)item);
						} else if (kind == 512) {
							target.locationCounter.decrement();
						} else if ((kind == 4) ||
								(kind == 16) ||
								(kind == 32) ||
								(kind == 64) ||
								(kind == 128) ||
								(kind == 256) ||
								(kind == 2048) ||
								(kind == 1024)) {
							target.adminCounter.decrement();
						} else if (kind == 4096) {
							target.textCounter.decrement();
						} else if (kind == 8192) {
							target.emergencyCounter.decrement();
						}
						pending.add(item);
					}
				}
			}
		}
		Runnable result = action;
		action = null;
		return result;
	}
	
	@Override
	public void cancel() {
		Runnable r = action;
		action = null;
		if (r != null) {
			r.run();
		}
	}

}
