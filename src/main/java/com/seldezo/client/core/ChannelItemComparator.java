/*
 * Orders a mix of ContactItem and PacketRequest entries: first by the contact list's name order on
 * the contact, then case-insensitively by subchannel text.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import com.seldezo.platform.SortComparator;

final class ChannelItemComparator extends SortComparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		ContactItem c1 = null;
		// A plain ContactItem keeps an empty subchannel, and a PacketRequest contributes its
		// request contact and its reply's subchannel.
		String g1 = "";
		if (arg0 instanceof ContactItem) {
			c1 = (ContactItem)arg0;
		} else if (arg0 instanceof PacketRequest) {
			PacketRequest m1 = (PacketRequest)arg0;
			c1 = m1.request;
			g1 = m1.reply.getSubchannel();
		}
		ContactItem c2 = null;
		String g2 = "";
		if (arg1 instanceof ContactItem) {
			c2 = (ContactItem)arg1;
		} else if (arg1 instanceof PacketRequest) {
			PacketRequest m2 = (PacketRequest)arg1;
			c2 = m2.request;
			g2 = m2.reply.getSubchannel();
		}
		// Entries for the same contact fall through to the subchannel comparison, so a bare
		// contact sorts by empty text against its requests.
		int sk = ContactList.nameOrder().compare(c1, c2);
		if (sk != 0) {
			return sk;
		}
		return StringUtils.compareIgnoreCase(g1, g2);
	}
}
