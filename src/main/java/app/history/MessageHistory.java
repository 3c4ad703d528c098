package app.history;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.WaitSignal;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import com.seldezo.client.accounts.AccountImpl;
import com.seldezo.client.core.ClientLog;
import com.seldezo.client.core.Dispatcher;
import com.seldezo.client.core.EndpointResolver;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.messages.LocationMessage;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TimeUtils;
import com.seldezo.ui.SeldezoBase;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message history of one account: every item in memory (sorted by time), their rows in the
 * item store, voice data in the ring cache file and images in the media cache. Reads and writes of
 * the store and caches run as {@link Step}s on the history thread (the loader's BackgroundTask,
 * which calls {@link #startHistory} and stays in its loop until stopped). Subclasses hear of
 * loads, changes and deletions through the protected hooks.
 * <p>
 * Files: historyPath is the account's history folder (ending with a separator); the store adds
 * "db", the ring cache "data" and the media cache "images" to it.
 */
public abstract class MessageHistory implements HistoryStore {

    /** Folder under the storage root that holds one sub-folder per account history. */
    static final String HISTORY_FOLDER = "history";

    /**
     * @param owner           log of the client this history belongs to
     * @param dataPath        folder that holds the histories
     * @param cacheFilePrefix name of this account's history inside dataPath
     * @param loadNewestFirst deliver loaded items newest first
     * @param persistent      keep items in the store; otherwise the history lives in memory only
     * @param skipFiles       keep no voice data or image files
     * @param factory         display objects for history items
     */
    protected MessageHistory(ClientLog owner, String dataPath, String cacheFilePrefix, boolean loadNewestFirst,
            boolean persistent, boolean skipFiles, DisplayFactory factory) {
        this.log = owner;
        this.loadNewestFirst = loadNewestFirst;
        this.persistent = persistent;
        this.skipFiles = skipFiles;
        this.displayFactory = factory;
        this.name = cacheFilePrefix != null ? cacheFilePrefix : "";
        String folder = (dataPath != null) ? new File(dataPath, this.name).getAbsolutePath() : null;
        this.targetHistoryPath = folder;
        this.historyPath = (folder != null) ? folder + File.separator : null;
        EndpointResolver paths = ServiceLocator.getContactStore();
        this.legacyHistoryPath = (paths != null) ? paths.getSharedStoragePath(HISTORY_FOLDER + File.separator + this.name) : null;
        com.seldezo.client.core.AppLog sink = AppGlobals.getFileStore();
        voiceCounter = new HistoryItemCounter(sink, this.name);
        alertCounter = new HistoryItemCounter(sink, this.name);
        imageCounter = new HistoryItemCounter(sink, this.name);
        locationCounter = new HistoryItemCounter(sink, this.name);
        textCounter = new HistoryItemCounter(sink, this.name);
        emergencyCounter = new HistoryItemCounter(sink, this.name);
        adminCounter = new HistoryItemCounter(sink, this.name);
    }

    // Fields the steps and the loader work on

    /** Every item, sorted by time; guarded by its own monitor. */
    final ItemList items = new ObjectList();

    /** Items the current step removed; written to the store and reported after the step. */
    final ItemList monitor = new ObjectList();

    final HistoryItemCounter voiceCounter;
    final HistoryItemCounter alertCounter;
    final HistoryItemCounter imageCounter;
    final HistoryItemCounter locationCounter;
    final HistoryItemCounter textCounter;
    final HistoryItemCounter emergencyCounter;
    final HistoryItemCounter adminCounter;

    /** Most images kept; older ones are dropped with their files. */
    int imageLimit = Integer.MAX_VALUE;

    /** True until the history is stopped or could not be opened. */
    volatile boolean historyActive = true;

    final String historyPath;
    final String targetHistoryPath;
    final String legacyHistoryPath;

    ItemStore store;
    RingCacheFile cache;
    MediaCache mediaCache;

    private final ClientLog log;
    private final boolean loadNewestFirst;
    private final boolean persistent;
    private final boolean skipFiles;
    private final DisplayFactory displayFactory;
    private final String name;

    /** Steps waiting for the history thread; guarded by its own monitor. */
    private final ArrayList<Step> steps = new ArrayList<>();
    private final CopyOnWriteArrayList<ItemCallback> listeners = new CopyOnWriteArrayList<>();
    private volatile WaitSignal stopSignal;
    private volatile Thread historyThread;
    private volatile boolean loaded;
    private volatile boolean stopped;
    private CacheEntry observer;
    private CacheRecord updateHandler;

    // Hooks

    /** The history was closed (stopped); nothing more is reported. */
    protected abstract void runOnHistoryThread(MessageHistory history);

    /** Loading finished. */
    protected abstract void onHistoryStopped(MessageHistory history);

    /** Loading started. */
    protected abstract void onHistoryStarted(MessageHistory history);

    /** The contact an item belongs to. */
    protected abstract ContactItem routeOf(HistoryItem item);

    /** Items were added, changed or removed; any of the arrays may be null. */
    protected abstract void onItemsLoaded(MessageHistory history, Object[] add, Object[] update, Object[] remove);

    protected abstract void onItemDeleted(MessageHistory history, HistoryItem item);

    protected abstract void onItemsDeleted(MessageHistory history, Object[] items);

    /** An image file of a message was written to (or read from) the media cache. */
    protected abstract void onFileDownloaded(MessageHistory history, ChatMessage message, byte[] data, boolean high, String path);

    protected abstract void onItemChanged(MessageHistory history, HistoryItem item);

    /** The whole list changed (after loading); items holds every item. */
    protected abstract void onItemsChanged(MessageHistory history, ItemList items);

    // Static

    /** A new 32-character item id. */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * How many times an outgoing item of the kind is sent before it counts as failed: 5 for
     * images (large uploads), 3 for every other kind.
     */
    public static int maxTriesFor(int kind) {
        return (kind == 8) ? 5 : 3;
    }

    /** The image count a limit setting stands for; 0 or less keeps every image. */
    static int mapStateCode(int code) {
        return (code > 0) ? code : Integer.MAX_VALUE;
    }

    /**
     * Drops the oldest images beyond history.imageLimit: they go to removed and lose their files.
     * Caller runs on the history thread.
     */
    static void applyStateReset(MessageHistory history, ItemList removed, MediaCache media) {
        ItemList items = history.items;
        synchronized (items) {
            int excess = history.imageCounter.getCount() - history.imageLimit;
            for (int i = 0; (i < items.size()) && (excess > 0); i++) {
                HistoryItem item = (HistoryItem) items.get(i);
                if (item.getKindCode() == 8) {
                    items.remove(i--);
                    history.imageCounter.decrement();
                    if (media != null) {
                        media.deleteEntries((ChatMessage) item);
                    }
                    removed.add(item);
                    excess--;
                }
            }
        }
    }

    /** Reports an image file written for a message (MapEntryTask, for each file written). */
    static void writeEntry(MessageHistory history, ChatMessage message, byte[] data, boolean high, String path) {
        history.onFileDownloaded(history, message, data, high, path);
    }

    /** Deletes the stored history of an account (both the scoped and the legacy folder). */
    public static void deleteData(String username, String networkUrl) {
        String key = AccountImpl.accountKeyFor(username, networkUrl, HISTORY_FOLDER);
        if (key == null) {
            return;
        }
        String folder = dataFolder();
        if (folder != null) {
            deleteFolder(new File(folder, key).getAbsolutePath());
        }
        EndpointResolver paths = ServiceLocator.getContactStore();
        if (paths != null) {
            deleteFolder(paths.getSharedStoragePath(HISTORY_FOLDER + File.separator + key));
        }
    }

    /**
     * The folder histories are kept in (dataPath for a new history): the storage paths' scoped
     * folder when they are set, otherwise under the app's files.
     */
    public static String dataFolder() {
        EndpointResolver paths = ServiceLocator.getContactStore();
        String folder = (paths != null) ? paths.getAppSpecificPath(HISTORY_FOLDER) : null;
        if (folder == null) {
            SeldezoBase app = SeldezoBase.getInstance();
            if (app != null) {
                folder = new File(app.getFilesDir(), HISTORY_FOLDER).getAbsolutePath();
            }
        }
        return folder;
    }

    /** The history name (cacheFilePrefix) of an account. */
    public static String prefixFor(String username, String networkUrl) {
        return AccountImpl.accountKeyFor(username, networkUrl, HISTORY_FOLDER);
    }

    private static void deleteFolder(String path) {
        if (path == null) {
            return;
        }
        File f = new File(path);
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteFolder(c.getAbsolutePath());
            }
        }
        if (f.exists() && !f.delete()) {
            AppGlobals.getFileStore().warn("(HISTORY) Failed to delete " + path);
        }
    }

    // The history thread

    /**
     * Runs on the loader's thread: reads the store, reports the items and then performs queued
     * steps until stop is signaled. onDone runs once the items are loaded.
     */
    void startHistory(WaitSignal stop, RingCacheFile ringCache, MediaCache media, Runnable onDone) {
        stopSignal = stop;
        historyThread = Thread.currentThread();
        cache = skipFiles ? null : ringCache;
        mediaCache = skipFiles ? null : media;
        if (mediaCache != null) {
            mediaCache.createCache();
        }
        onHistoryStarted(this);
        ItemList stored = null;
        if (persistent && (store != null)) {
            voiceCounter.setCount(0);
            alertCounter.setCount(0);
            imageCounter.setCount(0);
            adminCounter.setCount(0);
            locationCounter.setCount(0);
            textCounter.setCount(0);
            emergencyCounter.setCount(0);
            stored = store.createTask(voiceCounter, alertCounter, imageCounter, adminCounter, locationCounter,
                    textCounter, emergencyCounter);
        }
        Object[] added;
        synchronized (items) {
            if ((stored != null) && !stored.empty()) {
                // Items added before the load stay; the stored ones join them.
                ItemList early = new ObjectList();
                early.mergeFrom(items);
                items.reset();
                items.mergeFrom(stored);
                for (int i = 0; i < early.size(); i++) {
                    if (findById(((HistoryItem) early.get(i)).getId()) == null) {
                        items.add(early.get(i));
                    }
                }
                items.sort(HistoryItem.getTimeComparator());
            }
            if (stored != null) {
                // The counts follow every item held, stored and early ones alike.
                voiceCounter.setCount(0);
                alertCounter.setCount(0);
                imageCounter.setCount(0);
                adminCounter.setCount(0);
                locationCounter.setCount(0);
                textCounter.setCount(0);
                emergencyCounter.setCount(0);
                for (int i = 0; i < items.size(); i++) {
                    HistoryItemCounter c = counterFor(((HistoryItem) items.get(i)).getKindCode());
                    if (c != null) {
                        c.increment();
                    }
                }
            }
            added = (stored != null) ? stored.snapshot() : null;
            if (added == null) added = new Object[0]; // an empty list snapshots to null
        }
        loaded = true;
        AppGlobals.getFileStore().info("(HISTORY) Loaded " + added.length + " items of " + name);
        if (added.length > 0) {
            if (loadNewestFirst) {
                for (int i = 0, j = added.length - 1; i < j; i++, j--) {
                    Object t = added[i];
                    added[i] = added[j];
                    added[j] = t;
                }
            }
            onItemsLoaded(this, added, null, null);
        }
        ItemList all = new ObjectList();
        synchronized (items) {
            all.mergeFrom(items);
        }
        onItemsChanged(this, all);
        onHistoryStopped(this);
        if (onDone != null) {
            onDone.run();
        }
        runLoop(stop);
    }

    private void runLoop(WaitSignal stop) {
        while (!stop.isSignaled() && historyActive) {
            Step step = null;
            synchronized (stop) {
                synchronized (steps) {
                    if (!steps.isEmpty()) {
                        step = steps.remove(0);
                    }
                }
                if ((step == null) && !stop.isSignaled()) {
                    stop.awaitSignal(5000);
                }
            }
            if (step != null) {
                perform(step, stop);
            }
        }
        close();
    }

    private void perform(Step step, WaitSignal stop) {
        Runnable next = null;
        try {
            next = step.prepare(this, cache, mediaCache, monitor, stop);
        } catch (Throwable t) {
            AppGlobals.getFileStore().error("(HISTORY) Step failed in " + name, t);
            // Whoever waits on the step hears of the failure as of a cancel.
            step.cancel();
        }
        flushRemoved();
        if (next != null) {
            next.run();
        }
    }

    /** Writes the removals of the last step to the store and reports them. */
    private void flushRemoved() {
        if (monitor.empty()) {
            return;
        }
        ItemList removed = new ObjectList();
        removed.mergeFrom(monitor);
        monitor.reset();
        if (persistent && (store != null)) {
            store.submitTask(removed);
        }
        Object[] arr = removed.snapshot();
        onItemsLoaded(this, null, null, arr);
        onItemsDeleted(this, arr);
        for (Object o : arr) {
            onItemDeleted(this, (HistoryItem) o);
        }
    }

    /** Queues a step (null only wakes the thread); a stopped history cancels it at once. */
    void performWakeup(Step step) {
        enqueue(step, false);
    }

    private void enqueue(Step step, boolean first) {
        if (step != null) {
            if (stopped) {
                step.cancel();
                return;
            }
            synchronized (steps) {
                if (first) {
                    steps.add(0, step);
                } else {
                    steps.add(step);
                }
            }
        }
        WaitSignal s = stopSignal;
        if (s != null) {
            s.wakeAll();
        }
    }

    /**
     * Queues the step; once the history is stopped it runs at once on this thread (the files are
     * closed by then, so reads and writes report failure).
     */
    private void submit(Step step, boolean first) {
        if (!stopped) {
            enqueue(step, first);
            return;
        }
        Runnable r = step.prepare(this, cache, mediaCache, monitor, new WaitSignal());
        flushRemoved();
        if (r != null) {
            r.run();
        }
    }

    /** The loop is running, so steps are performed soon. */
    private boolean isRunning() {
        return (stopSignal != null) && loaded && !stopped;
    }

    /** Stops the history: queued steps are cancelled, the files closed. */
    @Override
    public void stop() {
        boolean wasStopped = stopped;
        stopped = true;
        historyActive = false;
        WaitSignal s = stopSignal;
        if (s != null) {
            s.notifySignal();
        } else {
            close();
        }
        if (!wasStopped) {
            runOnHistoryThread(this);
        }
    }

    private void close() {
        ArrayList<Step> left;
        synchronized (steps) {
            left = new ArrayList<>(steps);
            steps.clear();
        }
        for (Step st : left) {
            st.cancel();
        }
        RingCacheFile c = cache;
        if (c != null) {
            c.close();
        }
        ItemStore st = store;
        if (st != null) {
            st.close();
        }
    }

    // Items in memory

    private HistoryItemCounter counterFor(int kind) {
        switch (kind) {
            case 1: return voiceCounter;
            case 2: return alertCounter;
            case 8: return imageCounter;
            case 512: return locationCounter;
            case 4096: return textCounter;
            case 8192: return emergencyCounter;
        }
        return ((kind & 0xdf4) != 0) ? adminCounter : null;
    }

    /** Caller holds the lock on items. */
    private HistoryItem findById(String id) {
        if ((id == null) || (id.length() == 0)) {
            return null;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            HistoryItem item = (HistoryItem) items.get(i);
            if (item.matchesId(id)) {
                return item;
            }
        }
        return null;
    }

    private static boolean sameText(String a, String b) {
        return (a != null) && (a.length() > 0) && a.equalsIgnoreCase(b);
    }

    /**
     * Looks an item up: by id, or by the message id (sid), voice id, reply id or emergency id it
     * carries. Kind and incoming below 0, and an empty contact name, match any. Runs on the history
     * thread (ResultWaiter) or under the items lock.
     */
    HistoryItem findItem(String contactName, boolean local, int kind, int incoming, String id, String sid,
            String vid, String rsh, String emg, WaitSignal signal) {
        String itemId = id;
        if (((itemId == null) || itemId.length() == 0) && persistent && (store != null)) {
            // The store indexes the service ids; its row gives the item id.
            FileInfo info = null;
            // The store takes an empty contact name for "any contact".
            String contact = (contactName != null) ? contactName : "";
            if ((sid != null) && sid.length() > 0) {
                info = store.openForRead(contact, local, kind, incoming, sid);
            } else if ((vid != null) && vid.length() > 0) {
                info = store.openForAppend(contact, local, kind, incoming, vid);
            } else if ((rsh != null) && rsh.length() > 0) {
                info = store.openForWrite(contact, local, kind, incoming, rsh);
            } else if ((emg != null) && emg.length() > 0) {
                info = store.openFile(contact, local, kind, incoming, emg);
            }
            if (info != null) {
                itemId = info.fileName;
            }
        }
        synchronized (items) {
            for (int i = items.size() - 1; i >= 0; i--) {
                HistoryItem item = (HistoryItem) items.get(i);
                if ((kind >= 0) && (item.getKindCode() != kind)) {
                    continue;
                }
                if ((incoming >= 0) && (item.isIncoming() != (incoming != 0))) {
                    continue;
                }
                if ((contactName != null) && (contactName.length() > 0)
                        && (!contactName.equalsIgnoreCase(item.getContactId()) || (item.isLocal() != local))) {
                    continue;
                }
                if (((itemId != null) && itemId.length() > 0) ? item.matchesId(itemId)
                        : (sameText(sid, item.getTextFor(1)) || sameText(vid, item.getTextFor(4))
                        || sameText(rsh, item.getTextFor(6)) || sameText(emg, item.getTextFor(7)))) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Adds the item to memory and queues its write; listeners hear of it once it is stored. */
    @Override
    public void addItem(final HistoryItem item) {
        if (item == null) {
            return;
        }
        synchronized (items) {
            if (findById(item.getId()) != null) {
                return;
            }
            int at = items.size();
            while ((at > 0) && (((HistoryItem) items.get(at - 1)).getTimestamp() > item.getTimestamp())) {
                at--;
            }
            items.insertAt(item, at);
            HistoryItemCounter c = counterFor(item.getKindCode());
            if (c != null) {
                c.increment();
            }
        }
        submit(new Step() {
            @Override
            public Runnable prepare(MessageHistory target, RingCacheFile ring, MediaCache media, ItemList removed, WaitSignal signal) {
                if (persistent && (store != null)) {
                    store.addItemWithHandlers(item, ring, media);
                } else {
                    item.canProcess(ring, media);
                }
                if (item.getKindCode() == 8) {
                    applyStateReset(target, removed, media);
                }
                return () -> itemAdded(item);
            }

            @Override
            public void cancel() {
            }
        }, false);
    }

    private void itemAdded(HistoryItem item) {
        onItemsLoaded(this, new Object[]{item}, null, null);
        for (ItemCallback l : listeners) {
            l.onItem(item);
        }
    }

    /** Writes a changed item and reports it. */
    @Override
    public void updateItem(final HistoryItem item) {
        if (item == null) {
            return;
        }
        Step step = new Step() {
            @Override
            public Runnable prepare(MessageHistory target, RingCacheFile ring, MediaCache media, ItemList removed, WaitSignal signal) {
                if (persistent && (store != null)) {
                    item.canProcess(ring, media);
                    store.addItem(item);
                }
                return () -> itemChanged(item);
            }

            @Override
            public void cancel() {
            }
        };
        submit(step, false);
    }

    private void itemChanged(HistoryItem item) {
        onItemChanged(this, item);
        onItemsLoaded(this, null, new Object[]{item}, null);
    }

    /** Removes items (ClearList) and reports them after the step. */
    private void removeItems(ItemList list, Runnable done) {
        submit(new ClearList(list, done), false);
    }

    /** Called by ClearList under the lock on items: takes one item out with its counter and files. */
    void removeItem(HistoryItem item, ItemList removed, MediaCache media) {
        if (item == null) {
            return;
        }
        HistoryItem own = findById(item.getId());
        if (own == null) {
            return;
        }
        items.remove(own);
        HistoryItemCounter c = counterFor(own.getKindCode());
        if (c != null) {
            c.decrement();
        }
        if ((own.getKindCode() == 8) && (media != null) && (own instanceof ChatMessage)) {
            media.deleteEntries((ChatMessage) own);
        }
        removed.add(own);
    }

    private ItemList matching(ContactItem contact, int kindMask, String[] ids, long before) {
        ItemList result = new ObjectList();
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                HistoryItem item = (HistoryItem) items.get(i);
                if ((contact != null) && !item.matchesContact(contact)) {
                    continue;
                }
                if ((kindMask != -1) && ((item.getKindCode() & kindMask) == 0)) {
                    continue;
                }
                if ((before > 0) && (item.getTimestamp() >= before)) {
                    continue;
                }
                if (ids != null) {
                    boolean found = false;
                    for (String id : ids) {
                        if (item.matchesId(id)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        continue;
                    }
                }
                result.add(item);
            }
        }
        return result;
    }

    // Used by the client and the UI

    /** True when the history is not available (stopped or not opened); callers use it only when false. */
    @Override
    public boolean isLoaded() {
        return !historyActive;
    }

    /** How many items are held. */
    @Override
    public int getCount() {
        synchronized (items) {
            return items.size();
        }
    }

    /** A fresh id for an entry that has none of its own. */
    @Override
    public String getId() {
        return generateId();
    }

    /** True while the contact holds fewer items of the kind than limit (0 or less: no limit). */
    public boolean hasSpace(int kind, ContactItem contact, int limit) {
        return (limit <= 0) || (matching(contact, kind, null, 0).size() < limit);
    }

    /** True when the contact has at least one visible item of the kind (and options more, if above 1). */
    public boolean checkVisible(int kind, ContactItem contact, int options) {
        ItemList list = matching(contact, kind, null, 0);
        int visible = 0;
        for (int i = 0; i < list.size(); i++) {
            if (!((HistoryItem) list.get(i)).isHidden()) {
                visible++;
            }
        }
        return visible >= Math.max(1, options);
    }

    public HistoryItem findMessage(String id) {
        synchronized (items) {
            return findById(id);
        }
    }

    public HistoryItem findItemByUid(String id) {
        return findMessage(id);
    }

    @Override
    public ChatMessage getMessage(String messageId) {
        HistoryItem item = findMessage(messageId);
        return (item instanceof ChatMessage) ? (ChatMessage) item : null;
    }

    @Override
    public ChatMessage findMessage(String messageId, boolean isIncoming) {
        ChatMessage m = getMessage(messageId);
        return ((m != null) && (m.isIncoming() == isIncoming)) ? m : null;
    }

    /** An item of the kinds in kindMask (-1: any) with this id, message id or emergency id. */
    @Override
    public HistoryItem getItem(int kindMask, String identifier) {
        if ((identifier == null) || identifier.length() == 0) {
            return null;
        }
        synchronized (items) {
            for (int i = items.size() - 1; i >= 0; i--) {
                HistoryItem item = (HistoryItem) items.get(i);
                if ((kindMask != -1) && ((item.getKindCode() & kindMask) == 0)) {
                    continue;
                }
                if (item.matchesId(identifier) || sameText(identifier, item.getTextFor(1))
                        || sameText(identifier, item.getTextFor(7))) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public HistoryItem getItemForContact(ContactItem contact, String identifier) {
        HistoryItem item = getItem(-1, identifier);
        return ((item != null) && item.matchesContact(contact)) ? item : null;
    }

    /** Sets an outgoing voice message's state (such as failed) with its time. */
    public void markFailed(CacheRecord item, int status, long time) {
        setItemStatus(item, status, time);
    }

    /** Marks an outgoing voice message as waiting (or no longer waiting) to be sent. */
    public void markPending(CacheRecord item, boolean pending, boolean report) {
        if (item == null) {
            return;
        }
        item.setPending(pending);
        if (report) {
            updateItem(item);
        }
    }

    /** Sets an item's delivery state (field 0) and the time it was reached. */
    public void setItemStatus(HistoryItem item, int status, long time) {
        if (item == null) {
            return;
        }
        item.setCountFor(0, status);
        item.setTimeFor(0, time);
        updateItem(item);
    }

    @Override
    public void setItemStatus(HistoryItem item, int status) {
        setItemStatus(item, status, TimeUtils.getDeviceTimeBase());
    }

    /** A delivery receipt arrived for an outgoing item: 1 not delivered (no contact), 3 delivered. */
    public void setItemReceiptState(HistoryItem item, int state, long time) {
        setItemStatus(item, state, time);
    }

    public void updateStatus(HistoryItem item, int state, long time) {
        setItemStatus(item, state, time);
    }

    /**
     * Sending the item failed once more: its try count (sequence) goes up; while signing in it
     * stays queued (state 0), otherwise it is failed (state 1).
     */
    public void setItemReceiptFailed(HistoryItem item, boolean loginPending) {
        if (item == null) {
            return;
        }
        item.setSequence(item.getSequence() + 1);
        setItemStatus(item, loginPending ? 0 : 1, TimeUtils.getDeviceTimeBase());
    }

    public void markFailed(HistoryItem item, boolean loginPending) {
        setItemReceiptFailed(item, loginPending);
    }

    /** Outgoing items of the contact that wait to be sent are no longer held as in flight. */
    public void unloadQueued(ContactItem contact) {
        ItemList list = matching(contact, -1, null, 0);
        for (int i = 0; i < list.size(); i++) {
            HistoryItem item = (HistoryItem) list.get(i);
            if (!item.isIncoming() && item.isPending()) {
                item.setPending(false);
            }
        }
    }

    /** Puts the messages back to state 0 (queued) so they are sent again. */
    public void retry(ItemList messages) {
        if (messages == null) {
            return;
        }
        long now = TimeUtils.getDeviceTimeBase();
        for (int i = 0; i < messages.size(); i++) {
            Object o = messages.get(i);
            if (o instanceof HistoryItem) {
                setItemStatus((HistoryItem) o, 0, now);
            }
        }
    }

    /** The item is on screen. */
    public void addReadyItem(HistoryItem item) {
        if (item != null) {
            item.setRead(true);
        }
    }

    /** The user looked at the item (current gallery page). */
    public void markSeen(HistoryItem item) {
        addReadyItem(item);
    }

    /** Marks the item as read (ended), stores it and reports the change. */
    public void notifyListenersOfItem(HistoryItem item) {
        if (item == null) {
            return;
        }
        item.setRead(true);
        if (!item.isEnded()) {
            item.setEnded(true);
        }
        updateItem(item);
    }

    public void deleteItem(HistoryItem item) {
        if (item == null) {
            return;
        }
        ItemList list = new ObjectList();
        list.add(item);
        removeItems(list, null);
    }

    @Override
    public void removeItem(HistoryItem item) {
        deleteItem(item);
    }

    /** Reads an image of the message from the media cache into listener (urgent: ahead of others). */
    public void loadImage(ChatMessage message, Callback listener, boolean high, boolean urgent) {
        if ((message == null) || (listener == null)) {
            return;
        }
        submit(new EntryWriteAction(message, listener, high), urgent);
    }

    public void requestImage(ChatMessage message, Callback listener, boolean high, boolean urgent) {
        loadImage(message, listener, high, urgent);
    }

    /** A recent image was not in the recents store: it is read from the history's media cache. */
    public void notifyRetry(ChatMessage message, Callback listener, boolean high, boolean urgent) {
        loadImage(message, listener, high, urgent);
    }

    /** Finds the item with this id on the history thread and hands it to task through dispatcher. */
    public void loadItemById(String id, ItemTask task, Dispatcher dispatcher) {
        if (task == null) {
            return;
        }
        submit(new ContactCacheTask(this, null, false, -1, -1, id, null, null, null, null, task, dispatcher), true);
    }

    public void queueCommand(String id, ItemTask task, Dispatcher dispatcher) {
        loadItemById(id, task, dispatcher);
    }

    /**
     * Looks for a stored voice message of the contact by its message id; blocks until the history
     * thread answered when wait is set and the history runs.
     */
    public HistoryItem requestVoice(String contactName, String messageId, boolean wait) {
        if (wait && isRunning() && (Thread.currentThread() != historyThread)) {
            ResultWaiter waiter = new ResultWaiter(contactName, false, 1, 1, null, messageId, null, null, null);
            enqueue(waiter, true);
            return waiter.awaitResult();
        }
        return findItem(contactName, false, 1, 1, null, messageId, null, null, null, stopSignal);
    }

    /** Reads a voice message's audio from the ring cache and hands it to listener. */
    public void requestPlayback(final VoiceHistoryItem item, final DataListener listener) {
        if ((item == null) || (listener == null)) {
            return;
        }
        // An ended message is written by the step its updateItem queued (offset 0 until then): the read goes in turn
        // behind it and takes the item's place in the ring cache when it runs; a stored item's read goes first.
        submit(new Step() {
            @Override
            public Runnable prepare(MessageHistory target, RingCacheFile ring, MediaCache media, ItemList removed, WaitSignal signal) {
                return new HistoryReadAction(AppGlobals.getFileStore(), new AudioEntry(item.offset, item.length, (int) item.getDuration(), item), listener).prepare(target, ring, media, removed, signal);
            }

            @Override
            public void cancel() {
                listener.onData(item, null, 0, null);
            }
        }, item.offset != 0);
    }

    /**
     * Items of the contact whose kind is in kindMask, from offset on, at most count; the
     * snapshot's count is the index of the item centerId (-1 when absent or not given).
     */
    public Snapshot takeSnapshot(ContactItem contact, int offset, int count, int kindMask, String centerId) {
        ItemList all = matching(contact, kindMask, null, 0);
        ItemList list = new ObjectList();
        int index = -1;
        int end = (count > all.size() - offset) ? all.size() : offset + count;
        for (int i = Math.max(0, offset); i < end; i++) {
            HistoryItem item = (HistoryItem) all.get(i);
            if (item.isHidden()) {
                continue;
            }
            if ((centerId != null) && item.matchesId(centerId)) {
                index = list.size();
            }
            list.add(item);
        }
        return new Snapshot(list, index, list.size(), loaded);
    }

    @Override
    public Snapshot requestPage(ContactItem contact, int countLimit, int olderThan, int newerThan, String senderId) {
        ItemList all = matching(contact, -1, null, 0);
        ItemList list = new ObjectList();
        int end = (olderThan > 0) ? Math.min(olderThan, all.size()) : all.size();
        int start = Math.max(Math.max(0, newerThan), (countLimit > 0) ? end - countLimit : 0);
        for (int i = start; i < end; i++) {
            HistoryItem item = (HistoryItem) all.get(i);
            ChannelUser author = item.getSession();
            if ((senderId == null) || ((author != null) && senderId.equalsIgnoreCase(author.getName()))) {
                list.add(item);
            }
        }
        return new Snapshot(list, start, list.size(), loaded);
    }

    // Listeners

    public void addListener(ItemCallback callback) {
        setListener(callback);
    }

    @Override
    public void setListener(ItemCallback callback) {
        if ((callback != null) && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    @Override
    public void removeListener(ItemCallback callback) {
        listeners.remove(callback);
    }

    /** The voice message being received that the history follows. */
    @Override
    public void setObserver(CacheEntry callback) {
        observer = callback;
    }

    /** The voice message being sent that the history follows. */
    @Override
    public void setUpdateHandler(CacheRecord callback) {
        updateHandler = callback;
    }

    /** Deletes the items (the history's update) on the history thread, then runs r (DeleteMessagesTask). */
    @Override
    public void runOnUpdate(ItemList filterCallback, Runnable r) {
        submit(new ClearList(filterCallback, r), false);
    }

    /** Deletes the contact's history on the history thread, then runs r (DeleteHistoryItemTask). */
    @Override
    public void runForContact(ContactItem contact, Runnable r) {
        submit(new ClearByContact(contact, r), false);
    }

    // Clean-up

    /** Removes every item (and the voice data and image files); onComplete runs afterwards. */
    @Override
    public void clear() {
        submit(new ClearByFlags(-1, null), false);
    }

    @Override
    public boolean hasEntriesBefore(long time) {
        synchronized (items) {
            return !items.empty() && (((HistoryItem) items.get(0)).getTimestamp() < time);
        }
    }

    @Override
    public void scheduleCleanupAt(final long timestamp, final Runnable onComplete) {
        submit(new Step() {
            @Override
            public Runnable prepare(MessageHistory target, RingCacheFile ring, MediaCache media, ItemList removed, WaitSignal signal) {
                ItemList old = matching(null, -1, null, timestamp);
                synchronized (items) {
                    for (int i = 0; i < old.size(); i++) {
                        removeItem((HistoryItem) old.get(i), removed, media);
                    }
                }
                return onComplete;
            }

            @Override
            public void cancel() {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        }, false);
    }

    /** -1 removes everything; otherwise items older than hours are removed. */
    @Override
    public void scheduleCleanupHours(int hours, Runnable onComplete) {
        if (hours < 0) {
            submit(new ClearByFlags(-1, onComplete), false);
            return;
        }
        scheduleCleanupAt(TimeUtils.getDeviceTimeBase() - hours * 3600000L, onComplete);
    }

    public void scheduleCleanup(int hours, Runnable onComplete) {
        scheduleCleanupHours(hours, onComplete);
    }

    @Override
    public void deleteByChannel(Channel channel, String contactId) {
        submit(new ClearByContact(channel, null), false);
    }

    @Override
    public void deleteByChannelFor(Channel channel, String contactId, ChannelUser user) {
        ItemList list = matching(channel, -1, null, 0);
        removeItems(byAuthor(list, user), null);
    }

    @Override
    public void deleteItems(Channel channel, String[] ids) {
        removeItems(matching(channel, -1, ids, 0), null);
    }

    @Override
    public void deleteItemsBefore(Channel channel, String[] ids, ChannelUser user, long client) {
        removeItems(byAuthor(matching(channel, -1, ids, client), user), null);
    }

    /** Hides the items (they stay stored but are no longer shown). */
    @Override
    public void markDeleted(Channel channel, String[] ids) {
        ItemList list = matching(channel, -1, ids, 0);
        for (int i = 0; i < list.size(); i++) {
            HistoryItem item = (HistoryItem) list.get(i);
            item.setHidden(true);
            updateItem(item);
        }
    }

    private static ItemList byAuthor(ItemList list, ChannelUser user) {
        if (user == null) {
            return list;
        }
        ItemList result = new ObjectList();
        for (int i = 0; i < list.size(); i++) {
            HistoryItem item = (HistoryItem) list.get(i);
            ChannelUser author = item.getSession();
            if ((author != null) && (author.getName() != null) && author.getName().equalsIgnoreCase(user.getName())) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public boolean canDeleteItem(HistoryItem item, int userFlag, long flagMask) {
        if ((item == null) || ((item.getKindCode() & flagMask) == 0)) {
            return false;
        }
        synchronized (items) {
            return findById(item.getId()) != null;
        }
    }

    @Override
    public boolean isItemVisible(int kind, ContactItem key, int minimum) {
        return checkVisible(kind, key, minimum);
    }

    // Item changes

    @Override
    public void setItemFlag(HistoryItem item, boolean value) {
        if (item != null) {
            item.setPending(value);
            updateItem(item);
        }
    }

    @Override
    public void setItemFlagWithState(HistoryItem item, boolean isEnabled, int refs) {
        if (item != null) {
            item.setPending(isEnabled);
            item.setCountFor(0, refs);
            updateItem(item);
        }
    }

    @Override
    public void updateItemLocation(HistoryItem item, double latitude, double longitude, String address,
            double accuracy, String displayName) {
        if (item == null) {
            return;
        }
        item.setRateFor(0, latitude);
        item.setRateFor(1, longitude);
        item.setRateFor(2, accuracy);
        item.setText(address);
        if (displayName != null) {
            item.setDisplayName(displayName);
        }
        updateItem(item);
    }

    @Override
    public void updateItemStatus(ChatMessage item, int status, String errorMessage, String displayName) {
        if (item == null) {
            return;
        }
        item.setCountFor(0, status);
        item.setTimeFor(0, TimeUtils.getDeviceTimeBase());
        if (displayName != null) {
            item.setDisplayName(displayName);
        }
        if (errorMessage != null) {
            AppGlobals.getFileStore().warn("(HISTORY) Item " + item.getId() + " status " + status + ": " + errorMessage);
        }
        updateItem(item);
    }

    @Override
    public void updateItemText(ChatMessage item, String text) {
        if (item != null) {
            item.setText(text);
            updateItem(item);
        }
    }

    /** Stores the image data of the message (small and large) in the media cache. */
    @Override
    public void updateItemData(ChatMessage item, byte[] low, byte[] high) {
        if (item == null) {
            return;
        }
        submit(new MapEntryTask(item, low, high), false);
    }

    @Override
    public void updateItemRecipients(ChatMessage item, String[] recipients, String text, String secondaryText,
            int status, int count) {
        if (item == null) {
            return;
        }
        item.setRecipients(count);
        item.setCountFor(0, status);
        if (text != null) {
            item.setText(text);
        }
        updateItem(item);
    }

    // New entries

    private static boolean isChannel(ContactItem contact) {
        return contact instanceof Channel;
    }

    private static String nameOf(ContactItem contact) {
        return (contact != null) ? contact.getName() : null;
    }

    /** An emergency began on this account (outgoing start entry). */
    public void recordEmergencyStart(ContactItem contact, String streamId, String historyId, long time) {
        addEmergency(false, contact, null, streamId, historyId, time, null, true);
    }

    /** This account's emergency ended (outgoing end entry). */
    public void setContactEmergencyEnd(ContactItem contact, String streamId, String historyId, long time, ConnectionEvent endType) {
        addEmergency(false, contact, null, streamId, historyId, time, endType, false);
    }

    /** Someone's emergency was received (incoming start entry). */
    public void addEmergencyEntry(ContactItem contact, ChannelUser user, String emergencyId, String historyId, long time) {
        addEmergency(true, contact, user, emergencyId, historyId, time, null, true);
    }

    /** Someone's emergency ended (incoming end entry). */
    public void addEndEntry(ContactItem contact, ChannelUser user, String emergencyId, String historyId, long time, ConnectionEvent endType) {
        addEmergency(true, contact, user, emergencyId, historyId, time, endType, false);
    }

    private void addEmergency(boolean incoming, ContactItem contact, ChannelUser user, String emergencyId, String historyId,
            long time, ConnectionEvent endType, boolean start) {
        if (contact == null) {
            return;
        }
        HistoryMessageItem item = start
                ? new HistoryMessageItem(incoming, nameOf(contact), user, emergencyId, historyId, time)
                : new HistoryMessageItem(incoming, nameOf(contact), user, emergencyId, historyId, time, endType);
        item.setLocal(isChannel(contact));
        addItem(item);
    }

    /** An administrator blocked (or unblocked) userId in the channel, for durationMs (0: no limit). */
    public void addBlockEvent(Channel channel, ChannelUser by, String userId, boolean blocked, long durationMs) {
        if (channel != null) {
            addItem(new ChannelCacheEntry(true, channel.getName(), by, userId, blocked, (int) (durationMs / 1000)));
        }
    }

    /** An administrator kicked userId from the channel. */
    public void addKickEvent(Channel channel, ChannelUser by, String userId) {
        if (channel != null) {
            addItem(new LocalItem(true, channel.getName(), by, userId));
        }
    }

    /** This account added users to an adhoc conversation. */
    public void onMembersAdded(Channel conversation, String[] users) {
        addMembership(conversation, users, null, false, true, 0);
    }

    /** Someone invited users (or this account, when users is null) to an adhoc conversation. */
    public void onMembersInvited(Channel conversation, String[] users, ChannelUser by, long when) {
        addMembership(conversation, users, by, true, true, when);
    }

    public void onMembersLeft(Channel conversation, String[] users) {
        addMembership(conversation, users, null, true, false, 0);
    }

    private void addMembership(Channel conversation, String[] users, ChannelUser by, boolean incoming, boolean invited, long when) {
        if (conversation == null) {
            return;
        }
        addItem(new TextMessage(incoming, nameOf(conversation), by, users, invited, when));
    }

    /** This account renamed an adhoc conversation. */
    public void onRenamed(Channel conversation, String name) {
        if (conversation != null) {
            addItem(new TextCacheEntry(false, nameOf(conversation), null, name));
        }
    }

    public void onRenamedBy(Channel conversation, String name, ChannelUser by) {
        if (conversation != null) {
            addItem(new TextCacheEntry(true, nameOf(conversation), by, name));
        }
    }

    /** A new history item of the kind (the classes the store reads rows into). */
    private static HistoryItem createItem(int kind, boolean incoming) {
        switch (kind) {
            case 1: return incoming ? new CacheEntry() : new CacheRecord();
            case 2: return new RecordingItem(incoming);
            case 4: return new ChannelCacheEntry(incoming);
            case 8: return new ChatMessage(incoming);
            case 16: return new SignalMessage(incoming);
            case 32: return new LocalItem(incoming);
            case 64: return new ChatItem(incoming);
            case 128: return new StatusItem(incoming);
            case 256: return new CallItem(incoming);
            case 512: return new RemoteItem(incoming);
            case 1024: return new TextMessage(incoming);
            case 2048: return new TextCacheEntry(incoming);
            case 4096: return new ReceivedItem(incoming);
            case 8192: return new HistoryMessageItem(incoming);
        }
        return new ContactHistoryItem();
    }

    private HistoryItem newEntry(int kind, boolean incoming, String contactId, ContactItem sender, long timestamp,
            String text, ChannelUser session) {
        HistoryItem item = createItem(kind, incoming);
        item.setId(generateId());
        item.setTimestamp((timestamp > 0) ? timestamp : TimeUtils.getDeviceTimeBase());
        item.setContactId((contactId != null) ? contactId : nameOf(sender));
        item.setLocal(isChannel(sender));
        item.setText(text);
        if (session != null) {
            item.setSession(session);
        }
        addItem(item);
        return item;
    }

    @Override
    public HistoryItem addSystemEntry(String contactId, ContactItem sender, long timestamp, String status, long identifier,
            String text, int kind, ChannelUser session, int referenceId) {
        HistoryItem item = newEntry(kind, true, contactId, sender, timestamp, text, session);
        item.setCountFor(0, referenceId);
        return item;
    }

    @Override
    public HistoryItem addGroupEntry(String contactId, ContactItem sender, long timestamp, boolean isInProgress,
            String text, int referenceId, int clientId) {
        HistoryItem item = new TextMessage(!isInProgress, contactId, null, (text != null) ? new String[]{text} : null, true, timestamp);
        addItem(item);
        return item;
    }

    @Override
    public HistoryItem addCallEntry(String contactId, ContactItem sender, long timestamp, boolean isOutgoing, String text, int kind) {
        return newEntry(kind, !isOutgoing, contactId, sender, timestamp, text, null);
    }

    @Override
    public HistoryItem addAlert(String contactId, ContactItem sender, long timestamp, long identifier, String text, long extra,
            String body, ChannelUser session, int status, long flags) {
        RecordingItem item = new RecordingItem(true, contactId, isChannel(sender), text, timestamp, status, session);
        addItem(item);
        return item;
    }

    /** The text message (received from a user) with this message id, or null: a duplicate check. */
    @Override
    public HistoryItem addPendingEntry(String contactId, String text, boolean isIncoming) {
        return findItem(contactId, false, 4096, isIncoming ? 1 : 0, null, text, null, null, null, null);
    }

    /** The text message (received in a channel) with this message id, or null. */
    @Override
    public HistoryItem addQueuedEntry(String contactId, String text, boolean isIncoming) {
        return findItem(contactId, true, 4096, isIncoming ? 1 : 0, null, text, null, null, null, null);
    }

    /** The alert (from a user) with this message id, or null. */
    @Override
    public HistoryItem addOutgoingEntry(String contactId, String text, boolean isIncoming) {
        return findItem(contactId, false, 2, isIncoming ? 1 : 0, null, text, null, null, null, null);
    }

    /** The alert (in a channel) with this message id, or null. */
    @Override
    public HistoryItem addIncomingEntry(String contactId, String text, boolean isIncoming) {
        return findItem(contactId, true, 2, isIncoming ? 1 : 0, null, text, null, null, null, null);
    }

    @Override
    public ChatMessage addVoiceMessage(ContactItem contact, String displayName, String text, byte[] low, byte[] high,
            String extra, long timestamp, long client, String body, int status, boolean showText) {
        ChatMessage m = new ChatMessage(timestamp, nameOf(contact), client);
        m.setContactId(nameOf(contact));
        m.setLocal(isChannel(contact));
        m.setDisplayName(displayName);
        m.setText(text);
        m.setCountFor(0, status);
        addItem(m);
        updateItemData(m, low, high);
        return m;
    }

    @Override
    public ChatMessage addMessage(ContactItem contact, ChannelUser session, String contactId, String text, String[] attributes,
            String category, String collection, long duration, long timestamp, String identifier, boolean isOutgoing,
            FlagHolder refs, long offset, int clientRefId, int status, int number, String extras, boolean showText) {
        HistoryItem existing = (identifier != null) ? getItem(8, identifier) : null;
        if (existing instanceof ChatMessage) {
            if (refs != null) {
                refs.setValue(false);
            }
            return (ChatMessage) existing;
        }
        ChatMessage m = new ChatMessage(timestamp, (contactId != null) ? contactId : nameOf(contact), timestamp);
        m.setLocal(isChannel(contact));
        if (session != null) {
            m.setSession(session);
        }
        m.setText(text);
        m.setCountFor(0, status);
        if (identifier != null) {
            m.setTextFor(1, identifier);
        }
        addItem(m);
        if (refs != null) {
            refs.setValue(true);
        }
        return m;
    }

    /** Stores the location as a history item; no parsed location message stands behind it. */
    @Override
    public LocationMessage addLocationMessage(long timestamp, boolean isOutgoing, ContactItem contact, double latitude,
            double longitude, String address, double accuracy, String displayName) {
        RemoteItem item = new RemoteItem(timestamp, generateId(), !isOutgoing, nameOf(contact), isChannel(contact), null,
                latitude, longitude, address, accuracy, displayName);
        addItem(item);
        return null;
    }

    /** Stores a text entry for the contact; no parsed message stands behind it. */
    @Override
    public LocationMessage addTextEntry(String contactId, String text, boolean isIncoming) {
        ReceivedItem item = new ReceivedItem(isIncoming, contactId, false, text, 0, null);
        addItem(item);
        return null;
    }

    // The contact's own history entries (kind 32768)

    private void contactEntry(ContactItem contact, String text, long timestamp) {
        if (contact == null) {
            return;
        }
        ContactHistoryItem item = new ContactHistoryItem(contact, (text != null) ? text : "");
        if (timestamp > 0) {
            item.setTimestamp(timestamp);
        }
        item.setLocal(isChannel(contact));
        addItem(item);
    }

    private static String change(String field, Object value) {
        return ((field != null) ? field : "") + "=" + value;
    }

    @Override
    public void setContactHistory(ContactItem contact, ChannelUser user, String value) {
        contactEntry(contact, value, 0);
    }

    @Override
    public void setContactHistoryAt(ContactItem contact, ChannelUser user, String text, String value, long timestamp) {
        contactEntry(contact, change(text, value), timestamp);
    }

    @Override
    public void setContactHistoryWithState(ContactItem contact, ChannelUser user, String clientId, String text, long timestamp,
            ConnectionEvent status) {
        contactEntry(contact, change(text, status), timestamp);
    }

    @Override
    public void setContactHistoryFlag(ContactItem contact, ChannelUser user, String flagMask, boolean value) {
        contactEntry(contact, change(flagMask, value), 0);
    }

    @Override
    public void setContactHistoryFlagAt(ContactItem contact, ChannelUser user, String flagField, boolean value, long timestamp) {
        contactEntry(contact, change(flagField, value), timestamp);
    }

    @Override
    public void setContactHistoryNotify(ContactItem contact, ChannelUser user, String field, boolean value) {
        contactEntry(contact, change(field, value), 0);
    }

    @Override
    public void setContactHistoryNotifyAt(ContactItem contact, ChannelUser user, String uri, boolean value, long timestamp) {
        contactEntry(contact, change(uri, value), timestamp);
    }

    @Override
    public void setContactHidden(ContactItem contact, ChannelUser user, String flag, boolean value) {
        contactEntry(contact, change(flag, value), 0);
    }

    @Override
    public void setContactPinned(ContactItem contact, String flag, boolean value) {
        contactEntry(contact, change(flag, value), 0);
    }

    @Override
    public void setContactArchived(ContactItem contact, String flag, boolean value) {
        contactEntry(contact, change(flag, value), 0);
    }

    @Override
    public void setContactArchivedAt(ContactItem contact, String flag, boolean value, long timestamp) {
        contactEntry(contact, change(flag, value), timestamp);
    }

    @Override
    public void setContactMuted(ContactItem contact, String flagField, boolean flagValue) {
        contactEntry(contact, change(flagField, flagValue), 0);
    }

    @Override
    public void setContactMutedAt(ContactItem contact, String flagField, boolean flagValue, long timestamp) {
        contactEntry(contact, change(flagField, flagValue), timestamp);
    }

    @Override
    public void updateContactName(ContactItem contact, String current, String value, long dialpadId) {
        contactEntry(contact, change(current, value), 0);
    }

    @Override
    public void updateContactNameWithState(ContactItem contact, String current, String text, long clientId, ConnectionEvent status) {
        contactEntry(contact, change(current, text), 0);
    }

    /** Removes the contact's own entries. */
    @Override
    public void removeContactHistory(ContactItem contact, String value) {
        removeItems(matching(contact, 32768, null, 0), null);
    }
}
