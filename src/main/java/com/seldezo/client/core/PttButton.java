package com.seldezo.client.core;

import app.contacts.ContactList;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ptt.ButtonSource;

import java.util.HashMap;
import java.util.HashSet;

/**
 * A button with a mode, a source and per-key value stores.
 */
public abstract class PttButton {

	/**
	 * Creates a new button.
	 * @param id	Button ID.
	 * @param name	Button name.
	 * @param mode	Button mode.
	 * @param source	Button source.
	 * @param usesNameAsId	True, if matching buttons may also compare names.
	 */
	public PttButton(String id, String name, ButtonMode mode, ButtonSource source, boolean usesNameAsId) {
		// The source is stored as the handler. The name comparison flag starts from the
		// constructor argument.
		this.id = id;
		this.name = name;
		this.mode = mode;
		this.handler = source;
		this.compareNameAsId = usesNameAsId;
	}

	/**
	 * Copies mode, name comparison flag, ID and value stores to <code>other</code>.
	 * @param other	Target button.
	 */
	public void copyTo(PttButton other) {
		// The name and the handler are not copied, so the target keeps its own.
		// ButtonRegistry.addButton relies on this to carry stored settings over to a new instance.
		other.mode = this.mode;
		other.compareNameAsId = this.compareNameAsId;
		other.id = this.id;
		synchronized(lock) {
			other.setValues(values);
		}
	}

	/**
	 * Removes value with ID <code>id</code> from value store
	 * <code>storeKey</code>.
	 * @param storeKey	Value store key.
	 * @param id	Value ID.
	 */
	public void removeValue(int id, String storeKey) {
		// A disabled button ignores removals. A null or empty store key is a no-op.
		if (!isEnabled() || MediaUtils.isEmpty(storeKey)) {
			return;
		}
		synchronized (lock) {
			HashMap<String, String> store = values.get(storeKey);
			if (store == null) {
				return;
			}
			// Value IDs are kept as decimal strings, so id 42 is stored under "42". putValue,
			// getValue and removeValue must all use the same conversion.
			store.remove(Integer.toString(id));
			values.put(storeKey, store);
		}
	}

	/**
	 * Sets all value stores to <code>values</code>; overwrites 
	 * existing values.
	 * @param values	New values
	 */
	public void setValues(HashMap<String, HashMap<String, String>> values) {
		synchronized(lock) {
			this.values = values;
		}
	}

	/**
	 * Returns a copy of the value stores, i.e. creates a new 
	 * map and copies each key/value pair to the copy.
	 * @return	Copy of the value stores.
	 */
	public HashMap<String, HashMap<String, String>> copyValues() {
		synchronized(lock) {
			// Only the outer map is new. The inner per-key maps are the same objects as in this
			// button.
			return new HashMap<String, HashMap<String, String>>(values);
		}
	}
	
	/**
	 * Sets the mode of the button to <code>mode</code>.
	 * @param mode	Mode.
	 */
	public void setMode(ButtonMode mode) {
		this.mode = mode;
	}

	/**
	 * Sets the button source.
	 * @param handler	Button source.
	 */
	public void setHandler(ButtonSource handler) {
		this.handler = handler;
	}

	/**
	 * Returns true, if the button name is compared as well as the ID.
	 * @return	True, if name shall be used.
	 */
	public boolean isCompareNameAsId() {
		return compareNameAsId;
	}

	/**
	 * Sets value to true, if the name shall be compared as well.
	 * @param value	True, if name shall be used.
	 */
	public void setCompareNameAsId(boolean value) {
		this.compareNameAsId = value;
	}

	private final Object lock = new Object();
	
	/**
	 * Button ID.
	 */
	protected String id;
	/**
	 * Button name. 
	 */
	protected String name;
	/**
	 * Button mode.
	 */
	protected ButtonMode mode;
	/**
	 * Button source.
	 */
	protected ButtonSource handler;
	/**
	 * True, if the button name is compared as well as the ID.
	 */
	protected boolean compareNameAsId;
	/**
	 * Maps a store key to a map from value ID to contact name.
	 */
	protected HashMap<String, HashMap<String, String>> values = new HashMap<String, HashMap<String, String>>();

	/**
	 * Also used as a read-only flag; see isReadOnly for the mode-based variant.
	 */
	public boolean isDisabled() {
		// No button kind keeps a flag of its own: a button is disabled when its mode is.
		return this.mode == ButtonMode.DISABLED;
	}
	
	/**
	 * Returns button ID. 
	 * @return	Button ID.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Returns true, if button is in toggle mode.
	 * @return	True, if mode is toggle.
	 */
	public boolean isToggle() {
		return this.mode == ButtonMode.TOGGLE;
	}

	/**
	 * Returns true, if letting the button go acts: a hold-to-talk button ends its message on
	 * release, while a toggle acts on presses only.
	 * @return	True, if mode is hold to talk.
	 */
	public boolean hasReleaseAction() {
		return this.mode == ButtonMode.HOLD_TO_TALK;
	}
	
	/**
	 * Returns true, if this button is valid.
	 * @return	Button validity.
	 */
	protected abstract boolean isValid();
	
	/**
	 * Returns true, if this button is enabled.
	 * @return	Button enabled state.
	 */
	public abstract boolean isEnabled();
	
	/**
	 * Returns 1, if this button is enabled; 0, otherwise.
	 * @return	1 or 0.
	 */
	public int countEnabled() {
		return isEnabled() ? 1 : 0;
	}
	
	public abstract boolean isActive();
	
	/**
	 * Sets the background flag, which the button is stored with ("handleInBackground") and
	 * isCompareNameAsId returns.
	 * @param	value	Background flag.
	 */
	public void setActive(boolean value) {
		this.compareNameAsId = value;
	}
	
	/**
	 * Returns false by default.
	 * @return	False.
	 */
	public boolean isPinned() {
		return false;
	}

	/**
	 * Returns true, if button mode is set to disabled.
	 * @return True, if button mode is disabled.
	 */
	public boolean isReadOnly() {
		return this.mode == ButtonMode.DISABLED;
	};
	
	/**
	 * Returns true, if matching should compare names as well as IDs.
	 * @return	True, if names are compared.
	 */
	public abstract boolean usesNameAsId();
	
	/**
	 * Returns display name of the button.
	 * @return	Display name
	 */
	public abstract String getDisplayName();
	
	/**
	 * Returns false by default.
	 * @return	False.
	 */
	public boolean isAvailable(int credentialId) {
		return false;
	}
	
	/**
	 * Returns button mode.
	 * @return	Button mode.
	 */
	public ButtonMode getMode() {
		return this.mode;
	}
	
	/**
	 * Returns button name.
	 * @return	Button name.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Returns human-readable description of button attributes.
	 * @return	Button description
	 */
	public String describe() {
		return "id = " + this.id + "; name = " + this.name + "; mode = " + this.mode + 
				"; compareNameAsId = " + usesNameAsId();
	}
	
	/**
	 * Returns the source of the button.
	 * @return	Button source.
	 */
	public ButtonSource getHandler() {
		return this.handler;
	}
	
	/**
	 * Returns true, if the button is valid and compares names.
	 * @return True, if this button can be matched by name.
	 */
	public boolean isMatchByName() {
		// Returns false for an invalid button even when name comparison is set.
		return isValid() && this.compareNameAsId;
	}
	
	@Override
	public String toString() {
		return "id = " + this.id + "; name = " + this.name + "; displayName = " + getDisplayName() +
				"; mode = " + this.mode + "; compareNameAsId = " + usesNameAsId();
	}
	
	/**
	 * Returns true, if <code>other</code> matches <code>this</code>;
	 * false otherwise.
	 * @param other	Other button.
	 * @return	True, if buttons have the same ID, or the same name when
	 * this button compares names.
	 */
	public boolean matches(PttButton other) {
		if (other == null) {
			return false;
		}
		
		// Assumes this.id is non-null. ButtonRegistry.addButton rejects buttons with an empty id.
		if (this.id.equals(other.id)) {
			return true;
		}
		// names are compared only if this button uses its name as id
		if (this.usesNameAsId()) {
			// Only this button's flag decides whether names are compared, so a.matches(b) may
			// differ from b.matches(a).
			if (this.name.equals(other.name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stores <code>value</code> under ID <code>id</code> in value store
	 * <code>storeKey</code>.
	 * @param storeKey	Value store key.
	 * @param id	Value id.
	 * @param value	Value.
	 */
	public void putValue(int id, String storeKey, String value) {
		// Writes are dropped for disabled buttons, empty store keys and empty values. A stored
		// value is therefore never empty.
		if (!isEnabled()) {
			return;
		}
		if (MediaUtils.isEmpty(storeKey)) {
			return;
		}
		if (MediaUtils.isEmpty(value)) {
			return;
		}
		synchronized (lock) {
			HashMap<String, String> store = values.get(storeKey);
			// A store is created lazily on the first value for its key.
			if (store == null) {
				store = new HashMap<String, String>();
			}
			store.put(Integer.toString(id), value);
			values.put(storeKey, store);
		}
	}
	
	/**
	 * Returns the value with ID <code>id</code> in value store
	 * <code>storeKey</code>.
	 * @param storeKey	Value store key.
	 * @param id	Value ID.
	 * @return	Value, or null.
	 */
	public String getValue(int id, String storeKey) {
		// Reads work even when the button is disabled.
		if (MediaUtils.isEmpty(storeKey)) {
			return null;
		}
		synchronized (lock) {
			HashMap<String, String> store = values.get(storeKey);
			if (store == null) {
				return null;
			}
			return store.get(Integer.toString(id));
		}
	}

	/**
	 * Removes all values of store <code>storeKey</code> that cannot be
	 * resolved on contact list <code>contacts</code>.
	 * @param storeKey	Store key.
	 * @param contacts	Contact list.
	 */
	public void pruneValues(String storeKey, ContactList contacts) {
		synchronized (lock) {
			HashMap<String, String> storeValues = values.get(storeKey);
			if (storeValues == null || storeValues.isEmpty()) {
				return;
			}
			// Stale IDs are collected first and removed in a second pass. Removing them while
			// iterating keySet would throw ConcurrentModificationException.
			HashSet<String> candidates = new HashSet<String>();
			for (String id : storeValues.keySet()) {
				String value = storeValues.get(id);
				if (value != null) {
					// A value stays only while its name still resolves on the given contact list.
					// Null values are kept.
					if (contacts.findUserOrChannel(value) == null) {
						candidates.add(id);
					}
				}
			}
			for (String id : candidates) {
				storeValues.remove(id);
			}
			values.put(storeKey, storeValues);
		}
	}

}
