/*
 * Keeps the registered PTT buttons and a blacklist of buttons that were removed. Each list is
 * guarded by synchronizing on the list itself, and the two locks are never held together. Removing
 * an active button moves it to the blacklist. A checked add refuses blacklisted buttons. A button
 * added as new is taken off the blacklist again. Every add, remove or save ends by calling
 * onButtonsChanged and then posting the change event.
 */
package com.seldezo.client.core;

import app.collections.ItemList;
import app.contacts.ContactList;

import com.seldezo.client.accounts.AccountRecord;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.ptt.BluetoothLePttButton;
import com.seldezo.platform.ptt.ButtonSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps a list of buttons and a blacklist of removed buttons.
 */
public abstract class ButtonRegistry implements ButtonManager {
	/**
	 * Only stored by setEnabled and returned by isEnabled; nothing else in this class reads it.
	 */
	private boolean enabled;
	protected final ItemList buttons = new ObjectList();
	protected final List blacklist = new ArrayList();
	
	/**
	 * Called only from addButton, after a button was appended as new.
	 */
	private void unblacklist(PttButton button) {
		if (button == null) {
			return;
		}
		AppGlobals.getLogger().logDebug("(BUTTONS) Attempting to unblacklist button: " + button.describe());
		// The blacklist is searched by exact entry first, then by PttButton.matches. Only the first
		// hit is removed.
		int p = -1;
		synchronized (blacklist) {
			p = blacklist.indexOf(button);
			if (p < 0) {
				for (int i = 0; i < blacklist.size(); i++) {
					PttButton candidate = (PttButton)blacklist.get(i);
					if (button.matches(candidate)) {
						p = i;
						break;
					}
				}
			}
			if (p < 0) {
				return;
			}
			AppGlobals.getLogger().logDebug("(BUTTONS) Unblacklisted button: " + button.describe());
			blacklist.remove(p);
		}
	}
	
	/**
	 * Returns null rather than an empty list when no button has this handler. Handlers are
	 * compared by identity.
	 */
	protected List<PttButton> getButtonsByHandler(ButtonSource handler) {
		synchronized (buttons) {
			List<PttButton> result = null;
			for (int i = 0; i < buttons.size(); i++) {
				PttButton button = (PttButton)buttons.get(i);
				if (button.getHandler() == handler) {
					if (result == null) {
						result = new ArrayList<PttButton>();
					}
					result.add(button);
				}
			}
			return result;
		}
	}

	@Override
	public void removeButton(PttButton button) {
		// An inactive button is neither removed nor blacklisted.
		if (button == null || !button.isActive()) {
			return;
		}
		AppGlobals.getLogger().logDebug("(BUTTONS) Attempting to remove a button: " + button.describe());
		int p = -1;
		synchronized (buttons) {
			// The fallback compares ids only, so a button whose name matches but whose id differs
			// is not removed.
			p = buttons.locate(button);	// check by full match
			if (p < 0) {
				for (int i = 0; i < buttons.size(); i++) {
					PttButton candidate = (PttButton)buttons.get(i);
					if (candidate.id.equals(button.id)) {
						p = i;
						break;
					}
				}
			}
			if (p >= 0) {
				AppGlobals.getLogger().logDebug("(BUTTONS) Removed button: " + button.describe());
				buttons.remove(p);
			}
		}
		// The blacklist is updated after the buttons lock is released, and only when a button was
		// found. onButtonsChanged and the event still run when nothing was removed.
		if (p >= 0) {
			synchronized (blacklist) {
				AppGlobals.getLogger().logDebug("(BUTTONS) Blacklisted button: " + button.describe());
				blacklist.add(button);
			}
		}
		onButtonsChanged();
		notifyListeners();
	}
	
	@Override
	public PttButton getButton(String id) {
		if (MediaUtils.isEmpty(id)) {
			return null;
		}
		synchronized (buttons) {
			for (int i = 0; i < buttons.size(); i++) {
				PttButton candidate = (PttButton)buttons.get(i);
				if (candidate.id.equals(id)) {
					return candidate;
				}
			}
		}
		return null;
	}
	
	/**
	 * Adds a button without checking the blacklist.
	 * @param button Button to add.
	 * @return True if a new button was added. 
	 */
	@Override
	public boolean addUnchecked(PttButton button) {
		// Returns false both when the button is refused and when it replaces an existing entry.
		return addButton(button, false);
	}

	@Override
	public List getButtons() {
		ArrayList result = new ArrayList();
		synchronized (buttons) {
            Iterator ii = buttons.iterator();
            while (ii.hasNext()) {
                result.add(ii.next());
            }
		}
		return result;
	}

	@Override
	public boolean hasPinnedButton() {
		synchronized (buttons) {
			for (int i = 0; i < buttons.size(); i++) {
				PttButton b = (PttButton)buttons.get(i);
				if (b.isPinned()) {
					return true;
				}
			}
			return false;
		}
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	protected List getBlacklist() {
		synchronized (blacklist) {
			return new ArrayList(blacklist);
		}
	}
	
	@Override
	public boolean addButton(PttButton button, boolean checkBlacklist) {
		if (button == null) {
			AppGlobals.getLogger().logWarning("(BUTTONS) Tried to add a null button");
			return false;
		}
		AppGlobals.getLogger().logDebug("(BUTTONS) Attempting to add button: checkBlacklist = " + checkBlacklist + "; " + button.describe());
		if (MediaUtils.isEmpty(button.id)) {
			AppGlobals.getLogger().logWarning("(BUTTONS) Add failed; tried to add button with null id");
			return false;
		}
		if (MediaUtils.isEmpty(button.name)) {
			AppGlobals.getLogger().logWarning("(BUTTONS) Add failed; tried to add button with null name");
			return false;
		}

		// check if we're blacklisted
		if (checkBlacklist) {
			if (isBlacklisted(button)) {
				AppGlobals.getLogger().logDebug("(BUTTONS) Add failed; tried to add blacklisted button");
				return false;
			}
		}
		
		int p = -1;
		synchronized (buttons) {
			p = buttons.locate(button);

			// The incoming button's matches is used, so names are also compared when the incoming
			// button uses its name as its id.
			if (p < 0) {
				for (int i = 0; i < buttons.size(); i++) {
					PttButton candidate = (PttButton)buttons.get(i);
					if (button.matches(candidate)) {
						p = i;
						break;
					}
				}
			}
			// update existing button
			if (p >= 0) {
				PttButton found = (PttButton)buttons.get(p);
				
				// a match of another class is not replaced
				if (found.getClass().equals(button.getClass())) {
					found.copyTo(button);
					AppGlobals.getLogger().logDebug("(BUTTONS) Updated button: " + button.describe());
					buttons.set(p, button);
				} else {
					AppGlobals.getLogger().logWarning("(BUTTONS) Add failed; found match of different class");
					return false;
				}
			} else {
				AppGlobals.getLogger().logDebug("(BUTTONS) Added button: " + button.describe());
				buttons.add(button);
			}
		}
		
		// Only a new addition is taken off the blacklist. An update leaves the blacklist
		// unchanged.
		if (p < 0) {
			unblacklist(button);
		}
		onButtonsChanged();
		notifyListeners();
		return p < 0;
	}
	
	/**
	 * Replaces the stored button that matches <code>button</code>.
	 * @param button Button reference.
	 */
	@Override
	public void saveButton(PttButton button) {
		// Unlike addButton, this does no class check and no copyTo, and it never appends. A button
		// that is not found is ignored, but listeners are still notified.
		if (button == null) {
			return;
		}
		AppGlobals.getLogger().logDebug("(BUTTONS) Attempting to save a button: " + button.describe());
		int p = -1;
		synchronized (buttons) {
			p = buttons.locate(button);
			if (p < 0) {
				for (int i = 0; i < buttons.size(); i++) {
					PttButton candidate = (PttButton)buttons.get(i);
					if (candidate.id.equals(button.id)) {
						p = i;
						break;
					}
				}
			}
			if (p >= 0) {
				AppGlobals.getLogger().logDebug("(BUTTONS) Saved a button: " + button.describe());
				buttons.set(p, button);
			}
		}
		onButtonsChanged();
		notifyListeners();
	}

	@Override
	public boolean hasAnyButton() {
		synchronized (buttons) {
			for (int i = 0; i < buttons.size(); i++) {
				PttButton button = (PttButton)buttons.get(i);
				// A disconnected Bluetooth LE button ends the scan early with true. Otherwise the
				// result is whether the list is non-empty.
				if ((button instanceof BluetoothLePttButton) && 
						!(((BluetoothLePttButton)button).isConnected())) {
					return true;
				}
			}
			return buttons.size() > 0;
		}
	}

	/**
	 * Hook that runs after each change, outside both locks and before the event is posted.
	 */
	public abstract void onButtonsChanged();

	/** Tells the screens that the buttons changed (event 100: the PTT buttons screen reloads). */
	private void notifyListeners() {
		AppLog.postEvent(100, AppGlobals.getNetwork());
	}

	@Override
	public boolean isBlacklisted(PttButton button) {
		if (button == null) {
			return false;
		}
		synchronized (this.blacklist) {
			if (blacklist.indexOf(button) >= 0) {
				return true;
			}
			for (int i = 0; i < blacklist.size(); i++) {
				PttButton candidate = (PttButton)blacklist.get(i);
				if (button.matches(candidate)) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void refreshForAccount(AccountRecord account, ContactList contacts) {
		// Inactive accounts are skipped. For active ones, each button drops the values in the
		// store keyed by the account id whose contact name no longer resolves in contacts.
		if (!account.isActive()) {
			return;
		}
		synchronized (buttons) {
			for (int i = 0; i < buttons.size(); i++) {
				PttButton button = (PttButton)buttons.get(i);
				button.pruneValues(account.getId(), contacts);
			}
		}
	}
}
