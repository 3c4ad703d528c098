/*
 * Holds the stored accounts in memory, sorted by AccountImpl's comparator and locked on the list
 * itself, and persists them as a JSON array under the "accounts" key of AppStorage. loadAccounts
 * rebuilds the list from storage; updateStoredAccount and deleteAccount change it, then
 * notifyAccountsChanged pings the weakly held AccountListener and schedules an asynchronous save.
 * defaultAccount is a working copy of the selected account, and several setters update it and then
 * its stored entry found through findAccount. Settings observers are kept per handler name, and
 * pictures load through an ImageLoader keyed "name@network".
 */
package com.seldezo.client.accounts;

import androidx.core.util.Pair;

import app.codec.CodecSession;
import app.history.HistoryRetentionMigration;
import app.picture.cache.ImageLoader;
import app.picture.cache.PictureListener;
import app.picture.cache.RefCounted;
import app.picture.cache.UserRecord;

import com.seldezo.client.core.ConfigItemHandler;
import com.seldezo.client.core.ConfigObserver;
import com.seldezo.client.core.ConfigValue;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.SettingsSource;
import com.seldezo.client.core.UserSettings;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.AppStorage;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.platform.SortComparator;
import com.seldezo.ui.endshift.SharedDeviceAccountsSetting;

import app.util.BufferPool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores accounts sorted by the AccountImpl comparator, the order that binary search and find rely
 * on.
 */
public class AccountManagerImpl implements PictureListener, AccountManager, AccountConfig {

	private final SettingsSource host;
	/**
	 * Kept in comparator order; every access except getCount locks on this list, and callers such
	 * as getAccountState lock again around findAccount, which works because Java monitors are
	 * reentrant.
	 */
	private final List accounts;
	final AccountSettings defaultAccount;
	/**
	 * Maps a handler name to a list of Pair(handler, observer); the same handler may appear
	 * several times. Locked on itself.
	 */
	private final HashMap listeners;
	/**
	 * Replaced wholesale by replaceSettings and null before the first call, when getSetting
	 * returns defaults and hasSetting returns false. Readers copy it to a local first, so a
	 * concurrent replace cannot swap it between their has and opt calls.
	 */
	private JSONObject settings;
	/**
	 * Registered in the constructor with this manager as listener, so finished loads come back
	 * through onPictureLoaded and onPictureMiss.
	 */
	private final ImageLoader resolver;
	/**
	 * Held weakly, so a listener that nothing else references can be collected; every notify path
	 * checks for a cleared reference.
	 */
	private WeakReference listener;

	@SuppressWarnings({"all"})
	public AccountManagerImpl(SettingsSource host) {
		accounts = new ArrayList();
		defaultAccount = new AccountSettings();
		listeners = new HashMap();
		settings = null;
		listener = null;
		resolver = new ImageLoader(AppStorage.getInstance());
		resolver.setListener(this, null);
		this.host = host;
	}

	@Override
	public long getLastSyncTime() {
		// Chooses between two fixed values by the Boolean of the selected account's getAuthChanges
		// setting.
		return (Boolean) getAuthChanges().getValue() ? 18175 : 1791;
	}

	@Override
	public AccountRecord get(final String emailAddressOrNetworkName) {
		// Input that MediaUtils.isEmpty rejects matches nothing.
		if (MediaUtils.isEmpty(emailAddressOrNetworkName)) {
			return null;
		}

		synchronized (accounts) {
            // A linear scan rather than a binary search, because matching uses hasFlag and not the
            // comparator; the first match in sort order wins.
            for (int i = 0; i < accounts.size(); i++) {
                AccountSettings a = (AccountSettings)accounts.get(i);
                if (a.hasFlag(emailAddressOrNetworkName)) {
                    return a;
                }
            }
            return null;
		}
	}

	@Override
	public AccountRecord get(final String emailAddress,
                                            final String networkName) {
		if (MediaUtils.isEmpty(emailAddress)) {
			return null;
		}
		// Builds a probe AccountImpl with a null second field and looks it up by comparator, so
		// only the fields the comparator reads matter.
		return findAccount(new AccountImpl(emailAddress, null, networkName));
	}

	@Override
	public boolean isExpired(final long pictureTs) {
		// Timestamps of 2 or less are never treated as expired; above that, only a stored entry
		// for the working copy can report expiry.
		if (pictureTs <= 2) {
			return false;
		}

		AccountSettings a = findAccount(defaultAccount);
		return a != null && a.needsPictureUpdate(pictureTs);
	}

	@Override
	public void removeListener(ConfigItemHandler handler) {
		// Counts the removed pairs so close runs once for each; a handler registered twice with
		// different observers is removed from both and closed twice.
		int count = 0;
		synchronized (listeners) {
			List observers = (List)listeners.get(handler.getName());
			if (observers != null) {
				Iterator iter = observers.iterator();
				while (iter.hasNext()) {
					Pair pair = (Pair)iter.next();
					if (pair.first == handler) {
						++count;
						iter.remove();
					}
				}
			}
		}
		// close() is called outside of the lock
		for (int i = 0; i < count; ++i) {
			handler.close();
		}
	}

	@Override
	public void selectAccount(String id) {
		// Updates the working copy first, then mirrors the change into its stored entry if one
		// exists.
		defaultAccount.updatePassword(id);
		AccountSettings a = findAccount(defaultAccount);
		if (a != null) {
			a.updatePassword(id);
		}
	}

	@Override
	public void registerListener(ConfigItemHandler handler, ConfigObserver observer) {
		synchronized (listeners) {
			List observers = (List)listeners.get(handler.getName());
			if (observers == null) {
				observers = new ArrayList();
				listeners.put(handler.getName(), observers);
			}
			// Duplicates are not filtered, so registering the same pair twice makes its observer
			// fire twice per notification.
			observers.add(new Pair(handler, observer));
		}
		// Runs after the lock is released, once the pair is already visible to notifyListeners.
		handler.refresh();
	}

	@Override
	public boolean hasSetting(String name) {
		// A null name throws NullPointerException here before settings is read.
		if (name.isEmpty()) return false;
		JSONObject s = settings;
		return s != null && s.has(name);
	}

	public void setListener(AccountListener l) {
		// Passing null drops the listener, so later notifications are skipped.
		listener = (l != null ? new WeakReference(l) : null);
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public RefCounted getAccountState(final AccountRecord item) {
		if (item == null) {
			return null;
		}

		AccountSettings acc;
		synchronized (accounts) {
			acc = findAccount(item);
		}
		// Only accounts whose picture timestamp is above 2 get a picture; otherwise, and when
		// nothing is stored, the result is null.
		if (acc != null && acc.getPictureTs() > 2) {
			final RefCounted state = acc.getHandle();
			if (state != null) {
				// A loaded picture is ready
				return state;
			}
			// Nothing is returned yet: the key is built as displayName@networkUrl, for example
			// "Ann@home", and onPictureLoaded later splits it back, stores the handle and notifies
			// the listener, after which a new call returns it.
			if (acc.hasPicture()) {
				// Asynchronous load
				final StringBuilder b = new StringBuilder();
				b.append(item.getDisplayName()).append("@");
				final String token = item.getNetworkUrl();
                b.append(token != null ? token : "");
				resolver.enqueue(b.toString(), acc.getPictureFileName(), null, null);
			}
		}
		return null;
	}

	@Override
	public AccountRecord getDefaultAccount() {
		return defaultAccount;
	}

	@Override
	public void clearAccounts() {
		// Releases each entry's picture handle but keeps the accounts, so a later getAccountState
		// may enqueue the picture again.
		synchronized (accounts) {
			for (int i = 0; i < accounts.size(); i++) {
				((AccountSettings)accounts.get(i)).clearHandle();
			}
		}
	}

	@Override
	public AccountRecord[] getAllAccounts() {
		synchronized (accounts) {
			// Returns a snapshot array in sort order; later list changes do not alter it.
			return (AccountRecord[])accounts.toArray(new AccountImpl[0]);
		}
	}

	@Override
	public boolean deleteAccount(final AccountRecord item) {
		if (item == null) {
			return false;
		}

		AccountSettings a = null;
		synchronized (accounts) {
			SortComparator comparator = AccountImpl.getComparator();
			// binarySearch relies on the list being in comparator order; a negative result means
			// no match and nothing is deleted.
			int n = Collections.binarySearch(accounts, item, comparator);
			if (n >= 0 && n < accounts.size()) {
				if (comparator.compare(item, accounts.get(n)) == 0) {
					a = (AccountSettings)accounts.get(n);
					accounts.remove(n);
				}
			}
		}
		if (a == null) {
			return false;
		}
		// Detached first, so the removed entry no longer calls back into this manager.
		a.setListener(null);
		// The cleaner receives the caller's item, not the stored entry, so the item must be an
		// Account for this cast.
		new AccountDataCleaner(this, "delete account files", (Account) item).execute();
		a.reset();
		// Notifies and saves the list, which no longer holds the entry.
		notifyAccountsChanged(true);
		return true;
	}

	@Override
	public boolean updateStoredAccount(final AccountRecord item) {
		boolean isChanged = false;
		if (item == null) {
			return false;
		}
		if (!item.isSynced()) {
			return false;
		}
		// Read once before taking the lock. When true, a stored match is removed and an unstored
		// item is ignored; when false, a match is updated and a new item is added.
		boolean isRemove = (Boolean) new RemoveAccountOnExitSetting(this, (Account) item).getValue();
		AccountSettings a = null;
		synchronized (accounts) {
			SortComparator comparator = AccountImpl.getComparator();
			int n = Collections.binarySearch(accounts, item, comparator);
			if (n >= 0 && n < accounts.size()) {
				if (comparator.compare(item, accounts.get(n)) != 0) {
					// A different item with the same key
					n = -1;
				}
			}
			if (n >= 0) {
				if (isRemove) {
					a = (AccountSettings)accounts.get(n);
					accounts.remove(n);
					a.setListener(null);
					isChanged = true;
				} else {
					AccountSettings current = (AccountSettings)accounts.get(n);
					// When isPeerOf is false, copyFrom replaces the stored fields; peers only take
					// a differing display name, and equal names leave isChanged false, so nothing
					// is saved.
					if (!current.isPeerOf(item)) {
						// Accounts are different, replace
						current.copyFrom(item);
						isChanged = true;
					} else if (!current.getDisplayName().equals(item.getDisplayName())) {
						// Same account, only the name changed
						current.setUsername(item.getDisplayName());
						isChanged = true;
					}
				}
			} else if (!isRemove) {
				final AccountSettings added = new AccountSettings((Account) item);
				// A taken or empty device id gets a freshly generated four-character one.
				if (!isNameAvailable(item.getDeviceId())) {
					added.setDeviceId(getUnusedDeviceId());
				}
				// Accounts added here use AccountChangeListener and those read by loadAccounts use
				// AccountLoadListener; both route changes to onAccountChanged.
				added.setListener(new AccountChangeListener(this));
				BufferPool.insert(AccountImpl.getComparator(), accounts, added);
				isChanged = true;
			}
		}
		// File cleanup and reset of a removed entry run after the lock is released.
		if (a != null) {
			new AccountDataCleaner(this, "delete account files", a).execute();
			a.reset();
		}
		// Returns true only when the list changed, and only then notifies and saves.
		if (isChanged) {
			notifyAccountsChanged(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean isStored(final AccountRecord item) {
		AccountSettings a = findAccount(item);
		return a != null;
	}

	private boolean isNameAvailable(String name) {
		// An empty id is never available, so getUnusedDeviceId never returns one and
		// updateStoredAccount replaces empty ids.
		if (MediaUtils.isEmpty(name)) {
			return false;
		}

		synchronized (accounts) {
            for (int i = 0; i < accounts.size(); i++) {
                // Uses the same hasFlag test as get(String), so an id is taken when any stored
                // account matches it.
                if (((AccountImpl)accounts.get(i)).hasFlag(name)) {
                    return false;
                }
            }
            return true;
		}
	}

	@Override
	public String getUnusedDeviceId() {
		CodecSession settings = ServiceLocator.getSettings();
		for (;;) {
			// Keeps the first four characters of each generated value and retries without a limit
			// until no stored account matches; generated values need at least four characters.
			String name = settings.generate().substring(0, 4);
			if (isNameAvailable(name)) {
				return name;
			}
		}
	}

	@Override
	public boolean setCustomStatus(final String newName) {
		// The return value reflects only the working copy; the stored entry's result is ignored.
		boolean b = defaultAccount.setCustomStatus(newName);
        AccountSettings a = findAccount(defaultAccount);
        if (a != null) {
            a.setCustomStatus(newName);
        }
        return b;
	}

	@Override
	public boolean mergeProfile(final UserRecord user) {
		boolean updated = false;
        AccountSettings active = null;
		synchronized (accounts) {
			// The working copy is merged and the stored entry looked up under one lock; the stored
			// merge runs after release.
			updated = defaultAccount.mergeProfile(user);
            active = findAccount(defaultAccount);
		}

        // Only a change to the stored entry notifies and saves; the returned flag is the working
        // copy's result.
        if (active != null && active.mergeProfile(user)) {
            notifyAccountsChanged(true);
        }
		return updated;
	}

	@Override
	public void deleteAllAccounts() {
		ArrayList snapshot;
		synchronized (accounts) {
			// Copies the list so cleaners and resets run without holding the lock.
			snapshot = new ArrayList(accounts);
		}
		if (snapshot.isEmpty()) {
			// No accounts means no notification and no save.
			return;
		}
		Iterator iter = snapshot.iterator();
		while (iter.hasNext()) {
			AccountSettings a = (AccountSettings)iter.next();
			a.setListener(null);
			new AccountDataCleaner(this, "delete account files", a).execute();
			a.reset();
		}
		notifyAccountsChanged(true);
	}

	@SuppressWarnings({"all"})
	public boolean loadAccounts() {
		String data = AppStorage.getInstance().getRawString("accounts");
		JSONArray array = null;
		// A missing or empty value leaves array null, which clears the list below.
		if (data != null && data.length() > 0) {
			try {
				array = new JSONArray(data);
			} catch (final JSONException e) {
				AppGlobals.getFileStore().logError("Error parsing accounts: " + e);
				// On a parse error the current list is kept and nothing is saved.
				return false;
			}
		}

		boolean needsSave = false;
		synchronized (accounts) {
			// Existing entries are detached before clearing so they stop calling back into this
			// manager.
			for (Object o : accounts) {
                AccountSettings settings = (AccountSettings)o;
                settings.setListener(null);
			}
            accounts.clear();
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					final JSONObject json = array.optJSONObject(i);
                    // needsSave collects every reason to rewrite storage: a legacy history
                    // migration, a dirty entry, or a generated device id.
                    needsSave |= new HistoryRetentionMigration(json).migrateLegacyHistory();
					AccountSettings account = new AccountSettings();
                    // Entries that fromJson rejects are dropped, and a later save leaves them out
                    // of storage.
                    if (!account.fromJson(json)) {
                        account = null;
                    }
					if (account != null) {
						account.setListener(new AccountLoadListener(this));
						account.refreshPictureState();
						BufferPool.insert(AccountImpl.getComparator(), accounts, account);
						needsSave |= account.isDirty();
					}
				}
			}
            for (int j = 0; j < accounts.size(); j++) {
                AccountImpl a = (AccountImpl)accounts.get(j);
                // Accounts stored without a device id get a generated one, and the list is saved
                // again.
                if (a.getDeviceId() == null) {
                    a.setDeviceId(getUnusedDeviceId());
                    needsSave = true;
                }
            }
		}

		if (needsSave) {
			// Saves asynchronously; the method returns true without waiting.
			writeAccounts();
		}

		return true;
	}

	@Override
	public void removeAccount(AccountRecord account) {
		synchronized (accounts) {
			// Copies the given account into the working copy under the list lock, then resets the
			// store of its stored entry, if any.
			defaultAccount.copyFrom(account);
		}
		if (account != null) {
			AccountSettings stored = findAccount(account);
			if (stored != null) {
				stored.resetStore();
			}
		}
	}

	@Override
	public AccountRecord replaceAccount(
		final AccountRecord currentAccount) {
		// Returns the stored entry equal by comparator, or null; nothing in the list is replaced.
		return findAccount(currentAccount);
	}

	@Override
	public AccountRecord getActiveAccount() {
		synchronized (accounts) {
			if (accounts.isEmpty()) {
				return null;
			}
			// The first entry in comparator order, not one chosen by any flag.
			return (AccountRecord)accounts.get(0);
		}
	}

	final void writeAccounts() {
		// The JSON is built when the task runs, under the list lock, so it captures the list as it
		// is then; entries whose getProfileJson is null are left out and a failed write is only
		// logged.
		PowerManagerImpl.getInstance().runAsync(new Runnable() {

						public void run() {
							JSONArray array = new JSONArray();
							synchronized (accounts) {
								for (int i = 0; i < accounts.size(); ++i) {
									JSONObject item = ((AccountImpl)accounts.get(i)).getProfileJson();
									if (item != null) {
										array.put(item);
									}
								}
							}
							String data = array.toString();
                            try {
                                AppStorage.getInstance().putString("accounts", data);
                            } catch (Throwable t) {
                                AppGlobals.getFileStore().logError("Failed to save accounts", t);
                            }
						}

					}, "save accounts");
	}

	static void notifyListener(AccountManagerImpl manager) {
        // Used by the listener classes for picture changes: notifies without saving.
        AccountListener target = manager.listener == null ? null : (AccountListener)manager.listener.get();
        if (target != null) {
            target.notifyChanged();
        }
	}

	static void onAccountChanged(AccountManagerImpl manager, AccountSettings account) {
        // Changes from an account no longer in the list are ignored; otherwise the working copy is
        // refreshed if equivalent and the whole list is saved.
        AccountSettings stored = manager.findAccount(account);
        if (stored != null) {
            if (manager.defaultAccount.isEquivalent(account)) {
                manager.defaultAccount.copyFrom(account);
            }
            manager.writeAccounts();
        }
	}

	private void notifyListeners(String name) {
		synchronized (listeners) {
			// A null name fires the observers of every name; observers run while the listeners
			// lock is held.
			if (name == null) {
				Iterator iter = listeners.values().iterator();
				while (iter.hasNext()) {
					fireCallbacks((List)iter.next());
				}
			} else {
				fireCallbacks((List)listeners.get(name));
			}
		}
	}

	final AccountSettings findAccount(final AccountRecord account) {
		// A null account matches nothing.
		if (account == null) {
			return null;
		}
		synchronized (accounts) {
			// Lookup by comparator, so any object with the same display name and network URL matches.
			return (AccountSettings)BufferPool.find(AccountImpl.getComparator(), accounts, account);
		}
	}

	@SuppressWarnings({"all"})
	private void fireCallbacks(List list) {
		// A name with no registered observers yields a null list, which is skipped.
		if (list == null) {
			return;
		}
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Pair p = (Pair)iter.next();
			((ConfigObserver)p.second).onChanged();
		}
	}

	/** The feature bits of the selected account (its stored entry, else the defaults). */
	public long getFeatures() {
		return getSelectedAccountSettings().getFeatures();
	}

	/** The flags of the selected account (its stored entry, else the defaults). */
	public long getFeatureFlags() {
		return getSelectedAccountSettings().getFeatureFlags();
	}

	/** The settings store of the selected account (its stored entry, else the defaults). */
	public UserSettings getAccountSettings() {
		return getSelectedAccountSettings().getStore();
	}

	@Override
	public SettingsSource getSettings() {
		return host;
	}

	@Override
	public Object getSetting(final String name, final Object defaultValue) {
		// The runtime type of defaultValue picks the reader: Boolean, Integer or String, and any
		// other type or null returns null. For example, getSetting("limit", 5) returns 5 while
		// settings is null, and the stored number once settings holds "limit".
		if (defaultValue instanceof Boolean) {
			Boolean defaultBoolean = (Boolean)defaultValue;
			JSONObject s = settings;
			if (s == null || !s.has(name)) {
				return defaultBoolean != null ? defaultBoolean.booleanValue() : false;
			}
			return s.optBoolean(name, defaultBoolean != null ? defaultBoolean.booleanValue() : false);
		} else if (defaultValue instanceof Integer) {
			Integer defaultInt = (Integer)defaultValue;
			JSONObject s = settings;
			if (s == null || !s.has(name)) {
				return defaultInt != null ? defaultInt.intValue() : 0;
			}
			return s.optInt(name, defaultInt != null ? defaultInt.intValue() : 0);
		} else if (defaultValue instanceof String) {
			String defaultString = (String)defaultValue;
			JSONObject s = settings;
			if (s == null || !s.has(name)) {
				return (defaultString == null ? "" : defaultString);
			}
			return s.optString(name, defaultString == null ? "" : defaultString);
		}
        return null;
    }

    @Override
    public boolean setStatusAndSolo(int flag, boolean enable) {
        // Returns the working copy's result; the stored entry, if any, gets the same change.
        boolean updated = defaultAccount.setStatusAndSolo(flag, enable);
        AccountSettings a = findAccount(defaultAccount);
        if (a != null) {
            a.setStatusAndSolo(flag, enable);
        }
        return updated;
    }

    @Override
    public void removeSetting(String s) {
        // Fires the observers registered under that name; the settings object itself is left
        // unchanged.
        notifyListeners(s);
    }

    private void notifyAccountsChanged(boolean saveAutomatically) {
        AccountListener target = listener == null ? null : (AccountListener)listener.get();
        if (target != null) {
            target.notifyChanged();
        }
        // false is passed only for picture loads, which change no stored data.
        if (saveAutomatically) {
            writeAccounts();
        }
    }

    @Override
    public void unregisterListener(ConfigItemHandler handler, ConfigObserver observer) {
        boolean handlerFound = false;
        synchronized (listeners) {
            List observers = (List)listeners.get(handler.getName());
            if (observers != null) {
                Iterator iter = observers.iterator();
                while (iter.hasNext()) {
                    Pair pair = (Pair)iter.next();
                    // Removes only the first pair matching both handler and observer, so close
                    // runs at most once per call.
                    if (pair.first == handler && pair.second == observer) {
                        handlerFound = true;
                        iter.remove();
                        break;
                    }
                }
            }
        }
        // close() is called outside of the lock
        if (handlerFound) {
            handler.close();
        }
    }

    @Override
    public void replaceSettings(JSONObject event) {
        // Replaces the whole object, then fires every registered observer.
        settings = event;
        notifyListeners(null);
        notifyListeners(null);
    }

    @Override
    public void onPictureLoaded(Object sender, int ts, String accountName, RefCounted picture) {
        // The key has the form "name@network"
        int n = accountName.indexOf('@');
        // Keys without '@' are ignored; the split is at the first '@', so "Ann@home" yields name
        // "Ann" and network "home".
        if (n < 0) {
            return;
        }
        String name = accountName.substring(0, n);
        String network = accountName.substring(n + 1);

        boolean found = false;
        synchronized (accounts) {
            AccountSettings acc = (AccountSettings)BufferPool.find(AccountImpl.getComparator(), accounts, new AccountImpl(name, null, network));
            if (acc != null) {
                found = true;
                acc.setHandle(picture);
            }
        }
        if (found) {
            // Notifies without saving, since only the in-memory handle changed.
            notifyAccountsChanged(false);
        }
    }

    private AccountSettings getSelectedAccountSettings() {
        // Prefers the stored entry (of the working copy, else of the session's selected account).
        // Otherwise the working copy is used when the remove-on-exit setting is on. Otherwise a
        // blank account is used, so settings read their defaults.
        AccountSettings a = findAccount(defaultAccount);
        if (a == null && AppGlobals.getNetwork() != null) {
            a = findAccount(AppGlobals.getNetwork().getAccount());
        }
		if (a != null) {
			return a;
		}
		if ((Boolean) getSettingsChanges().getValue()) {
            return defaultAccount;
        }
        // A new blank object on every call, which the manager does not keep.
        return new AccountSettings();
    }

    @Override
    public ConfigValue getErrorChanges() {
        // Each getter of this kind builds a new setting object per call, bound to the settings
        // selected at that moment; this one also receives the current getSelectionChanges setting.
        return new HistoryRetentionSetting(this, getSelectedAccountSettings(), getSelectionChanges());
    }

    @Override
    public ConfigValue getAuthChanges() {
        return new SharedDeviceAccountsSetting(this, getSelectedAccountSettings());
    }

    @Override
    public ConfigValue getSettingsChanges() {
        // Bound to the working copy itself, not the selected settings; getSelectedAccountSettings
        // reads it to choose its fallback.
        return new RemoveAccountOnExitSetting(this, defaultAccount);
    }

    @Override
    public ConfigValue getContactChanges() {
        return new HistoryAlertSizeSetting(this, getSelectedAccountSettings());
    }

    @Override
    public ConfigValue getContactsFor(AccountRecord account) {
        // Bound to the given account rather than the selected settings.
        return new SharedDeviceAccountsSetting(this, account);
    }

    /**
     * Whether the status is locked down by the server (statusLockdown), so the ringer mode does
     * not change it.
     */
    public ConfigValue getRingerLocked() {
        return com.seldezo.platform.AppServices.getSettings().statusLockdown();
    }

    @Override
    public AccountRecord getPrimaryAccount() {
        synchronized (accounts) {
            Iterator i = accounts.iterator();
            while (i.hasNext()) {
                AccountSettings a = (AccountSettings)i.next();
                // Returns the first entry in sort order for which isRemote is true, or null.
                if (a.isRemote()) {
                    return a;
                }
            }
        }
        return null;
    }

    @Override
    public ConfigValue getConnectionChanges() {
        return new HistoryVoiceSizeSetting(this, getSelectedAccountSettings());
    }

    @Override
    public ConfigValue getSelectionChanges() {
        return new ProtectHistorySetting(this, getSelectedAccountSettings());
    }

    @Override
    public ConfigValue getStatusChanges() {
        return new HistoryTextMessageSizeSetting(this, getSelectedAccountSettings());
    }

    @Override
    public ConfigValue getAccountsChanged() {
        return new DefaultChannelNameSetting(this, getSelectedAccountSettings());
    }

    @Override
    public ConfigValue getUpdatesFeed() {
        return new HistoryEmergencySizeSetting(this, getSelectedAccountSettings());
    }

    @Override
    public ConfigValue getDefaultsChanged() {
        return new HistoryImageSizeSetting(this, getSelectedAccountSettings());
    }

    @Override
    public ConfigValue getActiveAccounts() {
        return new HistoryLocationSizeSetting(this, getSelectedAccountSettings());
    }

    @Override
    public ConfigValue getSortedAccounts() {
        return new HistoryAdminSizeSetting(this, getSelectedAccountSettings());
    }

    /**
     * A miss changes nothing, so the entry keeps no handle and getAccountState may enqueue the
     * load again on its next call.
     */
    @Override
    public void onPictureMiss(Object sender, int ts, String key) {
    }

}
