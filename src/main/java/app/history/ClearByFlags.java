/*
 * Clears every history item whose kind bit is set in flags and moves the removed items to the
 * pending list. The voice, alert, image, location, text and emergency counters of the selected
 * kinds are reset to 0, while items of the admin kinds decrement the admin counter one by one.
 * After the item lock is released, the voice flag also resets the ring cache and the image flag
 * prunes the media cache.
 */
package app.history;

import app.collections.ItemList;
import app.collections.WaitSignal;

class ClearByFlags extends Step {
	public ClearByFlags(int flags, Runnable callback) {
		this.flags = flags;
		this.action = callback;
	}
	
	private int flags;
	private Runnable action;
	
	@Override
	public Runnable prepare(MessageHistory target, RingCacheFile cache, MediaCache media, ItemList pending, WaitSignal signal) {
		ItemList items = target.items;
		synchronized (items) {
			if ((flags & 1) != 0) {
				target.voiceCounter.setCount(0);
			}
			if ((flags & 2) != 0) {
				target.alertCounter.setCount(0);
			}
			if ((flags & 8) != 0) {
				target.imageCounter.setCount(0);
			}
			if ((flags & 0x200) != 0) {
				target.locationCounter.setCount(0);
			}
			if ((flags & 0x1000) != 0) {
				target.textCounter.setCount(0);
			}
			if ((flags & 0x2000) != 0) {
				target.emergencyCounter.setCount(0);
			}
			for (int i = items.size() - 1; i >= 0; i--) {
				HistoryItem o = (HistoryItem)items.get(i);
				int kind = o.getKindCode();
				if ((flags & kind) != 0) {
					items.remove(i);
					pending.add(o);
					// 0xdf4 is the sum of 4, 16, 32, 64, 128, 256, 1024 and 2048, so a kind 16
					// item decrements the admin counter and a kind 8 item does not.
					if ((kind & 0xdf4) != 0) {
						target.adminCounter.decrement();
					}
				}
			}
		}
		if ((flags & 1) != 0) {
			cache.reset();
		}
		if ((flags & 8) != 0) {
			media.pruneEntries();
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
