/*
 * Ties one address-book contact's display data to a list of linked username entries, each a
 * SortKey of text and time. The entries list is kept in title order so sorted inserts and removals
 * work, but getPrimaryEntry re-sorts it by time and sets sortPending. For that reason every
 * mutating path calls flushSort under the object's lock before it touches the list. mergeContacts
 * loads the address book, looks up usernames for its numbers and aliases, and merges the found
 * entries into matching contacts. partitionContacts then splits contacts by the way each can be
 * reached.
 */
package app.roster.sort;

import app.util.BufferPool;
import app.collections.ItemList;
import app.collections.SimpleMap;
import app.collections.StringUtils;
import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.FindUsernameTask;
import com.seldezo.platform.ObjectHashtable;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.addressbook.AddressBookSource;
import com.seldezo.ui.ContactViews;

/**
 * A contact with its aliases, its number and the usernames linked to it.
 */
public class ContactGroup {

	/**
	 * Package-visible so that NameComparator can sort on it; mergeContacts copies it unchanged.
	 */
	String label;
	private String displayName;
	private String number;
	private long serialNumber;
	private ItemList aliases;
	/**
	 * Either null or non-empty: the removal paths set it to null once it empties, and hasEntries
	 * relies on that.
	 */
	private ItemList entries;
	/**
	 * True while entries are in time order after getPrimaryEntry; flushSort restores title order
	 * before any sorted add or remove.
	 */
	private boolean sortPending;
	private boolean pinned;
	private boolean hidden;
	/**
	 * Built lazily and cached; a race can build two instances, but the comparators declare no
	 * fields, so either one serves.
	 */
	private static volatile SortComparator collatorSorter;
	private static volatile SortComparator nameSorter;

	public ContactGroup() {
	}

	/**
	 * An empty or null alias is ignored, which lets mergeContacts pass null to build a copy with
	 * no alias.
	 */
	public ContactGroup(String label, String displayName, String number,
			String alias, long serialNumber) {

		super();
		this.label = label;
		this.displayName = displayName;
		this.number = number;
		this.serialNumber = serialNumber;
		addAlias(alias);
	}

	public void addAlias(String alias) {
		if (!Strings.isEmpty(alias)) {
			if (this.aliases == null) {
				this.aliases = new ObjectList();
			}
			this.aliases.add(alias);
		}
	}

	// returns true if at least one entry was actually removed
	public boolean removeEntry(String name) {

		boolean result = false;
		if (!Strings.isEmpty(name)) {
			synchronized (this) {
				if (this.entries != null) {
					flushSort();
					// Matches by text only: TitleComparator compares the name String against each
					// SortKey's text.
					result |= BufferPool.removeSorted(SortKey.titleComparator(), this.entries, name) != null;
					if (this.entries.empty()) {
						this.entries = null;
					}
				}
			}
		}
		return result;
	}

	public synchronized String getFirstAlias() {

		if ((this.aliases != null) && !this.aliases.empty()) {
			return (String)this.aliases.get(0);
		}
		return null;
	}

	public void setNumber(String value, boolean force) {

		// An existing number is kept unless force is set; a number is written only when forced or
		// when none is set yet.
		if (force || Strings.isEmpty(this.number)) {
			this.number = value;
		}
	}

    public static ItemList collectTexts(ItemList groups) {

		ItemList result = new ObjectList();
    	if (groups != null) {
	    	for (int i = 0; i < groups.size(); i++) {

				((ContactGroup)groups.get(i)).copyTextsInto(result);
	    	}
    	}
    	// Returns null rather than an empty list when no group has any entries.
    	return result.empty() ? null : result;
    }

	public long getSerialNumber() {

		return this.serialNumber;
	}

	public synchronized void copyTextsInto(ItemList destination) {

		if ((this.entries == null) || (destination == null)) {
			return;
		}
		for (int j = 0; j < this.entries.size(); j++)
			destination.add(((SortKey)this.entries.get(j)).getText());
	}

	public void setPinned(boolean value) {

		this.pinned = value;
	}

    public static ItemList mergeContacts(ClientSession session, ItemList targetList, ItemList aliasList) {

		// The returned groups are the ones merged into below and returned at the end.
		ItemList allContacts = (new AddressBookSource()).getMembers();
		if (targetList != null) {
			// The list is cleared before the null check, so the caller's list ends up empty even
			// when the address book yields nothing.
			targetList.reset();
		}
		if (allContacts == null) {
			return null;
		}
		ItemList numbersToLookUp = new ObjectList();
		ItemList aliasesToLookUp = new ObjectList();
		SimpleMap contactsByAlias = new ObjectHashtable();
		SimpleMap contactsByNumber = new ObjectHashtable();
		for (int i = 0; i < allContacts.size(); i++) {

			ContactGroup entry = (ContactGroup)allContacts.get(i);
			String number = entry.number;
			ItemList aliases = entry.getAliases();
			if (!Strings.isEmpty(number)) {

				numbersToLookUp.add(number);
				// Keyed by StringUtils.digitsOnly, and the lookup below uses the same key form, so
				// both numbers must reduce to the same string to match.
				contactsByNumber.put(StringUtils.digitsOnly(number), entry);
			}
			if (aliases != null) {
				for (int j = 0; j < aliases.size(); j++) {

					aliasesToLookUp.add(aliases.get(j));
					// Aliases are lowercased both here and at lookup, so alias matching ignores
					// the case differences that Strings.lowerCase removes.
					contactsByAlias.put(Strings.lowerCase((CharSequence)aliases.get(j)), entry);
				}
			}
		}
		if (!numbersToLookUp.empty() || !aliasesToLookUp.empty()) {
			FindUsernameTask lookup = new FindUsernameTask(session, numbersToLookUp, aliasesToLookUp, true, aliasList);
			// Runs the lookup within this call, and its results are read only after that.
			lookup.run();
			ItemList foundUsers = lookup.getFoundUsers();
			if (foundUsers != null) {

				for (int i = 0; i < foundUsers.size(); i++) {

					ContactGroup user = (ContactGroup)foundUsers.get(i);
					String number = user.number;
					String alias = user.getFirstAlias();
	                // A found user can match one contact by number and another by alias; both then
	                // receive its entries.
	                if (number != null) {
	                	String digits = StringUtils.digitsOnly(number);
	                    ContactGroup contact = (ContactGroup)contactsByNumber.get(digits);
	                    if (contact != null) {
	                        contact.mergeFrom(user);
	                    }
	                }
					if (alias != null) {
						ContactGroup u2 = (ContactGroup)contactsByAlias.get(Strings.lowerCase((CharSequence)alias));
						if (u2 != null) {
							u2.mergeFrom(user);
						}
					}
				}
			}
		}
		if (targetList != null) {

			for (int i = 0; i < allContacts.size(); i++) {

				ContactGroup entry = (ContactGroup)allContacts.get(i);
				if (entry.hasEntries()) {
					// The copy has no number or alias, only label, name and serial, and then takes
					// the entries, whose SortKey objects are shared, not cloned.
					ContactGroup copy = new ContactGroup(entry.label, entry.displayName, null, null, entry.serialNumber);
					copy.mergeFrom(entry);
					targetList.add(copy);
				}
			}
			// Sorts with ContactComparator: titles that start with a symbol come first and
			// contacts titled by their number come last.
			targetList.sort(collatorComparator());
		}
		return allContacts;
    }

	/**
	 * Takes the first non-empty value among display name, first alias, number and most recent
	 * entry; the last step re-sorts the entries by time.
	 */
	public String getTitle() {

	    String result = this.displayName;
	    if (Strings.isEmpty(result)) {
	        result = getFirstAlias();
        }
        if (Strings.isEmpty(result)) {
	        result = this.number;
        }
        if (Strings.isEmpty(result)) {
			result = getPrimaryEntry();
		}
        return result;
    }

	public void setHidden(boolean value) {

		this.hidden = value;
	}

    /**
     * Each contact goes into at most one category, by priority: a username entry, then an
     * SMS-reachable non-empty number, then a first alias. Null output lists are skipped, but
     * source must not be null.
     */
    public static void partitionContacts(ItemList source,
                                         ItemList selectedUsers,
                                         ItemList names,
                                         ItemList numbers,
                                         ItemList aliases) {

        for (int i = 0; i < source.size(); i++) {

            ContactGroup contact = (ContactGroup)source.get(i);
            String username = contact.getPrimaryEntry();
            if (!Strings.isEmpty(username)) {

                if (names != null) {
                    names.add(username);
                }
                if (selectedUsers != null) {

                    selectedUsers.add(contact);
                }
            } else if (ContactViews.isSmsIntentResolvable(contact.number, "") &&
                       !Strings.isEmpty(contact.number)) {

                if (numbers != null) {
                    numbers.add(contact.number);
                }
            } else if (!Strings.isEmpty(contact.getFirstAlias())) {

                if (aliases != null) {
                    aliases.add(contact.getFirstAlias());
                }
            }
        }
    }

	/**
	 * Returns the shared ContactComparator used to sort groups by title.
	 */
	public static SortComparator collatorComparator() {
		SortComparator c = collatorSorter;
		if (c == null) {
			c = new ContactComparator();
			collatorSorter = c;
		}
		return c;
	}

	public static SortComparator nameComparator() {
		SortComparator c = nameSorter;
		if (c == null) {
			c = new NameComparator();
			nameSorter = c;
		}
		return c;
	}

	/**
	 * Empty text is ignored; otherwise the new SortKey is inserted into the title-ordered list.
	 */
	public void addEntry(String text, long time) {

		if (!Strings.isEmpty(text)) {
			synchronized (this) {
				if (this.entries == null) {
					this.entries = new ObjectList();
				}
				// Restores title order first, because the sorted insert depends on it.
				flushSort();
				BufferPool.addSorted(SortKey.titleComparator(), this.entries, new SortKey(text, time));
			}
		}
	}

	/**
	 * Must be called while holding this object's lock and with entries non-null, as every caller
	 * does.
	 */
	private void flushSort() {

		if (this.sortPending) {
			this.entries.sort(SortKey.titleComparator());
			this.sortPending = false;
		}
	}

	@Override
	public String toString() {

		String result = this.label;
		if (this.displayName != null) {
			result = AppLog.newBuilder(result, "; ").append(this.displayName).toString();
		}
		if (!Strings.isEmpty(this.number)) {
			result = AppLog.newBuilder(result, "; ").append(this.number).toString();
		}
		if (this.aliases != null) {

			result = AppLog.concat(result, "; ");
			for (int i = 0; i < this.aliases.size(); i++) {
				if (i > 0) {
					result = AppLog.concat(result, "|");
				}
				result = AppLog.newBuilder(result).append(this.aliases.get(i)).toString();
			}
		}
		// Entries print in their current order, which is time order or title order depending on
		// sortPending.
		synchronized (this) {
			if (this.entries != null) {

				result += "; ";
				for (int i = 0; i < this.entries.size(); i++) {
					if (i > 0) {
						result += "|";
					}
					result += this.entries.get(i);
				}
			}
			return result;
		}
	}

	// Adds the entries of "other" to this group; "other" is not changed.
	private void mergeFrom(ContactGroup other) {

		if (other == null) {
			return;
		}
		// Holds other's lock and then this one's, so neither list changes while the entries are
		// copied.
		synchronized (other) {
			if (other.entries != null) {
				synchronized (this) {
					if (this.entries == null) {
						this.entries = new ObjectList();
					}
					flushSort();
					for (int i = 0; i < other.entries.size(); i++) {
						// Adds the same SortKey objects, so both groups share them afterwards.
						BufferPool.addSorted(SortKey.titleComparator(), this.entries, other.entries.get(i));
					}
				}
			}
		}
	}

	public boolean hasEntries() {

		synchronized (this) {
			return this.entries != null;
		}
	}

	public boolean removeEntries(ItemList usernames) {

		boolean result = false;
		if (usernames != null) {
			synchronized (this) {
				if (this.entries != null) {

					flushSort();
					for (int i = 0; i < usernames.size(); i++) {

						String s = (String)usernames.get(i);
						if (!Strings.isEmpty(s)) {

							result |= BufferPool.removeSorted(SortKey.titleComparator(), this.entries, s) != null;
							if (this.entries.empty()) {
								this.entries = null;
								// Once the list is gone nothing is left to remove, so the
								// remaining names are skipped.
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Derived only from serialNumber, so two groups with the same serial give the same key.
	 */
	public String getSerialKey() {
		return StringUtils.hashToHex(Long.toString(this.serialNumber));
	}

	public boolean isSameContact(ContactGroup other) {
		if (other == null) {
			return false;
		}
		return this.getSerialKey().equals(other.getSerialKey());
	}

	public ItemList getAliases() {
		return this.aliases;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public String getNumber() {
		return this.number;
	}

	/**
	 * Returns the text of the entry with the largest time; for example, times 100 and 300 give the
	 * text of the 300 entry.
	 */
	public synchronized String getPrimaryEntry() {

		if ((this.entries == null) || this.entries.empty()) {
			return null;
		}
		// Sorts only once until flushSort runs again; later calls reuse the existing time order.
		if (!this.sortPending) {

			this.entries.sort(SortKey.timeComparator());
			this.sortPending = true;
		}
		return ((SortKey)this.entries.get(0)).getText();
	}

	public boolean isPinned() {

		return this.pinned;
	}

	public boolean isHidden() {

		return this.hidden;
	}
}
