/*
 * A ChannelUserRecord that can be filled from any ChannelUser and copied field by field. copyFrom
 * reads name directly and the rest through getters, so a plain ChannelUser gives a null tag, zero
 * roles and flags, and no crosslink.
 */
package app.contacts;

public class ChannelUserSnapshot extends ChannelUserRecord {
	/**
	 * Copies every field by hand.
	 */
	public void copyFrom(ChannelUser user) {
		name = user.name;
		tag = user.getTag();
		roles = user.getRoles();
		flags = user.getFlags();
		crosslink = user.getCrosslink();
		roleTag = user.getRoleTag();
	}
	
	@Override
	public ChannelUserSnapshot copy() {
		ChannelUserSnapshot snapshot = new ChannelUserSnapshot();
		snapshot.name = this.name;
		snapshot.tag = this.tag;
		snapshot.roles = this.roles;
		snapshot.flags = this.flags;
		snapshot.crosslink = this.crosslink;
		snapshot.roleTag = this.roleTag;
		return snapshot;
	}
}
