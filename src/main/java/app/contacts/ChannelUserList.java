/*
 * Keeps a channel's member list sorted by ChannelUser.getComparator(), guarding the list and its
 * loaded, paused and lastUpdate state with the list's own monitor. setUsers replaces the list
 * wholesale, while applyUpdate applies add and remove arrays and then checks a hash sent with
 * them. verifyHash sets loaded from whether that hash matches the current names. Deltas are
 * ignored while loaded is false, so a full setUsers or a matching hash must come first.
 * takeSnapshot hands out a copy rather than the live list.
 */
package app.contacts;

import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.StringUtils;

import app.util.BufferPool;

import com.seldezo.client.core.Logger;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelUserList {

	/**
	 * Kept in name order between calls, because getUser's findSorted and the binary searches below
	 * rely on it.
	 */
	private final ItemList users = new ObjectList();
	
	private boolean loaded;
	private boolean paused;
	/**
	 * Elapsed-clock time of the last full or incremental update. Zero means there has been none,
	 * which makes takeSnapshot return null.
	 */
	private long lastUpdate;
	
	public void clear() {
		synchronized (users) {
			users.reset();
			lastUpdate = 0;
			paused = false;
			loaded = false;
		}
	}
	
	public void resume() {
		synchronized (users) {
			this.paused = false;
		}
	}
	
	public boolean isReady() {
		synchronized (users) {
			return !this.loaded && !this.paused;
		}
	}
	
	public void pause() {
		synchronized (users) {
			this.paused = true;
		}
	}
	
	/**
	 * Either flag holder may be null. The flags are read under the same lock as the copy, so all
	 * three describe one state.
	 */
	public ItemList takeSnapshot(FlagHolder loaded, FlagHolder paused) {
		synchronized (users) {
			if (loaded != null)
				loaded.setValue(this.loaded);
			if (paused != null)
				paused.setValue(this.paused);
			if (lastUpdate > 0) {
				ItemList res = new ObjectList();
				res.replaceWith(users);
				return res;
			}
			return null;
		}
	}

	public void setUsers(ItemList users) {
		synchronized (this.users) {
			this.users.reset();
			paused = false;
			if (users != null) {
				loaded = true;						
				// A null list leaves the list empty with loaded false and lastUpdate unchanged.
				lastUpdate = TimeUtils.getElapsedMillis();
				this.users.trimTo(users.size());
				this.users.mergeFrom(users);
				// The copied items are sorted afterwards, so the caller's list need not be in name
				// order.
				this.users.sort(ChannelUser.getComparator());
			}
		}
	}
	
	public ChannelUser getUser(String name) {
		synchronized (users) {
			return (ChannelUser)BufferPool.findSorted(ChannelUser.getComparator(), this.users, name);
		}
	}
	
	public boolean addUser(String user) {
		if (MediaUtils.isEmpty(user)) {
			return false;
		}
		synchronized (users) {			
			synchronized (users) {
				// The result is used as an insertion point in 0..size. An index outside that range
				// adds nothing, and an equal name already at the index means the user exists.
				int index = users.binarySearch(ChannelUser.getComparator(), user);
				if (index < 0 || index > users.size()) {
					return false;
				}
				if (index < users.size()) {
					int c = ChannelUser.getComparator().compare(user, users.get(index));
					if (c == 0) {
						return false;
					}
				}
				users.insertAt(ChannelUser.fromName(user), index);
			}
		}	
		return true;
	}
	public void copyFrom(ChannelUserList src) {	
		if (src == null) {
			return;
		}
		synchronized (users) {
			synchronized (src.users) {
				this.paused = src.paused;
				this.loaded = src.loaded;
				this.lastUpdate = src.lastUpdate;
				users.mergeFrom(src.users);
			}
		}
	}
	
	private static SortComparator sortComparator;
	
	/**
	 * The hash covers the names in UTF-8 byte order, each followed by a tab, so it depends only on
	 * names, not on roles or on the case-insensitive list order. Example: users "b" and "A" give
	 * the text "A\tb\t", since 0x41 sorts before 0x62. The hex result is compared ignoring case.
	 */
	private void verifyHash(String hash, Channel channel) {
		SortComparator sortComparator = ChannelUserList.sortComparator;
		if (sortComparator == null) {
			sortComparator = new UserHashComparator(this);
			ChannelUserList.sortComparator = sortComparator;
		}
		StringBuilder sb = new StringBuilder();
		ItemList sortedUsers = new ObjectList();
		// Sorting a copy leaves users in name order.
		sortedUsers.replaceWith(users);
		sortedUsers.sort(sortComparator);
		for (int i = 0; i < sortedUsers.size(); i++) {				
			ChannelUser user = (app.contacts.ChannelUser)sortedUsers.get(i);
			sb.append(user.toTabbedString());
		}
		final String curHash = StringUtils.hashToHex(sb.toString());
		if (curHash.equalsIgnoreCase(hash) ) {
			loaded = true;
		}
		else {
			// With an empty list a wrong hash logs nothing, but the list is still marked not
			// loaded.
			if (!users.empty()) {
				Logger.logWarning("Incorrect channel user list hash for " + channel + " (" + hash + " / " + curHash + ")");
			}
			loaded = false;
		}		
	}
	
	public boolean applyUpdate(String hash, JSONArray add, JSONArray remove, ContactList contacts, Channel channel) {
		synchronized (users) {
			// A bare hash only re-checks the current list and reports no change.
			if (add == null && remove == null && hash != null) {
				verifyHash(hash, channel);
				return false;
			}

			if (!loaded) {
				return false;
			}
			
			boolean needSorting = false;
			
			// Removals run before adds, so a name in both arrays ends up present.
			if (remove != null) {			
				for (int i = 0; i < remove.length(); i++) {
					try {
						Object o = remove.get(i);
						if (o != null) {
							String name = null;
							if (o instanceof String) {
								name = (String)o;
							}
							else if (o instanceof JSONObject) {
								JSONObject jo = (JSONObject)o;
								name = jo.getString("n");
							}						
							if (name != null) {
								int index = BufferPool.indexOfSorted(ChannelUser.getComparator(), users, name);
								if (index >= 0) {
									users.remove(index);
								}
							}
						}
					}
					catch (Throwable t) {
						// do nothing
					}
				}
			}
			
			if (add != null) {
				for (int i = 0; i < add.length(); i++) {
					try {
						Object o = add.get(i);
						if (o != null) {
							String name = null;
							ChannelUser user = null;
							if (o instanceof String) {
								name = (String)o;					
								user = ChannelUser.fromName(name);
							}
							else if (o instanceof JSONObject) {
								JSONObject jo = (JSONObject)o;
								name = jo.getString("n");			
								ContactInfo crosslink = null;
								String cl = jo.optString("c");
								if (!MediaUtils.isEmpty(cl)) {
									// An unknown crosslink is logged, and the user is still added,
									// without one.
									crosslink = contacts.findAccount(cl);
									if (crosslink == null) {
										Logger.logWarning("An unknown crosslink [" + cl + "] is referenced by the user list of " + channel);
									}
								}
								// Roles "r" and flags "u" default to 0 when missing. This create
								// overload always builds a ChannelUserRecord.
								int roles = jo.optInt("r");
								int flags = jo.optInt("u");
								user = ChannelUser.create(name, null, roles, flags, crosslink, null);
							}
							if (user != null) {
								// An existing name is replaced in place. New users are appended
								// and the list is sorted again before the next search and at the end.
								if (needSorting) {
									users.sort(ChannelUser.getComparator());
									needSorting = false;
								}
								int index = BufferPool.indexOfSorted(ChannelUser.getComparator(), users, user);
								if (index >= 0) {
									users.set(index, user);
								}
								else {
									users.add(user);
									needSorting = true;
								}
							}
						}
					}
					catch (Throwable t) {
						//do nothing
					}
				}
			}
			
			// Any delta that gets this far resumes updates and stamps the time, even if no entry
			// changed, and the method returns true.
			paused = false;
			lastUpdate = TimeUtils.getElapsedMillis();
			
			if (needSorting) {
				users.sort(ChannelUser.getComparator());
			}
			
			// The hash is checked after the final sort. A mismatch sets loaded false, and later
			// deltas are then ignored until the list is set again or a hash matches.
			if (hash != null) {
				verifyHash(hash, channel);
			}
			
			return true;
		}
	}
}
