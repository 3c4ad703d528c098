/*
 * Receives the lifecycle and item callbacks of one message history and forwards their effects to
 * the client session. Every callback is ignored unless its history is still session.messageStore,
 * and work posted with runOnSession checks this again before running. Loaded items with nonzero
 * rank are buffered under lock and delivered in batches: at once when either buffer reaches 50,
 * otherwise from a throttle callback scheduled with a delay argument of 100. Any non-empty update
 * bypasses the buffers. deliverHistory applies updates, raises a RecipientsEvent, refreshes
 * notifications, and gathers contacts whose sent state changed into one name-sorted
 * ContactsUpdatedEvent. Start and close clear the buffers and cancel the throttle.
 */
package com.seldezo.client.core;

import app.util.BufferPool;
import com.seldezo.client.core.AppLog;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.history.DisplayFactory;
import app.history.HistoryItem;
import app.history.ChatMessage;
import app.history.MessageHistory;
import app.collections.ItemList;
import app.collections.ProgressCallback;

import com.seldezo.client.core.events.ArrayRequest;
import com.seldezo.client.core.events.ContactsUpdatedEvent;
import com.seldezo.client.core.events.FileDataRequest;
import com.seldezo.client.core.events.RecipientsEvent;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.ui.notifications.NotificationItem;

import java.util.ArrayList;

/**
 * History store accessor that forwards history changes to the session thread.
 * See {@link MessageHistory} for details on message history.
 */
class HistoryLoader extends MessageHistory {

    final ClientSession session;
    final String name;
    final String domain;
    /**
     * Label used only in log lines, e.g. name "user" and domain "host" give "user@host". A null
     * name contributes "", and an empty domain drops the "@" part.
     */
    private final String historyKey;
    /**
     * Loaded items with nonzero rank waiting for the next batched delivery. Guarded by lock,
     * together with pendingEvents and throttleId.
     */
    private final ArrayList pendingMessages;
    private final ArrayList pendingEvents;
    private final Object lock;
    /**
     * Id returned by PowerManagerImpl.schedule for the pending throttle, or -1 when none is
     * scheduled.
     */
    private long throttleId;

    /**
     * Creates a new {@link HistoryLoader} from the specified parameters.
     * @param session The session.
     * @param owner The logger.
     * @param dataPath Data path.
     * @param cacheFilePrefix Cache file prefix.
     * @param loadNewestFirst Load newest items first.
     * @param persistent Persist.
     * @param skipFiles Skip files.
     * @param factory Display objects factory.
     */
    HistoryLoader(ClientSession session, ClientLog owner, String dataPath, String cacheFilePrefix,
                  boolean loadNewestFirst, boolean persistent, boolean skipFiles, DisplayFactory factory,
                  String name, String domain) {
        super(owner, dataPath, cacheFilePrefix, loadNewestFirst, persistent, skipFiles, factory);
        this.session = session;
        this.name = name;
        this.domain = domain;
        historyKey = (this.name != null ? this.name : "") + (MediaUtils.isEmpty(this.domain) ? "" : AppLog.builder("@").append(this.domain).toString());
        pendingMessages = new ArrayList();
        pendingEvents = new ArrayList();
        lock = new Object();
        throttleId = -1;
    }

    /**
     * Callers hold lock.
     */
    private void clearIncompleteItems() {
        pendingMessages.clear();
        pendingEvents.clear();
    }

    /**
     * Cancels the pending throttle, if any, without delivering the buffered items. onItemsLoaded
     * relies on this to restart the throttle window on each new batch.
     */
    private void addDurationCommand() {
        if (throttleId < 0) {
            return;
        }
        PowerManagerImpl.getInstance().cancel(throttleId);
        throttleId = -1;
    }

    @Override
    protected void runOnHistoryThread(final MessageHistory messageHistory) {
        // Detaching under the session monitor means only the first close for the current store
        // clears it and logs. Later or stale calls return here.
        synchronized (session) {
            if (session.messageStore != messageHistory) {
                return;
            }
            session.messageStore = null;
        }
        synchronized (lock) {
            clearIncompleteItems();
            addDurationCommand();
        }
        AppLog l = AppGlobals.getFileStore();
        l.log(AppLog.concat("(HISTORY) Closed history of ", historyKey));
        AppLog.notifyListeners(42, session);
    }

    @Override
    protected void onHistoryStopped(final MessageHistory messageHistory) {
        if (session.messageStore != messageHistory) {
            return;
        }
        AppLog l = AppGlobals.getFileStore();
        l.log(AppLog.concat("(HISTORY) Finished loading history of ", historyKey));
        AppLog.notifyListeners(42, session);
        // The store may be replaced before the posted task runs, hence the second check.
        session.runOnSession(() -> {
            if (messageHistory != session.messageStore) {
                return;
            }
            session.flushDiagnostics();
        });
    }

    @Override
    protected void onHistoryStarted(final MessageHistory messageHistory) {
        if (session.messageStore != messageHistory) {
            return;
        }
        // Buffered items from the previous load are discarded when a new load starts.
        synchronized (lock) {
            clearIncompleteItems();
            addDurationCommand();
        }
        AppLog l = AppGlobals.getFileStore();
        l.log(AppLog.concat("(HISTORY) Loading history of ", historyKey));
        AppLog.notifyListeners(42, session);
    }

    @Override
    protected ContactItem routeOf(HistoryItem item) {
        if (null == item) {
            return null;
        }
        return item.resolveContact(session.contacts);
    }

    /**
     * All work runs on the session thread. Every contact whose sent state changed goes into
     * unsent, sorted by ContactList.nameOrder(). That list is published as one
     * ContactsUpdatedEvent, and no event is raised when it stays null.
     */
    private void deliverHistory(final MessageHistory messageHistory, final Object[] add, final Object[] update, final Object[] remove) {
        session.runOnSession(new Runnable() {
            @Override
            public void run() {
                if (messageHistory != session.messageStore) {
                    return;
                }
                // The session-side update is applied only for updates or removals. The
                // RecipientsEvent below is raised for every delivery, including add-only batches.
                if ((null != update) || (null != remove)) {
                    ClientSession.applyHistoryUpdate(session, update, remove);
                }
                session.onEvent(new RecipientsEvent(add, update, remove));

                ArrayList unsent = null;
                if (null != update) {
                    NotificationHandler mediaController = AppGlobals.getMediaController();
                    String userId = session.getAccount().getUsername();

                    for (Object o : update) {
                        HistoryItem item = (HistoryItem) o;
                        ContactItem contact = item.resolveContact(session.contacts);
                        if (contact == null) {
                            continue;
                        }
                        // Notifications are touched only when a media controller and a username
                        // exist. A contact with zero pending items gets showAlert; otherwise its
                        // notification is refreshed from the item.
                        if ((mediaController != null) && (userId != null)) {
                            String originalId = item.getContactId();
                            if (contact.getPendingCount() == 0) {
                                mediaController.showAlert(originalId, contact.isGroupLike(), userId);
                            } else {
                                mediaController.updateNotification(new NotificationItem(item.getKindCode(),
                                        item.getSession(), item.getTimestamp(), item.getDisplayName(),
                                        AppGlobals.getDeviceInfo(), item.getId()), originalId, userId);
                            }
                        }
                        // For retryable items, containsPending is called with its result unused.
                        // The contact is listed only when addSent reports a change.
                        if (item.canRetry()) {
                            contact.containsPending(item);
                            if (contact.addSent(item)) {
                                if (null == unsent) {
                                    unsent = new ArrayList();
                                }
                                BufferPool.addSorted(ContactList.nameOrder(), unsent, contact);
                            }
                        }
                    }
                }

                if (null != add) {
                    for (Object o : add) {
                        HistoryItem item = (HistoryItem) o;
                        if (item.canRetry()) {
                            ContactItem contact = item.resolveContact(session.contacts);
                            if (null != contact) {
                                if (contact.addSent(item)) {
                                    if (null == unsent) {
                                        unsent = new ArrayList();
                                    }
                                    BufferPool.addSorted(ContactList.nameOrder(), unsent, contact);
                                }
                            }
                        }
                    }
                }

                if (null != remove) {
                    for (Object o : remove) {
                        HistoryItem item = (HistoryItem) o;
                        // Removed incoming items never affect sent state.
                        if (item.isIncoming()) {
                            continue;
                        }
                        ContactItem contact = item.resolveContact(session.contacts);
                        if (null != contact) {
                            boolean retry = item.canRetry();
                            // A non-retryable item lists the contact when containsSent is true. A
                            // retryable one lists it when addSent reports a change.
                            if (((!retry) && contact.containsSent(item)) || (retry && contact.addSent(item))) {
                                if (null == unsent) {
                                    unsent = new ArrayList();
                                }
                                BufferPool.addSorted(ContactList.nameOrder(), unsent, contact);
                            }
                        }
                    }
                }

                if (null == unsent) {
                    return;
                }

                ClientSession s = session;
                s.onEvent(new ContactsUpdatedEvent(true, unsent, false, session.connectionManager.getState()));
            }
        });
    }

    @Override
    protected void onItemsLoaded(final MessageHistory messageHistory, Object[] add,
                Object[] update, final Object[] remove) {
        if (messageHistory != session.messageStore) {
            return;
        }

        // A non-empty update delivers this whole call straight away. It does not touch the
        // buffered items or the throttle.
        boolean deliverNow = (null != update) && (update.length > 0);
        if (deliverNow) {
            deliverHistory(messageHistory, add, update, remove);
            return;
        }

        boolean forceLoad = false;
        boolean passThrough = false;
        Object[] messages = null;
        Object[] events = null;
        synchronized (lock) {
            if (add != null) {
                for (Object o : add) {
                    HistoryItem item = (HistoryItem) o;
                    // Only items with nonzero rank enter the buffers.
                    boolean load = item.getRank() != 0;
                    if (load) {
                        pendingMessages.add(item);
                    }
                }
            }
            if (remove != null) {
                for (Object o : remove) {
                    HistoryItem item = (HistoryItem) o;
                    boolean load = item.getRank() != 0;
                    if (load) {
                        pendingEvents.add(item);
                    }
                }
            }
            // When both buffers are empty, including when add and remove are null, the arrays are
            // delivered unchanged.
            if (pendingMessages.isEmpty() && pendingEvents.isEmpty()) {
                // Nothing to throttle, deliver the items as they came
                passThrough = true;
            } else {
                // Cancelling before rescheduling restarts the throttle window on each new batch.
                // Items keep accumulating until 50 are pending or no batch arrives in time.
                addDurationCommand();

                // Deliver right away once enough items are pending, otherwise throttle
                if (pendingMessages.size() >= 50 || pendingEvents.size() >= 50) {
                    forceLoad = true;
                    messages = pendingMessages.toArray();
                    events = pendingEvents.toArray();
                    clearIncompleteItems();
                } else {
                    throttleId = PowerManagerImpl.getInstance().schedule(100, 0, new ProgressCallback() {
                        @Override
                        public void onUpdate(long pendingId) {
                            if (messageHistory != session.messageStore) {
                                return;
                            }
                            Object[] pendingMessagesArray;
                            Object[] pendingEventsArray;
                            synchronized (lock) {
                                // If the throttle has been replaced or cancelled, ignore this call.
                                if (throttleId != pendingId) {
                                    return;
                                }
                                throttleId = -1;
                                pendingMessagesArray = pendingMessages.toArray();
                                pendingEventsArray = pendingEvents.toArray();
                                clearIncompleteItems();
                            }
                            // Delivery happens outside lock. Buffered items are passed as add and
                            // remove, with no update.
                            deliverHistory(messageHistory, pendingMessagesArray, null, pendingEventsArray);
                        }
                    }, "history download throttle");
                }
            }
        }

        // Delivery is done after leaving lock so the session-side work never runs while holding
        // it.
        if (forceLoad) {
            deliverHistory(messageHistory, messages, null, events);
        } else if (passThrough) {
            deliverHistory(messageHistory, add, update, remove);
        }
    }

    @Override
    protected void onItemDeleted(final MessageHistory messageHistory, final HistoryItem item) {
        if (session.messageStore != messageHistory) {
            return;
        }
        session.runOnSession(new Runnable() {
            @Override
            public void run() {
                if (session.messageStore != messageHistory) {
                    return;
                }
                ClientSession.handleItemUpdate(session, item);
            }
        });
    }

    @Override
    protected void onItemsDeleted(final MessageHistory messageHistory, Object[] items) {
        if (session.messageStore != messageHistory) {
            return;
        }
        // Unlike the other item callbacks, this goes straight to session.onEvent without
        // runOnSession.
        session.onEvent(new ArrayRequest(items));
    }

    @Override
    protected void onFileDownloaded(final MessageHistory messageHistory, ChatMessage m, byte[] data, boolean play, String token) {
        if (messageHistory != session.messageStore) {
            return;
        }
        session.onEvent(new FileDataRequest(m, data, play, token));
    }

    @Override
    protected void onItemChanged(final MessageHistory messageHistory, final HistoryItem item) {
        // Incoming items cannot change sent state, so they are ignored before any further work.
        if (item.isIncoming()) {
            return;
        }
        if (session.messageStore != messageHistory) {
            return;
        }
        session.runOnSession(new Runnable() {
            @Override
            public void run() {
                if (session.messageStore != messageHistory) {
                    return;
                }
                ContactItem contact = item.resolveContact(session.contacts);
                if (null == contact) {
                    return;
                }
                boolean retry = item.canRetry();
                // Same rule as in deliverHistory's removal loop. Only a change produces a
                // ContactsUpdatedEvent for this contact.
                if (((!retry) && contact.containsSent(item)) || (retry && contact.addSent(item))) {
                    ClientSession s = session;
                    s.onEvent(new ContactsUpdatedEvent(true, contact, false, session.connectionManager.getState()));
                }
            }
        });
    }

    @Override
    protected void onItemsChanged(final MessageHistory messageHistory, final ItemList items) {
        if (messageHistory != session.messageStore) {
            return;
        }
        session.runOnSession(new Runnable() {
            @Override
            public void run() {
                if (session.messageStore != messageHistory) {
                    return;
                }
                // Sent state is rebuilt from scratch. Every contact is cleared under the contact
                // list's monitor, then the retryable items in items are re-added.
                ItemList list = session.contacts.getContacts();
                boolean changed = false;
                synchronized (list) {
                    for (int i = 0; i < list.size(); i++) {
                        ContactItem contact = (ContactItem) list.get(i);
                        changed |= contact.clearSent();
                    }
                }

                for (int i = 0; i < items.size(); i++) {
                    HistoryItem item = (HistoryItem) items.get(i);
                    if (item.canRetry()) {
                        ContactItem contact = item.resolveContact(session.contacts);
                        if (null != contact) {
                            // The non-short-circuit | makes addSent run for every item even after
                            // changed is already true, as does |= above.
                            changed = contact.addSent(item) | changed;
                        }
                    }
                }

                if (!changed) {
                    return;
                }

                ClientSession s = session;
                s.onEvent(new ContactsUpdatedEvent(true, true, false, session.connectionManager.getState()));
            }
        });
    }

}
