/*
 * Caches contact profiles keyed by kind and name, loads missing or hour-old ones from the server
 * in batches, and reports results to weakly held listeners. Each entry sits in entries, sorted by
 * byKey for lookup, and in accessOrder, sorted by byTime, whose first element is evicted when the
 * cap of 200 is reached. fetchProfile queues entries in pendingLoads, then either runs
 * processPending at once or arms a 500 ms timer whose onUpdate runs it. Lookups do nothing until
 * start is called.
 */
package app.picture.cache;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.ProgressCallback;
import app.collections.WaitSignal;
import app.util.BufferPool;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ProfilesRequest;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;

import java.lang.ref.WeakReference;

public class ProfileCache implements ProgressCallback
{
	private final int maxEntries;
	private final ItemList accessOrder = new ObjectList();
	private final ItemList entries = new ObjectList();
	private ItemList pendingLoads;
	/**
	 * Non-null between start and shutdown; fetchProfile also needs its value to be true.
	 */
	private FlagHolder ready;
	/**
	 * Reused lookup key, with index as kind and label as name, which CacheKeyComparator compares
	 * against entries; it is only changed under this object's lock.
	 */
	private final IndexedLabel probe = new IndexedLabel(null);
	/**
	 * Timer id from schedule, or -1 when no timer is armed.
	 */
	private long pendingTimer = -1;
	private final ClientSession client;

	public ProfileCache(ClientSession client)
	{
		pendingLoads = null;
		maxEntries = 200;
		this.client = client;
	}

	private void processPending()
	{
		ItemList pending = pendingLoads;
		pendingLoads = null;
		if ((pending == null) || (pending.size() < 1) || (ready == null))
			return;

		ItemList userNames = null;
		ItemList channelNames = null;
		// Only kinds 0 and 1 are requested, as user and channel names. Entries of any other kind
		// still get a miss below.
		for (int i = 0; i < pending.size(); i++)
		{
			ProfileCacheEntry e = (ProfileCacheEntry)pending.get(i);
			if (e.kind == 0)
			{
				if (userNames == null)
					userNames = new ObjectList();
				userNames.add(e.name);
			}
			else if (e.kind == 1)
			{
				if (channelNames == null)
					channelNames = new ObjectList();
				channelNames.add(e.name);
			}
		}
		ProfilesRequest request = new ProfilesRequest(client, userNames, channelNames);
		request.deferResults();
		request.execute(null, () -> {
			PowerManagerImpl.getInstance().post(() -> {
				// Известные пользователи
				{
					ItemList users = request.getUsers();
					if (users != null)
					{
						for (int i = 0; i < users.size(); i++)
						{
							Contact profile = (Contact)users.get(i);
							// CacheKeyComparator gives a Contact kind 0 for UserRecord and kind 1
							// for ChannelInfo, which matches the returned profile to its pending
							// entry.
							ProfileCacheEntry e = (ProfileCacheEntry)BufferPool.find(ProfileCacheEntry.byKey, pending, profile);
							if (e != null)
							{
								synchronized (ProfileCache.this)
								{
									e.profile = profile;
								}
								// The listeners are detached here, so the miss loop below finds
								// null for this entry and skips it.
								Object callbacks = e.takeCallbacks();
								notifyListeners(callbacks, true, e.name, e.group, e.kind, profile, e.notify);
							}
						}
					}

					// Неизвестные пользователи
					for (int i = 0; i < pending.size(); i++)
					{
						// Only entries not matched above still hold callbacks. With pending users
						// a and b and only a returned, only b's listeners get onMiss.
						ProfileCacheEntry e = (ProfileCacheEntry)pending.get(i);
						Object callbacks = e.takeCallbacks();
						notifyListeners(callbacks, false, e.name, e.group, e.kind, null, false);
					}
				}

				// Другие пользователи и каналы
				ItemList items = request.getOtherUsers();
				if (items != null)
				{
					for (int i = 0; i < items.size(); i++)
					{
						Contact profile = (Contact)items.get(i);
						ProfileCacheEntry e = (ProfileCacheEntry)BufferPool.find(ProfileCacheEntry.byKey, pending, profile);
						if (e != null)
						{
							// Profiles from this list update the entry and session stats but call
							// no listeners. Any callbacks for these entries were already given
							// onMiss by the loop above.
							profile.resetForUpdate();
							synchronized (ProfileCache.this)
							{
								e.profile = profile;
							}
							if (e.notify)
							{
								client.getSessionStats().update((WaitSignal)null);
								client.getSessionStats().update(profile, e.group);
							}
						}
					}
				}
			}, "process profiles");
		});
	}

	public void clearEntries()
	{
		synchronized (this)
		{
			accessOrder.reset();
			entries.reset();
		}
	}

	/**
	 * After shutdown, fetchProfile returns null until start runs again, and loads still queued are
	 * dropped without telling their listeners.
	 */
	public void shutdown()
	{
		synchronized (this)
		{
			if (ready != null)
			{
				ready.setValue(false);
				ready = null;
			}
			accessOrder.reset();
			entries.reset();
			if (pendingLoads != null)
			{
				pendingLoads.reset();
				pendingLoads = null;
			}
			if (pendingTimer >= 0)
			{
				PowerManagerImpl.getInstance().cancel(pendingTimer);
				pendingTimer = -1;
			}
		}
	}

	public boolean isActive()
	{
		synchronized (this)
		{
			return (ready != null);
		}
	}

	public void start()
	{
		synchronized (this)
		{
			if (ready != null)
				return;
			ready = new FlagHolder(true);
		}
	}

	public Contact getProfile(String name, String group, int type)
	{
		return fetchProfile(name, group, type, false, null, null, false);
	}

	/**
	 * Returns the cached profile when an entry exists, which may be stale or still null while
	 * loading. On a miss, a load is queued only when a listener is given, and that listener later
	 * gets onHit or onMiss. Without a listener, a miss returns null and changes nothing.
	 */
	public Contact fetchProfile(String name, String group, int type, boolean delay, ContactCacheListener listener, Object wantedBy, boolean notify)
	{
		if (Strings.isEmpty(name))
			return null;

		Contact result = null;
		long time = TimeUtils.getElapsedMillis();
		int maxEntries = this.maxEntries;

		synchronized (this)
		{
			if ((ready != null) && ready.getValue())
			{
				ProfileCacheEntry e = null;

				probe.label = name;
				probe.index = type;
				// found is the match position and, on a miss, the slot where the new entry is
				// inserted.
				int found = entries.binarySearch(ProfileCacheEntry.byKey, probe);
				if ((found >= 0) && (found < entries.size()) && (ProfileCacheEntry.byKey.compare(probe, entries.get(found)) == 0))
					e = (ProfileCacheEntry)entries.get(found);

				boolean process = false;
				if (e != null)
				{
					// Есть в кэше
					synchronized (e)
					{
						result = e.profile;
						// The entry leaves accessOrder here and is re-added below, after
						// accessedAt is updated.
						BufferPool.remove(ProfileCacheEntry.byTime, accessOrder, e);
						// A reload is due when listeners are already waiting on a load, or when
						// the last check is at least 3600000 ms (one hour) old. In the first case
						// the entry is not queued again; only the listener is added.
						if (e.callbacks != null || (time - e.loadedAt) >= 3600000)
						{
							if (e.callbacks == null)
							{
								// Загрузка не запущена. Добавить запись в очередь загрузки.
								process = true;
								if (pendingLoads == null)
									pendingLoads = new ObjectList();
								BufferPool.add(ProfileCacheEntry.byKey, pendingLoads, e);
							}
							// Время последней проверки
							e.loadedAt = time;
							// Обратный вызов
							if (listener != null)
								e.addCallback(listener, wantedBy);
						}
					}
				}
				else if (listener != null)
				{
					// Нет в кэше
					// Освободить место, удалив самые давние записи
					if (maxEntries >= 0)
					{
						// Evicts from the front of accessOrder until there is room, so 200 entries
						// shrink to 199 before the new one is added. found is decremented when a
						// removed entry sat before it, which keeps the insertion slot correct.
						while (accessOrder.size() > 0 && accessOrder.size() >= maxEntries)
						{
							ProfileCacheEntry el = (ProfileCacheEntry)accessOrder.get(0);
							accessOrder.remove(0);
							int i1 = entries.binarySearch(ProfileCacheEntry.byKey, el);
							if (i1 < found)
								found--;
							entries.remove(i1);
						}
					}
					// Не найден
					e = new ProfileCacheEntry(name, group, type);
					e.loadedAt = time;
					e.addCallback(listener, wantedBy);
					entries.insertAt(e, found);
					// Добавить запись в очередь загрузки.
					process = true;
					if (pendingLoads == null)
						pendingLoads = new ObjectList();
					BufferPool.add(ProfileCacheEntry.byKey, pendingLoads, e);
				}
				else
					return null;

				e.accessedAt = time;
				BufferPool.add(ProfileCacheEntry.byTime, accessOrder, e);

				if (process)
				{
					// notify only accumulates; no code here clears it once it is set.
					e.notify |= notify;
					// Delayed calls share one 500 ms timer. A later immediate call cancels it and
					// sends everything queued so far.
					if (delay)
					{
						// Отложенное выполнение
						if (pendingTimer < 0)
							pendingTimer = PowerManagerImpl.getInstance().schedule(500, 0, this, "profile delay");
					}
					else
					{
						// Немедленное выполнение
						if (pendingTimer >= 0)
						{
							PowerManagerImpl.getInstance().cancel(pendingTimer);
							pendingTimer = -1;
						}
						processPending();
					}
				}
			}
		}

		return result;
	}

	@Override
	public void onUpdate(long session)
	{
		synchronized (this)
		{
			// Callbacks from a timer that was cancelled or replaced carry an old id and are
			// ignored.
			if (pendingTimer != session)
				return;

			pendingTimer = -1;
			if (!ready.getValue())
				return;

			// Немедленное выполнение
			processPending();
		}
	}

	public void addProfile(Contact contact, String group)
	{
		if (contact == null)
			return;

		synchronized (this)
		{
			int index = entries.binarySearch(ProfileCacheEntry.byKey, contact);
			long time = TimeUtils.getElapsedMillis();

			ProfileCacheEntry entry = null;
			if ((index >= 0) && (index < entries.size()))
			{
				ProfileCacheEntry e = (ProfileCacheEntry)entries.get(index);
				if (ProfileCacheEntry.byKey.compare(entries.get(index), contact) == 0)
				{
					// Затираем
					e.loadedAt = time;
					e.profile = contact;
					entry = e;
				}
			}

			// Не найден
			if ((entry == null) && (contact.getTimestamp() > 2))
			{
				// A new entry is created only for a UserRecord or ChannelInfo contact whose
				// getTimestamp() is above 2. Other contacts are ignored on a miss.
				int kind = -1;
				if (contact instanceof UserRecord)
					kind = 0;
				else if (contact instanceof ChannelInfo)
					kind = 1;

				if ((kind == 0) || (kind == 1))
				{
					entry = new ProfileCacheEntry(contact.name, group, kind);
					entry.loadedAt = time;
					entry.accessedAt = time;
					entry.profile = contact;

					// Вставляем
					entries.insertAt(entry, index);
					BufferPool.add(ProfileCacheEntry.byTime, accessOrder, entry);

					int maxEntries = this.maxEntries;
					if (maxEntries >= 0)
					{
						// Trimming here runs after the new entry joins accessOrder, so the cache
						// ends with at most 199 entries.
						while (accessOrder.size() > 0 && accessOrder.size() >= maxEntries)
						{
							ProfileCacheEntry el = (ProfileCacheEntry)accessOrder.get(0);
							accessOrder.remove(0);
							BufferPool.remove(ProfileCacheEntry.byKey, entries, el);
						}
					}
				}
			}
		}
	}

	/**
	 * callbacks is either one WeakReference pair or an ItemList of pairs, as built by addCallback,
	 * and listeners already collected are skipped. bySession selects onHit, preceded by a session
	 * stats update when notify is set; otherwise onMiss is called.
	 */
	@SuppressWarnings("unchecked")
	private void notifyListeners(Object callbacks, boolean bySession, String name, String group, int type, Contact profile, boolean notify)
	{
		if (callbacks == null)
			return;

		if (callbacks instanceof ItemList)
		{
			ItemList callbackList = (ItemList)callbacks;
			for (int i = 0; i < callbackList.size(); i++)
			{
				WeakReference<Object>[] pair = (WeakReference<Object>[])callbackList.get(i);
				Object listener = pair[0].get();
				Object wantedBy = (pair[1] == null) ? null : pair[1].get();
				if (listener == null)
					continue;

				if (bySession)
				{
					if (notify)
					{
						client.getSessionStats().update((WaitSignal)null);
						client.getSessionStats().update(profile, group);
					}
					((ContactCacheListener)listener).onHit(wantedBy, name, type, profile);
				}
				else
					((ContactCacheListener)listener).onMiss(wantedBy, name, type);
			}
		}
		else
		{
			WeakReference<Object>[] pair = (WeakReference<Object>[])callbacks;
			Object listener = pair[0].get();

			Object wantedBy = (pair[1] == null) ? null : pair[1].get();
			if (listener == null)
				return;

			if (bySession)
			{
				if (notify)
				{
					client.getSessionStats().update((WaitSignal)null);
					client.getSessionStats().update(profile, group);
				}
				((ContactCacheListener)listener).onHit(wantedBy, name, type, profile);
			}
			else
				((ContactCacheListener)listener).onMiss(wantedBy, name, type);
		}
	}
}
