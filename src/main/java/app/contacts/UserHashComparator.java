/*
 * Orders channel users and plain names by the unsigned bytes of their UTF-8 encoding, so the order
 * is case-sensitive and does not depend on locale. ChannelUserList.verifyHash sorts with it before
 * hashing the names.
 */
package app.contacts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

class UserHashComparator extends SortComparator {
	UserHashComparator(ChannelUserList list) {
		
	}	
	
	@Override
	public int compare(Object lhs, Object rhs) {		
		String s1 = null;
		String s2 = null;
		
		if (lhs != null) {
			if (lhs instanceof ChannelUser)
				s1 = ((ChannelUser)lhs).name;
			else if (lhs instanceof String)
				s1 = (String)lhs;
		}

		if (rhs != null) {
			if (rhs instanceof ChannelUser)
				s2 = ((ChannelUser)rhs).name;
			else if (rhs instanceof String)
				s2 = (String)rhs;
		}
		
		byte[] b1 = s1 == null ? new byte[0] : StringUtils.toUtf8Bytes(s1);
		byte[] b2 = s2 == null ? new byte[0] : StringUtils.toUtf8Bytes(s2);
		for (int i = 0; i < Math.min(b1.length, b2.length); i++) {
			// & 0xff reads bytes as 0..255, so non-ASCII bytes (0x80 and up) sort after ASCII
			// rather than as negative values.
			int c1 = b1[i] & 0xff;
			int c2 = b2[i] & 0xff;			
			if (c1 > c2) {
				return 1;
			}
			else if (c1 < c2) {				
				return -1;
			}
		}
		// When one name is a prefix of the other, the shorter one sorts first; for example "ab"
		// comes before "abc". A null name counts as empty.
		if (b1.length > b2.length) {
			return 1;
		}
		else if (b1.length < b2.length) {
			return -1;
		}		
		return 0;
	}	
}
