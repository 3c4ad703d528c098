/*
 * Orders any two objects for sorting: AccountImpl instances compare by lowercased display name,
 * with ties broken by lowercased network URL. Null, non-AccountImpl values and null fields count
 * as empty strings, so they sort before any non-empty name.
 */
package com.seldezo.client.accounts;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.SortComparator;

/**
 * Orders accounts case-insensitively by display name, then by network URL.
 */
final class AccountComparator extends SortComparator {

	@Override
	@SuppressWarnings({"all"})
	public int compare(final Object o1, final Object o2) {
		String username1 = "";
        String token1 = "";
		if (o1 != null && (o1 instanceof AccountImpl)) {
			final AccountImpl a1 = (AccountImpl)o1;
			username1 = a1.getDisplayName();
            // A null name or network URL is read as "" so compareTo never sees null.
            if (username1 == null) {
                username1 = "";
            }
            token1 = a1.getNetworkUrl();
            if (token1 == null) {
                token1 = "";
            }
		}

        String username2 = "";
        String token2 = "";
        if (o2 != null && (o2 instanceof AccountImpl)) {
            final AccountImpl a2 = (AccountImpl)o2;
            username2 = a2.getDisplayName();
            if (username2 == null) {
                username2 = "";
            }
            token2 = a2.getNetworkUrl();
            if (token2 == null) {
                token2 = "";
            }
        }

		// For example, "bob" against "Alice" compares "bob" with "alice", which is positive, so
		// Alice sorts first; "Ann" and "ann" tie and fall through to the URL.
		int ret = MediaUtils.lowerCase(username1).compareTo(MediaUtils.lowerCase(username2));
		if (ret != 0) {
			return ret;
		}

        return MediaUtils.lowerCase(token1).compareTo(MediaUtils.lowerCase(token2));
	}

}
