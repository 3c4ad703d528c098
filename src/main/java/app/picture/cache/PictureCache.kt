/*
 * Keeps profile pictures in a bounded memory cache that sits on a directory of picture files, and
 * fetches missing pictures over HTTP. Callers use requestProfileAt or requestProfile: they get a
 * cached image at once, or a ContactLoad is queued. The first request into an empty queue starts
 * scanDiskCache on a background task. That task indexes the store's files once per session, then
 * hands requests to loadPictureRequest workers, at most maxThreads at a time. Workers read, write
 * or download a file and report back through adjustActiveThreads, which wakes the waiting loop.
 * Every shared field is guarded by lock, and requests get a miss until start has attached a ready
 * store.
 */
package app.picture.cache

import app.collections.Action
import app.collections.DataStore
import app.collections.FlagHolder
import app.collections.ItemList
import app.collections.StringUtils
import app.collections.WaitSignal
import app.util.BufferPool
import com.seldezo.client.core.Logger
import com.seldezo.platform.DrawableHolder
import com.seldezo.platform.HttpClient
import com.seldezo.platform.ObjectList
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.Strings
import com.seldezo.platform.TimeUtils
import java.util.ArrayList
import java.util.UUID

/**
 * maxEntries bounds the indexed files on disk and memoryLimit goes to the in-memory EntryCache.
 * maxThreads caps concurrent workers, and useRemoteKeys picks which contact address is downloaded.
 */
internal open class PictureCache(maxEntries: Int, memoryLimit: Int, maxThreads: Int, private val useRemoteKeys: Boolean) : ProfileCacheService
{
	// A null value means stopped. Background tasks compare the store they were given with this one
	// to notice a shutdown or restart.
	private var _store:DataStore? = null
	// A new flag is made for each start. shutdown sets the old one, so that session's scan,
	// dispatch loop and evictions stop.
	private var cancelSignal:FlagHolder? = null
	// Set once the current store's files have been indexed, so later scanDiskCache runs go
	// straight to dispatching.
	private var loaded = false
	// timeIndex and nameIndex hold the same CacheEntry objects, sorted by the time comparator and
	// by the kind comparator. Each add or remove touches both, and writeToDisk logs a size
	// mismatch as lost integrity.
	private val timeIndex:ItemList = ObjectList()
	private val nameIndex:ItemList = ObjectList()
	// Queued loads and saves. A request equal to a queued one is merged with it instead of being
	// added again.
	private val pendingRequests = ArrayList<ContactLoad>()
	// Guards the mutable fields. notifyAll on it resumes the dispatch loop in scanDiskCache.
	private val lock = WaitSignal()
	// Workers started by scanDiskCache and not yet finished. Each worker path ends with
	// adjustActiveThreads(-1).
	private var activeThreads = 0
	private val maxEntries:Int
	private val maxThreads:Int
	private val memoryCache:EntryCache

	// Empties the queue under lock, then releases the requests' images on a background task, so
	// that work never runs while lock is held.
	private fun  cancelPendingRequests()
	{
		val requests = synchronized(lock) {
			if (pendingRequests.isEmpty())
				return

			val temp = ArrayList(pendingRequests)
			pendingRequests.clear()
			temp
		}

		runTask({
			for (request in requests)
				request.releaseImage()
		}, "cancel pending picture requests")
	}

	override fun isRunning():Boolean
	{
		synchronized(lock) {
			return _store != null
		}
	}

	// Only drops in-memory images. The store and the indexes stay active, unlike after shutdown.
	override fun stop()
	{
		memoryCache.clear()
	}

	// Runs on a background task for each burst of requests. It first builds the indexes from the
	// store's file names, then dispatches queued requests until the queue empties or the session
	// is cancelled or replaced.
	private fun scanDiskCache(store:DataStore, cancel:FlagHolder)
	{
		if (!loaded)
		{
			// Built without holding lock and published only if the store is still current, so
			// requests are not blocked during the scan.
			val byTime = ObjectList()
			val byName = ObjectList()
			val limit = maxEntries
			store.open()
			val files = store.listFiles()
			if(files != null) {
				val parsed = ArrayList<CacheEntry>()
				for (file in files) {
					// File name: 64 hex chars, '-', kind digit, '-', picture timestamp, '-', access time
					val entry = run tryParse@{
						// Example: 64 hex digits, then "-1-", a ten digit stamp, "-" and a ten
						// digit access time gives length 88. The next dash is at 77, so
						// stampLength is 77 - 67 = 10 and accessLength is 88 - 77 - 1 = 10, both
						// just meeting the minimum.
						if (file == null || file.length <= 66 || file[64] != '-' || file[66] != '-')
							return@tryParse null

						var dash = file.indexOf('-', 67)
						if (dash <= 66)
							return@tryParse null

						val stampLength = dash - 66 - 1
						val accessLength = file.length - dash - 1
						if (stampLength < 10 || accessLength < 10 || !StringUtils.isHexRange(file, 0, 64))
							return@tryParse null

						try {
							// The kind is the single digit at index 65 and must be 0 or 1, the
							// same kinds requestProfile produces.
							val kind = StringUtils.parseIntRadix(file, 65, 1, 10)
							if (kind != 0 && kind != 1)
								return@tryParse null

							val stamp = StringUtils.parseLongRadix(file, 67, stampLength, 10)
							dash++
							val accessed = StringUtils.parseLongRadix(file, dash, accessLength, 10)
							val parsedEntry = CacheEntry(kind, null, accessed, stamp, file)
							// Marks entries found by the scan. loadFromDisk drops a stale entry
							// whose file no longer decodes instead of leaving the request finished
							// without an image.
							parsedEntry.isStale = true
							return@tryParse parsedEntry
						}
						catch(e:Throwable) {
							return@tryParse null
						}
					}

					// A well-formed name with an empty file is discarded. A malformed name is
					// discarded only when the store is writable or the name is a temporary file
					// left by writeToDisk.
					if (entry != null)
					{
						if (store.getSize(file) > 0)
							parsed.add(entry)
						else
							store.exists(file)
					}
					else if (store.isWritable || file.startsWith("tmp-"))
						store.exists(file)
				}

				var cancelled = false
				for (entry in parsed)
				{
					if (cancel.value)
					{
						cancelled = true
						break
					}

					// binarySearch gives byName's insertion point. A result outside 0..size is
					// treated as an error and the file is discarded.
					val index = byName.binarySearch(CacheEntry.orCreateKindComparator, entry)
					if (index < 0 || index > byName.size)
					{
						Logger.logWarning("(PICTURE) Picture cache lower bound error (" + index + "/" + byName.size + ")")
						store.exists(entry.filename)
						continue
					}

					// When the same kind and name appear twice, the entry with the larger lastUsed
					// is kept. The other is taken out of both lists and its file discarded.
					if (index != byName.size && CacheEntry.orCreateKindComparator.compare(entry, (byName[index] as CacheEntry)) == 0)
					{
						if (entry.lastUsed > (byName[index] as CacheEntry).lastUsed)
						{
							val stuck = (byName[index] as CacheEntry)
							store.exists(stuck.filename)
							if (BufferPool.removeSorted(CacheEntry.orCreateTimeComparator, byTime, stuck) != stuck)
								ServiceLocator.fileStore.logError("(PICTURE) Picture cache failed to remove a stuck picture", null)
							else
								Logger.logInfo("(PICTURE) Removing a stuck cached profile picture " + stuck.filename)

							byName[index] = entry
							byTime.insertAt(entry, byTime.binarySearch(CacheEntry.orCreateTimeComparator, entry))
						}
						else
							store.exists(entry.filename)
					}
					else
					{
						byName.insertAt(entry, index)
						byTime.insertAt(entry, byTime.binarySearch(CacheEntry.orCreateTimeComparator, entry))
						// Keeps at most limit entries: an insert that goes over evicts the entry
						// first in time order. Example: with limit 50, the 51st valid file pushes
						// out byTime[0].
						if (byName.size > limit)
						{
							val excess = (byTime[0] as CacheEntry)
							byTime.remove(0)
							if (BufferPool.removeSorted(CacheEntry.orCreateKindComparator, byName, excess) != excess)
								ServiceLocator.fileStore.logError("(PICTURE) Picture cache failed to remove an excess picture", null)
							else
								Logger.logInfo("(PICTURE) Removing an excess cached profile picture " + excess.filename)

							store.exists(excess.filename)
						}
					}
				}

				if (!cancelled)
					Logger.logInfo("(PICTURE) Profile picture cache is ready with " + byTime.size + "/" + byName.size + " items")
			}

			// Published only if no shutdown or restart replaced the store meanwhile and no other
			// scan published first.
			synchronized(lock) {
				if (store != _store)
					return

				if (!loaded) {
					loaded = true
					timeIndex.mergeFrom(byTime)
					nameIndex.mergeFrom(byName)
				}
			}
		}

		// Requests found done here are released only after lock is let go.
		val finished = ArrayList<ContactLoad>()

		while (true)
		{
			synchronized(lock) {
				// Ends the task when the session changed, was cancelled or has nothing queued. The
				// next request into an empty queue starts a new task.
				if (_store != store || cancel.value) {
					return
				}

				if (pendingRequests.isEmpty())
					return

				var index = 0
				while (index < pendingRequests.size)
				{
					val request = pendingRequests[index]
					val state = request.state
					// Done requests leave the queue, and an idle one gets a worker while fewer
					// than maxThreads run. After a dispatch the index is not advanced, so the same
					// request is seen again as WORKING and stepped over.
					if (request.isReady() || state === LoadState.COMPLETE)
					{
						pendingRequests.removeAt(index)
						finished.add(request)
					}
					else if (state !== LoadState.WORKING && activeThreads < maxThreads)
					{
						request.state = LoadState.WORKING
						activeThreads++
						runTask({ loadPictureRequest(request, store, cancel) }, "get profile picture")
					}
					else
						index++
				}

				// Waits on lock. New requests, saves and adjustActiveThreads call notifyAll on it
				// to resume this loop.
				if (!cancel.value && pendingRequests.isNotEmpty())
					lock.awaitSignal(Long.MAX_VALUE)
			}

			for (request in finished)
				request.releaseImage()
			finished.clear()

			if(cancel.value)
				break
		}

		finished.clear()
	}

	// Ignored for a null or not-ready store, or when a session already runs. Otherwise it starts a
	// session with a new cancel flag and empty indexes, which scanDiskCache fills on the first
	// request.
	fun start(dataStore: DataStore?)
	{
		if (dataStore == null || !dataStore.isReady)
			return

		synchronized(lock) {
			if (_store != null)
				return

			_store = dataStore
			cancelSignal = FlagHolder(false)
			timeIndex.reset()
			nameIndex.reset()
		}

		cancelPendingRequests()
	}

	// Detaches store and flag under lock first, so running tasks see _store change. Cancelling and
	// closing happen outside lock.
	fun  shutdown()
	{
		val (oldStore, oldCancel) = synchronized(lock) {
			val st = _store
			val sig = cancelSignal
			_store = null
			cancelSignal = null
			loaded = false
			timeIndex.reset()
			nameIndex.reset()
			Pair(st, sig)
		}

		oldCancel?.setValue(true)
		oldStore?.close()
		cancelPendingRequests()
		memoryCache.clear()
		// A zero delta only wakes the dispatch loop, so it sees the changed session and returns.
		adjustActiveThreads(0)
	}

	// Changes only the in-memory limit. The disk bound maxEntries keeps its constructed value.
	override fun setMaxEntries(limit:Int)
	{
		memoryCache.setLimit(limit)
	}

	// Returns a cached image at once when the memory cache has one. Otherwise it returns null and,
	// if a listener is given and a session runs, queues a ContactLoad whose outcome reaches the
	// listener later.
	override fun requestProfileAt(name:String?, namespace:String?, kind:Int, stamp:Long, network:String?, listener:PictureListener?, token:Any?, cancel:FlagHolder?):RefCounted?
	{
		if (Strings.isEmpty(name))
		{
			listener?.onPictureMiss(token, kind, name)
			return null
		}

		val key = Contact.joinKeys(name, namespace)
		val cached = memoryCache.acquire(kind, stamp, key, null)
		if (cached != null)
			return cached

		// Without a listener there is nobody to tell, so nothing is loaded and no miss is
		// reported.
		if (listener == null)
			return null

		if (Strings.isEmpty(network))
		{
			listener.onPictureMiss(token, kind, name)
			return null
		}

		synchronized(lock) {
			val st = _store
			val sig = cancelSignal
			if (st == null || sig == null || sig.value) {
				listener.onPictureMiss(token, kind, name)
				return null
			}

			val request = ContactLoad(name!!, key, kind, stamp, network, listener, token, cancel)
			// If an equal request is already queued and ready, it is replaced by the new one after
			// its listeners are cleared. Otherwise the new one is linked to it, so a single load
			// serves both.
			val indexOf = pendingRequests.indexOf(request)
			if (indexOf < 0)
			{
				// Only the first request into an empty queue starts scanDiskCache. Later ones wake
				// the loop that is already running.
				val empty = pendingRequests.isEmpty()
				pendingRequests.add(request)
				if (empty)
					runTask({ scanDiskCache(st, sig) }, "run profile picture requests")
				else
					try {
						(lock as java.lang.Object).notifyAll()
					}
					catch(e:Throwable) {
					}
			}
			else
			{
				val existing = pendingRequests[indexOf]
				if (existing.isReady())
				{
					existing.clearListeners()
					pendingRequests[indexOf] = request
				}
				else
					pendingRequests[indexOf].linkPending(request)
			}
		}

		return null
	}

	// Kind is 1 for channels and 0 otherwise, or -1 for a null contact. A hidden picture or a null
	// contact reports a miss.
	override fun requestProfile(contact:Contact?, namespace:String?, listener:PictureListener?, token:Any?, cancel:FlagHolder?):RefCounted?
	{
		val name:String?
		val kind:Int
		if (contact != null)
		{
			name = contact.name
			kind = if (contact.isChannel) 1 else 0
			if (!contact.hidePicture)
				return requestProfileAt(name, namespace,
					kind,
					contact.effectiveTimestamp,
					if (useRemoteKeys) contact.picture else contact.pictureThumb,
					listener, token, cancel)
		}
		else
		{
			kind = -1
			name = null
		}

		listener?.onPictureMiss(token, kind, name)
		return null
	}

	// Decodes the bytes and puts the image in the memory cache at once, then queues a save request
	// for a worker to write to disk. Bytes that do not decode are dropped silently.
	override fun saveProfileBytes(name:String?, namespace:String?, kind:Int, stamp:Long, bytes:ByteArray?)
	{
		if (Strings.isEmpty(name) || stamp <= 0L || bytes == null)
			return

		// Any non-zero kind becomes 1.
		val reqKind = if (kind != 0) 1 else 0
		val (store, cancel) = synchronized(lock) {
			val st = _store
			val sig = cancelSignal
			if (st == null || sig == null || sig.value)
				return
			Pair(st, sig)
		}

		val holder = DrawableHolder(bytes)
		if (!holder.hasImage())
		{
			holder.recycle()
			return
		}

		val key = Contact.joinKeys(name, namespace)
		val ref = RefCounted(holder, "disk " + reqKind + " " + name, stamp)
		ref.acquire()
		memoryCache.store(reqKind, stamp, key, ref)
		ref.release()
		// Skipped if the session changed while the image was being decoded.
		synchronized(lock) {
			if (_store != store)
				return

			val request = ContactLoad(name!!, key, reqKind, stamp, bytes)
			val empty = pendingRequests.isEmpty()
			pendingRequests.add(request)
			if (empty)
				runTask({scanDiskCache(store, cancel)}, "run profile picture requests")
			else
				try {
					(lock as java.lang.Object).notifyAll()
				}
				catch(e:Throwable) {
				}
		}
	}

	// Counts workers and wakes the dispatch loop on every call: -1 ends a worker and 0 only wakes
	// the loop. A count outside 0..maxThreads is logged.
	private fun adjustActiveThreads(delta:Int)
	{
		synchronized(lock) {
			activeThreads += delta
			if (activeThreads > maxThreads || activeThreads < 0)
				Logger.logWarning("(PICTURE) Picture cache threads have gone crazy (count " + activeThreads + ")")

			try {
				(lock as java.lang.Object).notifyAll()
			}
			catch(e:Throwable) {
			}
		}
	}

	// Forgets the picture for name and kind: its memory cache entry, both index entries and its
	// disk file. The file is removed after lock is released.
	override fun saveProfileEntry(name:String?, namespace:String?, kind:Int)
	{
		if (Strings.isEmpty(name) || kind != 0 && kind != 1)
			return

		val key = Contact.joinKeys(name, namespace)
		memoryCache.remove(kind, key)
		var store:DataStore? = null
		var removed:CacheEntry? = null
		synchronized(lock) {
			val st = _store
			val sig = cancelSignal
			if (st == null || sig == null || sig.value)
				return

			store = st
			// A pooled probe entry is used only for the search and is given back with recycle.
			val probe = CacheEntry.obtain(kind, key)
			val index = nameIndex.binarySearch(CacheEntry.orCreateKindComparator, probe)
			if (index >= 0 && index < nameIndex.size && CacheEntry.orCreateKindComparator.compare((nameIndex[index] as CacheEntry), probe) == 0)
			{
				val found = (nameIndex[index] as CacheEntry)
				removed = found
				nameIndex.remove(index)
				if (BufferPool.removeSorted(CacheEntry.orCreateTimeComparator, timeIndex, found) != found)
					ServiceLocator.fileStore.logError("(PICTURE) Picture cache failed to remove deleted picture reference", null)
			}

			CacheEntry.recycle(probe)
		}

		val stored = store
		val entry = removed
		if (entry != null && stored != null && !stored.exists(entry.filename))
			ServiceLocator.fileStore.logError("(PICTURE) Picture cache failed to remove deleted picture file", null)
	}

	// Like saveProfileEntry, but an indexed entry whose lastUsed equals stamp is kept. Only a
	// different version is removed.
	override fun saveProfileEntryAt(name:String?, namespace:String?, kind:Int, stamp:Long)
	{
		if (Strings.isEmpty(name) || kind != 0 && kind != 1)
			return

		val key = Contact.joinKeys(name, namespace)
		memoryCache.removeStale(kind, stamp, key)
		var store:DataStore? = null
		var removed:CacheEntry? = null
		synchronized(lock) {
			val st = _store
			val sig = cancelSignal
			if (st == null || sig == null || sig.value)
				return

			store = st
			val probe = CacheEntry.obtain(kind, key)
			val index = nameIndex.binarySearch(CacheEntry.orCreateKindComparator, probe)
			val candidate:CacheEntry? =
				if (index >= 0 && index < nameIndex.size && CacheEntry.orCreateKindComparator.compare((nameIndex[index] as CacheEntry), probe) == 0)
					(nameIndex[index] as CacheEntry)
				else null
			if (candidate != null && candidate.lastUsed != stamp)
			{
				removed = candidate
				nameIndex.remove(index)
				if (BufferPool.removeSorted(CacheEntry.orCreateTimeComparator, timeIndex, candidate) != candidate)
					ServiceLocator.fileStore.logError("(PICTURE) Picture cache failed to remove deleted picture reference", null)
			}

			CacheEntry.recycle(probe)
		}

		val stored = store
		val entry = removed
		if (stored != null && entry != null && !stored.exists(entry.filename))
			ServiceLocator.fileStore.logError("(PICTURE) Picture cache failed to remove deleted picture file", null)
	}

	// All background work goes through the platform power manager's executor.
	private fun runTask(task:Action, name:String)
	{
		PowerManagerImpl.getInstance().execute(task, name)
	}

	// Worker for one request, started by scanDiskCache. It drops an indexed entry that is not
	// current, then writes saved bytes, serves the current file from disk, or downloads the
	// picture.
	private fun loadPictureRequest(request:ContactLoad, store:DataStore, cancel:FlagHolder)
	{
		var upToDate = 0
		var cached:CacheEntry? = null
		synchronized(lock) {
			val index = nameIndex.binarySearch(CacheEntry.orCreateKindComparator, request)
			if (index >= 0 && index < nameIndex.size && CacheEntry.orCreateKindComparator.compare((nameIndex[index] as CacheEntry), request) == 0)
			{
				val found = (nameIndex[index] as CacheEntry)
				cached = found
				// For a read, a zero timestamp adopts the cached version, and the entry is current
				// when the versions match. A save is never current, so its old entry is always
				// replaced.
				if (request.saveData == null)
				{
					if (request.timestamp == 0L)
						request.timestamp = found.lastUsed

					if (found.lastUsed == request.timestamp)
						upToDate = 1
				}

				if (upToDate == 0)
				{
					nameIndex.remove(index)
					if (BufferPool.removeSorted(CacheEntry.orCreateTimeComparator, timeIndex, found) != found)
						ServiceLocator.fileStore.logError("(PICTURE) Picture cache failed to remove obsolete picture reference", null)
				}
			}
		}

		// The outdated file is removed outside lock.
		val existing = cached
		if (existing != null && upToDate == 0 && !store.exists(existing.filename))
			ServiceLocator.fileStore.logError("(PICTURE) Picture cache failed to remove obsolete picture file", null)

		val data = request.saveData
		if (data != null)
		{
			val now = TimeUtils.getDeviceTimeBase() / 1000L
			val fileName = CacheEntry.buildKey(request.kind, now, request.timestamp, request.contactHash)
			// The entry object that was removed is reused with the new times and file name.
			val entry = if (existing == null)
				CacheEntry(request.kind, request.contactName, now, request.timestamp, fileName)
			else
			{
				existing.reset(now, request.timestamp, fileName)
				existing
			}

			writeToDisk(entry, data, null, store, cancel)
			request.state = LoadState.COMPLETE
			adjustActiveThreads(-1)
			return
		}

		if (upToDate != 0 && existing != null)
		{
			// If a current file fails to decode and its entry came from the scan, loadFromDisk
			// drops it and sets the request IDLE. The dispatch loop then restarts the request, and
			// with no indexed entry left it downloads.
			if (loadFromDisk(existing, request, store) || !existing.isStale)
			{
				val now = TimeUtils.getDeviceTimeBase() / 1000L
				// After a successful read the access time is refreshed. The file is copied to a
				// name built with now, and the entry is reinserted into timeIndex, whose order
				// depends on timestamp.
				val fileName = CacheEntry.buildKey(request.kind, now, request.timestamp, request.contactHash)
				// Nothing changes if the entry was already stamped in this same second.
				if (now != existing.timestamp)
				{
					if (store.copyFile(existing.filename, fileName))
					{
						synchronized(lock) {
							if (BufferPool.removeSorted(CacheEntry.orCreateTimeComparator, timeIndex, existing) != null)
							{
								existing.timestamp = now
								timeIndex.insertAt(existing, timeIndex.binarySearch(CacheEntry.orCreateTimeComparator, existing))
							}
							else
								Logger.logWarning("(PICTURE) Picture cache failed to remove obsolete entry" + request.contactName)

							existing.filename = fileName
						}
					}
					else
						Logger.logWarning("(PICTURE) Picture cache failed to rename " + existing.filename + " to " + fileName)
				}
			}

			adjustActiveThreads(-1)
			return
		}

		val url = request.network
		// With no address the request ends as complete without an image.
		if (Strings.isEmpty(url))
		{
			request.state = LoadState.COMPLETE
			adjustActiveThreads(-1)
			return
		}

		val result = HttpClient().get(url, null, true, true, null)
		// A full download is written to disk and then read back through loadFromDisk, which fills
		// both the memory cache and the request.
		if (result.complete)
		{
			val now = TimeUtils.getDeviceTimeBase() / 1000L
			val fileName = CacheEntry.buildKey(request.kind, now, request.timestamp, request.contactHash)
			val entry = if (existing == null)
				CacheEntry(request.kind, request.contactName, now, request.timestamp, fileName)
			else
			{
				existing.reset(now, request.timestamp, fileName)
				existing
			}

			if (writeToDisk(entry, null, result.chunks, store, cancel))
				loadFromDisk(entry, request, store)
			else
				request.state = LoadState.COMPLETE
		}
		else
		{
			Logger.logWarning("(PICTURE) Failed to download a picture for [" + request.contactName + "] at " + url +
					", " + result.count + " / " + result.id)

			request.state = LoadState.COMPLETE
		}

		adjustActiveThreads(-1)
	}

	// Decodes the entry's file into the memory cache and the request, then returns true. On
	// failure a stale entry is dropped from the indexes and disk and the request set IDLE for a
	// retry; any other entry leaves the request COMPLETE.
	private fun loadFromDisk(entry:CacheEntry, request:ContactLoad, store:DataStore):Boolean
	{
		val source = store.readString(entry.filename)
		val holder = DrawableHolder(source)
		if (!holder.hasImage())
		{
			holder.recycle()
			if (entry.isStale)
			{
				synchronized(lock) {
					BufferPool.removeSorted(CacheEntry.orCreateKindComparator, nameIndex, entry)
					BufferPool.removeSorted(CacheEntry.orCreateTimeComparator, timeIndex, entry)
				}
				store.exists(entry.filename)
				request.state = LoadState.IDLE
			}
			else
				request.state = LoadState.COMPLETE

			return false
		}

		val ref = RefCounted(holder, "disk " + request.kind + " " + request.contactName, request.timestamp)
		ref.acquire()
		memoryCache.store(request.kind, request.timestamp, request.contactHash, ref)
		request.setImage(ref)
		ref.release()
		request.state = LoadState.COMPLETE
		return true
	}

	// Writes the bytes or chunks to a temporary file, copies it to the entry's name, then adds the
	// entry to both indexes. Returns false without indexing if any step fails.
	private fun writeToDisk(entry:CacheEntry, bytes:ByteArray?, chunks:Array<ByteArray>?, store:DataStore, cancel:FlagHolder):Boolean
	{
		val tmp = "tmp-" + UUID.randomUUID().toString()
		var ok = false
		if (bytes != null)
			ok = store.writeBytes(tmp, bytes)
		else if (chunks != null)
			ok = store.writeChunks(tmp, chunks)
		else
			return false

		if (!ok)
		{
			// Free half of the cache and try once more
			val half = timeIndex.size / 2
			// Example: with 40 entries half is 20, so the 20 entries first in time order are
			// evicted before the single retry. With one entry half is 0, so there is no eviction
			// and no retry.
			if (half > 0)
			{
				while (true)
				{
					// Each victim is taken under lock and its file removed outside it. The loop
					// also stops once the store has been replaced.
					val victim = synchronized(lock) {
						if(_store == store && timeIndex.size > half) {
							val first = (timeIndex[0] as CacheEntry)
							timeIndex.remove(0)
							BufferPool.removeSorted(CacheEntry.orCreateKindComparator, nameIndex, first)
							first
						}
						else null
					}

					if (victim != null)
					{
						store.exists(victim.filename)
						if (cancel.value)
							break
					}
					else
						break
				}

				if (!cancel.value)
				{
					if (bytes != null)
						ok = store.writeBytes(tmp, bytes)
					else
						ok = store.writeChunks(tmp, chunks!!)
				}
			}
		}

		// A second failure stops the whole cache through shutdown while this store is still current.
		if (!ok)
		{
			ServiceLocator.fileStore.logError(
				"(PICTURE) Picture cache occurred an error trying to write a file, stopping it",
				null
			)
			if (synchronized(lock) { _store == store })
				shutdown()
			return false
		}

		if (store.copyFile(tmp, entry.filename))
		{
			val (eldest, added) = synchronized(lock) {
				// At capacity the eldest entry in time order makes room, and its file is removed
				// after lock is released.
				val evicted:CacheEntry? = if (nameIndex.size >= maxEntries){
					val first = (timeIndex[0] as CacheEntry)
					timeIndex.remove(0)
					if (BufferPool.removeSorted(CacheEntry.orCreateKindComparator, nameIndex, first) != first)
						ServiceLocator.fileStore.logError("(PICTURE) Picture cache failed to remove the eldest picture", null)
					first
				}
				else null

				// An entry with the same kind and name already indexed is taken out of both lists
				// before the new one is added.
				val duplicate = BufferPool.removeSorted(CacheEntry.orCreateKindComparator, nameIndex, entry) as CacheEntry?
				if (duplicate != null)
				{
					ServiceLocator.fileStore.logError("(PICTURE) Picture cache is attempting to add a picture that is already cached", null)
					BufferPool.removeSorted(CacheEntry.orCreateTimeComparator, timeIndex, duplicate)
				}

				val indexed = if (!BufferPool.addSorted(CacheEntry.orCreateTimeComparator, timeIndex, entry))
				{
					ServiceLocator.fileStore.logError("(PICTURE) Picture cache failed to add picture to time index", null)
					false
				}
				else if (BufferPool.addSorted(CacheEntry.orCreateKindComparator, nameIndex, entry))
					true
				else
				{
					ServiceLocator.fileStore.logError("(PICTURE) Picture cache failed to add picture to name index", null)
					false
				}

				if (timeIndex.size != nameIndex.size)
					ServiceLocator.fileStore.logError("(PICTURE) Picture cache integrity is compromised", null)

				Pair(evicted, indexed)
			}

			if (eldest != null)
				store.exists(eldest.filename)

			if (added)
				return true
		}
		else
			Logger.logWarning("(PICTURE) Picture cache failed to rename temporary file to " + store.root + tmp)

		// Reached when copying or indexing failed. The temporary file is removed before returning
		// false.
		store.exists(tmp)
		return false
	}

	// Non-positive limits fall back to 50 entries and 4 threads.
	init
	{
		this.maxEntries = if (maxEntries <= 0) 50 else maxEntries
		this.maxThreads = if (maxThreads <= 0) 4 else maxThreads
		memoryCache = EntryCache(memoryLimit)
	}
}
