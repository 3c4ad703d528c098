/*
 * Fetches user and channel profiles from the current supernode in batched get_metadata commands.
 * The constructors fill userNames and channelNames. onStart can first wait for the disk profile
 * cache and drop the names it already holds. buildJsonChunks then splits the remaining names into
 * JSON fragments, each paired with a list of placeholder contacts, and each fragment becomes one
 * BinaryPacket in pendingRequests. dispatchNext hands these packets to the base loop one at a
 * time, and onResponse moves on to the next only after a reply that did not set done. Parsed
 * profiles go to the client session straight away, or are kept in users and otherUsers once
 * deferResults has been called.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.contacts.ContactItem;
import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.collections.WaitSignal;
import app.picture.cache.ChannelInfo;
import app.picture.cache.Contact;
import app.picture.cache.DiskProfileCache;
import app.picture.cache.UserRecord;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;

import app.util.BufferPool;
import com.seldezo.client.core.AppLog;

import com.seldezo.platform.AppVersion;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request used to obtain user and channel profiles.
 */

public class ProfilesRequest extends RequestLoop {
    /**
     * Creates an object to get profiles for the specified contact.
     * @param client User's client session.
     * @param en Contact to get profile for.
     */
    public ProfilesRequest(ClientSession client, ContactItem en) {
        // A null contact gives a null name, type -1 and no cache wait, so no names are queued and
        // onStart builds no packets.
        this(client, (en == null) ? null : en.getRawName(), (en == null) ? -1 : en.getType(), (en != null) && en.isNotifyEnabled());
    }

    @Override
    protected Transport createConnection(Packet rp) {
        // The transport is kept in session so that cancel can disconnect the connection that is in
        // use.
        session = new TcpTransport();
        return session;
    }

    @Override
    protected byte[] buildRequest(Packet rp) {
        if (rp != null && rp.connection != null) {
            Transport connection = rp.connection;
            byte[] body = ((BinaryPacket)rp).data;
            // A secure target is signed with no verifier; any other target uses the client's
            // active session as the verifier.
            Verifier key = (rp.target.isSecure()) ? null : this.client.getActiveSession();
            byte[] result;
            // Both builders get the same arguments; the client's offline-allowed setting picks the
            // alternate builder.
            if (this.client.isOfflineAllowed()) {
                result = MessageBuilder.buildSignedPacketAlt(true, body, this.hostName, connection.getSessionKey(), connection.getSessionId(), this.accountName, null, null, null, null, key, true);
            } else {
                result = MessageBuilder.buildSignedPacket(true, body, this.hostName, connection.getSessionKey(), connection.getSessionId(), this.accountName, null, null, null, null, key, true);
            }

            return result;
        } else {
            // setError keeps only the first message, so this reason is recorded only if no earlier
            // error was recorded.
            this.setError(rp == null ? "unknown error" : "no connection");
            return null;
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (session != null) {
            session.disconnect();
        }
    }

    @Override
    public void close() {
        if (pendingGroup != null) {
            // Signals the WaitSignal that onStart hands to awaitReady, and does so before the base
            // close runs.
            pendingGroup.notifySignal();
        }

        super.close();
    }

    @Override
    protected int timeoutMillis() {
        // Each exchange with the supernode is allowed 5000 milliseconds.
        return 5000;
    }

    @Override
    protected void onStart() {
        // If a profile cache is being loaded, wait for it to finish.
        ItemList users = this.userNames;
        // Names served from the cache are removed from the lists in place, so users and channels
        // are read again after resolving.
        ItemList channels = this.channelNames;
        if (pendingGroup != null) {
            // Blocks until the profile cache is ready, then takes out every user (type 0) and
            // channel (type 1) it can load.
            client.getProfileCache().awaitReady(pendingGroup);
            resolveFromCache(userNames, 0);
            resolveFromCache(channelNames, 1);
            users = this.userNames;
            channels = this.channelNames;
        }

        // Break down user and channel lists into chunks, so each chunk fits in a reasonably sized packet.
        ItemList chunks = new ObjectList();
        ItemList buckets = new ObjectList();
        // The flag is shared by both buildJsonChunks calls, so the channel call knows whether the
        // chunk it continues already holds a users group and needs a comma first.
        FlagHolder newChunk = new FlagHolder(true);
        ProfilesRequest.buildJsonChunks(users, 0, newChunk, chunks, buckets);
        ProfilesRequest.buildJsonChunks(channels, 1, newChunk, chunks, buckets);
        // Drops a trailing chunk whose text is still empty, together with its contact list, so no
        // packet is built from an empty fragment.
        if (chunks.size() > 1) {
            String last = (String) chunks.get(chunks.size() - 1);
            if (last == null || last.length() == 0) {
                chunks.remove(chunks.size() - 1);
                buckets.remove(buckets.size() - 1);
            }
        }

        // Create requests.
        ItemList rps = null;
        if ((chunks.size() != 0) && (buckets.size() >= chunks.size())) {
            if (buckets.size() < chunks.size()) {
                AppLog.logError("(PROFILES) Logic error in profile request code", "entry", "(PROFILES) Logic error in profile request code", (Throwable) null);
            } else {
                SupernodeList supernodes = this.client.getSupernodes();
                ServerAddress target = supernodes.getCurrent();
                // The packet is addressed to the active profile's server address but takes its
                // secure flag and label from the current supernode; with no current supernode, rps
                // stays null and nothing is sent.
                ServerAddress host = this.client.getActiveProfile().getServerAddress();
                if (target != null) {
                    rps = new ObjectList();
                    for (int i = 0; i < chunks.size(); i++) {
                        String s = (String) chunks.get(i);
                        if (s != null && s.length() > 0) {
                            // Wraps the fragment into a full object, e.g. "users":["a"] becomes
                            // {"command":"get_metadata","users":["a"]}; an empty fragment gives
                            // {"command":"get_metadata"}.
                            s = AppLog.concat("{\"command\":\"get_metadata\",", s);
                        } else {
                            s = "{\"command\":\"get_metadata\"";
                        }

                        s = AppLog.concat(s, "}");
                        BinaryPacket rp = new BinaryPacket(null);
                        rp.target = new ServerAddress(host, target.isSecure(), target.getLabel());
                        rp.data = StringUtils.toUtf8Bytes(s);
                        // The placeholder contacts built for this chunk travel with the packet,
                        // and onResponse merges the parsed profiles into them.
                        rp.extras = (ItemList) buckets.get(i);
                        rps.add(rp);
                    }
                }
            }
        }

        // Replacing the queue and dispatching one packet starts the chain; with no names,
        // pendingRequests is null and dispatchNext does nothing.
        pendingRequests = rps;
        dispatchNext();
    }

    @Override
    protected void onResponse(Packet packet) {
        ProtocolParser response = packet.response;
        // Any reply that is missing or of a non-zero type stops the chain, because done is set and
        // dispatchNext is skipped below.
        if ((response == null) || (response.getType() != 0)) {
            done = true;
            setError("bad response");
        } else {
            try {
                ItemList extras = ((BinaryPacket)packet).extras;
                // Sorting the placeholders by the default contact comparator lets
                // BufferPool.insert place the parsed records by that same order.
                extras.sort(Contact.getDefaultComparator());
                JSONObject json = new JSONObject(response.getLength());
                String error = json.optString("error", "");
                ItemList batch = null;
                if (error.length() == 0) {
                    // One error-free reply is enough to set succeeded; isSuccessful still reports
                    // failure if any packet later sets done.
                    succeeded = true;
                    JSONArray users = json.optJSONArray("users");
                    JSONArray channels = json.optJSONArray("channels");
                    if (users != null) {
                        for(int i = 0; i < users.length(); ++i) {
                            JSONObject entry = users.optJSONObject(i);
                            if (entry != null) {
                                // The user field supplies the name given to the parsed record;
                                // entries without it are skipped.
                                error = entry.optString("user");
                                if (!MediaUtils.isEmpty(error)) {
                                    UserRecord user = UserRecord.fromJson(entry);
                                    if (user != null) {
                                        user.setName(error);
                                        BufferPool.insert(Contact.getDefaultComparator(), extras, user);
                                        if (!this.deferred) {
                                            if (batch == null) {
                                                batch = new ObjectList();
                                            }
                                            batch.add(user);
                                        } else {
                                            // In deferred mode parsed records are collected in
                                            // users rather than applied.
                                            if (this.users == null) {
                                                this.users = new ObjectList();
                                            }
                                            this.users.add(user);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (channels != null) {
                        for(int i = 0; i < channels.length(); ++i) {
                            JSONObject entry = channels.optJSONObject(i);
                            if (entry != null) {
                                String channel = entry.optString("channel");
                                if (!MediaUtils.isEmpty(channel)) {
                                    ChannelInfo channelInfo = ChannelInfo.fromJson(entry);
                                    if (channelInfo != null) {
                                        channelInfo.setName(channel);
                                        BufferPool.insert(Contact.getDefaultComparator(), extras, channelInfo);
                                        if (!this.deferred) {
                                            if (batch == null) {
                                                batch = new ObjectList();
                                            }

                                            batch.add(channelInfo);
                                        } else {
                                            // Deferred channel profiles are also added to users,
                                            // so getUsers returns both users and channels.
                                            if (this.users == null) {
                                                this.users = new ObjectList();
                                            }

                                            this.users.add(channelInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    done = true;
                    setError(error);
                }

                // Without deferral, the parsed batch (null if nothing parsed, including after a
                // server error) and the placeholder list are applied at once; with deferral, the
                // placeholders are copied into otherUsers.
                if (!this.deferred) {
                    client.applyContactsUpdate(batch, extras, false);
                } else if (!extras.empty()) {
                    if (otherUsers == null) {
                        otherUsers = new ObjectList();
                    }

                    for (int i = 0; i < extras.size(); i++) {
                        otherUsers.add((Contact)extras.get(i));
                    }
                }
            } catch (Throwable t) {
                done = true;
                setError("bad json: " + t);
            }
        }

        // Dispatching stops once done is set, so the first failing packet leaves the rest of
        // pendingRequests unsent.
        if (!done) {
            dispatchNext();
        }
    }

    @Override
    protected void onReadError(Packet packet) {
        // A read error does not set done, so the next queued packet is still dispatched before the
        // error is recorded.
        dispatchNext();
        setError("read error");
        super.onReadError(packet);
    }

    @Override
    protected void onSendError(Packet packet) {
        // A send error sets done, which stops the chain and makes isSuccessful return false.
        done = true;
        setError("send error");
        super.onSendError(packet);
    }

    /**
     * Creates a profile request for the specified user or channel.
     * @param client User's client session.
     * @param name User or channel name. This value can be {@code null}.
     * @param type Contact type ({@code 0} for a user or {@code 1} for a channel). This value can be {@code -1}.
     * @param wait If {@code true}, the request waits for the profile cache and takes what it can from it before starting.
     */
    public ProfilesRequest(ClientSession client, String name, int type, boolean wait) {
        // Every constructor targets SecondaryEndpoint.getDefault().
        super(client, SecondaryEndpoint.getDefault());
        if (wait) {
            // The signal makes onStart wait for the profile cache and resolve names from it before
            // building any packets.
            pendingGroup = new WaitSignal();
        }

        if (!MediaUtils.isEmpty(name)) {
            // Only types 0 and 1 are used; any other type, e.g. -1, leaves both lists null.
            if (type == 0) {
                this.userNames = new ObjectList();
                this.userNames.add(name);
            } else if (type == 1) {
                this.channelNames = new ObjectList();
                this.channelNames.add(name);
            }
        }
    }

    /**
     * Creates a profile request for the specified user and channel names.
     * @param client User's client session.
     * @param userNames User names. This value can be {@code null}.
     * @param channelNames Channel names. This value can be {@code null}.
     */
    public ProfilesRequest(ClientSession client, ItemList userNames, ItemList channelNames) {
        super(client, SecondaryEndpoint.getDefault());
        this.userNames = userNames;
        this.channelNames = channelNames;
    }

    /**
     * Creates a profile request for the specified contact list.
     * @param client User's client session.
     * @param list Contact list.
     * @param onlyUnknown {@code true} to include only contacts that haven't been fully resolved yet, {@code false} to include all.
     */
    public ProfilesRequest(ClientSession client, ItemList list, boolean onlyUnknown) {
        super(client, SecondaryEndpoint.getDefault());
        if (list != null) {
            for(int i = 0; i < list.size(); ++i) {
                ContactItem en = (ContactItem)list.get(i);
                // With onlyUnknown set, contacts whose history is current are skipped; contacts
                // whose type is neither 0 nor 1 are always skipped.
                if (!onlyUnknown || !en.isHistoryCurrent()) {
                    switch (en.getType()) {
                        case 0:
                            if (this.userNames == null) {
                                this.userNames = new ObjectList();
                            }

                            this.userNames.add(en.getRawName());
                            break;
                        case 1:
                            if (this.channelNames == null) {
                                this.channelNames = new ObjectList();
                            }

                            this.channelNames.add(en.getRawName());
                    }
                }
            }
        }

    }

    /**
     * Create a profile request for known contacts list.
     * If a new version of the app was detected, a full update is done.
     * @param client ClientSession object.
     * @param settings SettingsProvider object.
     */
    public ProfilesRequest(ClientSession client, SettingsProvider settings) {
        super(client, SecondaryEndpoint.getDefault());
        final String CONST_LAST_PROFILES_GET_VERSION = "lastProfilesGetVersion";
        String selfName = this.client.getUsername();
        if (null == selfName) {
            selfName = "";
        }
        // The own name is lowercased so it can be matched against lowercased contact names below.
        selfName = MediaUtils.lowerCase(selfName);

        // Add self.
        if (!MediaUtils.isEmpty(selfName)) {
            if (null == userNames) {
                userNames = new ObjectList();
            }
            userNames.add(selfName);
        }

        // Add contacts.
        List contacts = client.getContactStore().getContacts();
        String currentAppVersionName = AppVersion.getVersionName();
        String lastProfilesGetVersion = settings.getString(CONST_LAST_PROFILES_GET_VERSION);
        // fullUpdate is true when compareVersions returns a positive value for the stored and
        // current version names; then contacts are requested even if their history is current.
        boolean fullUpdate = StringUtils.compareVersions(lastProfilesGetVersion, currentAppVersionName) > 0;
        // The current version is stored before any request is sent, so the next construction
        // compares against it.
        settings.setString(CONST_LAST_PROFILES_GET_VERSION, currentAppVersionName);

        for (ContactItem contact : (ArrayList<ContactItem>) contacts) {
            if (null == contact) {
                continue;
            }

            if (!fullUpdate && contact.isHistoryCurrent()) {
                continue;
            }

            // Insert into corresponding list.
            switch (contact.getType()) {
            case 0:
                if (null == userNames) {
                    userNames = new ObjectList();
                }
                String contactName = contact.getRawName();
                if (null == contactName) {
                    contactName = "";
                }
                // User names are lowercased before the self check and are added in that form;
                // channel names are added as stored.
                contactName = MediaUtils.lowerCase(contactName);
                if (!MediaUtils.isEmpty(selfName) && selfName.equals(contactName)) {
                    // Self user already added.
                } else {
                    userNames.add(contactName);
                }
                break;

            case 1:
                if (null == channelNames) {
                    channelNames = new ObjectList();
                }
                channelNames.add(contact.getRawName());
                break;
            }
        }
    }

    /**
     * Gets a list of contacts whose profiles were obtained while results were deferred.
     * @return List of users.
     */
    public ItemList getUsers() {
        return users;
    }

    /**
     * Gets the contacts that were sent with the requests, collected while results were deferred.
     * @return List of users.
     */
    public ItemList getOtherUsers() {
        return otherUsers;
    }

    /**
     * Checks if this request was successful.
     * @return {@code true} if the request was successful.
     */
    public boolean isSuccessful() {
        // Returns true only if at least one reply came back without an error and no failure set
        // done.
        return this.succeeded && !this.done;
    }

    /**
     * Defers contact list updates. Results are kept in {@link #getUsers()} and {@link #getOtherUsers()}
     * instead of being applied.
     */
    public void deferResults() {
        // Must be called before start to take effect, since onStart and onResponse read the flag
        // as they go.
        this.deferred = true;
    }

    /**
     * Moves the head of pendingRequests into the base loop's requests list. It is synchronized
     * because onStart, onResponse and onReadError all call it.
     */
    private synchronized void dispatchNext() {
        ItemList requests = this.requests;
        ItemList next = this.pendingRequests;
        if ((requests != null) && (next != null) && (next.size() > 0)) {
            BinaryPacket obj = (BinaryPacket)next.get(0);
            next.remove(0);
            requests.add(obj);
        }
    }

    private void setError(String error) {
        if (this.errorMessage == null) {
            this.errorMessage = error;
            Logger.logWarning("(PROFILES) Failed to get profiles (" + error + ")");
        }
    }

    /**
     * Walks the list and removes each name the cache can load, leaving index unchanged after a
     * removal; e.g. for [a, b, c] with b cached, b is removed and c is then checked at index 1.
     * Loaded contacts are applied to the session in one call, or added to users when deferred.
     */
    private void resolveFromCache(ItemList list, int type) {
        if (list != null) {
            DiskProfileCache cache = this.client.getProfileCache();
            if (cache != null && cache.isReady()) {
                int index = 0;
                ItemList loaded = null;

                while (index < list.size()) {
                    String name = (String) list.get(index);
                    Contact contact = cache.loadProfile(name, this.client.getAccount().getAccountId(), type);
                    if (contact != null) {
                        list.remove(index);
                        if (!this.deferred) {
                            if (loaded == null) {
                                loaded = new ObjectList();
                            }

                            loaded.add(contact);
                        } else {
                            if (this.users == null) {
                                this.users = new ObjectList();
                            }

                            this.users.add(contact);
                        }
                    } else {
                        ++index;
                    }
                }

                if (loaded != null) {
                    client.applyContactsUpdate(loaded, null, true);
                }
            }

        }
    }

    /**
     * Appends names as quoted JSON fragments to dest and placeholder contacts to owners, which
     * stay index-aligned. It keeps extending the last chunk and opens a new one once a group holds
     * 50 names. For example, users [a, b] followed by channels [c] give the single chunk
     * "users":["a","b"],"channels":["c"].
     */
    protected static void buildJsonChunks(ItemList source, int chunkType, FlagHolder newChunkFlag, ItemList dest, ItemList owners) {
        if (source != null && !source.empty()) {
            if (newChunkFlag != null) {
                if (dest != null) {
                    if (chunkType == 1 || chunkType == 0) {
                        ItemList batch = null;
                        // Append to the previous chunk if there is one
                        String s;
                        int parts = 0;
                        boolean firstInGroup = true;
                        if (dest.size() > 0) {
                            s = (String) dest.get(dest.size() - 1);
                            // Continues the last chunk from the previous call; parts restarts at
                            // 0, so each group in a chunk can hold up to 50 names.
                            batch = (ItemList)owners.get(owners.size() - 1);
                        } else {
                            s = null;
                        }

                        for(int i = 0; i < source.size(); ++i) {
                            String name = (String) source.get(i);
                            // A chunk is opened on the first name when dest is empty, or when the
                            // current group has reached 50 names, which closes and stores the full
                            // chunk first.
                            if (s == null || parts == 50) {
                                // Only finish the previous chunk if it exists
                                if (s != null && s.length() > 0) {
                                    s = AppLog.concat(s, "]");
                                    dest.set(dest.size() - 1, s);
                                    owners.set(owners.size() - 1, batch);
                                }

                                s = "";
                                // A fresh chunk needs no leading comma before its first group, so
                                // the shared flag is set back to true.
                                newChunkFlag.setValue(true);
                                batch = new ObjectList();
                                // The empty placeholder text is only overwritten when the chunk is
                                // closed, either at the next rollover or after the loop.
                                dest.add("");
                                owners.add(batch);
                                firstInGroup = true;
                                parts = 0;
                            }

                            if (firstInGroup) {
                                // A group that follows another one in the same chunk needs a separator
                                if (!newChunkFlag.getValue()) {
                                    s = AppLog.concat(s, ",");
                                } else {
                                    newChunkFlag.setValue(false);
                                }
                                s = AppLog.builder(AppLog.concat(s, "\"")).append(chunkType == 1 ? "channels" : "users").toString();
                                s = AppLog.concat(s, "\":[");
                            } else {
                                s = AppLog.concat(s, ",");
                            }

                            s = AppLog.concat(s, JSONObject.quote(name));
                            Contact user;
                            // Each name gets a placeholder contact of the matching kind,
                            // ChannelInfo for channels and UserRecord otherwise.
                            if (chunkType == 1) {
                                user = new ChannelInfo();
                            } else {
                                user = new UserRecord();
                            }

                            user.setName(name);
                            batch.add(user);
                            ++parts;
                            firstInGroup = false;
                        }

                        // Closes the open group and stores the finished text and contacts in the
                        // last slots of dest and owners.
                        if (!firstInGroup) {
                            s = AppLog.concat(s, "]");
                            dest.set(dest.size() - 1, s);
                            owners.set(owners.size() - 1, batch);
                        }
                    }
                }
            }
        }
    }

    /**
     * Connection created by createConnection, kept so that cancel can disconnect it.
     */
    private TcpTransport session;
    /**
     * Packets built in onStart that have not yet been handed to the base loop.
     */
    private ItemList pendingRequests;
    private ItemList userNames;
    private ItemList channelNames;
    /**
     * Profiles collected while deferred, from the cache as well as from replies, covering both
     * users and channels.
     */
    private ItemList users;
    /**
     * Placeholder contacts copied from each reply while deferred.
     */
    private ItemList otherUsers;
    /**
     * First error reported through setError; later errors are ignored.
     */
    private String errorMessage;
    private boolean succeeded;
    private boolean deferred;
    /**
     * Non-null only when the request was created with the wait option.
     */
    private WaitSignal pendingGroup;
}
