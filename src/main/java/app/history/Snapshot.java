/*
 * Holder of an item list, a total count given as total, and a ready flag given as fresh, with no
 * setters after construction.
 */
package app.history;

import app.collections.ItemList;

public class Snapshot {
	public Snapshot(ItemList items, int total, int count, boolean fresh) {
		this.item = items;
		this.count = total;
		this.ready = fresh;
	}
	
	private int count;
	private ItemList item;
	private boolean ready;

	public int getCount() {
		return count;
	}
	
	public ItemList getItem() {
		return item;
	}
	
	public boolean isReady() {
		return ready;
	}
}
