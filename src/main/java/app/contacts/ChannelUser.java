/*
 * Models one member of a channel's user list: a name plus role bits. The create overloads return
 * ChannelContact, Rank or ChannelUserRecord depending on which of crosslink, roles and tag they
 * are given. Identity and order both go through the shared UserNameComparator, so compareTo,
 * sameUser and sameName all compare upper-cased names. Role masks are 0x01 owner, 0x02 moderator,
 * 0x40 operator and 0x80 admin, and mergeRoles clears some of them when another is granted. toJson
 * and fromJson round-trip a user, with the "t" tag choosing the class to rebuild.
 */
package app.contacts;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.SortComparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUser implements Comparable<Object> {
	protected String name;

	protected ChannelUser() {
	}

	protected ChannelUser(String name) {
		this.name = name;
	}

	private static SortComparator userComparator;

	/**
	 * An empty name gives null. A crosslink makes a ChannelContact; without one a plain
	 * ChannelUser is built.
	 */
	public static ChannelUser create(String name, String crosslink) {
		if (MediaUtils.isEmpty(name)) {
			return null;
		}
		if (MediaUtils.isEmpty(crosslink)) {
			return new ChannelUser(name);
		}
		return new ChannelContact(name, crosslink);
	}

	public static ChannelUser fromName(String name) {
		if (MediaUtils.isEmpty(name)) {
			return null;
		}
		return new ChannelUser(name);
	}

	/**
	 * Created once and cached in a static field. ChannelUserList also sorts and searches its users
	 * with this comparator.
	 */
	public static SortComparator getComparator() {
		SortComparator comparator = userComparator;
		if (comparator != null) {
			return comparator;
		}
		comparator = new UserNameComparator();
		userComparator = comparator;
		return comparator;
	}

	@Override
	public int compareTo(Object other) {
		ChannelUser user = (ChannelUser)other;
		// Throws ClassCastException when other is not a ChannelUser, even though the comparator
		// itself also accepts strings.
		return getComparator().compare(this, user);
	}

	public String getName() {
		return this.name;
	}

	public String getDisplayName() {
		return this.name;
	}

	/**
	 * A base user has no roles, so isPrivate is true and hasRole, isOperator and isAdmin are false
	 * unless a subclass overrides this.
	 */
	public int getRoles() {
		return 0;
	}

	public String getTag() {
		return null;
	}

	protected String getJsonTag() {
		return null;
	}

	public String getRoleTag() {
		return null;
	}

	public int getFlags() {
		return 0;
	}

	/** Session flags are kept by the users that carry them (ChannelUserRecord); others have none. */
	public void setFlags(int flags) {
	}

	/** Sets or clears session flag bits: 2 talker, 4 muted, 64 banned, 128 contact-list mark. */
	public void setFlag(int flag, boolean value) {
		// Reads the current bits, changes one and writes the result back. On the base class
		// setFlags drops it, so nothing changes there. Example: flags 6 with setFlag(4, false)
		// gives 6 & ~4 = 2.
		setFlags(value ? (getFlags() | flag) : (getFlags() & ~flag));
	}

	/**
	 * The name followed by a tab. ChannelUserList.verifyHash joins these to build the text it
	 * hashes.
	 */
	public String toTabbedString() {
		return this.name + "\t";
	}

	@Override
	public String toString() {
		if (MediaUtils.isEmpty(this.name)) {
			return "<no user>";
		}
		return this.name;
	}

	public boolean isOperator() {
		return (getRoles() & 0x40) != 0;
	}

	/** A plain member, with no role bit at all: a message for this user is a private one. */
	public boolean isPrivate() {
		return getRoles() == 0;
	}

	public boolean isPrivileged() {
		return isPrivilegedRole(getRoles());
	}

	/** Whether this user holds the admin role (0x80). */
	public boolean isAdmin() {
		return isAdmin(getRoles());
	}

	/** Whether this is the user of the given account (names compared as sameName does). */
	public boolean isSameUser(com.seldezo.client.accounts.Account account) {
		return (account != null) && sameName(account.getUsername());
	}

	/** Whether this is the signed-in user. */
	public boolean isSelf() {
		com.seldezo.client.core.ClientSession client = com.seldezo.platform.AppServices.getClient();
		return (client != null) && isSameUser(client.getAccount());
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("n", this.name);
			String t = getJsonTag();
			if (t != null) {
				json.put("t", t);
			}
		}
		catch (JSONException ignored) {
			
		}
		return json;
	}
	
	public static ChannelUser fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		ChannelUser user = null;
		// optString gives an empty string for a missing key. That matches no case, so the record
		// is rebuilt as a plain ChannelUser.
		String t = json.optString("t");
		if (t != null) {
			switch (t) {
			case "cuwfnaraclas":
				user = new ChannelUserRecord();
				break;
			case "cuwfnar":
				user = new Rank();
				break;
			case "cuwfn":
				user = new ChannelContact();
				break;					
			}
		}
		if (user == null) {
			user = new ChannelUser();
		}
		// The chosen instance fills itself from the same object. The base class reads only "n".
		user.loadFromJson(json);
		return user;
	}
	
	protected void loadFromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		// The null default leaves a missing "n" as a null name rather than an empty one.
		this.name = json.optString("n", null);
	}

	public static ChannelUser create(String name, String crosslink, int roles) {
		if (MediaUtils.isEmpty(name)) {
			return null;
		}
		return new Rank(name, crosslink, roles);
	}

	/**
	 * Without a tag, flags, role tag, info and status are not passed on, and a Rank is built from
	 * name, crosslink and roles.
	 */
	public static ChannelUser create(String name, String crosslink, int roles, int flags, String tag, String roleTag, String info, String status) {
		if (MediaUtils.isEmpty(name)) {
			return null;
		}
		if (MediaUtils.isEmpty(tag)) {
			return new Rank(name, crosslink, roles);
		}
		return new ChannelUserRecord(name, crosslink, roles, flags, tag, roleTag, info, status);
	}

	public ChannelUser copy() {
		return new ChannelUser(name);
	}

	/**
	 * Always builds a ChannelUserRecord; this overload has no empty-name check.
	 */
	public static ChannelUser create(String name, String crosslink, int roles, int flags, ContactInfo channel, String status) {
		return new ChannelUserRecord(name, crosslink, roles, flags, channel, status);
	}

	/**
	 * Two nulls count as the same user. One null and one non-null do not.
	 */
	public static boolean sameUser(ChannelUser user1, ChannelUser user2) {
		if (user1 != null) {
			return user2 != null && user1.sameUser(user2);
		}
		return user2 == null;
	}

	public void setRoles(int roles) {
		// Classes that hold roles override this. applyRoleFlags calls it only when the merged
		// roles differ from the current ones.
		throw new RuntimeException("ChannelUser.setRoles() not implemented");
	}

	public boolean sameUser(ChannelUser user) {
		if ((user == null) || (getComparator().compare(this, user) != 0)) {
			return false;
		}
		return true;
	}
	
	public boolean hasRole() {
		// 0x83 covers owner, moderator and admin. Operator (0x40) alone does not count as a role
		// here.
		return (getRoles() & 0x83) != 0;
	}

	/**
	 * Returns whether the roles changed, and writes them only in that case.
	 */
	public boolean applyRoleFlags(int flags, boolean setFlags) {
		int roles = getRoles();
		int newRoles = mergeRoles(roles, flags, setFlags);
		if (newRoles != roles) {
			setRoles(newRoles);
			return true;
		}
		return false;
	}

	public boolean sameName(String name) {
		return getComparator().compare(this, name) == 0;
	}
			
	public ContactInfo getCrosslink() {
		return null;
	}

	/**
	 * A user who reaches the channel through a crosslink (an account of another network): not one
	 * to answer or moderate as the channel's last speaker.
	 */
	public boolean isClosed() {
		return getCrosslink() != null;
	}

	public static boolean hasAnyRole(int roles) {
		return (roles & 0x83) != 0;
	}

	public static boolean isAdmin(int roles) {
		return (roles & 0x80) != 0;
	}

	public static boolean isModerator(int roles) {
		return (roles & 0x02) != 0;
	}

	public static boolean isOwner(int roles) {
		return (roles & 0x01) != 0;
	}

	/**
	 * Granting clears other bits: owner clears 0x40, admin clears 0x42, moderator clears 0xc0.
	 * Only the first matching branch runs, so flags 0x81 clears just 0x40. Example: roles 0x40
	 * granted 0x80 gives 0xC0 & ~0x42 = 0x80. Revoking only clears the given bits.
	 */
	public static int mergeRoles(int roles, int flags, boolean add) {
		int res = roles;
		if (add) {
			res |= flags;
			if ((flags & 0x01) != 0) {
				res &= ~0x40;
			}
			else if ((flags & 0x80) != 0) {
				res &= ~0x42;
			}
			else if ((flags & 0x02) != 0) {
				res &= ~0xc0;
			}
		}
		else {
			res &= ~flags;
		}
		return res;
	}
	
	public static boolean isPrivilegedRole(int roles) {
		// 0x87 adds the 0x04 bit to hasAnyRole's mask, so roles of exactly 4 count as privileged
		// but not as having a role.
		return (roles & 0x87) != 0;
	}
}
