package com.seldezo.client.core;

import android.content.Context;
import android.os.SystemClock;

import app.chatitems.RecentsManager;
import app.codec.Verifier;
import app.collections.EntryDescriptor;
import app.collections.ItemList;
import app.contacts.AdhocConversation;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.contacts.User;
import app.transport.ConnectionQualityMonitor;
import app.transport.ServerAddress;

import com.seldezo.client.accounts.AccountImpl;
import com.seldezo.client.accounts.AccountRecord;
import com.seldezo.client.accounts.AccountManagerImpl;
import com.seldezo.client.core.emergency.EmergencyManager;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.EventListener;
import com.seldezo.platform.CryptoProvider;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The client core: one signed-in (or signing-in) session of the app. It owns the account
 * selection, the sign-in state machine, the contact list and presence, the outgoing and
 * incoming messages, the status of the user, history and the session events.
 *
 * Work that touches the session state runs on the session's own thread (runOnSession,
 * runOnClientThread, post, execute, runAsync); slow work (disk, HTTP) runs on a worker pool
 * (runInBackground, runOnWorker). Listeners get events through onEvent/postEvent.
 *
 * Network commands are the RequestLoop subclasses of this package (ConnectCommand,
 * SendTextMessage, LocationCommand, SendImageCommand, CallAlertRequest, SnSubscribeRequest,
 * StatusUpdateRequest ...): the session builds them and starts them.
 */
public class ClientSession implements EventListener, com.seldezo.client.accounts.AccountTaskRunner, app.accounts.state.AccountStateManager {

    // ------------------------------------------------------------------ login states
    /** Not signed in, nothing pending. */
    public static final int STATE_SIGNED_OUT = 0;
    /** Sign-in started: the config is fetched and the login server asked. */
    public static final int STATE_SIGNING_IN = 1;
    /** Signed in, connected to the supernode. */
    public static final int STATE_SIGNED_IN = 2;
    /** Sign-out in progress. */
    public static final int STATE_SIGNING_OUT = 3;

    /** Status codes sent to the server: 0 offline, 2 online (available), 3 busy. */
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_ONLINE = 2;
    public static final int STATUS_BUSY = 3;

    private static CryptoProvider signingKey;

    // ------------------------------------------------------------------ owned parts
    public final ConfigItem config;
    final Object owner;
    private final ExecutorService sessionThread;
    private final ExecutorService workerPool;
    private final ScheduledExecutorService timers;
    private volatile Thread sessionThreadRef;

    public final ContactList contactList = new ContactList();
    public final ContactList contacts = contactList;
    public final ContactList contactStore = contactList;
    public final ContactList contactsList = contactList;
    public final AccountManagerImpl accountManager;
    public final AckManager ackManager = new AckManager();
    public final TaskScheduler taskRunner;
    public final TaskScheduler commandQueueRunner;
    public final ErrorState errors = new ErrorState();
    private final ErrorState signInError = new ErrorState();
    public final ItemList pendingCommands = new com.seldezo.platform.ObjectList();
    public final ArrayDeque<OutgoingMessage> outgoingMessages = new ArrayDeque<>();
    public final BinaryHandler binaryHandler = new BinaryHandler();
    public final ConnectionManager connectionManager = new ConnectionManager();
    public final StatusHolder statusHolder = new StatusHolder();
    public final SupernodeConnector connector;
    final TunnelManager tunnels;

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> afterLogin = new ArrayList<>();
    private final Map<String, Integer> contactGains = new HashMap<>();
    private final Set<String> mutedUsers = new HashSet<>();
    private final Map<String, Object> invitations = new HashMap<>();
    /** Contact invitations and the channels they name wait here until signed in; invitationHandler acts on the look-ups' answers. */
    private final com.seldezo.client.core.invitations.InvitationManager invitationManager = new com.seldezo.client.core.invitations.InvitationManager(new ClientNetworkFactory(this));
    private final InvitationHandler invitationHandler = new InvitationHandler(this);

    public app.history.MessageHistory messageStore;
    public RecentsManager recentsStore;
    private RecentsManager recentsManager;
    private EmergencyManager emergencyManager;
    private AdhocController adhocController;
    private MessageManager messageManager;

    // ------------------------------------------------------------------ state
    private volatile int loginState = STATE_SIGNED_OUT;
    /** True while a sign-in or reconnect is under way. */
    public volatile boolean active;
    private volatile boolean connecting;
    private volatile boolean reconnecting;
    private volatile boolean cancellingSignIn;
    private volatile boolean signInCanceled;
    private volatile boolean shuttingDown;
    private volatile boolean exiting;
    private volatile boolean serviceStopped = true;
    private volatile boolean offlineByUser;
    private volatile boolean autoSignIn = true;
    private volatile boolean alwaysShowContacts;
    private volatile boolean initialState = true;
    private volatile boolean downloadingSetup;
    private volatile boolean stayAwake;
    private volatile boolean focused;
    private volatile boolean screenOff;
    private volatile boolean ringerSilent;
    private volatile boolean voxActive;
    private volatile boolean transmitting;
    private volatile boolean locked;
    private volatile boolean backgroundRestrictionChecked;
    private volatile boolean notificationsEnabled = true;
    private volatile boolean autoChannels;
    private volatile boolean masterApp;
    private volatile boolean signedOutFlag;
    private volatile int statusCode = STATUS_ONLINE;
    private volatile boolean solo;
    private volatile String statusMessage = "";
    private volatile long reconnectAt;
    private volatile int reconnectAttempt;
    private volatile int offlineDuration;
    private volatile app.codec.ByteTransform mediaKey;
    private volatile String externalId;
    private volatile String lockApp;
    private volatile String lockPackage;
    private volatile String sessionToken;
    public volatile String sessionId = "";
    public volatile String mdmNetwork;
    private volatile AccountImpl account;
    private volatile AccountRecord pendingAccount;
    private volatile AccountRecord lastAccount;
    private volatile ContactItem selectedContact;
    private volatile String selectedSubchannel;
    private volatile Object selectedSettings;
    private volatile Object screenMode;
    private volatile Object displayInfo;
    private volatile Object pendingSignInRequest;
    private volatile ServerAddress currentServer;
    private volatile Verifier serverKey;
    private volatile String usernameField;
    private volatile WeakReference<Object> activityRef = new WeakReference<>(null);
    private volatile ContactItem locationTarget;
    public volatile int volumeLevel = 100;
    public volatile double locationAccuracy = 50;
    public volatile int maxRetries = 3;
    private volatile long lastActivity;

    public ClientSession(ConfigItem config, Object owner) {
        this.config = config;
        this.owner = owner;
        this.sessionThread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "ClientSession");
            sessionThreadRef = t;
            return t;
        });
        this.workerPool = Executors.newCachedThreadPool();
        this.timers = Executors.newSingleThreadScheduledExecutor();
        this.taskRunner = new TaskScheduler(timers, sessionThread);
        this.commandQueueRunner = taskRunner;
        this.accountManager = new AccountManagerImpl(config.getSource());
        this.connector = new SupernodeConnector(this, transport);
        this.tunnels = new TunnelManager(this);
        this.autoLockEnabled = config.alwaysOn();
        this.channelsSettingFlag = config.autoConnectChannels();
        LicenseInfo.setConfig(config);
        Analytics.setSession(this);
    }

    // ------------------------------------------------------------------ small helper types

    /** Pending acknowledgements of received messages; the session flushes them after each read. */
    public static class AckManager {
        private final ArrayDeque<Runnable> plain = new ArrayDeque<>();
        private final ArrayDeque<Runnable> encrypted = new ArrayDeque<>();

        public synchronized void add(Runnable ack, boolean isEncrypted) {
            (isEncrypted ? encrypted : plain).add(ack);
        }

        /** Sends the plain acks; returns true while more remain to send. */
        public boolean flush(Object unused) {
            return drain(plain);
        }

        /** Sends the encrypted acks; returns true while more remain to send. */
        public boolean flushEncrypted(Object unused) {
            return drain(encrypted);
        }

        private boolean drain(ArrayDeque<Runnable> queue) {
            Runnable r;
            synchronized (this) {
                r = queue.poll();
            }
            if (r != null) r.run();
            synchronized (this) {
                return !queue.isEmpty();
            }
        }

        public void process() {
            while (flush(null)) { }
            while (flushEncrypted(null)) { }
        }

        public synchronized void reset() {
            plain.clear();
            encrypted.clear();
        }
    }

    /** Runs tasks on the session thread after a delay in milliseconds. */
    public static class TaskScheduler implements Dispatcher {
        private final ScheduledExecutorService timers;
        private final ExecutorService target;

        TaskScheduler(ScheduledExecutorService timers, ExecutorService target) {
            this.timers = timers;
            this.target = target;
        }

        public void schedule(Runnable task, long delayMillis) {
            timers.schedule(() -> target.execute(task), Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
        }

        @Override
        public void post(Runnable task) {
            target.execute(task);
        }

        @Override
        public void schedule(Runnable task, int delayMillis) {
            schedule(task, (long) delayMillis);
        }
    }

    /** Binary payloads that arrive on the control connection, handed to the registered handler by type. */
    public static class BinaryHandler {
        private final Map<Integer, BinaryReceiver> receivers = new HashMap<>();

        public interface BinaryReceiver {
            void onBinary(int checkType, byte[] message);
        }

        public synchronized void register(int type, BinaryReceiver receiver) {
            receivers.put(type, receiver);
        }

        public void handle(int type, int checkType, byte[] message) {
            BinaryReceiver r;
            synchronized (this) {
                r = receivers.get(type);
            }
            if (r != null) r.onBinary(checkType, message);
        }
    }

    /** The control-connection state of the session. */
    public class ConnectionManager {
        private volatile boolean busy;
        private volatile boolean pending;
        private volatile boolean connected;
        private volatile boolean udpConnected;
        private volatile boolean udpRelayDisabled;
        private volatile Object callback;

        public boolean isBusy() { return busy; }
        public boolean isPending() { return pending; }
        public boolean isConnected() { return connected; }
        public boolean isReady() { return connected && !busy; }
        public boolean isUdpConnected() { return udpConnected; }
        public boolean isUdpRelayDisabled() { return udpRelayDisabled; }
        public void setUdpConnected(boolean value) { udpConnected = value; }
        public void setUdpRelayDisabled(boolean value) { udpRelayDisabled = value; }
        public void setCallback(Object callback) { this.callback = callback; }
        public Object getCallback() { return callback; }
        public void acquire() { busy = true; pending = true; }
        public void release() { busy = false; pending = false; }
        void setConnected(boolean value) {
            // the Alerts screen's connection sounds, each behind its switch: the signed-in session lost its server, or has
            // it again (not its first connection: it was signed in, and not signed out, before)
            if (connected && !value && isSignedIn()) post(settingsStore::isClosed);
            if (!connected && value && alwaysShowContacts && (Boolean) config.audioConnectionRestored().getValue()) settingsStore.onSettled();
            connected = value; if (value) pending = false;
        }
        /** 0 disconnected, 1 connecting, 2 connected. */
        public int getState() { return connected ? 2 : (pending || connecting ? 1 : 0); }
    }

    /** The currently selected contact and the contacts a button can reach. */
    public class StatusHolder extends ContactSelection {
        public ContactItem getSelectedContact() { return selectedContact; }
        @Override
        public ContactItem getChannel() { ContactItem c = super.getChannel(); return c != null ? c : defaultContact(); }
        public ContactItem getCurrent() { return selectedContact != null ? selectedContact : defaultContact(); }
        public ContactItem get() { return getCurrent(); }
        public ContactItem getRecentContact() { ContactItem d = defaultContact(); return d != null ? d : selectedContact; }
        public ItemList getContacts() { return contactList.getContacts(); }
        public boolean isSet() { return selectedContact != null; }
    }

    /**
     * The server/customization profile the session signed in with, read from the account's
     * server config and the app config. One view serves the callers' different names for it
     * (active profile, main profile, client info, customization, app info, UI config).
     */
    public class Profile implements EntryDescriptor, com.seldezo.core.Network {
        private final boolean builtIn;

        Profile(boolean builtIn) {
            this.builtIn = builtIn;
        }

        /** The address of the server the session is connected to (requests such as update_profile go there). */
        public String getHostName() { ServerAddress a = getServerAddress(); return a != null ? a.describe(true) : null; }
        public String getServer() { ServerAddress a = getServerAddress(); return a != null ? a.toString() : null; }
        public ServerAddress getServerAddress() { return currentServer != null ? currentServer : connector.getCurrentNode(); }
        public String getNumericAddress() { return currentServer != null ? currentServer.toString() : null; }
        public String getProductName() { return getAppName(); }
        public String getBrandName() { return getAppName(); }
        public String getAppName() { return ClientSession.this.getAppName(); }
        public String getUrl() { AccountImpl a = account; return a != null ? a.getServersConfig() : null; }
        public String getPath() { return getUrl(); }
        public String getDomain() { return ClientSession.this.getDomain(); }
        public String getDisplayName() { return getUserDisplayName(); }
        public String getJobTitle() { return contactList.getJobTitle(); }
        public String getUsername() { return ClientSession.this.getUsername(); }
        public String getLanguage() { return ClientSession.this.getLanguage(); }
        public String getAllowedNetwork() { return mdmNetwork; }
        public boolean isRestricted() { return mdmNetwork != null && mdmNetwork.length() > 0; }
        public boolean isEnabled() { return account != null && account.isValid(); }
        public boolean isLoading() { return connecting || loginState == STATE_SIGNING_IN; }
        /** The single-network build's first-start setup (its network) ends with an account; the main app has its config built in. */
        public boolean isSetupComplete() { return !downloadingSetup && (accountManager.getCount() > 0 || !com.seldezo.platform.AppMode.isStandalone()) || !requiresAccount(); }
        public boolean isLockScreenEnabled() { return ClientSession.this.isLocked(); }
        /** Whether deleting history is locked: a managed setting ("HistoryLocked") the server config may set, off by default. */
        public ConfigValue getHistoryLocked() { return new BooleanConfigValue(config.getStorage(), "HistoryLocked", config.getSource()); }
        /** Supernodes to subscribe to: those the logon named, else the server config's. */
        public ServerAddress[] getNodes() { ServerAddress[] n = logonNodes; return n != null ? n : getServerConfig().getSupernodes(); }
        /** The ports the server config lists for the supernodes. */
        public int[] getFlags() { return getServerConfig().getPorts(); }
        @Override public String getCaption() { return getAppName(); }
        @Override public String getLabel() { String u = getUrl(); return u != null ? u : getAppName(); }
        @Override public String getFooter() { return getDomain(); }
        @Override public boolean isAvailable() { return builtIn || account != null; }
    }

    /** The server's security facts for the current connection: key, encryption, address. */
    public class ServerInfo {
        public ServerAddress getAddress() { return connector.getCurrentNode(); }
        public ServerAddress getDefaultAddress() { return getAddress(); }
        public ServerAddress getServer() { return getAddress(); }
        public Verifier getPublicKey() { return serverKey != null ? serverKey : connector.getSessionInfo(); }
        public Verifier getServerKey() { return getPublicKey(); }
        public Verifier getVerifier() { return getPublicKey(); }
        public boolean isSecure() { return connector.isTls(); }
        public boolean isUnencrypted() { return getPublicKey() == null; }
        public boolean isDisabled() { return isUnencrypted(); }
        public boolean isSingleServer() { return !connector.isTls() && currentServer != null; }
        /** 1 for a TLS connection, 0 otherwise. */
        public int getMode() { return connector.isTls() ? 1 : 0; }
        /** On TLS the payloads go with the session key only, not encrypted again with the server key. */
        public boolean usesSessionKey() { return connector.isTls(); }
        public ServerAddress getPrimary() { return getAddress(); }
        public ServerAddress getPrimaryAddress() { return getAddress(); }
        /** The key for a direct (peer) target: the server's, since traffic goes through it. */
        public Verifier getKey(Object target) { return getPublicKey(); }
    }

    /** Sign-in facts for the UI. */
    public class LoginState {
        public String getUsername() { return ClientSession.this.getUsername(); }
        public boolean isSignedIn() { return ClientSession.this.isSignedIn(); }
        public boolean isSigningIn() { return ClientSession.this.isSigningIn(); }
        public int getState() { return loginState; }
    }

    /** Channel counts and permissions of the signed-in account. */
    public class AccountState {
        public ContactItem getCurrentChannel() { ContactItem c = selectedContact; return c instanceof Channel ? c : null; }
        public int getChannelCount() { return contactList.getContactCount() - contactList.getUserCount(); }
        public AccountImpl getPermissions(Object contact) { return account; }
    }

    /** The channel user the selection points at. */
    public class UserState {
        public ChannelUser getChannelUser() { Object s = selectedSettings; return s instanceof ChannelUser ? (ChannelUser) s : null; }
    }

    /** Counters of the session's profile fetches (waits and loaded profiles). */
    public static class SessionStats {
        private int waits;
        private int profiles;
        public synchronized void update(Object signal) { waits++; }
        public synchronized void update(Object profile, Object group) { profiles++; }
        public synchronized int getWaits() { return waits; }
        public synchronized int getProfiles() { return profiles; }
    }

    /** What can be muted: a named contact (its mute mark is the contact's, setMuted). */
    public class MuteStore {
        public Object getMuteInfo(Object contact) {
            return nameOf(contact);
        }
    }

    /** Applies a changed display text (name or status text) of a contact. */
    public class ContactEditor {
        public void apply(Object target, String text) {
            if (target instanceof AdhocConversation) getAdhocManager().rename((AdhocConversation) target, text); else applyContactText(0, target, text);
        }
    }

    /** The call that the dispatch/call setup screen targets. */
    public class CallSetup {
        private volatile Object target;
        public void setTarget(Object target) { this.target = target; }
        public Object getTarget() { return target; }
    }

    /** Tracks channels that have a pending status request. */
    public class ChannelTracker {
        private final Set<String> tracked = new HashSet<>();
        public synchronized void add(Object channel) { String n = nameOf(channel); if (n != null) tracked.add(n); }
        public synchronized boolean remove(Object channel, boolean refresh) {
            boolean removed = tracked.remove(nameOf(channel));
            if (removed && refresh) refreshChannel(nameOf(channel));
            return removed;
        }
        public synchronized boolean contains(Object channel) { return tracked.contains(nameOf(channel)); }
    }

    /** Reports the contact the user selected to the one registered listener. */
    public interface SelectionListener {
        void onSelected(Object contact);
    }

    /** The available app update, if the server announced one. */
    public class UpdateChecker {
        private volatile com.seldezo.client.core.events.UpdateInfo available;
        public com.seldezo.client.core.events.UpdateInfo getAvailableUpdate() { return available; }
        private final io.reactivex.rxjava3.subjects.PublishSubject<Object> changes = io.reactivex.rxjava3.subjects.PublishSubject.create();
        void setAvailable(com.seldezo.client.core.events.UpdateEvent e) {
            available = com.seldezo.client.core.events.UpdateInfo.from(e);
            changes.onNext(available);
        }
        /** Emits each newly announced update. */
        public io.reactivex.rxjava3.core.Observable<Object> observeState() { return changes; }
        public boolean hasUpdate() { return available != null; }
    }

    // ------------------------------------------------------------------ cached views
    private final Profile activeProfile = new Profile(false);
    private final Profile defaultCustomization = new Profile(true);
    private final ServerInfo serverInfo = new ServerInfo();
    private final LoginState loginStateView = new LoginState();
    private final AccountState accountStateView = new AccountState();
    private final UserState userState = new UserState();
    private final SessionStats sessionStats = new SessionStats();
    private final MuteStore muteStore = new MuteStore();
    private final ContactEditor contactEditor = new ContactEditor();
    private final CallSetup callSetup = new CallSetup();
    private final ChannelTracker channelTracker = new ChannelTracker();
    private final UpdateChecker updateChecker = new UpdateChecker();
    private final ContactSelection selection = statusHolder;
    private final ChannelState channelState = new ChannelState();
    private final ChannelQueue channelQueue = new ChannelQueue();
    private final ConnectionQualityMonitor transport = new CallbackTask(this);
    private final app.picture.cache.DiskProfileCache profileCache = new app.picture.cache.DiskProfileCache();
    /** Contact pictures: small (list) and large (profile) caches; the app may replace them with started ones. */
    private volatile app.picture.cache.ProfileCacheService smallImageCache = new app.picture.cache.PictureCache(200, 4 << 20, 2, false);
    private final app.picture.cache.ProfileCache contactProfiles = new app.picture.cache.ProfileCache(this);
    private volatile app.picture.cache.ProfileCacheService largeImageCache = new app.picture.cache.PictureCache(20, 16 << 20, 2, true);
    private volatile SelectionListener selectionListener;
    private volatile Alerter settingsStore = new Alerter() { };
    private volatile Alerter alerter = new Alerter() { };

    private static String nameOf(Object o) {
        if (o == null) return null;
        if (o instanceof ContactItem) return ((ContactItem) o).getName();
        if (o instanceof ChannelUser) return ((ChannelUser) o).getName();
        // an address book person matched to a user (the import's add): that user
        if (o instanceof app.roster.sort.ContactGroup) return ((app.roster.sort.ContactGroup) o).getPrimaryEntry();
        return o.toString();
    }

    // ================================================================== threads

    /** Runs r on the session thread (at once when already there). */
    public void runOnSession(Runnable r) {
        if (r == null) return;
        if (Thread.currentThread() == sessionThreadRef) r.run();
        else sessionThread.execute(r);
    }

    public void runOnClientThread(Runnable r) { runOnSession(r); }
    public void post(Runnable r) { if (r != null) sessionThread.execute(r); }
    public void execute(Runnable r) { post(r); }
    public void runAsync(Runnable r) { post(r); }
    public void applyToState(Runnable r) { runOnSession(r); }
    public void runTask(Runnable r) { post(r); }
    public void runInBackground(Runnable r) { if (r != null) workerPool.execute(r); }
    public void runOnWorker(Runnable r) { runInBackground(r); }

    /** Runs r once signed in: at once if already signed in, otherwise after the next sign-in. */
    public void runAfterLogin(Runnable r) {
        if (r == null) return;
        synchronized (afterLogin) { if (!isSignedIn()) { afterLogin.add(r); return; } }
        post(r);
    }

    public void runWhenReady(Runnable r) { runAfterLogin(r); }

    /**
     * Runs action on runner once the session is connected for contact; when the session cannot
     * connect (signed out), runs onError instead.
     */
    public void runWhenConnected(Object contact, Object runner, Runnable action) {
        runWhenConnected(contact, runner, action, null);
    }

    public void runWhenConnected(Object contact, Object runner, Runnable action, Runnable onError) {
        Runnable dispatch = () -> {
            Runnable target = isSignedIn() ? action : onError;
            if (target == null) return;
            if (runner instanceof java.util.concurrent.Executor) ((java.util.concurrent.Executor) runner).execute(target);
            else if (runner instanceof Dispatcher) ((Dispatcher) runner).post(target);
            else target.run();
        };
        if (isSignedIn() || !isLoginPending()) post(dispatch);
        else runAfterLogin(dispatch);
    }

    /** Body of the command thread: runs the queued network commands until the session shuts down. */
    public static void runClientLoop(ClientSession session) {
        while (!session.shuttingDown) {
            session.ackManager.process();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ================================================================== events

    public void addListener(EventListener l) { if (l != null && !listeners.contains(l)) listeners.add(l); }
    public void removeListener(EventListener l) { listeners.remove(l); }

    /** Delivers an event to the listeners on the caller's thread. */
    public void onEvent(Object event) {
        if (event instanceof com.seldezo.client.core.events.UpdateEvent) {
            updateChecker.setAvailable((com.seldezo.client.core.events.UpdateEvent) event);
        }
        if (event instanceof Event) {
            for (EventListener l : listeners) l.onEvent((Event) event);
            if (owner instanceof com.seldezo.ui.Session) ((com.seldezo.ui.Session) owner).getApplication().onEvent((Event) event);
        } else if (event instanceof com.seldezo.client.core.events.RequestListener) {
            for (EventListener l : listeners) l.onStateChanged((com.seldezo.client.core.events.RequestListener) event);
        }
    }

    /** Queues an event for delivery on the session thread. */
    public void postEvent(Object event) {
        // a contact request (StatusUpdateTask: a status of an unknown user) waits in the queue for the user; only a new one is told
        if (event instanceof com.seldezo.client.core.events.ContactRequest && !channelQueue.contains((com.seldezo.client.core.events.ContactRequest) event)) return;
        post(() -> onEvent(event));
    }
    public void sendEvent(Object event) { postEvent(event); }
    public void requestReceived(Object request) { postEvent(request); }
    /** The user handled a request (accepted, declined, blocked): it leaves the queue, the lists hear of it. */
    public void postpone(Object request) { SortedCounterList.removeEvent((SortedCounterList) channelQueue.processRequests(), request); onEvent(request); }

    public void handleWarning(String text) { onEvent(new Event(13, text)); }
    public void handlePrompt() { onEvent(new Event(14)); }
    public void showMessageErrorAlert() { onEvent(new Event(15)); }
    public void showNotice(String path, String text, boolean log, boolean error) {
        logReceipt(this, 0, path, text, log, error);
    }

    /** Writes the outcome of a message receipt to the log. */
    public static void logReceipt(ClientSession session, Object kind, Object ref, String text, boolean log, boolean error) {
        if (!log) return;
        String line = "Receipt " + kind + " " + ref + ": " + text;
        if (error) Logger.logWarning(line); else Logger.logInfo(line);
    }

    public void flushDiagnostics() { ackManager.process(); }
    public void sendConfigLog() { Logger.logInfo("Config: user=" + getUsername() + " network=" + getDomain() + " state=" + loginState); }
    public String formatLogDetails(String body, Object extra, Object extra2) {
        return body + "\nuser: " + getUsername() + "\nnetwork: " + getDomain() + "\nstate: " + loginState + "\nstatus: " + statusCode;
    }

    // ================================================================== account and identity

    public AccountImpl getAccount() { return account; }
    /** The profile (name, picture, password) can be changed: an account is signed in, since the change goes to the server. */
    public boolean canEditProfile() { return account != null && isSignedIn(); }
    public AccountImpl getActiveAccount() { return account; }
    public AccountImpl getCurrentUser() { return account; }
    public AccountManagerImpl getAccountManager() { return accountManager; }
    public AccountManagerImpl getAccounts() { return accountManager; }
    public Profile getAccountConfig() { return activeProfile; }
    public Profile getAccountSettings() { return activeProfile; }
    public Profile getSettings() { return activeProfile; }
    public Profile getUserSettings() { return activeProfile; }
    public AccountState getAccountState() { return accountStateView; }
    public UserState getUserState() { return userState; }

    /** The signed-in user's name (the account's user name). */
    public String getUsername() { AccountImpl a = account; return a != null ? a.getDisplayName() : null; }
    public String getAccountId() { return getAccountName(); }
    public String getCurrentUsername() { return getUsername(); }
    public String getUserNameValue() { return usernameField != null ? usernameField : getUsername(); }
    /** The account key (user name and network) that storage and requests are keyed by. */
    public String getAccountName() { AccountImpl a = account; return a != null ? a.getId() : null; }
    public String getUserDisplayName() { String full = contactList.getFullName(); return full != null && full.length() > 0 ? full : getUsername(); }
    public String getDomain() { AccountImpl a = account; return a != null ? a.getCustomStatus() : mdmNetwork; }
    public String getNetworkId() { return getDomain(); }
    public String getSessionId() { return sessionId; }
    public String getSessionToken() { return sessionToken; }
    /** A stable id of this device for the account, sent with logon and subscribe. */
    public String getDeviceId() {
        String key = getAccountName();
        return java.util.UUID.nameUUIDFromBytes(("device:" + android.os.Build.MODEL + ":" + android.os.Build.FINGERPRINT + ":" + key)
                .getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }
    public String getRemoteName() { return getDeviceId(); }
    public String getExternalId() { return externalId; }
    public void setExternalId(String id) { externalId = id; onEvent(new Event(114)); }
    public String getLanguage() { return java.util.Locale.getDefault().getLanguage(); }
    public String[] getLanguages() { return new String[] { getLanguage() }; }
    private volatile String appName = "Seldezo";
    /** The app's name (its Android label once initialize ran), sent as the connection cookie. */
    public String getAppName() { return appName; }
    public String getMasterAppName() { return lockApp; }
    public String getMasterAppPackage() { return lockPackage; }
    public boolean isMasterApp() { return masterApp; }
    public String getConfigUrl() { AccountImpl a = account; return a != null ? a.getServersConfig() : null; }
    public String getConfigAddress() { return getConfigUrl(); }
    public String getConfiguringUrl() { return downloadingSetup ? getConfigUrl() : null; }
    public String getEndpoint() { return getConfigUrl(); }
    public Profile getNetwork() { return activeProfile; }
    public Profile getNetworkInfo() { return activeProfile; }
    public Profile getLoginInfo() { return activeProfile; }
    public LoginState getLoginState() { return loginStateView; }

    public Profile getActiveProfile() { return activeProfile; }
    public Profile getMainProfile() { return activeProfile; }
    public Profile getClientInfo() { return activeProfile; }
    public Profile getConfig() { return activeProfile; }
    public Profile getAppInfo() { return activeProfile; }
    public Profile getUiConfig() { return activeProfile; }
    public Profile getOwnProfile() { return activeProfile; }
    public Profile getProfileInfo() { return activeProfile; }
    /** The network's endpoints (its servers.config): the problem report goes to its report address. */
    public com.seldezo.platform.ServerConfig getCurrentCustomization() { return getServerConfig(); }
    public Profile getDefaultCustomization() { return defaultCustomization; }

    public boolean isManagedAccount() { return mdmNetwork != null; }
    public boolean isPreconfigured() { return mdmNetwork != null || accountManager.getDefaultAccount() != null; }
    /** The account's stored password (AccountImpl keeps it under getSessionId). */
    private String accountPassword() { AccountImpl a = account; return a != null ? a.getAccountPassword() : null; }
    public boolean hasCachedCredentials() { String p = accountPassword(); return p != null && p.length() > 0 || refreshToken != null; }
    public boolean isCurrentPassword(String password) { return password != null && lib.core.util.StringCompare.encodePassword(password).equals(accountPassword()); }
    public boolean requiresAccount() { return !isOfflineAllowed(); }
    public boolean hasUsersToImport() { return isSignedIn() && !contactList.hasContacts(); }
    /** Locked by a master app (SDK LOCK): the about screen names it. */
    public boolean isWorkMode() { return isSlaveMode(); }
    public boolean isMesh() { return isOfflineAllowed(); }
    /** The user's solo flag (with status 2), as the status menu, notification and SDK state read it. */
    public boolean isAdmin() { return isSolo(); }
    public boolean isAdvanced() { return contactList.isExtended(); }
    public boolean isRestricted() { return mdmNetwork != null; }

    public void setPendingAccount(AccountRecord a) { pendingAccount = a; }
    public AccountRecord getPendingAccount() { return pendingAccount; }
    public void setLastAccount(AccountRecord a) { lastAccount = a; }
    public void setUsernameField(Object value) { usernameField = value != null ? value.toString() : null; }
    public void setAutoSignIn(boolean value) { autoSignIn = value; }
    public boolean isAutoSignIn() { return autoSignIn; }
    public void setSignedOut(boolean value) { signedOutFlag = value; }

    /** Makes a the session's account (no sign-in). */
    public void selectAccount(AccountRecord a) {
        if (a == null) return;
        account = a instanceof AccountImpl ? (AccountImpl) a : new AccountImpl(a);
        accountManager.selectAccount(a.getId());
        onEvent(new Event(30, a));
    }

    public void switchAccount(AccountRecord a) { switchAccount(a, null); }

    /** Signs out of the current account and signs in to a (or stays signed out for null). */
    public void switchAccount(AccountRecord a, Object request) {
        post(() -> {
            if (isSignedIn() || isLoginPending()) signOut();
            if (a != null) {
                selectAccount(a);
                signIn(a, request, null);
            } else {
                account = null;
            }
        });
    }

    public void applyAccount(AccountRecord a, Object context) { switchAccount(a, context); }
    public void applyAccountState(AccountRecord a, Object context, Object display) { switchAccount(a, context); }
    public void signInAccount(AccountRecord a, Object request) { signInAccount(a, request, null); }
    public void signInAccount(AccountRecord a, Object request, Object handler) { selectAccount(a); signIn(a, request, handler); }

    public static void setInitialAccount(ClientSession session) {
        AccountRecord a = session.accountManager.getActiveAccount();
        if (a == null) a = session.accountManager.getDefaultAccount();
        if (a != null) session.selectAccount(a);
    }

    public static void onAccountRemoved(ClientSession session) {
        if (session.account != null && session.accountManager.get(session.account.getId()) == null) {
            session.signOut();
            session.account = null;
        }
    }

    public static void refreshAccount(ClientSession session) {
        AccountImpl a = session.account;
        if (a != null) session.onEvent(new Event(31, a));
    }

    public void resetAccount(Object a, Object b, Object c) {
        account = null;
        pendingAccount = null;
        errors.clear();
    }

    public void clearCredentials() {
        AccountImpl a = account;
        if (a != null) {
            a.updatePassword(""); // the session's account is the stored entry: its listener saves the cleared password
        }
    }

    // ================================================================== sign-in and connection

    private volatile com.seldezo.platform.ServerConfig serverConfig;
    private volatile app.collections.TriggerList cancelTrigger;
    private volatile java.util.concurrent.ScheduledFuture<?> reconnectTask;

    /** The network's server config: the built-in one until a downloaded one replaces it. */
    public com.seldezo.platform.ServerConfig getServerConfig() {
        com.seldezo.platform.ServerConfig c = serverConfig;
        if (c == null) {
            synchronized (this) {
                if (serverConfig == null) serverConfig = new com.seldezo.platform.ServerConfig();
                c = serverConfig;
            }
        }
        return c;
    }

    public void setServerConfig(com.seldezo.platform.ServerConfig config) { serverConfig = config; }

    /** Supernodes named by the server config, for SupernodeConnector.refreshNodes. */
    ServerAddress[] getConfiguredNodes() { return getServerConfig().getSupernodes(); }

    public int getState() { return loginState; }
    public boolean isSignedIn() { return loginState == STATE_SIGNED_IN; }
    public boolean isLoggedIn() { return isSignedIn(); }
    public boolean isLoggedInFlag() { return isSignedIn(); }
    public boolean isSessionReady() { return isSignedIn(); }
    public boolean isConnected() { return isSignedIn() && connectionManager.isConnected(); }
    public boolean isConnected2() { return isConnected(); }
    public boolean isOnline() { return isConnected() && statusCode != STATUS_OFFLINE; }
    /** The user is offline: chose the offline status (or went offline from the status menu), connected or not. */
    public boolean isOffline() { return offlineByUser || statusCode == STATUS_OFFLINE; }
    public boolean isOfflineMode() { return isOffline(); }
    public boolean isDisconnected() { return loginState == STATE_SIGNED_OUT && !connecting; }
    public boolean isSigningIn() { return loginState == STATE_SIGNING_IN; }
    public boolean isSigningOut() { return loginState == STATE_SIGNING_OUT; }
    public boolean isLoggingOut() { return isSigningOut(); }
    public boolean isConnecting() { return connecting; }
    public boolean isReconnecting() { return reconnectTask != null && !reconnectTask.isDone(); }
    public boolean isActive() { return isSigningIn() || isConnecting() || isReconnecting(); }
    public boolean isSessionActive() { return isSignedIn() || isActive(); }
    public boolean hasActiveSession() { return isSessionActive(); }
    /** Signed in or on the way there: the UI shows the contact screens. */
    public boolean isLoginPending() { return isSignedIn() || isSigningIn() || isReconnecting(); }
    /** Logged in without a live connection (offline mode after a connection loss). */
    public boolean isLoggedInSoft() { return isSignedIn() && !connectionManager.isConnected(); }
    public boolean isCancellingSignIn() { return cancellingSignIn; }
    public boolean isSignInCanceled() { return signInCanceled; }
    public boolean isSignInBlocked() { return account == null && requiresAccount(); }
    public boolean isDownloadingSetup() { return downloadingSetup; }
    public boolean isShuttingDown() { return shuttingDown; }
    public boolean isExiting() { return exiting; }
    public boolean isBusy() { return connectionManager.isBusy() || isTransmitting(); }
    public boolean isReady() { return isSignedIn(); }
    public boolean isFeatureEnabled() { return isSignedIn(); }
    public boolean isPermissionGranted() { return account != null; }
    public boolean isSignOutDisabled() { return isManagedAccount(); }
    public boolean isSlaveMode() { return lockApp != null; }
    public boolean isKeepAlive() { return stayAwake; }
    /** On a work network (the account is one of a network of its own, AccountImpl.isUsable): no invitations, shares, votes or contact requests. */
    public boolean isOfflineAllowed() { AccountImpl a = account; return a != null && a.isUsable(); }
    public boolean isAlwaysShowContactsFlag() { return alwaysShowContacts; }
    public void setAlwaysShowContacts(boolean value) { alwaysShowContacts = value; }
    public boolean canShowContacts() { return isSignedIn() || alwaysShowContacts; }
    public boolean canAutoHide() { return isSignedIn() && !isTransmitting(); }
    public boolean canAutoConnect() { return isSignedIn() && autoChannels; }
    public boolean isHighBandwidth() { return transport.getQualityState() >= 2; }
    public int getConnectionQuality() { return transport.getQualityState(); }
    public ConnectionQualityMonitor getTransport() { return transport; }

    /** The user's status (0 offline, 2 available, 3 busy), as the status menu, notification and SDK state read it. */
    public int getConnectionState() { return getStatus(); }
    public ConnectionManager getConnectionManager() { return connectionManager; }
    public ServerInfo getServerInfo() { return serverInfo; }
    public ServerInfo getServerSecurity() { return serverInfo; }
    public ServerInfo getEncryptionConfig() { return serverInfo; }
    public ServerInfo getCallState() { return serverInfo; }
    public ServerInfo getKeyStore() { return serverInfo; }
    public Verifier getVerifier() { return serverInfo.getPublicKey(); }
    public ServerInfo getSecurity() { return serverInfo; }
    public ServerInfo getServers() { return serverInfo; }
    public ServerInfo getNetworkConfig() { return serverInfo; }
    public ServerInfo getDirectKeys() { return serverInfo; }
    public Verifier getSharedVerifier() { return serverInfo.getPublicKey(); }
    public Verifier getChannelVerifier() { return serverInfo.getPublicKey(); }
    /** The key that contact's payloads are encrypted for: its own (group) key, else the server's. */
    public Verifier createVerifier(ContactItem contact) {
        Verifier v = contact != null ? contact.getGroupInfo() : null;
        return v != null ? v : serverInfo.getPublicKey();
    }
    /** The session id the logon gave, which authorises requests on other links. */
    public String getAuthToken() { return sessionToken; }
    public String getLocalKey() { return sessionToken; }
    public ContactList getAccountContacts() { return contactList; }
    public Verifier getActiveSession() { return serverInfo.getPublicKey(); }
    public SupernodeConnector getConnection() { return connector; }
    public SupernodeList getSupernodes() {
        // keys (the supernode's own during the subscribe) are asked of the first login server
        ServerAddress[] logins = getServerConfig().getLogins();
        return new SupernodeList(connector.getCurrentNode(), connector.getSessionInfo(), connector.isTls(),
                logins != null && logins.length > 0 ? logins[0] : null);
    }
    public String getRemoteSessionId() { return connector.getSessionId(); }

    public ErrorState getErrorState() { return errors; }
    public ErrorState getErrors() { return errors; }
    public ErrorState getLastError() { return errors; }
    public ErrorState getSignInError() { return signInError; }
    public void resetErrorCode() { errors.clear(); }
    public void resetConnectionError() { errors.clear(); signInError.clear(); }

    /** Seconds until the next reconnect attempt (0 when none is planned). */
    public int getReconnectDelay() {
        long left = reconnectAt - SystemClock.elapsedRealtime();
        return isReconnecting() && left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    public int getReconnectTimer() { return getReconnectDelay(); }

    /** Signs in to the selected account (or the pending or default one). */
    public void signIn() {
        AccountRecord a = account;
        if (a == null) a = pendingAccount;
        if (a == null) a = accountManager.getActiveAccount();
        if (a == null) a = accountManager.getDefaultAccount();
        // the default account is the blank working copy (no user name) until one is selected
        if (a != null && !android.text.TextUtils.isEmpty(a.getDisplayName())) signIn(a, null, null);
    }

    public void signIn(Object target) {
        if (target instanceof AccountRecord) signIn((AccountRecord) target, null, null);
        else signIn();
    }

    public void continueSignIn() { if (!isSignedIn() && !isSigningIn() && autoSignIn) signIn(); }

    /** Fetches the account's server config, then signs in (SignInHandler completes the sign-in). */
    public void signIn(Object target, Object request, Object handler) {
        AccountRecord a = target instanceof AccountRecord ? (AccountRecord) target : account;
        if (a == null) return;
        selectAccount(a);
        signInCanceled = false;
        cancellingSignIn = false;
        loginState = STATE_SIGNING_IN;
        onEvent(new com.seldezo.client.core.events.SignOutEvent(true));
        String url = a.getServersConfig();
        if (url != null && url.length() > 0) {
            downloadingSetup = true;
            connectionManager.acquire();
            getServerConfig().downloadConfig(url, handler instanceof app.collections.ErrorListener
                    ? (app.collections.ErrorListener) handler
                    : new SignInHandler(this, a, null, null, null, null, request instanceof com.seldezo.client.core.analytics.SignInContext ? (com.seldezo.client.core.analytics.SignInContext) request : null));
        } else {
            signIn(a, null, false, null, null);
        }
    }

    /** Connects the account to its supernode; called once the config is there. */
    public void signIn(AccountRecord a, Object mode, boolean fromUser, Object context, Object extra) {
        downloadingSetup = false;
        if (a != null && (account == null || !a.getId().equals(account.getId()))) selectAccount(a);
        startConnect(true);
    }

    /** Signs in to the network at url with the given credentials (a new or updated account). */
    public void signIn(String networkUrl, String username, String password, boolean tmp, boolean b2, boolean b3,
                       Object runner, Object callback, Object extra, Object analytics) {
        if (!downloadingSetup) { // the network's servers.config first, as runInitialSetup does; then this sign-in
            downloadingSetup = true;
            Runnable then = () -> post(() -> signIn(networkUrl, username, password, tmp, b2, b3, runner, callback, extra, analytics));
            requestAuthToken(com.seldezo.platform.ServerConfig.normalizeServer(networkUrl), then, !(callback instanceof SetupCallback) ? then : () -> { downloadingSetup = false;
                Dispatcher.dispatch(() -> ((SetupCallback) callback).onError(new SetupCallback.Failure(1, "download")), runner instanceof Dispatcher ? (Dispatcher) runner : null); });
            return;
        }
        AccountImpl a = new AccountImpl(username, password, networkUrl);
        accountManager.mergeProfile(a.getCredentials());
        accountManager.updateStoredAccount(a); // stores the new account (AccountManagerImpl's add-or-update)
        AccountRecord stored = accountManager.get(username, networkUrl); // the stored copy carries the account's title
        signIn(stored != null ? stored : a, analytics, callback instanceof app.collections.ErrorListener ? callback : null);
        if (callback instanceof CustomizationCallback) {
            CustomizationCallback.succeed((CustomizationCallback) callback, runner instanceof Dispatcher ? (Dispatcher) runner : null);
        }
        if (callback instanceof SetupCallback) Dispatcher.dispatch(((SetupCallback) callback)::onSuccess, runner instanceof Dispatcher ? (Dispatcher) runner : null);
    }

    public void connect(String networkUrl, String username, String password, boolean tmp, boolean b2, boolean b3,
                        Object runner, Object callback, Object extra, Object analytics) {
        signIn(networkUrl, username, password, tmp, b2, b3, runner, callback, extra, analytics);
    }

    public void signInWithCredentials(String networkUrl, String username, String password, boolean tmp, boolean b2,
                                      boolean b3, Object x, Object y, Object z, Object request) {
        signIn(networkUrl, username, password, tmp, b2, b3, null, null, null, request);
    }

    /** Downloads the network's config, then signs in; callback hears of the outcome. */
    public void runInitialSetup(String networkUrl, String username, String password, boolean tmp, boolean b2, boolean b3,
                                Object scheduler, SetupCallback callback, Object extra, Object analytics) {
        downloadingSetup = true;
        getServerConfig().downloadConfig(networkUrl, new app.collections.ErrorListener() {
            @Override
            public void onMessage(String config) {
                post(() -> {
                    signIn(networkUrl, username, password, tmp, b2, b3, scheduler, null, extra, analytics); // its sign-in ends downloadingSetup
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(app.collections.ErrorType type) {
                post(() -> {
                    downloadingSetup = false;
                    if (callback != null) {
                        callback.onError(new SetupCallback.Failure(type == app.collections.ErrorType.ERROR_VALIDATION ? 2 : 1, String.valueOf(type)));
                    }
                });
            }
        });
    }

    /** Fetches the config of the network at url; runs onSuccess or onFailure after. */
    public void requestAuthToken(String url, Runnable onSuccess, Runnable onFailure) {
        getServerConfig().downloadConfig(url, new app.collections.ErrorListener() {
            @Override
            public void onMessage(String config) { if (onSuccess != null) onSuccess.run(); }

            @Override
            public void onError(app.collections.ErrorType type) { if (onFailure != null) onFailure.run(); }
        });
    }

    public void resendAuthRequest(Object request, Object callback) { startConnect(false); }

    /** Connects to the supernode on the worker pool; the outcome is applied on the session thread. */
    private void startConnect(boolean withKick) {
        if (account == null) return;
        app.collections.TriggerList trigger = new app.collections.TriggerList();
        cancelTrigger = trigger;
        loginState = STATE_SIGNING_IN;
        connecting = true;
        active = true;
        connectionManager.acquire();
        // the connection's quality reads reconnecting until the supernode subscribe succeeds (SupernodeConnector resumes it)
        transport.start();
        // the connection state changed, a sign-in is pending (0: the service's state, the news bot is built)
        onEvent(new com.seldezo.client.core.events.SignInEvent(true));
        String user = getUsername();
        String accountKey = getAccountName();
        boolean tls = !getServerConfig().isRealmEmpty();
        workerPool.execute(() -> {
            try {
                logOn(user, trigger);
                connector.refreshNodes();
                connector.connect(withKick, user, accountKey, tls, trigger);
                post(() -> onConnected(trigger));
            } catch (com.seldezo.client.core.events.ProtocolException e) {
                post(() -> onConnectFailed(trigger, e.getCode(), e.getMessage()));
            } catch (RuntimeException e) {
                post(() -> onConnectFailed(trigger, 10, e.toString()));
            }
        });
    }

    private volatile ServerAddress[] logonNodes;
    private volatile String refreshToken;
    /** The contact list of the logon answer (ContactList.load's form), loaded once connected. */
    private volatile JSONObject logonContacts;

    /** Logs on to the login servers (first step of the connect); throws when refused or unreachable. */
    private void logOn(String user, app.collections.TriggerList trigger) throws com.seldezo.client.core.events.ProtocolException {
        LoginServerConnector logon = new LoginServerConnector(this, getServerConfig().getLogins(), user, accountPassword());
        Runnable cancel = logon::cancel;
        trigger.addRunnable(cancel);
        try {
            logon.run();
        } finally {
            trigger.removeRunnable(cancel);
        }
        if (trigger.isTriggered()) throw new com.seldezo.client.core.events.ProtocolException(10, "cancelled");
        if (!logon.isSucceeded()) {
            throw new com.seldezo.client.core.events.ProtocolException(logon.getErrorCode(), logon.getErrorText());
        }
        // the flags and features the server keeps for the account, which the subscribe and status requests send back
        UserSettings kept = accountManager.getAccountSettings();
        kept.setFlags(logon.getFlags(), logon.getFlagsOffset());
        kept.setFeatures(logon.getFeatures());
        sessionToken = logon.getSessionId();
        refreshToken = logon.getRefreshToken();
        logonNodes = logon.getSupernodes();
        logonContacts = logon.getContacts();
        // The administrators' settings: server values over the app's settings and the account's.
        JSONObject settings = logon.getSettings();
        config.updateServerValues(settings);
        if (settings != null) accountManager.replaceSettings(settings);
        NetworkConfig.setToken(refreshToken);
    }

    private void onConnected(app.collections.TriggerList trigger) {
        if (trigger != cancelTrigger || trigger.isTriggered()) return;
        connecting = false;
        active = false;
        reconnectAttempt = 0;
        sessionId = connector.getSessionId();
        serverKey = connector.getSessionInfo();
        currentServer = connector.getCurrentNode();
        // the network's profile server (find_username) is the server signed in to, as for the user info requests
        if (currentServer != null) getServerConfig().setKey(currentServer.toString());
        connectionManager.setConnected(true);
        connectionManager.release();
        loginState = STATE_SIGNED_IN;
        // logged in until a sign-out: contacts stay shown and pushes are taken while the connection is lost
        alwaysShowContacts = true;
        offlineByUser = false;
        errors.clear();
        openHistory();
        // the signed-in account's own settings (offline messages, adhoc lists, packet size ...) for the screens
        com.seldezo.platform.ServiceLocatorKt.setTimeSource(accountManager.getAccountSettings());
        JSONObject loaded = logonContacts;
        if (loaded != null) contactList.load(loaded, null, null, account != null && account.isUsable(), getUsername(), 1, null, null, null, null, null, null, null, null);
        accountManager.getAccountSettings().applyMutedUsers(contactList);
        contactProfiles.start();
        // subscribed: the contacts' statuses follow, and what the server keeps for the channels is loaded again (158: dispatch calls, active emergencies)
        new ContactsSubscribeRequest(this, true).start(() -> post(() -> onEvent(new Event(158))));
        if (statusCode != STATUS_OFFLINE) sendStatusUpdate();
        updateLocationTracking();
        onEvent(new Event(1));
        // the account is signed in: what is kept per account is taken up again (favourites, news contact, shift screen)
        onEvent(new com.seldezo.client.core.events.ServerEvent(ConnectionMode.SIGN_IN));
        List<Runnable> pending;
        synchronized (afterLogin) {
            pending = new ArrayList<>(afterLogin);
            afterLogin.clear();
        }
        for (Runnable r : pending) r.run();
    }

    private void onConnectFailed(app.collections.TriggerList trigger, int code, String message) {
        if (trigger != cancelTrigger) return;
        connecting = false;
        active = isReconnecting();
        connectionManager.setConnected(false);
        connectionManager.release();
        errors.set(code, message);
        signInError.set(code, message);
        if (trigger.isTriggered()) {
            loginState = STATE_SIGNED_OUT;
            onEvent(new com.seldezo.client.core.events.SignInEvent(false));
            return;
        }
        // Credentials refused (1, 2, 42): stop; anything else: try again later.
        if (code == 1 || code == 2 || code == 42) {
            loginState = STATE_SIGNED_OUT;
            onEvent(new com.seldezo.client.core.events.AccountCodeEvent(code, message, account));
        } else {
            scheduleReconnect();
        }
    }

    private void scheduleReconnect() {
        int attempt = Math.min(reconnectAttempt++, 6);
        long delay = 1000L * (5L << attempt);
        reconnectAt = SystemClock.elapsedRealtime() + delay;
        active = true;
        reconnectTask = timers.schedule(() -> post(() -> { reconnectTask = null; if (account != null && !shuttingDown) startConnect(false); }), delay, TimeUnit.MILLISECONDS);
        onEvent(new com.seldezo.client.core.events.SignInEvent(true));
    }

    public void reconnectNow() { cancelReconnectTimer(); startConnect(false); }
    public void cancelReconnect() { cancelReconnectTimer(); }
    public void cancelReconnectTimer() {
        java.util.concurrent.ScheduledFuture<?> t = reconnectTask;
        reconnectTask = null;
        if (t != null) t.cancel(false);
    }
    public void resetReconnect() { cancelReconnectTimer(); reconnectAttempt = 0; }

    /** Cancels a sign-in in progress. */
    public void cancelSignIn() {
        cancellingSignIn = true;
        signInCanceled = true;
        app.collections.TriggerList t = cancelTrigger;
        if (t != null) t.trigger();
        cancelReconnectTimer();
        post(() -> {
            cancellingSignIn = false;
            connecting = false;
            active = false;
            connectionManager.release();
            if (loginState == STATE_SIGNING_IN) loginState = STATE_SIGNED_OUT;
            onEvent(new com.seldezo.client.core.events.SignInEvent(false));
        });
    }

    public void cancelSignin() { cancelSignIn(); }
    public void cancel() { cancelSignIn(); }
    public void resetSignIn() { signInCanceled = false; cancellingSignIn = false; signInError.clear(); }
    public void clearPendingSignIn() { pendingSignInRequest = null; pendingAccount = null; }
    public void resetState() { errors.clear(); signInError.clear(); selectContact(null, null, null); }
    public void setInitialState(boolean value) { initialState = value; }

    /** Signs out: unsubscribes from the supernode and clears the session state. */
    public void signOut() {
        signOut(false, getUsername(), getAccountName(), true, null, null);
    }

    public void signOut(boolean quiet, String user, String accountKey, boolean unsubscribe, Object reason, Object callback) {
        app.collections.TriggerList t = cancelTrigger;
        cancelTrigger = null;
        if (t != null) t.trigger();
        cancelReconnectTimer();
        boolean wasConnected = connectionManager.isConnected();
        loginState = STATE_SIGNING_OUT;
        if (unsubscribe && wasConnected) {
            workerPool.execute(() -> connector.cancelKick(user, accountKey));
        }
        connecting = false;
        active = false;
        connectionManager.setConnected(false);
        connectionManager.release();
        transport.reset();
        tunnels.clear();
        sessionId = "";
        app.history.MessageHistory history = messageStore;
        if (history != null) history.stop();
        contactProfiles.shutdown();
        loginState = STATE_SIGNED_OUT;
        updateLocationTracking();
        if (!quiet) {
            alwaysShowContacts = false;
            onEvent(new com.seldezo.client.core.events.SignedOutEvent(account, false));
        }
    }

    public void disconnect() { signOut(); }
    public void disconnect(Object target, Object reason) {
        if (target instanceof ContactItem) disconnectChannel(target, false);
        else signOut(false, getUsername(), getAccountName(), true, reason, null);
    }
    public void disconnectAll() { for (Object c : contactList.getContactsCopy()) if (c instanceof Channel && ((Channel) c).isConnected()) disconnectChannel(c, false); }
    public void stop() { signOut(); }
    public void cancelAll() { cancelPending(); tunnels.clear(); }
    public void cancelPending() { synchronized (pendingCommands) { pendingCommands.reset(); } outgoingMessages.clear(); }
    public void releaseResources() { ackManager.reset(); transport.reset(); }

    public static void restartConnection(ClientSession session) {
        session.post(() -> {
            if (session.isSignedIn() || session.isLoginPending()) {
                session.signOut(true, session.getUsername(), session.getAccountName(), true, null, null);
                session.startConnect(false);
            }
        });
    }

    public static void onSignedIn(ClientSession session) { session.sendStatusUpdate(); }

    /** Called on a network change: reconnects when the network is back, drops the connection when gone. */
    public void onNetworkChanged(boolean isConnected, Object type, Object name, boolean exiting) {
        this.exiting = exiting;
        if (!isConnected) {
            if (connectionManager.isConnected()) {
                connectionManager.setConnected(false);
                onEvent(new com.seldezo.client.core.events.SignInEvent(true));
            }
        } else if (account != null && !isSigningOut() && (isSignedIn() || isReconnecting()) && !connecting) {
            reconnectNow();
        }
    }

    public void onReadFailure() { if (isSignedIn() && !connecting) { connectionManager.setConnected(false); scheduleReconnect(); } }
    public void checkDeadServer() { if (isSignedIn() && transport.getQualityState() == 0) onReadFailure(); }
    public void checkServerConnectivity(boolean force, boolean quiet) { if (force || !connectionManager.isConnected()) checkDeadServer(); }
    public void reset() { errors.clear(); ackManager.reset(); }
    public void refresh() { refresh(false); }
    public void refresh(boolean force) { if (isSignedIn()) sendStatusUpdate(); else if (force) continueSignIn(); }
    public void refreshIfOnline() { if (isOnline()) refresh(true); }
    public void keepAlive() { lastActivity = SystemClock.elapsedRealtime(); if (isSignedIn()) sendStatusUpdate(); }

    public void onServiceStarted() { serviceStopped = false; continueSignIn(); }
    /** DefaultContactManager's timer (ServiceStateAction: START stops it, STOP starts it while a default contact is set): the default contact is selected again once reselectDefaultContact ms pass. */
    public void onServiceStart() { java.util.concurrent.ScheduledFuture<?> t = reselectTask; if (t != null) t.cancel(false); }
    public void onServiceStopped() { serviceStopped = true; }
    public void onServiceStop() { onServiceStart(); reselectTask = timers.schedule(() -> post(() -> selectDefaultContact(false)), ((Number) config.reselectDefaultContact().getValue()).longValue(), TimeUnit.MILLISECONDS); }
    private volatile java.util.concurrent.ScheduledFuture<?> reselectTask;
    public void onServiceDestroyed() { shuttingDown = true; signOut(true, getUsername(), getAccountName(), true, null, null); }
    public void setServiceStopped(boolean value) { serviceStopped = value; }
    public static void checkServiceStart(ClientSession session) { if (session.serviceStopped) session.onServiceStarted(); }
    public void setStayAwake(boolean value) { stayAwake = value; }
    public void setFocused(boolean value) { focused = value; }
    public void setScreenOff(boolean value) { screenOff = value; }
    /**
     * The phone's ringer turned silent (or vibrate) or normal (Svc.updateRingerMode): with Behavior's autoBusy, an
     * available user turns busy and a busy one available again, as the toasts tell (45: 2 auto busy on, 3 off).
     */
    public void setRingerSilent(boolean value) {
        boolean changed = ringerSilent != value;
        ringerSilent = value;
        if (!changed || !isSignedIn() || !Boolean.TRUE.equals(config.autoBusy().getValue()) || statusCode != (value ? STATUS_ONLINE : STATUS_BUSY)) return;
        setStatus(value ? STATUS_BUSY : STATUS_ONLINE, solo);
        onEvent(new com.seldezo.client.core.events.ToastEvent(value ? 2 : 3, null, null, null, 0));
    }
    public boolean isRingerSilent() { return ringerSilent; }
    public boolean needsPowerReceiver() { return isSignedIn(); }
    public boolean needsWakeMonitor(Object powerState) { return isSignedIn() && !stayAwake && screenOff; }
    public boolean isWakeMonitorStopped() { return !isSignedIn() || serviceStopped; }
    /** Interval in ms between wakes that keep the connection alive. */
    public long getWakeInterval() { return isSignedIn() ? 60000L * (1 + offlineDuration / 60) : 0L; }
    public boolean isWakeExact() { return offlineDuration > 0 && offlineDuration < 120; }
    public boolean isBackgroundRestrictionChecked() { return backgroundRestrictionChecked; }
    public void checkBackgroundRestriction() { backgroundRestrictionChecked = true; }
    public boolean isUpdateNotificationsEnabled() { return notificationsEnabled; }
    public void setNotifications(boolean value) { notificationsEnabled = value; }
    public void setAutoChannels(boolean value) { autoChannels = value; channelsSettingFlag.setValue(value); onEvent(new Event(114)); }
    public void lock(String app, String pkg) { lockApp = app; lockPackage = pkg; locked = app != null; masterApp = false; }
    public boolean isLocked() { return locked; }
    /** The key for voice media of this session, from the supernode subscription. */
    public void setMediaKey(app.codec.ByteTransform key) { mediaKey = key; }
    public app.codec.ByteTransform getMediaKey() { return mediaKey; }
    public void setOfflineDuration(int seconds) { offlineDuration = seconds; }
    public UpdateChecker getUpdateChecker() { return updateChecker; }
    public UpdateChecker getUpdates() { return updateChecker; }

    /**
     * The client's part in the plugin start (SeldezoBaseApplication.startPlugins): the session is
     * made and its account set before the plugins start, so its start completes at once.
     */
    public com.seldezo.platform.plugins.PlugIn getPlugin() {
        return new com.seldezo.platform.plugins.PlugIn() {
            @Override
            public void start(com.seldezo.platform.plugins.PlugInEnvironment environment, kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
                callback.invoke();
            }

            @Override
            public void stop() {
            }
        };
    }
    public Object getActivityRef() { return activityRef; }
    public void setActivity(Object activity) { activityRef = new WeakReference<>(activity); }

    /** The key that signs requests to the server; made once per process. */
    public static synchronized CryptoProvider getSigningKey() {
        if (signingKey == null) signingKey = new CryptoProvider();
        return signingKey;
    }

    public static synchronized CryptoProvider getRequestSigner() { return getSigningKey(); }

    // ================================================================== contacts and presence

    public ContactList getContactStore() { return contactList; }
    public ContactList getContacts() { return contactList; }
    public ContactList getContactList() { return contactList; }
    public ContactList getContactRepository() { return contactList; }
    public ContactList getContactManager() { return contactList; }
    /** A copy of the own locations setContactList keeps (SupernodeConnector sends them with the next subscribe). */
    public ItemList copyContactList() {
        ItemList copy = new com.seldezo.platform.ObjectList();
        ItemList all = currentLocations;
        for (int i = 0; i < all.size(); i++) copy.add(all.get(i));
        return copy;
    }
    public boolean hasOfflineContacts() { return contactList.hasContacts(); }
    public boolean isLimited() { return !contactList.isLoaded(); }
    public boolean isLimitedMode() { return isLimited(); }
    public boolean isLimitedToContacts() { return isManagedAccount(); }
    public boolean isAdhocAllowed() { return isSignedIn() && !isLimited(); }
    /** The contact menus and rows read it as "mute is not offered". */
    public boolean isRecordingEnabled() { return isMuteDisabled(); }
    public boolean isMuteDisabled() { return isManagedAccount(); }
    public boolean isMuted() { AccountImpl a = account; return a != null && a.getStatus() == STATUS_BUSY; }
    /** History is kept: the account's history retention (hours, as HistoryPanel reads it) is not 0. */
    public boolean hasMuteFlag() { return !Integer.valueOf(0).equals(accountManager.getErrorChanges().getValue()); }
    public boolean isBlocked() { return isManagedAccount() && isLimited(); }
    public boolean areAvatarsEnabled() { return isSignedIn() || alwaysShowContacts; }
    public boolean isLocalAudioEnabled() { return !isTransmitting(); }
    public boolean isLocationEnabled() { return isSignedIn(); }
    /** The administrators' geotracking switch is on (the background tracking runs, MainActivity asks for the location). */
    public boolean isLocationTrackingEnabled() { return isSignedIn() && Boolean.TRUE.equals(config.geotracking().getValue()); }
    public boolean hasContact(String name) { return name != null && mutedUsers.contains(name); }
    public boolean isUserMuted(String name) { return hasContact(name); }

    /** The client's own locations (supernode addresses) the last subscription returned; commands carry them. */
    private volatile ItemList currentLocations = new com.seldezo.platform.ObjectList();
    public ItemList getCurrentLocations() { return currentLocations; }

    /** Keeps the locations the supernode subscription returned (contacts among them are added to the list). */
    public void setContactList(ItemList locations) {
        if (locations != null) {
            currentLocations = locations;
            for (int i = 0; i < locations.size(); i++) {
                Object item = locations.get(i);
                if (item instanceof ContactItem) contactList.addEntry((ContactItem) item);
            }
        }
        onEvent(new com.seldezo.client.core.events.ContactListEvent(null, true, true));
    }

    public ContactItem getSelectedContact() { return selectedContact; }
    public ContactItem getContact() { return locationTarget != null ? locationTarget : selectedContact; }
    public ContactItem getCurrentRecipient() { return selectedContact; }
    public ContactItem getCurrentChannel() { ContactItem c = selectedContact; return c instanceof Channel ? c : null; }
    public ContactSelection getSelection() { return selection; }
    public ContactSelection getActiveChannel() { return selection; }
    public ChannelState getChannelState() { return channelState; }
    public ChannelQueue getChannelQueue() { return channelQueue; }
    /** The user saw the users tab: its incoming contact requests are no longer new. */
    public void clearUserRequests() { channelQueue.clearPending(); }
    /** The user saw the channels tab: its channel invites are no longer new. */
    public void clearChannelRequests() { contactList.resetPendingInvites(); }
    /** The user saw the address book row: its new matches are no longer new. */
    public void clearContactInvites() { channelQueue.consumeDirty(); }
    public ChannelTracker getChannelTracker() { return channelTracker; }
    public StatusHolder getStatusHolder() { return statusHolder; }
    public SelectionListener getSelectionListener() { return selectionListener; }
    public void setSelectionListener(SelectionListener l) { selectionListener = l; }
    public Alerter getSettingsStore() { return settingsStore; }
    public void setSettingsStore(Alerter store) { settingsStore = store; }
    public Alerter getAlerter() { return alerter; }
    public void setAlerter(Alerter a) { alerter = a; }
    public MuteStore getMuteStore() { return muteStore; }
    public ContactEditor getContactEditor() { return contactEditor; }
    public CallSetup getCallSetup() { return callSetup; }
    public TalkContext getTalkContext() { return new TalkContext(selection.getChannel(), selection.getSubchannel(), selection.getSettings(), !initialState); }

    /** Makes contact the selected one (channel, subchannel name, channel user settings). */
    public void selectContact(Object contact, Object subchannel, Object settings) {
        ContactItem c = contact instanceof ContactItem ? (ContactItem) contact : null;
        selectedContact = c;
        selectedSubchannel = subchannel instanceof String ? (String) subchannel : null;
        selectedSettings = settings;
        selection.update(c, selectedSubchannel, settings instanceof ChannelUser ? (ChannelUser) settings : null);
        onEvent(new Event(6, c));
        messageManager().onContactSelected();
    }

    public void selectContact(Object contact, Object subchannel, Object settings, Object source) { selectContact(contact, subchannel, settings); }
    public void selectContact(Object contact, boolean openHistory) { selectContact(contact, null, null); }
    public void setSelectedContact(Object contact, String subchannel, Object options) { selectContact(contact, subchannel, null); }
    public void resetSelection(boolean notify) { selectedContact = null; selection.update(null, null, null); if (notify) { onEvent(new Event(6)); messageManager().onContactSelected(); } }
    public void clearCurrentContactIf(Object item) { if (item != null && item == selectedContact) resetSelection(true); }
    public void selectDefaultContact(boolean notify) { ContactItem d = defaultContact(); if (d != null) selectContact(d, null, null); }
    /** The default contact is the account's (its defaultChannelName setting, by key); DefaultContactManager finds and marks it. */
    public void setDefaultContact(Object contact) { accountManager.getAccountsChanged().setValue(contact instanceof ContactItem ? ((ContactItem) contact).getKey() : ""); }
    private ContactItem defaultContact() { return com.seldezo.platform.AppGlobals.getNotifyHub().getDefaultContact(); }
    public void openContact(Object contact) { selectContact(contact, null, null); onEvent(new com.seldezo.client.core.events.ContactListEvent(contact instanceof ContactItem ? (ContactItem) contact : null, true)); }

    /** Selects contact and connects to it when it is a channel. */
    public void activateContact(Object contact, Object channel, Object channelUser, boolean openHistory, Object source) {
        Object target = channel != null ? channel : contact;
        selectContact(target, null, channelUser);
        if (target instanceof Channel && !((Channel) target).isConnected()) connectChannel(((Channel) target).getName(), false);
        if (openHistory) onEvent(new com.seldezo.client.core.events.ContactListEvent(target instanceof ContactItem ? (ContactItem) target : null, true));
    }

    public void activateContact(Object contact, Object channelUser, boolean openHistory) { activateContact(contact, null, channelUser, openHistory, null); }

    /** Connects to (joins) the named channel. */
    public void connectChannel(String name, boolean fromUser) {
        Channel ch = contactList.findChannel(name);
        if (ch == null) return;
        channelTracker.add(ch);
        onEvent(new com.seldezo.client.core.events.ContactListEvent(ch, false));
        subscribeContact(true, ch);
    }

    public void connect(String name, boolean fromUser) { connectChannel(name, fromUser); }

    public boolean connectTo(Object source, Object button, Object a, Object b, Object contact, Object subchannel, Object settings) {
        ContactItem c = contact instanceof ContactItem ? (ContactItem) contact
                : contact instanceof String ? contactList.findEntry((String) contact) : null;
        if (c == null) return false;
        selectContact(c, subchannel, settings);
        if (c instanceof Channel && !((Channel) c).isConnected()) connectChannel(c.getName(), true);
        // The message keeps its button, so that button's release ends it (KeyPressHandler.onKeyUp).
        messageManager().prepareOutgoing(source, button, null);
        return startMessage();
    }

    public void disconnectChannel(Object channel, boolean quiet) {
        if (!(channel instanceof ContactItem)) return;
        channelTracker.remove(channel, false);
        subscribeContact(false, channel);
        // the server sends no status for it: offline, so its menus offer Connect
        ((ContactItem) channel).setStatus(0);
        if (channel instanceof Channel) ((Channel) channel).setConnected(false);
        notifyContactChanged(channel);
        if (channel == selectedContact) resetSelection(!quiet);
    }

    /** Leaves the channel; for a user's name, declines the user's contact request (its later requests are ignored, StatusUpdateTask). */
    public void leaveChannel(String name) { Channel ch = contactList.findChannel(name); if (ch != null) { new PartChannelRequest(this, ch).start(null); disconnectChannel(ch, false); } else if (name != null) { contactList.hideName(name); new DeclineContactRequest(this, java.util.Collections.singletonList(name)); } }
    public void rejoinChannel(Object channel) { if (channel instanceof ContactItem) connectChannel(((ContactItem) channel).getName(), false); }
    public void refreshChannel(String name) { Channel ch = contactList.findChannel(name); if (ch != null) subscribeContact(ch.isConnected(), ch); }
    public void removeChannel(Object channel) { if (channel instanceof ContactItem) { new RemoveChannelRequest(this, ((ContactItem) channel).getName()).start(null); contactList.removeEntry((ContactItem) channel); updateStorage(); } }
    /** Blocks the user (a contact request's block): it leaves the contacts and the server blocks it. */
    public void removeContactFromList(String name) { removeContact(name); blockContact(name); }
    private void removeContact(String name) { ContactItem c = contactList.findUserOrChannel(name); if (c != null) { new RemoveContactRequest(this, name, c instanceof Channel).start(null); contactList.removeEntry(c); updateStorage(); } }
    public void addChannelConnection(Object channel) { if (channel != null) runAfterLogin(() -> connectChannel(nameOf(channel), false)); }
    public void addContactInvitation(Object invitation, Object hashes) {
        invitationManager.addContactInvitation(nameOf(invitation));
        invitationManager.addChannelConnections(hashes instanceof String[] ? (String[]) hashes : null);
        runAfterLogin(() -> invitationManager.sendPending(invitationHandler));
    }
    public void saveInvitation(String query, int count) { invitations.put(query, count); }
    public void removeChannelInvitations(Object list, Object invites) { if (invites instanceof String) contactList.removeInvite((String) invites); }
    public void onChannelUsersChanged(Object channel) { onEvent(new Event(8, channel)); }
    public void onContactAdded(boolean fromServer, Object contact) { onEvent(new Event(15, contact)); updateStorage(); }
    public void onContactUpdated(Object contact) { notifyContactChanged(contact); }
    public void notifyContactChanged(Object contact) { onEvent(new com.seldezo.client.core.events.ContactListEvent(contact instanceof ContactItem ? java.util.Collections.singletonList(contact) : null, !(contact instanceof Channel), contact instanceof Channel)); }
    public void onLocationChanged(boolean wasOnline, Object user) { onEvent(new Event(10, user)); }
    public void applyContactUpdate(Object contact, Object item) { notifyContactChanged(contact); }
    public void applyContactsUpdate(Object results, Object extras, boolean full) {
        onEvent(new com.seldezo.client.core.events.ContactListEvent(results instanceof java.util.Collection ? (java.util.Collection<?>) results : null, true, true));
        updateStorage();
    }
    /** Renames a contact (mode 0 a user, 1 a channel, given by name): its shown name, and its full name in the server's list. */
    public void applyContactText(int mode, Object target, String text) {
        ContactItem c = target instanceof ContactItem ? (ContactItem) target : mode == 1 ? contactList.findChannel(nameOf(target)) : contactList.findUser(nameOf(target));
        if (c == null) return;
        c.setDisplayName(text);
        (c instanceof User ? EditBuddyListCommand.withUserFullName(this, (User) c, text) : EditBuddyListCommand.withChannelFullName(this, (Channel) c, text)).start(null);
        notifyContactChanged(c);
        updateStorage();
    }
    public static void handleItemUpdate(ClientSession session, Object item) { session.notifyContactChanged(item); }
    public static void applyHistoryUpdate(ClientSession session, Object update, Object remove) { session.onEvent(new Event(11, update)); }
    public void updateUser(Object item) { refreshUser(item); }
    public void refreshUser(Object user) { String n = nameOf(user); if (n != null && isSignedIn()) new UserInfoRequest(this, n).start(null); }
    public void requestProfile(Object contact) { refreshUser(contact); }
    public void syncProfile() { String u = getUsername(); if (u != null && isSignedIn()) new UserInfoRequest(this, u).start(null); }
    public static void syncProfile(ClientSession session) { session.syncProfile(); }
    public void updatePublicKey(Object contact, boolean refresh) { if (refresh) refreshUser(contact); }
    public void requestImage(String name, Object a, Object b) { refreshUser(name); }
    public Object buildImageRequest(Object contact) { return contact; }
    public void setContactNote(Object channel, String password) {
        if (!(channel instanceof ContactItem)) return;
        String name = ((ContactItem) channel).getName();
        if (password != null) synchronized (channelPasswords) { channelPasswords.put(name, password); }
        connectChannel(name, true);
    }
    public void startChat(Object channel, String password) { setContactNote(channel, password); }
    private final Map<String, String> channelPasswords = new HashMap<>();
    /** The password last used for the selected channel (null when none). */
    public String getChannelPassword() { String n = nameOf(selectedContact); synchronized (channelPasswords) { return n != null ? channelPasswords.get(n) : null; } }
    public ChannelInfo getChannelInfo() { return new ChannelInfo(getCurrentChannel(), selectedSubchannel); }

    /** Adds a user (by name) to the contacts and asks the server to add it. */
    public ContactItem addContact(String name, String text, boolean quiet, Object source) {
        ContactItem c = contactList.findUser(name);
        if (c == null) {
            c = new User(name);
            contactList.addEntry(c);
            AddContactRequest.newInvite(this, name, text).start(null);
            onContactAdded(false, c);
        }
        return c;
    }

    public ContactItem addContact(String name, boolean confirmed, Object a, boolean b, boolean c, Object d) { return addContact(name, "", !confirmed, d); }
    public void addContacts(Object list) { if (list instanceof Iterable) for (Object o : (Iterable<?>) list) addContact(nameOf(o), "", true, null); }
    public void addContactsFromChannel(Object members, Object contactsToAdd) { addContacts(contactsToAdd); }
    public void updateContacts(Object source, Object contactsToAdd) { addContacts(contactsToAdd); }
    public void importUsers() { onEvent(new Event(16)); }
    /** Adds the channels an invitation names (InvitationHandler.onChannelsAccepted). */
    public void subscribeToUsers(Object names, boolean add, Object reason) { if (names instanceof String[]) for (String n : (String[]) names) AddContactRequest.newChannel(this, n, null).start(null); }

    public void blockContact(Object user) { if (user != null) { List<String> l = new ArrayList<>(); l.add(nameOf(user)); new BlockContactRequest(this, l); } }
    public void blockUser(String channel, String name, long minutes) { moderate(1, channel, name, minutes * 60000L); }
    public void gagUser(String channel, String name, long millis) { moderate(9, channel, name, millis); }
    public void muteUser(String channel, String name, long minutes) { moderate(9, channel, name, minutes * 60000L); }
    public void unblockUser(String name) { List<String> l = new ArrayList<>(); l.add(name); new UnblockContactsRequest(this, l).start(null); }
    public void unblockUser(String channel, Object filter) { moderate(2, channel, nameOf(filter), 0); }
    public void unmuteUser(String channel, Object filter) { moderate(10, channel, nameOf(filter), 0); }
    public void removeAdmin(String channel, Object filter) { moderate(6, channel, nameOf(filter), 0); }
    public void removeModerator(String channel, Object filter) { moderate(4, channel, nameOf(filter), 0); }
    public void removeTrustedUser(String channel, Object filter) { moderate(8, channel, nameOf(filter), 0); }

    /** Sends a moderation command (ChannelModerationTask codes) about user in channel; duration in ms, 0 for none. */
    private void moderate(int command, String channel, String user, long durationMillis) {
        Channel ch = contactList.findChannel(channel);
        if (ch == null || user == null) return;
        new ChannelModerationTask(this, ch, command, user, durationMillis).start(null);
    }

    /** A contact's mute is kept in the account's settings and marked on the contact (isVisible); a name alone is a channel user's. */
    public void setMuted(Object contact, boolean mute) { String n = nameOf(contact); if (n == null) return; if (contact instanceof ContactItem) { accountManager.getAccountSettings().setMutedUser(n, ((ContactItem) contact).getType(), mute); ((ContactItem) contact).setVisible(mute); } else if (mute) { mutedUsers.add(n); contactList.addMuted(n); } else { mutedUsers.remove(n); contactList.removeMuted(n); } notifyContactChanged(contact); }
    /** A user's volume is the gain its messages play with (-40..40 dB, 0 unless set), as setContactGain keeps it. */
    public void setUserVolume(String name, int volume) { setContactGain(name, volume); }
    public int getUserVolume(String name) { return getContactGain(name, 0); }
    public void setContactGain(String name, int level) { contactGains.put(name, level); }
    /** The gain set for a user (setContactGain), else def. */
    public int getContactGain(String name, int def) { Integer g = name != null ? contactGains.get(name) : null; return g != null ? g : def; }
    public void updateStatus(Object contact, int gain) { setContactGain(nameOf(contact), gain); }
    public void changeVolume(Object contact, Object data, int direction) { String n = nameOf(contact); setUserVolume(n, Math.max(-40, Math.min(40, getUserVolume(n) + 10 * direction))); }
    public void setChannelStatusFlag(Object channel, boolean on) { if (channel instanceof ContactItem) notifyContactChanged(channel); }
    public void setUserStatus(String name, boolean on) { ContactItem c = contactList.findEntry(name); if (c != null) subscribeContact(on, c); }
    public void setUserState(String group, boolean a, Object region, boolean b, boolean c) { setUserStatus(group, a); }
    public void setChannelStatus(String name, String passwordHash, boolean quiet, Object source) { connectChannel(name, !quiet); }
    public void setChannelImagesEnabled(String channel, boolean on) { channelAlert(channel, "images", on); }
    public void setChannelTextsEnabled(String channel, boolean on) { channelAlert(channel, "texts", on); }
    public void setChannelMuteUntrusted(String channel, boolean on) { channelAlert(channel, "mute_untrusted", on); }
    public void requestChannelAlertLevel(String channel) {
        Channel ch = contactList.findChannel(channel);
        if (ch == null) return;
        // The received level is kept on the channel, and the screens showing it hear of the change.
        ChannelAlertLevelRequest request = new ChannelAlertLevelRequest(this, ch);
        request.start(() -> { if (request.isLevelReceived()) { ch.setAlertLevel(request.getLevel()); notifyContactChanged(ch); } });
    }
    /**
     * Loads a channel's moderators and administrators (the channel user screens' lists 3 and 4)
     * from the roles of its subscriber list: moderators go to the channel's talker list, admins to
     * its contact list, and the channel is marked as holding them (setAudioRestricted), so the
     * screens read them locally from then on.
     */
    public void requestChannelAdmins(String channel) {
        Channel ch = contactList.findChannel(channel);
        if (ch == null) return;
        ChannelUsersRequest request = new ChannelUsersRequest(this, ch);
        request.start(() -> {
            if (!request.isSucceeded()) return;
            ItemList moderators = new com.seldezo.platform.ObjectList();
            ItemList admins = new com.seldezo.platform.ObjectList();
            ItemList users = request.getOnlineUsers();
            for (int i = 0; i < users.size(); i++) {
                ChannelUser user = (ChannelUser) users.get(i);
                if (ChannelUser.isModerator(user.getRoles())) moderators.add(user.getName());
                if (ChannelUser.isAdmin(user.getRoles())) admins.add(user.getName());
            }
            ch.setTalkers(moderators);
            ch.setAdmins(admins);
            ch.setAudioRestricted(true);
            notifyContactChanged(ch);
            // the channel's moderators (5) and admins (7) are known: the lists of them load again
            onEvent(new com.seldezo.client.core.events.ContactStatusEvent(5, ch.getName(), null, 0));
            onEvent(new com.seldezo.client.core.events.ContactStatusEvent(7, ch.getName(), null, 0));
        });
    }
    public void setChannelAlertLevel(String channel, int level, Object owner, Object onSuccess, Object onFailure) { channelAlert(channel, "level", level); }

    /** Sends set_channel_alert {name, key: value} for the channel. */
    private void channelAlert(String channel, String key, Object value) {
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("command", "set_channel_alert");
            cmd.put("name", channel);
            cmd.put(key, value);
            new SimpleCommandTask(this, cmd.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)).start(null);
        } catch (org.json.JSONException e) {
            Logger.logWarning("Bad channel alert setting: " + e);
        }
    }

    /** The contact's status changed on this side (status pushes, renames, dispatch calls): the listeners hear of it. */
    public void sendContactStatus(boolean changed, Object contact) { notifyContactChanged(contact); }

    /** Subscribes to (connect) or unsubscribes from (disconnect) contact's presence. */
    private void subscribeContact(boolean connect, Object contact) {
        if (!(contact instanceof ContactItem) || !isSignedIn()) return;
        if (connect) new SubscribeRequest(this, (ContactItem) contact, 0).start(null);
        else new PartChannelRequest(this, (ContactItem) contact).start(null);
    }

    /** Answers a contact: accepting a user's request who is no contact yet adds it (the server hears add_contact). */
    public void sendStatus(String name, boolean accept, Object extra) { ContactItem c = contactList.findEntry(name); if (c != null) subscribeContact(accept, c); else if (accept) addContact(name, "", true, extra); }
    public boolean handleCommandError(Object channel, String error, Object json, boolean quiet, Object extra) {
        if (error == null || error.length() == 0) return false;
        if (!quiet) handleWarning(error);
        return "not_ready".equals(error) || "timeout".equals(error);
    }

    public AdhocConversation validateSender(boolean isOwner, Object source, Object request, String command, Object ref) {
        String name = nameOf(source);
        ContactItem c = name != null ? contactList.findEntry(name) : null;
        boolean ok = c instanceof AdhocConversation && (isOwner || ((AdhocConversation) c).isConnected());
        if (ref instanceof app.collections.FlagHolder) ((app.collections.FlagHolder) ref).setValue(ok);
        return ok ? (AdhocConversation) c : null;
    }

    // ================================================================== status

    public int getStatus() { return statusCode; }
    public int getStatusCode() { return statusCode; }
    public String getStatusMessage() { return statusMessage; }
    public boolean isSolo() { return solo; }

    /** Sets the user's status (0 offline, 2 online, 3 busy) and tells the server. */
    public void setStatus(int status, boolean solo) {
        this.statusCode = status;
        this.solo = solo;
        AccountImpl a = account;
        if (a != null) a.setStatusAndSolo(status, solo);
        offlineByUser = status == STATUS_OFFLINE;
        if (isSignedIn()) sendStatusUpdate();
        onEvent(new Event(24));
    }

    public void setStatusAsync(int status, boolean solo) { post(() -> setStatus(status, solo)); }
    public void setStatusAsync(String contact, boolean on) { post(() -> setUserStatus(contact, on)); }
    public void setStatusMessage(String text) { statusMessage = text != null ? text : ""; if (isSignedIn()) sendStatusUpdate(); }
    public void setStatusFlags(int status, boolean solo, boolean notify) { statusCode = status; if (notify) onEvent(new Event(24)); }
    public void setOffline(boolean value) { setStatus(value ? STATUS_OFFLINE : STATUS_ONLINE, false); }
    public void setOfflineByUser(boolean value) { offlineByUser = value; }
    public void start() { offlineByUser = false; if (isSignedIn()) setStatus(STATUS_ONLINE, solo); else signIn(); }
    public static void refreshStatus(ClientSession session) { session.sendStatusUpdate(); }
    public static void refreshStorage(ClientSession session) { session.updateStorage(); }
    public void refreshPhoneStatus() { if (isSignedIn()) sendStatusUpdate(); }
    public void setDisplayInfo(Object info) { displayInfo = info; }
    public void setScreenMode(Object mode) { screenMode = mode; }
    public void listenToHotKeys() { onEvent(new Event(25)); }

    private void sendStatusUpdate() {
        if (!isSignedIn()) return;
        new StatusUpdateRequest(this, statusCode, statusMessage, null).start(null);
    }

    /** Marks the contact list's changes as kept (the logon brings the list); the stored account saves its own changes (not AccountManagerImpl.deleteAllAccounts, which wipes every account). */
    public void updateStorage() {
        AccountImpl a = account;
        if (a == null) return;
        runInBackground(contactList::clearDirty);
    }


    // ================================================================== messages

    public app.history.MessageHistory getMessageHistory() { return messageStore; }

    /** Opens the signed-in account's message history; its own thread loads the stored items. */
    private void openHistory() {
        AccountImpl a = account;
        String user = getUsername();
        if ((messageStore != null) || (a == null) || (user == null)) return;
        // Named like the account's other stored data (user name and network), so removing the
        // account removes this history too.
        HistoryLoader history = new HistoryLoader(this, null, app.history.MessageHistory.dataFolder(),
                app.history.MessageHistory.prefixFor(user, a.getNetworkUrl()), false, true, false, null, user, getDomain());
        messageStore = history;
        new app.history.HistoryLoader(history, "History " + user, accountManager.getConnectionChanges(), null).start();
    }
    /** Set by the history store when it is made for this session. */
    public void setMessageHistory(app.history.MessageHistory history) { messageStore = history; }
    public RecentsManager getConnectionHolder() { return recents(); }
    public RecentsManager getRecents() { return recents(); }
    public app.chatitems.HistoryStore getHistory() { return recents(); }
    public boolean hasPendingRecords() { return !outgoingMessages.isEmpty(); }

    private RecentsManager recents() {
        RecentsManager r = recentsManager;
        if (r == null) {
            synchronized (this) {
                if (recentsManager == null) {
                    recentsManager = new RecentsManager(this);
                    recentsStore = recentsManager;
                }
                r = recentsManager;
            }
        }
        return r;
    }

    public MessageManager getAudioController() { return messageManager(); }
    public MessageManager getAudio() { return messageManager(); }
    public MessageManager getMessages() { return messageManager(); }
    public MessageManager getMessageController() { return messageManager(); }
    public MessageManager getMessageManager() { return messageManager(); }
    /** Set when the app's message manager is made for this session. */
    public void setMessageManager(MessageManager manager) { messageManager = manager; }

    private MessageManager messageManager() {
        MessageManager m = messageManager;
        if (m == null) {
            synchronized (this) {
                if (messageManager == null) messageManager = new MessageManager(this);
                m = messageManager;
            }
        }
        return m;
    }

    public EmergencyManager getEmergencyManager() { return emergency(); }
    public EmergencyManager getEmergency() { return emergency(); }
    public EmergencyManager getNameResolver() { return emergency(); }
    public boolean isInEmergencyMode() { return emergency().isActive(); }
    public com.seldezo.client.core.emergency.ExitHandler getExitHandler() { return new com.seldezo.client.core.emergency.ExitHandler(this); }

    private EmergencyManager emergency() {
        EmergencyManager e = emergencyManager;
        if (e == null) {
            synchronized (this) {
                if (emergencyManager == null) emergencyManager = new EmergencyManager(this);
                e = emergencyManager;
            }
        }
        return e;
    }

    public AdhocController getAdhocManager() {
        AdhocController a = adhocController;
        if (a == null) {
            synchronized (this) {
                if (adhocController == null) adhocController = new AdhocController(this);
                a = adhocController;
            }
        }
        return a;
    }

    public com.seldezo.client.core.dispatch.CallManager getDispatch() {
        if (callManager == null) callManager = new com.seldezo.client.core.dispatch.CallManager(this);
        return callManager;
    }

    private com.seldezo.client.core.dispatch.CallManager callManager;
    private SilenceController silenceController;

    public SilenceController getSilenceController() {
        if (silenceController == null) silenceController = new SilenceController(this);
        return silenceController;
    }

    public SessionStats getSessionStats() { return sessionStats; }

    // ---- voice (push to talk)

    public boolean isTransmitting() { return transmitting; }
    public boolean isVoxActive() { return voxActive; }
    /** 0 idle, 1 transmitting, 2 transmitting by voice activation. */
    public int getTransmitState() { return transmitting ? (voxActive ? 2 : 1) : 0; }
    public OutgoingMessage getVoxMessage() { return voxActive ? messageManager().getSendingMessage() : null; }
    public boolean hasCall() { return transmitting || messageManager().getActiveMessage() != null; }

    /** Starts a voice message to the selected contact; false when nothing can be sent to. */
    public boolean startMessage() {
        ContactItem target = selectedContact != null ? selectedContact : defaultContact();
        if (target == null || !isSignedIn()) return false;
        return startOutgoing(target, selectedSubchannel, selectedSettings);
    }

    public void startMessageSend() { startMessage(); }
    public void beginMessage(Object source, Object contact, Object subchannel, Object settings) {
        if (contact != null) selectContact(contact, subchannel, settings);
        messageManager().prepareOutgoing(source, null, null);
        startMessage();
    }

    /** Switches the selection to contact (its subchannel as extra, channel user), as a channel knob, a contact button or an emergency's end does. */
    public boolean sendMessage(Object contact, Object extra, Object channelUser, boolean quiet) {
        selectContact(contact, extra, channelUser);
        return contact instanceof ContactItem;
    }

    /** Starts a voice message to contact (subchannel as extra, channel user). */
    private boolean startOutgoing(Object contact, Object extra, Object channelUser) {
        if (!(contact instanceof ContactItem) || !isSignedIn()) return false;
        transmitting = true;
        boolean started = messageManager().startOutgoing((ContactItem) contact, extra instanceof String ? (String) extra : null,
                channelUser instanceof ChannelUser ? (ChannelUser) channelUser : null);
        if (!started) transmitting = false;
        else { messageStartTime = SystemClock.elapsedRealtime(); sendingSetsAvailable(); }
        return started;
    }

    /** Behavior's autoAvailable: a busy user who sends a voice message or a text is set available. */
    private void sendingSetsAvailable() { if (statusCode == STATUS_BUSY && Boolean.TRUE.equals(config.autoAvailable().getValue())) setStatus(STATUS_ONLINE, false); }

    /** Asks to add the user who sent the invitation whose code is code (InvitationHandler.onContactFailed: an invitation naming no channels). */
    public void sendMessage(String name, String code) { addContact(name, code, true, null); }

    public void stopMessage() { endMessage(); }

    /** Ends the voice message being sent. */
    public void endMessage() {
        // The statistics (event 49) count a sent message by how long it was held.
        if (transmitting) onEvent(new com.seldezo.client.core.events.ActionEvent(com.seldezo.client.core.events.ActionType.ACTION_MESSAGE_OUT, SystemClock.elapsedRealtime() - messageStartTime));
        transmitting = false;
        voxActive = false;
        messageManager().endOutgoing();
        outgoingMessages.poll();
    }

    /** Ends the voice message after the key release grace time. */
    public void scheduleMessageEnd() { taskRunner.schedule(this::endMessage, 250); }
    /** VOX, while turned on (the talk page's VOX button, setting voxEnabled): the microphone is heard for speech to the selected contact. */
    private com.seldezo.platform.audio.VoxProcessor vox;
    public void startVox() {
        if (!config.getBoolean("voxEnabled")) return;
        if (vox == null) vox = new com.seldezo.platform.audio.VoxProcessor(this);
        vox.start(selectedContact, null, config);
    }
    public void stopVox() { if (voxActive && transmitting) endMessage(); voxActive = false; if (vox != null) vox.stop(); }
    public boolean startVoxMessage(Object source, Object button, Object channel, Object stream) {
        voxActive = true;
        messageManager().prepareOutgoing(source, button, stream);
        return startMessage();
    }
    public void resetAudioRoute() { messageManager().resetRoute(); }
    public void releaseAudio() { if (transmitting) endMessage(); messageManager().release(0); }
    public void addIncoming(IncomingMessage message) {
        // The received voice message goes into the history (a resumed one is there already).
        app.history.MessageHistory history = messageStore;
        if ((history != null) && (message != null) && (message.getMessage() != null)) history.addItem(message.getMessage());
        messageManager().addIncoming(message);
        if (message != null) onEvent(new com.seldezo.client.core.events.ActionEvent(com.seldezo.client.core.events.ActionType.ACTION_MESSAGE_IN, 0));
        // Behavior's "show on incoming": the main screen comes to the front over the app in the back, and with
        // "turn the screen on" wakes the screen (MainActivity's unlockScreen)
        android.content.Intent main = com.seldezo.platform.AppServices.getMainIntent();
        if (message != null && main != null && Boolean.TRUE.equals(config.showOnIncoming().getValue()) && !com.seldezo.platform.AppServices.foregroundController().isForeground()) {
            main.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .putExtra("com.seldezo.unlockScreen", Boolean.TRUE.equals(config.showOnIncomingDisplayOn().getValue()));
            com.seldezo.platform.AppServices.getUiHandler().post(() -> com.seldezo.platform.AppServices.getContext().startActivity(main));
        }
        // Behavior's Activate: the sender becomes the selected contact as the row says (NotificationSession.updateRecents)
        com.seldezo.client.core.messages.MessageEnvironment env = com.seldezo.platform.AppServices.getMessageEnvironment();
        if (message != null && message.getUser() != null && env != null) post(() -> env.updateRecents(message.getUser(), com.seldezo.client.core.events.DeliveryTarget.MessageManager));
    }
    /** When the voice message being sent started (elapsed time). */
    private volatile long messageStartTime;

    public boolean canStartMessage(Object contact, boolean quiet) { return canUseContact(contact, quiet); }
    public boolean canUseContact(Object contact, boolean quiet) {
        if (!(contact instanceof ContactItem) || !isSignedIn()) return false;
        return !(contact instanceof Channel) || ((Channel) contact).isConnected() || isOfflineAllowed();
    }
    public boolean isAvailableFor(Object contact, boolean quiet) { return canUseContact(contact, quiet); }
    public boolean shouldLoadImage(Object contact, boolean quiet) { return canUseContact(contact, quiet); }
    public boolean canReconnectForAlert(Object contact, boolean quiet) { return account != null && !isSignedIn() && !isSigningIn(); }
    public boolean canReconnectForImage(Object contact, boolean quiet) { return canReconnectForAlert(contact, quiet); }
    public boolean canReconnectForLocation(Object contact, boolean quiet) { return canReconnectForAlert(contact, quiet); }
    public boolean canReconnectForText(Object contact, boolean quiet) { return canReconnectForAlert(contact, quiet); }
    public boolean canAlert() { ContactItem c = selectedContact; return isSignedIn() && c != null; }
    public boolean canShowNotification(String contactName, boolean fromAuthor) { return notificationsEnabled && !ringerSilent && (contactName == null || !mutedUsers.contains(contactName)); }
    public boolean needsAttention(Object contact, boolean quiet) { return contact != null && contact == selectedContact && transmitting; }

    // ---- text

    /** Sends a text message to contact. */
    public void sendText(Object contact, String text, Object replyTo, boolean quiet) {
        if (!(contact instanceof ContactItem) || text == null || !isSignedIn()) return;
        sendingSetsAvailable();
        // flagged (a default alert, a text or location to a user who can't take them): a call alert that carries the text
        if (quiet && contact instanceof User) { sendCallAlert(contact, text, replyTo, true); return; }
        if (contact instanceof Channel) {
            new SendTextMessage(this, (Channel) contact, text, getUsername(), System.currentTimeMillis(), author).start(null);
        } else if (contact instanceof User) {
            new SendTextMessageRequest(this, (User) contact, text, null, false, null, System.currentTimeMillis(), false, author).start(null);
        }
    }

    public void sendMessageNotice() { onEvent(new Event(17)); }
    public void handleTextEvent(Object contact, Object item, int flags, String s, String s1, boolean z) {
        onEvent(new Event(18, item));
        // a user's text: the text message sound (the Alerts screen's chat message), off the link's thread
        if (flags == 4096) post(() -> settingsStore.canEnqueue(null));
    }
    public void notifyUser(Object user, Object message, int type, Object a, Object b, boolean quiet) { missedCount++; if (!quiet) onEvent(new Event(19, message)); }
    /** A message command from a contact: the sender is the packet's user, a channel when the JSON says so. */
    public void processMessage(Object broadcast, Object connection, Object response, Object payload, boolean quiet) {
        onEvent(new Event(20, payload));
        if (!(payload instanceof JSONObject) || !(response instanceof app.transport.ProtocolParser)) return;
        JSONObject json = (JSONObject) payload;
        // a contact's or channel's status (also from users not yet in the list: their requests)
        if ("status".equals(json.optString("command"))) { runOnSession(StatusUpdateTask.obtain(this, json)); return; }
        // a command for the message environment's restrictions (the server's enable_user_interactions)
        com.seldezo.client.core.messages.MessageEnvironment env = com.seldezo.platform.AppServices.getMessageEnvironment();
        if (env != null) for (Object r : env.getMessageList()) if (((com.seldezo.client.core.um.restriction.CommandRestrictions) r).handleCommand(json.optString("command"), json)) return;
        String from = ((app.transport.ProtocolParser) response).getUserName();
        boolean isChannel = json.optBoolean("channel");
        ContactItem contact = isChannel ? contactList.findChannel(from) : contactList.findUser(from);
        if (contact == null) return;
        String author = json.optString("author");
        ChannelUser user = isChannel && author.length() > 0 ? ChannelUser.create(author, json.optString("author_full_name"), json.optInt("role"), 0, null, json.optString("original_sender")) : null;
        routeMessage(json, contact, user, false);
    }
    public void processMessageJson(JSONObject json, Object channel, Object author, boolean fromHistory) {
        onEvent(new Event(20, json));
        if (json != null && channel instanceof ContactItem) routeMessage(json, (ContactItem) channel, author instanceof ChannelUser ? (ChannelUser) author : null, fromHistory);
    }

    /**
     * Turns a received text, image or location command into its message (the kind's parser) and
     * hands it to the kind's handler over the message environment.
     */
    private void routeMessage(JSONObject json, ContactItem contact, ChannelUser author, boolean fromHistory) {
        com.seldezo.client.core.messages.MessageEnvironment env = com.seldezo.platform.AppServices.getMessageEnvironment();
        if (env == null) return;
        String command = json.optString("command");
        if ("text_message".equals(command) || "channel_text_message".equals(command)) {
            com.seldezo.client.core.messages.MessageBase m = new com.seldezo.client.core.messages.TextMessageParser().createResult(json, contact, author, fromHistory);
            if (m != null) new com.seldezo.client.core.messages.TextMessageHandler(env).matches(m);
        } else if ("image".equals(command)) {
            com.seldezo.client.core.messages.MessageHandler loader = com.seldezo.platform.ServiceLocatorKt.getMessageHandler();
            com.seldezo.client.core.messages.MessageBase m = new com.seldezo.client.core.messages.ImageMessageParser(new app.collections.AtomicHolder(), env, null).createResult(json, contact, author, fromHistory);
            if (m != null && loader != null) new com.seldezo.client.core.messages.ImageMessageHandler(env, loader).matches(m);
        } else if ("send_location".equals(command)) {
            EmergencyManager emergency = getEmergencyManager();
            com.seldezo.client.core.messages.MessageBase m = new com.seldezo.client.core.messages.LocationMessageParser().createResult(json, contact, author, fromHistory);
            if (m != null && emergency != null) new com.seldezo.client.core.messages.LocationMessageHandler(env, emergency).matches(m);
        } else if ("emergency_start".equals(command)) {
            getEmergencyManager().handleRemoteStart(json, contact, author);
        } else if ("emergency_end".equals(command)) {
            getEmergencyManager().handleRemoteEnd(json, contact, author);
        } else if ("message".equals(command)) {
            // Voice start: the message plays the binary packets relayed under its message id.
            com.seldezo.client.core.messages.MediaMessage voice = new com.seldezo.client.core.messages.MessageParser(contactList, new app.collections.AtomicHolder(), () -> kotlin.Unit.INSTANCE).createResult(json, contact, author, fromHistory);
            if (voice == null) return;
            // The channel's speaker now, and its last speaker once the message ends (the talk page's *_last moderation).
            if (contact instanceof Channel && author != null) { ((Channel) contact).setActiveSessionState(author, null, null, null); notifyContactChanged(contact); }
            IncomingMessage incoming = new IncomingMessage(this, voice.getKind(), voice);
            // a muted contact or channel, or a muted channel user, is kept and not played
            incoming.setMuted(contact.isVisible() || (author != null && isUserMuted(author.getName())));
            incoming.configure(voice, tunnels.getTunnelById(voice.getKind()));
            incomingMessages.put(voice.getKind(), incoming);
            binaryHandler.register(voice.getKind(), incoming::receivePacket);
        } else if (java.util.Arrays.asList(com.seldezo.client.core.dispatch.CallEventHandler.getCommands()).contains(command)) {
            // a dispatch call of the channel was updated, taken by a dispatcher or ended
            new com.seldezo.client.core.dispatch.CallEventHandler(getDispatch()).handleCallCommand(command, json, contact);
        } else if ("end_message".equals(command)) {
            IncomingMessage incoming = incomingMessages.remove(json.optInt("message_id"));
            binaryHandler.register(json.optInt("message_id"), null);
            if (incoming != null) incoming.finish();
        } else if ("channel_alert".equals(command) || "call_alert".equals(command)) {
            receiveAlert(env, json, contact, author);
        }
    }

    /**
     * A call alert, from a user or in a channel: kept in the history and the recents, told by the alerter; its history
     * event (51) shows the call_alert notification, whose alert repeats as the alert repeat settings say.
     */
    private void receiveAlert(com.seldezo.client.core.messages.MessageEnvironment env, JSONObject json, ContactItem contact, ChannelUser author) {
        String text = json.optString("message");
        long time = com.seldezo.platform.TimeUtils.getDeviceTimeBase();
        app.history.HistoryStore store = env.getHistoryStore();
        app.history.HistoryItem item = store != null ? store.addAlert(contact.getName(), contact, time, 0, text, 0, null, author, 0, 0) : null;
        String id = item != null ? item.getId() : app.history.MessageHistory.generateId();
        env.getHistory().insertTransmission(contact, time, text, id, null, json.optInt("level"), author, json.optInt("recipients"));
        alerter.onUserStatus(contact, author != null ? author : ChannelUser.fromName(contact.getName()), text);
        env.getMessageStoreEvents().post(new app.shared.history.HistoryEvent(json, id, 51));
    }
    /** The incoming voice messages by message id, until their end_message. */
    private final Map<Integer, IncomingMessage> incomingMessages = new java.util.concurrent.ConcurrentHashMap<>();
    public void onImageContact(Object account, Object data, long startTime) { onEvent(new Event(26, data)); }

    // ---- alerts and emergency

    /** Runs onSuccess once the session can send contact an alert (signed in, signing in first when needed), else onError. */
    public void sendAlert(Object contact, Object context, Runnable onSuccess, Runnable onError) {
        ensureSignedIn(contact, context, onSuccess, onError);
    }

    public void sendSos(Object contact, Object source) {
        if (contact != null) selectContact(contact, null, null);
        sendEmergency(java.util.UUID.randomUUID().toString());
    }

    /** The alerts' author: the signed-in user, by full name (enterprise contact lists send it as author_full_name). */
    private final Labeled author = new Labeled() {
        @Override public CharSequence getDisplayText() { return getUserDisplayName(); }
        @Override public String getLabel() { return getUserDisplayName(); }
    };

    /** Sends the emergency call alert (id emergencyId) to the current channel. */
    public void sendEmergency(String emergencyId) {
        ContactItem c = getCurrentChannel();
        if (c instanceof Channel && isSignedIn()) new CallAlertRequest(this, (Channel) c, null, 2, emergencyId, author).start(null);
    }

    /** Sends the emergency call alert (its text, the emergency's id) to channel. */
    public void sendEmergencyAlert(Channel channel, String text, String emergencyId, Object source) {
        if (channel == null || !isSignedIn()) return;
        new CallAlertRequest(this, channel, text, 2, emergencyId, author).start(null);
    }

    // ---- location

    public ContactItem getLocationTarget() { return locationTarget; }

    /** The background tracking's reporter while the administrators' geotracking setting is on, and its request at the tracker. */
    private LocationReporter locationReporter;
    private long locationRequest;

    /** Starts or stops the background tracking as geotracking says: a fix goes to the server every geotrackingReportInterval seconds. */
    private synchronized void updateLocationTracking() {
        boolean on = isLocationTrackingEnabled();
        int interval = ((Number) config.geotrackingReportInterval().getValue()).intValue();
        if (on && locationReporter == null) {
            locationReporter = new LocationReporter(interval, null);
            locationRequest = com.seldezo.platform.LocationTracker.getInstance().submit(locationReporter);
        } else if (on) {
            locationReporter.setIntervalSeconds(interval);
        } else if (locationReporter != null) {
            com.seldezo.platform.LocationTracker.getInstance().release(locationRequest);
            locationReporter = null;
        }
    }

    /** Sends the location (latitude, longitude) of contact to it; callback hears of the result. */
    public void sendLocation(Object contact, double latitude, double longitude, String description, double accuracy, String name, LocationCallback callback) {
        if (!(contact instanceof ContactItem) || !isSignedIn()) {
            if (callback != null) callback.onError();
            return;
        }
        LocationCommand cmd = new LocationCommand(this, null, java.util.UUID.randomUUID().toString(), (ContactItem) contact,
                latitude, longitude, description, accuracy, System.currentTimeMillis(), false, false, null, new OutgoingMessage.AuthorLabel(getUserDisplayName()));
        cmd.start(callback != null ? (Runnable) callback::onSuccess : null);
    }

    /** A location is to be sent to destination: ready runs on the main thread (app's) while signed in, else signIn. */
    public void startLocation(Object destination, Object app, Object ready, Object signIn) {
        locationTarget = destination instanceof ContactItem ? (ContactItem) destination : null;
        Object next = isSignedIn() ? ready : signIn;
        if (app instanceof com.seldezo.core.UiRunner && next instanceof Runnable) ((com.seldezo.core.UiRunner) app).postOnMainThread((Runnable) next, 0);
    }
    public void startLocationLegacy(Object destination, Object app, Object ready, Object signIn) { startLocation(destination, app, ready, signIn); }

    // ---- images

    public app.picture.cache.DiskProfileCache getProfileCache() { return profileCache; }
    /** The profiles of contacts kept on disk (looked up by name, network and type). */
    public app.picture.cache.DiskProfileCache getProfiles() { return profileCache; }
    public app.picture.cache.ProfileCacheService getSmallImageCache() { return smallImageCache; }
    public app.picture.cache.ProfileCacheService getLargeImageCache() { return largeImageCache; }
    public void setImageCaches(app.picture.cache.ProfileCacheService small, app.picture.cache.ProfileCacheService large) { smallImageCache = small; largeImageCache = large; }
    public app.picture.cache.ProfileCacheService getAudioInput() { return smallImageCache; }
    /** The contacts' profiles (voice intro, details), fetched from the server and kept for an hour; runs while signed in. */
    public app.picture.cache.ProfileCache getContactCache() { return contactProfiles; }
    public app.picture.cache.ProfileCacheService getImageCache() { return smallImageCache; }
    public app.picture.cache.ProfileCacheService getFallbackImageCache() { return largeImageCache; }
    public app.picture.cache.ProfileCacheService getPictureCache() { return smallImageCache; }
    public app.picture.cache.ProfileCacheService getLocationStore() { return largeImageCache; }
    public app.picture.cache.ProfileCacheService getImageLoader() { return largeImageCache; }

    /** Uploads the image (thumbnail first) and then sends it to contact. */
    public void sendImageMessage(Object contact, Object thumbnail, Object image, String source, Object filter, String contentType, Object caption, Object callback) {
        if (!(contact instanceof ContactItem) || !isSignedIn()) return;
        byte[] thumb = toBytes(thumbnail);
        byte[] data = toBytes(image);
        String id = java.util.UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // the sent image's record in the history (thumbnail and picture in its media cache), marked once sent
        app.history.MessageHistory history = messageStore;
        app.history.ChatMessage record = (history != null) ? history.addVoiceMessage((ContactItem) contact, null, null, thumb, data, null, now, now, null, 0, false) : null;
        // The full image goes to the servers, and under the id, that the thumbnail's upload got back.
        ImageUploadRequest small = new ImageUploadRequest(this, thumb, id);
        small.start(() -> {
            ImageUploadRequest full = new ImageUploadRequest(this, data, id, small.getServers(), small.getImageServerId());
            full.start(() -> post(new DeferredConnectCall(this, (ContactItem) contact, getUsername(), full, record, small.getImageServerId(),
                    getAccountName(), selectedSubchannel, now, System.currentTimeMillis(), null,
                    callback instanceof ChannelUser ? (ChannelUser) callback : null, data)));
        });
    }

    public void sendImage(Object contact, Object small, Object sized, String source, Object serverId, String contentType, Object caption, Object callback) {
        sendImageMessage(contact, small, sized, source, serverId, contentType, caption, callback);
    }

    /** Second half of sendImageMessage: tells contact where the uploaded image is. */
    public void onImageUploaded(ContactItem contact, String host, ImageUploadRequest upload, Object message, String messageId,
                                String user, String channel, long start, long stop, String mediaKey, ChannelUser channelUser, byte[] data) {
        app.history.MessageHistory history = messageStore;
        app.history.ChatMessage record = (message instanceof app.history.ChatMessage) ? (app.history.ChatMessage) message : null;
        if (upload == null || !upload.isSucceeded()) {
            if (history != null) history.setItemStatus(record, 1);
            onEvent(new Event(27, messageId));
            return;
        }
        SendImageCommand send = new SendImageCommand(this, contact, upload.getServers(), messageId, user, start, stop, "image/jpeg", null, true,
                channel, null, new OutgoingMessage.AuthorLabel(getUserDisplayName()));
        // the record: uploaded (field 1), then sent (2) or failed (1)
        send.start(() -> { if (history != null && record != null) { record.setCountFor(1, 1); history.setItemStatus(record, send.isSent() ? 2 : 1); } });
    }

    public void requestImageSend(Object contact, Object runner, Runnable onReady, Runnable onError) { runWhenConnected(contact, runner, onReady, onError); }
    public void loadImageOrRun(Object contact, Object context, Runnable action) { post(action); }
    public void rateImage(Object channel, Object message, int rating) { onEvent(new Event(28, message)); }
    public void reviewChannelImage(Object message, boolean approve, Object callback) { onEvent(new Event(29, message)); }

    private static byte[] toBytes(Object o) {
        if (o instanceof byte[]) return (byte[]) o;
        if (o instanceof String) return android.util.Base64.decode((String) o, android.util.Base64.DEFAULT);
        return null;
    }

    // ---- feedback

    /** Sends a problem report with text (and the session log details); onSuccess runs when sent, onError when not. */
    public void sendFeedback(String text, Runnable onSuccess, Runnable onError) {
        FeedbackReportTask task = new FeedbackReportTask(this, formatLogDetails(text, null, null), false, System.currentTimeMillis(), onSuccess, onError);
        if (!task.start() && onError != null) onError.run();
    }

    /** Starts the session: its command thread and the image caches. */
    public void initialize(Object application) {
        if (application instanceof Context) {
            Context c = (Context) application;
            CharSequence label = c.getApplicationInfo().loadLabel(c.getPackageManager());
            if (label != null && label.length() > 0) appName = label.toString();
        }
        accountManager.loadAccounts();
        new CommandThread(this, "ClientSession commands").start();
        onEvent(new Event(32));
    }

    // ================================================================== sign-up, password, misc

    /** Settings the network factory reads: keep the connection always on, connect channels automatically. */
    public final ConfigValue autoLockEnabled;
    public final ConfigValue channelsSettingFlag;
    public final ThrottleCache recentCallAlertFilter = new ThrottleCache(32);
    public final NotificationsManager notificationsManager = new NotificationsManager();
    public final MessageSender messageSender = new MessageSender();
    private volatile Object signInSource;
    private volatile boolean pttButtonSetup;

    /** Counts of the notifications (contact and channel requests) waiting for the user. */
    public class NotificationsManager {
        public int getNotificationCount() { return contactList.getInviteCount(); }
        public int getPendingCount() { return contactList.getPendingInviteCount(); }
        /** The contacts behind the notifications: the contact requests waiting for the user. */
        public app.collections.ItemList onStart() { return contactList.getInvites(); }
    }

    /** Sends voice data read back from disk (a message that waited for the connection). */
    public class MessageSender {
        public boolean send(Object contact, Object items, byte[] data, int length, Object groups, Runnable onSent) {
            if (!(contact instanceof ContactItem) || data == null || !isSignedIn()) return false;
            messageManager().resend((ContactItem) contact, data, length);
            if (onSent != null) post(onSent);
            return true;
        }
    }

    /** The session's account holder: valid while a usable account is selected. */
    public class AccountHolderView {
        public boolean isValid() { AccountImpl a = account; return a != null && a.isValid(); }
        public AccountImpl getAccount() { return account; }
    }

    private final AccountHolderView accountHolder = new AccountHolderView();
    public AccountHolderView getAccountHolder() { return accountHolder; }

    /** The channel the session talks on. */
    public class ChannelService {
        public ContactItem currentChannel() { return getCurrentChannel(); }
    }

    private final ChannelService channelService = new ChannelService();
    public ChannelService channelService() { return channelService; }

    public ServerAddress findActiveSession() { return connector.getCurrentNode(); }
    public Object getSignInSource() { return signInSource; }
    public void setSignInSource(Object source) { signInSource = source; }

    /** Records how the sign-in came about (sign-up, QR, link ...) for the analytics. */
    public void reportSignIn(Object reason, Object info) {
        signInSource = reason;
    }

    /** Stops PTT handling while a PTT button is being added. */
    public void beginPttButtonSetup() { pttButtonSetup = true; if (transmitting) endMessage(); }
    public void endPttButtonSetup() { pttButtonSetup = false; }
    public boolean isPttButtonSetup() { return pttButtonSetup; }

    /** Marks a pending contact-list update as seen. */
    public void updateLastTime(Object pendingUpdate) {
        contactList.updateConversationsTime(System.currentTimeMillis());
        updateStorage();
    }

    /** Asks the server whether username is free; the answer comes as an event. */
    public void checkUsername(String username) {
        new UsernameCheckRequest(this, username).start(null);
    }

    /** Creates the account on the network's login servers: event 11 once created (the sign-up screen then signs in), else ErrorEvent 53 with the server's code and text. */
    public void createAccount(String username, String password, String email, String phone) {
        LoginServerConnector create = new LoginServerConnector(this, getServerConfig().getLogins(), username,
                lib.core.util.StringCompare.encodePassword(password), "create_account", "email", email, "phone", phone);
        workerPool.execute(() -> {
            create.run();
            int code = create.getErrorCode();
            postEvent(create.isSucceeded() ? new Event(11) : new com.seldezo.client.core.events.ErrorEvent(53, code, create.getErrorText(), code == 10 ? "" : create.getErrorText()));
        });
    }

    /** Signs up a new user (createAccount). */
    public void signUp(String username, String password, Object key, Object extra) {
        createAccount(username, password, extra != null ? extra.toString() : null, null);
    }

    /** Changes the account password on the login servers: stored once the server took the new one (event 12), else event 73 with its code. */
    public void changePassword(String newPassword) {
        AccountImpl a = account;
        if (a == null || newPassword == null) return;
        String hash = lib.core.util.StringCompare.encodePassword(newPassword);
        LoginServerConnector change = new LoginServerConnector(this, getServerConfig().getLogins(), getUsername(), accountPassword(), "change_password", "new_password", hash);
        workerPool.execute(() -> {
            change.run();
            post(() -> {
                if (change.isSucceeded() && a.updatePassword(hash)) accountManager.updateStoredAccount(a); // the stored account takes the new password
                onEvent(change.isSucceeded() ? new Event(12) : new Event(73, change.getErrorCode()));
            });
        });
    }

    public void clearAcks() { ackManager.reset(); }

    // ================================================================== more of the callers' names

    public boolean hasAccount() { return account != null; }
    public AccountImpl getCurrentAccount() { return account; }
    public AccountRecord getDefaultAccount() { return accountManager.getDefaultAccount(); }
    public boolean getAlwaysShowContactsFlag() { return alwaysShowContacts; }
    public int getUserStatus() { return statusCode; }
    /** Automatic sign-in is held (the user signed out or cancelled). */
    public boolean isSignInPaused() { return !autoSignIn || signInCanceled; }

    /** True when contact is in the contact list (any state when includeDisabled). */
    public boolean hasContact(Object contact, boolean includeDisabled) {
        String name = nameOf(contact);
        if (name == null) return false;
        ContactItem c = contactList.findEntry(name);
        return c != null && (includeDisabled || c.isEnabled());
    }

    /** The names of the accounts on this device. */
    public String[] getAccountNames() {
        AccountRecord[] all = accountManager.getAllAccounts();
        if (all == null) return new String[0];
        String[] names = new String[all.length];
        for (int i = 0; i < all.length; i++) names[i] = all[i].getDisplayName();
        return names;
    }

    /** Moves the session to the network the MDM configuration names, with its credentials. */
    public void switchToMdmNetwork(String username, String hashedPassword, String network) {
        mdmNetwork = network;
        AccountImpl a = new AccountImpl(username, hashedPassword, network);
        a.setMdmAccount(true);
        // the network's config first, as the sign-in screen's runInitialSetup does; without it the
        // session signs in anyway and reports the failure (as SignInHandler.onError does)
        getServerConfig().downloadConfig(network, new app.collections.ErrorListener() {
            @Override
            public void onMessage(String config) { switchAccount(a, null); }

            @Override
            public void onError(app.collections.ErrorType type) { switchAccount(a, null); }
        });
    }

    /** Unread and missed message counts for the launcher badge and notifications. */
    public class MessageCounters {
        public int getUnreadCount() { return contactList.getUnreadCount(); }
        public int getMissedCount() { return missedCount; }
        public void clearMissed() { missedCount = 0; }
    }

    private volatile int missedCount;
    private final MessageCounters messageCounters = new MessageCounters();
    public MessageCounters getMessageCounters() { return messageCounters; }

    public RecentsManager getChats() { return recents(); }

    /** Loads the contact's message history from the server (the last messages). */
    public void downloadHistory(Object contact, Object mode, boolean quiet) {
        if (!(contact instanceof ContactItem) || !isSignedIn()) return;
        long now = System.currentTimeMillis();
        new LoadHistoryTask(this, (ContactItem) contact, 0L, now, 100).start(null);
    }

    /** Sends a call alert with text to a user (call_alert; channel_alert is a channel's); callback hears how it went. */
    public void sendCallAlert(Object user, String text, Object callback, boolean quiet) {
        if (!(user instanceof User) || !isSignedIn()) {
            if (callback instanceof AlertSentListener) ((AlertSentListener) callback).onStateChanged(false);
            return;
        }
        try {
            JSONObject cmd = new JSONObject().put("command", "call_alert").put("to", ((User) user).getRawName())
                    .put("message", text != null ? text : "").put("author_full_name", getUserDisplayName());
            SimpleCommandTask task = new SimpleCommandTask(this, cmd.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            task.start(completion(callback, () -> task.isDone() ? -1 : 1));
        } catch (org.json.JSONException e) {
            Logger.logWarning("Bad call alert: " + e);
        }
    }

    /** Sends a channel alert at level (1 normal, 3 urgent) with text. */
    public void sendChannelAlert(Object channel, String text, int level, Object callback, Object source) {
        if (!(channel instanceof Channel) || !isSignedIn()) {
            if (callback instanceof AlertSentListener) ((AlertSentListener) callback).onStateChanged(false);
            return;
        }
        CallAlertRequest request = new CallAlertRequest(this, (Channel) channel, text, level, null, author);
        request.start(completion(callback, () -> request.isSent() ? request.getRecipients() : -1));
    }

    /** What to run once an alert went out: a Runnable as it is; a AlertSentListener hears how many got it, or that none did (0), or that it failed. */
    private static Runnable completion(Object callback, java.util.function.IntSupplier recipients) {
        if (callback instanceof Runnable) return (Runnable) callback;
        if (callback instanceof AlertSentListener) return () -> {
            int count = recipients.getAsInt();
            if (count > 0) ((AlertSentListener) callback).onLevelChanged(count);
            else ((AlertSentListener) callback).onStateChanged(count == 0);
        };
        return null;
    }

    /**
     * Shows contact on the device's sub-LCD (the Telo controller, ServiceLocator's history store); with none
     * given, the active selection, as LcdTask does once the LCD's mode text is over.
     */
    public boolean sendToContact(Object contact, Object subchannel, Object settings) {
        SearchResultSink lcd = ServiceLocator.getHistoryStore();
        ContactItem target = contact instanceof ContactItem ? (ContactItem) contact : selection.getActiveChannel();
        if (lcd == null || target == null) return false;
        lcd.addItem(target);
        return true;
    }

    // ================================================================== the names App and the gallery use

    /** Signed in, signing in or showing contacts without a connection: the UI keeps the session screens. */
    public boolean hasSession() { return isLoginPending() || alwaysShowContacts; }
    public boolean isManaged() { return isManagedAccount(); }
    /** No account chosen yet (the app runs without a user). */
    public boolean isAnonymous() { return account == null; }
    public boolean isNewAccount() { return account != null && !contactList.isLoaded(); }
    public boolean isCancelling() { return cancellingSignIn; }
    public boolean isReconnectScheduled() { return isReconnecting(); }
    public boolean isDownloadingConfig() { return downloadingSetup; }
    public ErrorState getError() { return errors; }
    public String getDisplayName() { return getUserDisplayName(); }
    public Profile getBranding() { return defaultCustomization; }
    public AdhocController getAdhocs() { return getAdhocManager(); }
    public void stopTransmitting() { if (transmitting) endMessage(); }
    /** Plays the last incoming message again from its first packet (its decoder is let go, a new one starts at 0). */
    public void replayLastMessage() {
        IncomingMessage last = messageManager().getLastMessage();
        if (last == null || !messageManager().isReplayAvailable()) return;
        last.setReplay(true);
        last.setPlaying(true);
        last.setStartIndex(0);
        messageManager().startMessage(last);
    }
    public boolean needsLocationAndStorage() { return isSignedIn() && isLocationEnabled(); }
    public void setTalkScreenMode(Object mode) { screenMode = mode; }
    public void setWindowState(Object state) { displayInfo = state; }
    public void setAccount(AccountRecord a) { if (a == null) { account = null; } else { selectAccount(a); } }
    public void setActiveContact(Object contact, String subchannel, Object channelUser) { selectContact(contact, subchannel, channelUser); }
    public void restoreActiveContact() { ContactSelection s = selection; if (s.getChannel() != null) selectContact(s.getChannel(), s.getSubchannel(), s.getSettings()); else selectDefaultContact(true); }
    public void activateContact(Object contact, Object subchannel, Object channelUser, boolean openHistory) { activateContact(contact, null, channelUser, openHistory, null); if (subchannel instanceof String) selectedSubchannel = (String) subchannel; }
    public void addConnection(Object channel) { addChannelConnection(channel); }
    public void addInvitation(Object invitation, Object hashes) { addContactInvitation(invitation, hashes); }
    public void importContacts() { importUsers(); }
    public void sendText(Object contact, String text, Object callback) { sendText(contact, text, callback, false); }

    /** Runs onReady once signed in (signing in first when needed), or onFailed when that can't be. */
    public void ensureSignedIn(Object contact, Object context, Runnable onReady, Runnable onFailed) {
        if (!isSignedIn() && !isLoginPending() && account != null) signIn();
        if (!isSignedIn() && account == null) {
            if (onFailed != null) post(onFailed);
            return;
        }
        runWhenConnected(contact, null, onReady, onFailed);
    }

    /** Deletes channel from the contacts (server first); onSuccess or onError runs after. */
    public void deleteChannel(Object channel, Runnable onError, Runnable onSuccess) {
        if (!(channel instanceof ContactItem) || !isSignedIn()) {
            if (onError != null) onError.run();
            return;
        }
        ContactItem c = (ContactItem) channel;
        new RemoveChannelRequest(this, c.getName()).start(() -> {
            contactList.removeEntry(c);
            updateStorage();
            if (onSuccess != null) onSuccess.run();
        });
    }

    public void onChannelDeleted(Object channel) { onEvent(new com.seldezo.client.core.events.ContactListEvent(null, false, true)); }
    public void deleteContact(Object contact) { removeContact(nameOf(contact)); }

    /** Votes on a channel message (image or text) up (positive) or down. */
    public void vote(Object channel, Object item, int vote) {
        if (!(channel instanceof Channel) || !isSignedIn()) return;
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("command", "vote");
            cmd.put("channel", ((Channel) channel).getName());
            cmd.put("id", item instanceof app.history.HistoryItem ? ((app.history.HistoryItem) item).getId() : String.valueOf(item));
            cmd.put("vote", vote);
            new SimpleCommandTask(this, cmd.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)).start(null);
        } catch (org.json.JSONException e) {
            Logger.logWarning("Bad vote: " + e);
        }
    }

    /** App's name for applyContactText: renames the contact of type 0 (user) or 1 (channel). */
    public void setAlias(Object type, String contactName, String alias) { applyContactText(Integer.valueOf(1).equals(type) ? 1 : 0, contactName, alias); }

    /** Marks message of contact as read; the unread counts follow. */
    public void markItemRead(Object contact, Object message) {
        if (message instanceof app.history.HistoryItem) ((app.history.HistoryItem) message).setRead(true);
        notifyContactChanged(contact);
    }

    /** Called when the service could not start in time: the session gives up the sign-in it was waiting for. */
    public static void onServiceTimeout(ClientSession session) {
        if (session != null && session.isSigningIn()) session.cancelSignIn();
    }

    // ================================================================== the interfaces the session serves

    @Override
    public void onEvent(Event event) { onEvent((Object) event); }

    @Override
    public void onStateChanged(com.seldezo.client.core.events.RequestListener request) {
        for (EventListener l : listeners) l.onStateChanged(request);
    }

    @Override
    public void onStateUpdated(com.seldezo.client.core.events.RequestListener request) {
        for (EventListener l : listeners) l.onStateUpdated(request);
    }

    /** AccountTaskRunner: account work runs on the session thread. */
    @Override
    public void postTask(Runnable task) { post(task); }

    @Override
    public void applyAccount(AccountRecord account, com.seldezo.client.core.analytics.SignInContext source) {
        switchAccount(account, source);
    }

    @Override
    public void applyAccountState(AccountRecord account, com.seldezo.client.core.analytics.SignInContext source, app.accounts.state.ContactDisplay state) {
        switchAccount(account, source);
    }

    @Override
    public void connect(String login, String password, String network, boolean save, boolean auto, boolean silent,
                        Dispatcher dispatcher, CustomizationCallback callback, ConnectionMode mode,
                        com.seldezo.client.core.analytics.SignInContext context) {
        signIn(network, login, password, !save, auto, silent, dispatcher, callback, mode, context);
    }

    @Override
    public void runWhenReady(Runnable action, app.accounts.state.ChangeType mode) { runWhenReady(action); }
}
