package com.seldezo.client.core;

import app.collections.Counter;
import app.collections.ItemList;
import app.roster.sort.ContactGroup;

import com.seldezo.client.core.events.ContactRequest;
import com.seldezo.client.core.events.TimedEvent;
import com.seldezo.client.core.events.UpdateEvent;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.SortComparator;

/**
 * Access to pendingCount, type, kind and the shared query key goes through the lock list's
 * monitor. Access to items and dirty goes through this object's monitor.
 */
public class ChannelQueue {

	public ChannelQueue() {
		// The list is created once and never replaced, so it can serve as a monitor.
		lock = new SortedCounterList(this, null);
	}
	
	/**
	 * Получает используемую для сортировки фабрику.
	 * @return Фабрика.
	 */
	public static SortComparator getFactory() {
		// The comparator is created on the first call and cached in the static field.
		SortComparator f = factory;
		if (f == null) {
			f = new SortKeyComparator();
			factory = f;
		}
		return f;
	}

	ItemList items;

	boolean dirty;

	int pendingCount;

	int type;

	int kind;

	/**
	 * Returns true only when there was something pending to clear.
	 */
	public boolean clearPending() {
		synchronized (this.lock) {
			if (this.pendingCount > 0) {
				this.pendingCount = 0;
				return true;
			}
		}
		return false;
	}

	public int timeoutMillis() {
		return this.type;
	}

	/**
	 * Returns a copy, so the caller can walk it without holding the monitor. Returns null when no
	 * items are set.
	 */
	public ItemList onStart() {
		synchronized (this) {
			if (this.items != null) {
				ItemList result = new ObjectList();
				result.mergeFrom(this.items);
				return result;
			}
		}
		return null;
	}

	private CounterKey query;

	private static SortComparator factory;

	private final SortedCounterList lock;

	public ItemList processRequests() {
		return this.lock;
	}

	public synchronized int getEmergencies() {
		// Reports the size only while the list is still marked dirty. Otherwise it reports 0.
		if ((this.items != null) && this.dirty) {
			return this.items.size();
		}
		return 0;
	}

	public int getLoaded() {
		return this.pendingCount;
	}

	/**
	 * Hands the list over to the caller and clears dirty. Later calls return null until setItems
	 * is called again.
	 */
	public ItemList buildRequest() {
		synchronized (this) {
			ItemList temp = this.items;
			this.items = null;
			this.dirty = false;
			return temp;
		}
	}

	public boolean consumeDirty() {
		synchronized (this) {
			if (this.dirty) {
				this.dirty = false;
				return true;
			}
		}
		return false;
	}
	
	public TimedEvent lookup(TimedEvent gte) {
		synchronized (this.lock) {
			return this.lock.findItem(gte);
		}
	}
	
	/**
	 * Возвращает счетчик с указанным именем.
	 * @param name
	 * Имя счетчика.
	 * @return
	 * Счетчик.
	 */
	public TimedEvent find(String name) {
		// The single query key is shared with setStatus, so it is only changed while holding the
		// lock.
		if (name != null) {
			synchronized (this.lock) {
				if (query == null) {
					query = new CounterKey(null);
				}
				query.type = 1;
				query.name = name;
				return lock.findItem(query);
			}
		}
		return null;
	}

	public boolean removeMatching(String name) {
		boolean removed = false;
		if (name == null) {
			return removed;
		}
		synchronized (this) {
			if (this.items == null) {
				return removed;
			}
			int i = 0;
			// The index is not advanced after a removal, because the next item shifts into
			// position i. An item is dropped only when removing the name leaves it with no
			// entries.
			while (i < this.items.size()) {
				ContactGroup item = (ContactGroup) this.items.get(i);
				if (item.removeEntry(name) && !item.hasEntries()) {
					removed = true;
					this.items.remove(i);
					continue;
				}
				i++;
			}
		}
		return removed;
	}
	
	/**
	 * Adds the event under the lock and returns the result of addItem.
	 */
	public boolean contains(TimedEvent event) {
		synchronized (this.lock) {
			return SortedCounterList.addEvent(this.lock, event);
		}
	}
	
	public UpdateEvent getSelectedTunnel() {
		synchronized (this.lock) {
			// A lookup of type 8 happens only when kind is 1.
			if (this.kind == 1) {
				return (UpdateEvent)createParser(8);
			}
		}
		return null;
	}

	public boolean reset(boolean force) {
		synchronized (this.lock) {
			if (!this.lock.empty()) {
				// With force, the list is always cleared.
				if (force) {
					this.lock.reset();
					return true;
				}
				UpdateEvent selected = getSelectedTunnel();
				// If the selected event is the only item, nothing changes and false is returned.
				// Otherwise the list is cleared and the selected event, if there is one, is put
				// back.
				if ((selected == null) || (this.lock.size() > 1)) {
					this.lock.reset();
					// выбранный элемент возвращается в очередь
					if (selected != null) {
						SortedCounterList.addEvent(this.lock, selected);
					}
					return true;
				}
			}
		}
		return false;
	}

	public TimedEvent findByName(String name) {
		if (name != null) {
			synchronized (this.lock) {
				for (int i = 0; i < this.lock.size(); i++) {
					if (name.equals(((TimedEvent) this.lock.get(i)).getWireText())) {
						return (TimedEvent) this.lock.get(i);
					}
				}
			}
		}
		return null;
	}

	public synchronized int count() {
		if (this.items != null) {
			return this.items.size();
		}
		return 0;
	}
	
	public ContactRequest isStopped() {
		synchronized (this.lock) {
			if (this.type == 1) {
				return (ContactRequest) createParser(1);
			}
		}
		return null;
	}
	
	public TimedEvent setStatus(String name) {
		synchronized (this.lock) {
			if (query == null) {
				query = new CounterKey(null);
			}
			query.name = name;
			query.type = 1;
			int i = lock.indexOf(query);
			if (i >= 0) {
				return (TimedEvent) lock.get(i);
			}
		}
		return null;
	}

	public boolean removeMatchingLists(ItemList types, ItemList names) {
		boolean removed = false;
		synchronized (this) {
			if (this.items != null) {
				int index = 0;
				while (index < this.items.size()) {
					ContactGroup item = (ContactGroup) items.get(index);
					boolean found = false;
					if (types != null) {
						// A match against any item in types removes the item outright. Only items
						// with no match have the names removed from them.
						for (int i = 0; i < types.size(); i++) {
							if (item.isSameContact((ContactGroup) types.get(i))) {
								found = true;
								break;
							}
						}
					}
					if (found) {
						removed = true;
						this.items.remove(index);
					} else if (item.removeEntries(names)
							&& !item.hasEntries()) {
						removed = true;
						this.items.remove(index);
					} else {
						index++;
					}
				}
			}
		}
		return removed;
	}
	
	public void setItems(ItemList items) {
		synchronized (this) {
			this.items = items;
			// dirty is set only when a list is present.
			this.dirty = (this.items != null);
		}
	}
	
	/**
	 * Проверяет наличие и возвращает элемент.
	 * @param type
	 * Тип элемента.
	 * @return
	 * Счетчик (если он есть в очереди).
	 */
	private TimedEvent createParser(int type) {
		SortComparator f = getFactory();
		Counter tempKey = new Counter(type);
		// The index is range-checked and the event's type compared, so an out-of-range position or
		// an event of another type gives null.
		int i = lock.binarySearch(f, tempKey);
		if ((i >= 0) && (i < lock.size())) {
			TimedEvent tele = (TimedEvent) lock.get(i);
			if (tele.getKind() == type) {
				return tele;
			}
		}
		return null;
	}
}
