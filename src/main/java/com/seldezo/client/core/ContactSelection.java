/*
 * Holds the current channel, subchannel and channel user as one selection, which callers change
 * through update and compare through matches or areEqual. update is synchronized, but the getters
 * read fields without locking. Each getter copies a field into a local first, so its checks work
 * on one read of that field. copy builds a new selection through the three-argument constructor,
 * which itself goes through update.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import com.seldezo.platform.MediaUtils;

public class ContactSelection {
	public ContactSelection() {
	}

	public ContactSelection copy() {
		return new ContactSelection(this.channel, this.subchannel, this.settings);
	}

	/**
	 * Returns whether anything changed, paired with the previous channel on a change or the
	 * current channel otherwise. Channels compare by identity, subchannels null-safely, and users
	 * through sameUser.
	 */
	public synchronized ResultHolder update(ContactItem channel, String subchannel, ChannelUser settings) {
		boolean sameSettings = ChannelUser.sameUser(this.settings, settings);
		if ((this.channel != channel) || (StringUtils.compareNullSafe(this.subchannel, subchannel) != 0) || (!sameSettings)) {
			ContactItem prev = this.channel;
			this.channel = channel;
			this.subchannel = subchannel;
			// A null user clears the stored one. A different user is stored as a fresh ChannelUser
			// built from its parts rather than the caller's object. When sameUser holds, the
			// stored object is kept.
			if (settings == null) {
				this.settings = null;
			} else if (!sameSettings) {
				this.settings = ChannelUser.create(settings.getDisplayName(), settings.getTag(),
						settings.getRoles(), settings.getFlags(), settings.getCrosslink(), settings.getRoleTag());
			}
			return new ResultHolder(true, prev);
		}
		return new ResultHolder(false, this.channel);
	}
	
	/**
	 * Returns the stored user's display name, or null when no user is set.
	 */
	public String getSettingsId() {
		ChannelUser settings = this.settings;
		return settings != null ? settings.getDisplayName() : null;
	}
	
	public int getSettingsLevel() {
		ChannelUser settings = this.settings;
		return settings != null ? settings.getRoles() : 0;
	}
	
	/**
	 * Unlike getChannel, returns null for a channel that cannot receive.
	 */
	public ContactItem getActiveChannel() {
		ContactItem channel = this.channel;
		if ((channel != null) && channel.canReceive()) {
			return channel;
		}
		return null;
	}
	
    public ContactItem getChannel() {
    	return channel;
    }
    
    private ContactItem channel;

    /**
     * Never returns null: an unset subchannel reads as an empty string.
     */
    public String getSubchannel() {
    	String subchannel = this.subchannel;
    	return subchannel != null ? subchannel : "";
    }
    
    private String subchannel;
    
    /**
     * Ready only for a type-1 channel that also has a non-empty subchannel or a stored user.
     */
    public boolean isReady() {
    	ContactItem channel = this.channel;
    	return (channel != null) && (channel.getType() == 1) &&
    			(!MediaUtils.isEmpty(subchannel) || (settings != null));
    }

	public boolean hasChannel() {
		return channel != null;
	}

    @Override
    public String toString() {
    	ContactItem channel = this.channel;
    	if (channel == null) {
    		return "<empty>";
    	}
    	StringBuilder b = new StringBuilder(channel.toString());
    	// For example, a channel with no subchannel but a user prints as "channel / <no
    	// subchannel> / user", while a channel with neither prints alone.
    	if ((this.subchannel != null) || (settings != null)) {
    		b.append(" / ");
    		String subchannel = this.subchannel;
    		b.append(subchannel != null ? subchannel : "<no subchannel>");
        	if (settings != null) {
        		b.append(" / ");
        		b.append(settings);
        	}
    	}
    	return b.toString();
    }
	
	/**
	 * Fills the fields through update, so a user passed here is copied under the same rules.
	 */
	public ContactSelection(ContactItem channel, String subchannel, ChannelUser settings) {
		update(channel, subchannel, settings);
	}

	/**
	 * Compares raw fields, with the channel by identity; areEqual instead accepts channels for
	 * which same holds and reads a null subchannel as empty.
	 */
	public boolean matches(ContactItem channel, String subchannel, ChannelUser settings) {
		return (this.channel == channel) && (StringUtils.compareNullSafe(this.subchannel, subchannel) == 0) &&
				(ChannelUser.sameUser(this.settings, settings));
	}
	
	public static boolean areEqual(ContactSelection c1, ContactSelection c2) {
		if (c1 == c2) {
			return true;
		}
		if ((c1 == null) || (c2 == null)) {
			return false;
		}
		ContactItem channel1 = c1.channel;
		ContactItem channel2 = c2.channel;
		// Channels match when they are the same object or channel1.same(channel2) holds; a null
		// first channel against a non-null second fails.
		if ((channel1 != channel2) && ((channel1 == null) || !channel1.same(channel2))) {
			return false;
		}
		// Uses getSubchannel, so a null subchannel compares as empty text.
		if (StringUtils.compareText(c1.getSubchannel(), c2.getSubchannel()) != 0) {
			return false;
		}
		return ChannelUser.sameUser(c1.settings, c2.settings);
	}

	public boolean matchesSubchannel(String subchannel) {
		return StringUtils.compareNullSafe(subchannel, this.subchannel) == 0;
	}
		
	/**
	 * Changes the stored user object in place; without a user the call does nothing.
	 */
	public void setFlag(int flag, boolean on) {
		ChannelUser settings = this.settings;
		if (settings != null) {
			settings.setFlag(flag, on);
		}
	}
	
	public ChannelUser getSettings() {
		return settings;
	}

	/** A selection with a contact (notification actions open or message it). */
	public boolean isValid() {
		// Delegates to hasChannel, so the channel's canReceive state does not matter here.
		return hasChannel();
	}

	public ContactItem getContact() {
		return getChannel();
	}

	/** The name of the selected channel user, or null. */
	public String getChannelUser() {
		ChannelUser settings = this.settings;
		// Returns getName, whereas getSettingsId returns the display name.
		return (settings != null) ? settings.getName() : null;
	}

	/** The roles of the selected channel user, 0 without one. */
	public int getChannelUserRoles() {
		ChannelUser settings = this.settings;
		// Gives the same value as getSettingsLevel.
		return (settings != null) ? settings.getRoles() : 0;
	}
	
	private ChannelUser settings;
}
