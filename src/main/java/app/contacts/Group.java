/*
 * A contact group built on Channel with voice, transmitting and opening turned off. Its members
 * are ContactItems kept in ContactList.nameOrder() under the member list's own lock. Online and
 * subscriber counts are not stored: both setters do nothing, and getOnlineCount counts the members
 * on each call. clone copies the channel fields, group info and members into a new Group.
 */
package app.contacts;

import app.collections.ItemList;

import app.util.BufferPool;

import com.seldezo.platform.ObjectList;

public class Group extends Channel {
	public Group(String name, boolean connected) {
		super(name, null, false, connected, 3);
		permissionFlags = 1;
	}

	@Override
	public boolean supportsVoice() {
		return false;
	}

	@Override
	public String getTypeLabel() {
		return "Group";
	}
	
	@Override
	public boolean isOpenable() {
		return false;
	}

	@Override
	public boolean canTransmit() {
		return false;
	}

	@Override
	public String toString() {
		return "group " + name;
	}

	@Override
	public void resetFields() {
		super.resetFields();
		// Resetting the channel fields also empties the members.
		clearMembers();
	}

	private final ItemList groupMembers = new ObjectList();

	// 1 once ContactList re-reads a listed group from the account's groups (members rebuilt).
	int sortMode;

	@Override
	public int getMemberCount() {
		synchronized (groupMembers) {
			return groupMembers.size();
		}
	}

	protected void copyMembersTo(Group c) {
		if (c == null) {
			return;
		}
		synchronized (groupMembers) {
			synchronized (c.groupMembers) {
				c.groupMembers.mergeFrom(groupMembers);
			}
		}
	}

	public ItemList getGroupMembers() {
		// Returns the live list, not a copy. This class locks on that list for every access.
		return groupMembers;
	}

	public void clearMembers() {
		synchronized (groupMembers) {
			groupMembers.reset();
		}
	}

	public void addMember(ContactItem item) {
		synchronized (groupMembers) {
			// Inserting in name order lets containsMember's sorted search find the member.
			BufferPool.insertSorted(ContactList.nameOrder(), groupMembers, item);
		}
	}

	public boolean containsMember(ContactItem item) {
		synchronized (groupMembers) {
			return item != null && BufferPool.findSorted(ContactList.nameOrder(), groupMembers, item) != null;
		}
	}

	@Override
	public void setOnlineCount(int count) {
	}
	
	@Override
	public String getDescription() {
		return this.description;
	}
	
	@Override
	public void setDescription(String value) {
		this.description = value;
	}

	@Override
	public int getOnlineCount() {
		int res = 0;
		synchronized (groupMembers) {
			for (int i = 0; i < groupMembers.size(); i++) {
				ContactItem m = (ContactItem)groupMembers.get(i);
				int status = m.getEffectiveStatus();
				// Members with status 0 or 1 are not counted, and the total is raised by one
				// afterwards. Example: three members with statuses 0, 2 and 5 give 2 + 1 = 3.
				if (status != 0 && status != 1) {
					res++;
				}
			}
			res++;
			return res;
		}
	}
		
	@Override
	public ContactItem clone() {
		Group c = new Group(name, connected);
		copyInto(c);
		setGroupInfo(c);
		// Members are merged in while holding this group's list and then the copy's.
		copyMembersTo(c);
		return c;
	}

	@Override
	public void setSubscriberCount(int count) {
	}

	@Override
	public app.picture.cache.Contact createHistory() {
		return null;
	}
}
