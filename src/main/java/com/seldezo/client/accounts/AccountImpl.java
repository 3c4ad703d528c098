/*
 * Holds one account's username, password, status, server settings and profile. It loads the record
 * from JSON in fromJson, writes it back with getProfileJson, and mirrors another AccountRecord
 * field by field in copyFrom. It also hashes the username and network URL into storage keys, which
 * it uses to read per-account data from AppStorage. AppVersion.isAppReady() decides whether a
 * network URL is read at all. updatePassword, setCustomStatus, setStatusAndSolo and setMdmAccount
 * return true only when the stored value actually changed.
 */
package com.seldezo.client.accounts;

import app.collections.EntryDescriptor;
import app.collections.StringUtils;
import app.contacts.ContactItem;
import app.picture.cache.UserRecord;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppStorage;
import com.seldezo.platform.AppVersion;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ServerConfig;
import com.seldezo.platform.SortComparator;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountImpl implements Account {

    // Shared comparator
    private static SortComparator comparator;

    // Immutable properties
    private final UserRecord profile;

    // Properties
    private String username = "";
    /**
     * Starts as "", and the first constructor and fromJson store "" instead of null.
     * updatePassword and isPeerOf call equals on it, so it must not be null when they run.
     */
    private String password = "";
    private String customStatus = "";
    private int status = ClientSession.STATUS_ONLINE; // only 2 and 3 are valid
    private boolean solo;
    private String deviceId;
    /**
     * Persisted as "mdmAccount" and reported by isRemote.
     */
    private boolean mdmAccount;
    /**
     * Holds only the host part, through StringUtils.extractHost, when set by the first constructor
     * or fromJson. An empty value leaves the URL out of the account key and out of toString.
     */
    protected String networkUrl = "";

    // Extended properties
    private EntryDescriptor serverConfig;
    /**
     * False only when the app is not ready and no network URL is known.
     */
    private boolean usable;
    /**
     * Raw text from which fromJson builds serverConfig; getProfileJson writes it back only when it
     * is non-null.
     */
    private String serversConfig;
    /**
     * locked, verified, pending and authToken are filled only by copyFrom and by the setEnabled,
     * setMuted, setRemembered and setServer setters. fromJson never reads them and getProfileJson
     * never writes them.
     */
    private boolean locked;
    private boolean verified;
    private boolean pending;
    private String authToken;

    public AccountImpl(String username, String password, String networkUrl) {
        this.username = trimOrEmpty(username);
        this.password = password != null ? password : "";

        // The network URL is only kept when the app is not ready
        this.networkUrl = AppVersion.isAppReady() ? "" : StringUtils.extractHost(networkUrl);

        // False only when the app is not ready and the extracted host is empty.
        this.usable = AppVersion.isAppReady() || !MediaUtils.isEmpty(this.networkUrl);

        // The profile object is created once here and is never replaced; later code only refills
        // it.
        profile = new UserRecord();
    }

    /**
     * Fills every field from a; a null a resets this account to its defaults.
     */
    public AccountImpl(AccountRecord a) {
        profile = new UserRecord();
        copyFrom(a);
    }

    public AccountImpl(AccountRecord a, String newUsername) {
        profile = new UserRecord();
        copyFrom(a);
        // Stored as given, without the trimming that setUsername applies.
        this.username = newUsername;
    }

    public AccountImpl() {
        profile = new UserRecord();
    }

    /**
     * Also used by GainEntry to normalize names before lowercasing them.
     */
    public static String trimOrEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    @Override
    public String getPassword() {
        // Returns authToken, which setServer sets or copyFrom copies from another record's
        // getPassword. The stored password itself is returned by getAccountPassword.
        return authToken;
    }
    
    @Override
    public boolean isLoggedIn() {
        // Reports the locked flag, which setEnabled sets.
        return locked;
    }

    @Override
    public String getCustomStatus() {
        return customStatus;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public ContactItem getChannel(String contact, boolean create) {
        return null;
    }

    @Override
    public void updateStatus(String contact, boolean connected, long gain, int incoming) {
        // Do nothing
    }

    @Override
    public AccountUpdateListener getListener() {
        return null;
    }

    /**
     * Reads everything into locals and assigns fields only after every rejection check. A false
     * return therefore leaves this object unchanged.
     */
    public boolean fromJson(JSONObject json) {
        // Validate JSON
        if (json == null) {
            return false;
        }

        String username = trimOrEmpty(json.optString("username"));
        if (MediaUtils.isEmpty(username)) {
            return false;
        }

        // When the app is ready, the URL block is skipped, so networkUrl stays empty and usable
        // stays true whatever the JSON holds.
        boolean usable = true;
        String serversConfig = null;
        EntryDescriptor serverConfig = null;
        String networkUrl = "";

        // Restore server URL
        if (!AppVersion.isAppReady()) {
            networkUrl = json.optString("networkUrl");
            // A URL with no available server configuration rejects the whole record. A missing URL
            // keeps the record but marks it unusable.
            if (!MediaUtils.isEmpty(networkUrl)) {
                serversConfig = json.optString("serversConfig", "");
                if (!MediaUtils.isEmpty(serversConfig)) {
                    serverConfig = new ServerConfig(serversConfig);
                }

                // Reject accounts without an available server configuration
                if (serverConfig == null || !serverConfig.isAvailable()) {
                    return false;
                }
            } else {
                usable = false;
            }
        }

        // Create record
        this.username = username;
        String password = json.optString("password");
        this.password = password != null ? password : "";
        customStatus = sanitizeCustomStatus(json.optString("customStatus"));
        int status = json.optInt("status", ClientSession.STATUS_ONLINE);
        // Any status other than STATUS_ONLINE or STATUS_BUSY falls back to STATUS_ONLINE, the same
        // rule setStatusAndSolo applies.
        this.status = status == ClientSession.STATUS_ONLINE || status == ClientSession.STATUS_BUSY ? status : ClientSession.STATUS_ONLINE;
        solo = json.optBoolean("solo", false);
        this.networkUrl = StringUtils.extractHost(networkUrl);        // Normalize
        this.usable = usable;
        this.serverConfig = serverConfig;
        this.serversConfig = serversConfig;
        deviceId = (String) MediaUtils.nullIfEmpty(json.optString("deviceUniqueIdentifier", ""));
        mdmAccount = json.optBoolean("mdmAccount");
        // The stored profile is parsed into the existing UserRecord, and its name is then forced
        // to the account username.
        JSONObject storedProfile = json.optJSONObject("profile");
        if (storedProfile != null) {
            profile.parseJson(storedProfile);
        }
        profile.setName(username);

        return true;
    }

    // Clears all account data
    public void reset() {
        // locked, verified and authToken keep their values; the other fields return to their
        // defaults.
        this.username = "";
        this.password = "";
        this.customStatus = "";
        this.status = ClientSession.STATUS_ONLINE;
        this.solo = false;
        this.networkUrl = "";
        serverConfig = null;
        serversConfig = null;
        usable = false;
        profile.reset();
        pending = false;
        deviceId = null;
        mdmAccount = false;
    }

    /**
     * Copies every field through the AccountRecord getters; a null source resets instead. The profile
     * instance is kept and filled by copyTo.
     */
    public void copyFrom(AccountRecord other) {
        if (other == null) {
            reset();
            return;
        }
        // Each field is read through the getter this class uses to expose it: locked from
        // isLoggedIn, verified from isPrimary, pending from isRemovedOnExit, authToken from
        // getPassword and mdmAccount from isRemote. The pairs therefore line up when the source is
        // another AccountImpl.
        username = other.getDisplayName();
        password = other.getAccountPassword();
        customStatus = other.getCustomStatus();
        status = other.getStatus();
        solo = other.isSolo();
        networkUrl = other.getNetworkUrl();
        serversConfig = other.getServersConfig();
        serverConfig = other.getServerConfig();
        usable = other.isUsable();
        locked = other.isLoggedIn();
        verified = other.isPrimary();
        authToken = other.getPassword();
        other.getCredentials().copyTo(profile);
        pending = other.isRemovedOnExit();
        deviceId = other.getDeviceId();
        mdmAccount = other.isRemote();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = (String) MediaUtils.nullIfEmpty(deviceId);
    }

    // Returns true if updated
    public boolean updatePassword(String password) {
        // An unchanged password returns false without writing. A null argument never equals the
        // stored value, so it is stored.
        if (this.password.equals(password)) {
            return false;
        }
        this.password = password;
        return true;
    }

    public static String accountKey(String username, String networkUrl) {
        // A null username counts as "", and lowercasing makes the key case-insensitive.
        String s = MediaUtils.lowerCase(username != null ? username : "");
        if (MediaUtils.isEmpty(networkUrl)) {
            // With no URL only the username is hashed. For example, ("User1", "Host1") hashes
            // "user1\nhost1", while ("User1", "") hashes "user1".
            return StringUtils.hashToHex(s);
        }
        return StringUtils.hashToHex(s + "\n" + MediaUtils.lowerCase(networkUrl));
    }

    public static String accountKeyFor(String username, String networkUrl, String what) {
        // Returns null for an empty username; otherwise the result looks like "<hash>.contacts".
        if (MediaUtils.isEmpty(username)) {
            return null;
        }
        return accountKey(username, networkUrl) + "." + what;
    }

    public void setUsername(String username) {
        this.username = trimOrEmpty(username);
    }

    @Override
    public String getDisplayName() {
        return username;
    }

    @Override
    public String getId() {
        // Accounts that differ only in the case of the username or URL share one id.
        return accountKey(username, networkUrl);
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public JSONObject getSettingsJson() {
        // Reads the raw string stored under "<key>.adhocs" and returns null when it does not parse
        // as a JSON object.
        String key = accountKeyFor(username, networkUrl, "adhocs");
        String json = AppStorage.getInstance().getRawString(key);

        try {
            return new JSONObject(json);
        } catch (JSONException ex) {
            return null;
        }
    }

    @Override
    public String getNetworkUrl() {
        return networkUrl;
    }

    @Override
    public EntryDescriptor getServerConfig() {
        return serverConfig;
    }

    @Override
    public boolean isSolo() {
        return solo;
    }

    @Override
    public boolean isRemote() {
        return mdmAccount;
    }

    @Override
    public JSONObject toJson() {
        // Returns the contacts string stored under "<key>.contacts" parsed as JSON, rather than
        // this account's own fields, and null when it does not parse.
        String key = accountKeyFor(username, networkUrl, "contacts");
        String json = AppStorage.getInstance().getRawString(key);

        try {
            return new JSONObject(json);
        } catch (JSONException ex) {
            return null;
        }
    }

    @Override
    public JSONObject getProfileJson() {
        // Writes the keys that fromJson reads, so the output can be loaded back.
        // deviceUniqueIdentifier and serversConfig are left out when null. A JSONException stops
        // filling but still returns the partial object.
        JSONObject dst = new JSONObject();
        try {
            dst.put("username", username);
            dst.put("password", password);
            dst.put("customStatus", customStatus);
            dst.put("status", status);
            dst.put("solo", solo);
            if (deviceId != null) {
                dst.put("deviceUniqueIdentifier", deviceId);
            }
            
            dst.put("networkUrl", networkUrl);
            if (serversConfig != null) {
                dst.put("serversConfig", serversConfig);
            }

            dst.put("profile", profile.toJson());
            dst.put("mdmAccount", mdmAccount);
        } catch (JSONException ex) {
        }
        return dst;
    }

    @Override
    public String getServersConfig() {
        return serversConfig;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        // Gives "name@host", or just the name when no URL is set.
        String s = username;
        if (!MediaUtils.isEmpty(networkUrl)) {
            s += "@" + networkUrl;
        }
        return s;
    }

    @Override
    public boolean isPrimary() {
        return verified;
    }

    @Override
    public boolean isRemovedOnExit() {
        return pending;
    }

    @Override
    public boolean isUsable() {
        return usable;
    }

    @Override
    public UserRecord getCredentials() {
        return profile;
    }

    @Override
    public boolean isSynced() {
        // True only when both password and username are non-empty; isActive applies the same test.
        return !MediaUtils.isEmpty(password) && !MediaUtils.isEmpty(username);
    }

    @Override
    public String getAccountPassword() {
        return password;
    }

    @Override
    public boolean hasFlag(String flag) {
        // True when flag and deviceId compare equal under StringUtils.compareNullSafe.
        return StringUtils.compareNullSafe(flag, deviceId) == 0;
    }

    @Override
    public boolean tryLogin(String networkUrl, String username) {
        // Compares the username first and then the network URL, both with compareNullSafe; the
        // password plays no part.
        if (StringUtils.compareNullSafe(this.username, username) != 0) {
            return false;
        }
        return StringUtils.compareNullSafe(this.networkUrl, networkUrl) == 0;
    }

    @Override
    public boolean tryAuthenticate(String networkUrl, String username, String password) {
        // Same match as tryLogin, plus an exact password comparison.
        if (!tryLogin(networkUrl, username)) {
            return false;
        }
        return StringUtils.compareNullSafe(this.password, password) == 0;
    }

    @Override
    public boolean isActive() {
        return !MediaUtils.isEmpty(username) && !MediaUtils.isEmpty(password);
    }

    @Override
    public void setServer(String server) {
        // Sets authToken, which getPassword returns.
        authToken = server;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Sets the locked flag, which isLoggedIn reads.
        locked = enabled;
    }

    @Override
    public void setMuted(boolean muted) {
        // Sets verified, which isPrimary reads.
        verified = muted;
    }

    @Override
    public void setRemembered(boolean remembered) {
        // Sets pending, which isRemovedOnExit reads.
        pending = remembered;
    }

    private static String sanitizeCustomStatus(String customStatus) {
        if (customStatus == null) {
            customStatus = "";
        }
        // Newlines become spaces and carriage returns are removed. For example, "a\r\nb" becomes
        // "a\r b" and then "a b".
        return StringUtils.replaceAll(StringUtils.replaceAll(customStatus, "\n", " "), "\r", "");
    }

    public boolean setCustomStatus(String customStatus) {
        // The text is sanitized before the comparison, so input that sanitizes to the current text
        // counts as unchanged.
        customStatus = sanitizeCustomStatus(customStatus);
        if (this.customStatus.equals(customStatus)) {
            return false;
        }
        this.customStatus = customStatus;
        return true;
    }

    public boolean setStatusAndSolo(int status, boolean solo) {
        // An invalid status is coerced before the comparison, so passing one while the account is
        // online with the same solo flag returns false.
        if (status != ClientSession.STATUS_ONLINE && status != ClientSession.STATUS_BUSY) {
            status = ClientSession.STATUS_ONLINE;
        }
        if (this.status == status && this.solo == solo) {
            return false;
        }
        this.status = status;
        this.solo = solo;
        return true;
    }

    public boolean setMdmAccount(boolean mdmAccount) {
        if (this.mdmAccount == mdmAccount) {
            return false;
        }
        this.mdmAccount = mdmAccount;
        return true;
    }

    public void setServerConfig(EntryDescriptor serverConfig, String serversConfig) {
        // serverConfig must not be null, because isAvailable is called on it. An unavailable
        // config is dropped, and the raw text is kept only together with a config and only when
        // non-empty.
        if (!serverConfig.isAvailable()) {
            serverConfig = null;
        }
        if (serverConfig == null || MediaUtils.isEmpty(serversConfig)) {
            serversConfig = null;
        }
        this.serverConfig = serverConfig;
        this.serversConfig = serversConfig;
    }

    public boolean mergeProfile(UserRecord profile) {
        // A null profile clears the existing one and always reports true; otherwise syncIfChanged
        // decides the result.
        if (profile == null) {
            this.profile.reset();
            return true;
        } else {
            return this.profile.syncIfChanged(profile);
        }
    }

    @Override
    public boolean isEquivalent(AccountRecord account) {
        // A null account is matched as an empty username and URL.
        String networkUrl = account == null ? "" : account.getNetworkUrl();
        String username = account == null ? "" : account.getDisplayName();
        return tryLogin(networkUrl, username);
    }

    @Override
    public boolean isPeerOf(AccountRecord account) {
        // Equivalent accounts that also agree on password, custom status, status, solo, serversConfig and
        // remote flag.
        if (account == null) {
            return false;
        }

        if (!isEquivalent(account)) {
            return false;
        }
        // password and customStatus are compared with equals on this object's values.
        if (!password.equals(account.getAccountPassword())) {
            return false;
        }
        if (!customStatus.equals(account.getCustomStatus())) {
            return false;
        }
        if (status != account.getStatus()) {
            return false;
        }
        if (solo != account.isSolo()) {
            return false;
        }
        if (StringUtils.compareText(serversConfig, account.getServersConfig()) != 0) {
            return false;
        }
        return mdmAccount == account.isRemote();
    }

    // Compares two network URLs after normalizing them
    public static boolean equalsNormalized(String a, String b) {
        // Both URLs are reduced to their host before the comparison.
        return StringUtils.compareNullSafe(StringUtils.extractHost(a), StringUtils.extractHost(b)) == 0;
    }

    public static String userAtDomain(String username, String domain) {
        // The domain is reduced to its host; an empty host leaves the username unchanged. For
        // example, ("u", "Host1") gives "u@" followed by the extracted host.
        domain = StringUtils.extractHost(domain);
        if (!MediaUtils.isEmpty(domain)) {
            username += "@" + domain;
        }
        return username;
    }

    public static SortComparator getComparator() {
        // Created on the first call and reused afterwards.
        if (comparator != null) {
            return comparator;
        } 
        comparator = new AccountComparator();
        return comparator;
    }

}
