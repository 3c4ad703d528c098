/*
 * Holds a lower-cased contact name, a bit mask of flags and an active state. The role checks are
 * delegated to ChannelUser helpers. Pinned (0x40) and bits 1, 2, 4 and 0x80 are set here directly.
 */
package com.seldezo.client.core;

import app.contacts.ChannelUser;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.SortComparator;

/**
 * Contains a lower-cased contact name, flag bits and an active state.
 */
public class ContactFlags {
	
	private static SortComparator sharedComparator;
	
	/**
	 * Creates the shared comparator on first use and returns the same instance afterwards.
	 */
	static SortComparator getComparator() {
		if (sharedComparator == null) {
			sharedComparator = new ContactFlagsComparator();
		}
		return sharedComparator;
	}
	
	public ContactFlags(String name, int flags, boolean isActive) {
		this.name = MediaUtils.lowerCase(name);
		this.flags = flags;
		this.active = isActive;
	}
	
	private boolean active;
	String name;
	private int flags;
		
	public boolean hasFlagOne() {
		return ChannelUser.isAdmin(flags);
	}
	
	public boolean isActive() {
		return active;
	}
	
	public boolean isPinned() {
		return (this.flags & 0x40) != 0;
	}
	
	public boolean hasFlagFive() {
		return ChannelUser.isModerator(flags);
	}

	public boolean hasFlagSix() {
		return ChannelUser.isOwner(flags);
	}

	public boolean hasFlagSeven() {
		return ChannelUser.isPrivilegedRole(flags);
	}
	
	public int getFlags() {
		// A negative mask is reported as 0.
		return (flags < 0) ? 0 : flags;
	}
	
	public void setActive(boolean value) {
		this.active = value;
	}
	
	public void setPinned(boolean value) {
		this.flags = value ? (this.flags | 0x40) : (this.flags & ~0x40);
	}
	public void setFlagTwo(boolean value) {
		// Bits 2 and 0x80 exclude each other. For example, flags 0x80 become 0x02 after
		// setFlagTwo(true), and setFlagEighty(true) reverses that.
		this.flags = value ? (this.flags | 2) & ~0x80 : (this.flags & ~2);
	}
	public void setFlagOne(boolean value) {
		this.flags = value ? (this.flags | 1) : (this.flags & ~1);
	}
	
	public void setFlagFour(boolean value) {
		this.flags = value ? (this.flags | 4) : (this.flags & ~4);
	}
	
	public void setFlagEighty(boolean value) {
		this.flags = value ? (this.flags | 0x80) & ~2 : (this.flags & ~0x80);
	}

}
