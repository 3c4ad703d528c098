/*
 * Gives a two-key ordering so a bare String or a String[] search key can be compared against
 * invite entries.
 */
package app.contacts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

/**
 * Orders ChannelInviteEvent entries, plain strings or String arrays by invitedBy, then by name, ignoring
 * case. A String counts as an invitedBy with an empty name. null and other types count as empty.
 */
final class ConversationNameComparator extends SortComparator {
	@Override
	public int compare(Object a, Object b)
	{
		// The empty defaults stand in for null, for unknown types and for a name that a plain
		// String key lacks.
		String a_invitedBy = "";
		String a_conversationName = "";
		String b_invitedBy = "";
		String b_conversationName = "";
		if (a != null)
		{
			if (a instanceof ChannelInviteEvent) {
				ChannelInviteEvent contact = (ChannelInviteEvent)a;
				a_invitedBy = contact.getInvitedBy();
				a_invitedBy = (a_invitedBy == null) ? "" : a_invitedBy;
				a_conversationName = contact.getName();
				a_conversationName = (a_conversationName == null) ? "" : a_conversationName;
			} else if (a instanceof String)
				a_invitedBy = (String)a;
			else if (a instanceof String[]) {
				String[] array = (String[])a;
				// A String[] key must have at least two elements: index 0 is invitedBy and index 1
				// is the name.
				a_invitedBy = array[0];
				a_conversationName = array[1];
			}
		}
		if (b != null)
		{
			if (b instanceof ChannelInviteEvent) {
				ChannelInviteEvent contact = (ChannelInviteEvent)b;
				b_invitedBy = contact.getInvitedBy();
				b_invitedBy = (b_invitedBy == null) ? "" : b_invitedBy;
				b_conversationName = contact.getName();
				b_conversationName = (b_conversationName == null) ? "" : b_conversationName;
			} else if (b instanceof String)
				b_invitedBy = (String)b;
			else if (b instanceof String[]) {
				String[] array = (String[])b;
				b_invitedBy = array[0];
				b_conversationName = array[1];
			}
		}
		
		// The name decides only on an invitedBy tie. A String key "bob" against an entry ("Bob",
		// "x") ties first, then compares an empty name with "x".
		int result = StringUtils.compareIgnoreCase(a_invitedBy, b_invitedBy);
		if (result == 0)
			result = StringUtils.compareIgnoreCase(a_conversationName, b_conversationName);
		return result;
	}
}
