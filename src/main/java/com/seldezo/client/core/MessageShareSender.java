package com.seldezo.client.core;

import app.codec.SecureChannel;
import app.collections.BackgroundTask;
import app.collections.FlagHolder;
import app.collections.Counter;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.collections.WaitSignal;
import app.contacts.ContactItem;
import app.contacts.ChannelUser;
import app.history.VoiceHistoryItem;
import app.history.MessageHistory;
import app.history.CacheEntry;
import app.history.CacheRecord;
import app.transport.MessageStore;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.AppInfo;
import com.seldezo.platform.AppVersion;
import com.seldezo.platform.HttpClient;
import com.seldezo.platform.ObjectList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares history messages by uploading their metadata and data
 * to the sharing service on a background thread.
 */
public abstract class MessageShareSender {

    /**
     * Guarded by this object's monitor. A new task replaces it only when the previous one is no
     * longer active.
     */
    private BackgroundTask currentTask = null;
    /**
     * Every wait in this class blocks on this one signal, so a single wakeAll() releases all of
     * them at once.
     */
    final WaitSignal waiter = new WaitSignal();

    /**
     * Starts a background share task unless {@code client} is offline
     * or another share task is still active.
     * @return always {@code false}
     * @param client The instance of ClientSession we are using for this share
     * @param messages Messages we need to share
     */
    public synchronized boolean startShare(ClientSession client, String[] messages,
                                           String toChannel, String toUser) {
        // When the session reports offline as allowed, no task is started.
        if(client.isOfflineAllowed()) {
            return false;
        }
        // Only one share runs at a time. A call made while a task is still active is ignored.
        if(currentTask != null && currentTask.isActive()) {
            return false;
        }

        currentTask = new ShareMessagesTask(this, "Message share thread",
                messages, client, toChannel, toUser);
        currentTask.start();

        // Every path returns false, so the result does not tell whether a task was started.
        return false;
    }

    /**
     * Wakes up any pending wait and cancels the currently running share task (if any); does not
     * notify any of the callbacks in the current {@link MessageShareSender}
     */
    public void cancel() {
        BackgroundTask task;
        // The task is taken and cleared under the lock, then cancelled outside it. The canceller
        // therefore never runs while this monitor is held, and startShare is synchronized on that
        // monitor.
        synchronized (this) {
            task = currentTask;
            currentTask = null;
        }
        if (task != null) {
            task.cancel();
        }
        // Wakes all threads blocked in waitFor so that their loops re-check their stop signal
        // instead of sleeping out the 5-second interval.
        waiter.wakeAll();
    }

    /**
     * Loads the data of the given messages and waits until all of them are loaded or {@code stop} is set.
     * @return The loaded items, or {@code null} if nothing was loaded
     */
    ItemList loadMessageData(ClientSession client, ItemList messages, WaitSignal stop) {
        ItemList loaded = new ObjectList();
        if (messages != null && !messages.empty()) {
            // Starts at the number of messages. The loop below keeps waiting until this counter
            // reaches zero.
            Counter pending = new Counter(messages.size());
            ChunkReceiveCallback listener = new ChunkReceiveCallback(this, pending, loaded, stop);
            MessageHistory history = client.getMessageHistory();
            if (history != null) {
                // Each message's audio is read from the history's cache and handed to listener.
                for (int i = 0; i < messages.size(); i++) {
                    history.requestPlayback((VoiceHistoryItem) messages.get(i), listener);
                }
            }
            // Re-checks at least every 5 seconds. cancel() can wake it earlier.
            while (history != null && pending.getCount() > 0 && !stop.isSignaled()) {
                waiter.awaitSignal(5000L);
            }
        }
        // An empty result becomes null, as do null or empty input lists.
        return !loaded.empty() ? loaded : null;
    }

    /**
     * Builds the JSON description of the shared items.
     * @return The JSON text, or {@code null} if it couldn't be built
     */
    static String buildMeta(ClientSession client, ItemList items, String title, String description) {
        JSONObject meta = new JSONObject();
        try {
            String user = client.getAccountName();
            JSONArray messages = new JSONArray();
            // Running byte offset of each item's data within the upload. For example, item lengths
            // 100 and 250 give starts 0 and 100 and a contentLength of 350.
            int start = 0;
            for (int i = 0; i < items.size(); i++) {
                InvitationBatch item = (InvitationBatch) items.get(i);
                JSONObject entry = new JSONObject();
                String from = "";
                String to = "";
                String toChannel = null;
                // An incoming direct message goes from the contact to this account. An incoming
                // channel message goes from its author to the channel. An outgoing message is
                // always from this account.
                if (item.channel instanceof CacheEntry) {
                    CacheEntry message = (CacheEntry) item.channel;
                    if (!message.isLocal()) {
                        from = nameFor(message.getContactId(), false);
                        to = user;
                    } else {
                        ChannelUser author = message.getSession();
                        // With no author, "from" is null, and org.json put() with a null value
                        // leaves the key out.
                        from = author != null ? author.getName() : null;
                        toChannel = nameFor(message.getContactId(), true);
                    }
                } else if (item.channel instanceof CacheRecord) {
                    VoiceHistoryItem message = (CacheRecord) item.channel;
                    if (message.isLocal()) {
                        toChannel = nameFor(message.getContactId(), true);
                    } else {
                        to = nameFor(message.getContactId(), false);
                    }
                    from = user;
                }
                entry.put("from", from);
                // Each entry gets exactly one of "toChannel" or "to".
                if (toChannel != null) {
                    entry.put("toChannel", toChannel);
                } else {
                    entry.put("to", to);
                }
                entry.put("format", item.channel.getFormat());
                entry.put("start", start);
                entry.put("duration", item.channel.getDuration());
                // Milliseconds to seconds, for example 1500000 becomes 1500.
                entry.put("date", item.channel.getTimestamp() / 1000L);
                messages.put(entry);
                start += item.count;
            }
            meta.put("user", user);
            meta.put("contentLength", start);
            // A null title or description is sent as an empty string.
            meta.put("title", title == null ? "" : title);
            meta.put("description", description != null ? description : "");
            meta.put("app", AppInfo.getAppName() + " " + AppVersion.getVersionName());
            meta.put("language", AppInfo.getLanguage());
            meta.put("messages", messages);
            return meta.toString();
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Sends the share description and waits for the response or until {@code stop} is set.
     * @return The response, or {@code null} if the request couldn't be signed
     */
    PendingProfile sendMeta(ClientSession client, String meta, WaitSignal stop, RetryState error) {
        // The listener fills this in. It is returned even if stop ends the wait before any
        // response arrives.
        PendingProfile result = new PendingProfile(null);
        FlagHolder done = new FlagHolder(false);
        MessageStore request = new HttpClient();
        SecureChannel signer = ClientSession.getRequestSigner();
        // The request is signed only when a signer is available, and is sent unsigned otherwise. A
        // signing failure sets error code -6 and returns null without sending anything.
        if (signer != null && signer.isReady()) {
            try {
                // The signature covers the exact meta bytes in the default charset, so the posted
                // body must be this same string.
                request.setRequestHeader("Sign", signer.getSigner().sign(StringUtils.toUtf8Bytes(meta)));
            } catch (Exception e) {
                error.retryCount = -6;
                error.lastError = "can't sign share request (" + e.getClass().getName() + "; " + e.getMessage() + ")";
                return null;
            }
        }
        request.setListener(new UploadResponseHandler(this, result, error, done));
        request.setRequestHeader("User-Agent", client.getClientInfo().getProductName() + "/" + AppInfo.getAppName());
        request.post("http://app.example/share/meta", meta, "application/json", null, true, true, null);
        while (!done.getValue() && !stop.isSignaled()) {
            waiter.awaitSignal(5000L);
        }
        return result;
    }

    /**
     * Uploads the data of all shared items and waits for the response or until {@code stop} is set.
     * @return The upload result, or {@code null} if there is none
     */
    String uploadData(ClientSession client, String shareId, ItemList items, WaitSignal stop, RetryState error) {
        String[] uploadResult = {null};
        FlagHolder done = new FlagHolder(false);
        MessageStore request = new HttpClient();
        SecureChannel signer = ClientSession.getRequestSigner();
        if (signer != null && signer.isReady()) {
            try {
                // Here the signature covers only the share id, not the uploaded data.
                request.setRequestHeader("Sign", signer.getSigner().sign(StringUtils.toUtf8Bytes(shareId)));
            } catch (Exception e) {
                error.retryCount = -6;
                error.lastError = "can't sign share data (" + e.getClass().getName() + "; " + e.getMessage() + ")";
                return null;
            }
        }
        // Chunks are flattened in item order, which matches the "start" offsets computed in
        // buildMeta.
        ItemList data = new ObjectList();
        for (int i = 0; i < items.size(); i++) {
            ItemList chunks = ((InvitationBatch) items.get(i)).users;
            for (int j = 0; j < chunks.size(); j++) {
                data.add(chunks.get(j));
            }
        }
        request.setListener(new UrlResponseHandler(this, uploadResult, error, done));
        request.setRequestHeader("User-Agent", client.getClientInfo().getProductName() + "/" + AppInfo.getAppName());
        request.postAsync("http://app.example/share/upload/" + shareId, data, "application/octet-stream", null, true,
                true, null);
        while (!done.getValue() && !stop.isSignaled()) {
            waiter.awaitSignal(5000L);
        }
        // Null when stop ends the wait first or the listener never sets a value.
        return uploadResult[0];
    }

    protected abstract void onDone();

    protected abstract void onResult(String id, int units);

    protected abstract void onError(int errorCode, String errorMessage);

    /**
     * Falls back to the given name when there is no network session or no matching contact.
     * Otherwise it returns the stored contact's raw name.
     */
    private static String nameFor(String name, boolean isChannel) {
        String displayName = name;
        ClientSession client = AppGlobals.getNetwork();

        ContactItem contact = null;
        if(client != null) {
            contact = isChannel ? client.getContactStore().findChannel(name) :
                        client.getContactStore().findUser(name);
        }
        if(contact != null) {
            displayName = contact.getRawName();
        }
        return displayName;
    }
}
