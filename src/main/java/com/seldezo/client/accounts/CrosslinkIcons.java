/*
 * Builds an icon name by appending "-crosslink-icon-" to AccountImpl.accountKey, returning null
 * unless both username and URL are non-empty.
 */
package com.seldezo.client.accounts;

import com.seldezo.platform.MediaUtils;

public class CrosslinkIcons {

    // See AccountImpl.accountKey()
    public static String makeCrosslinkIconName(String username, String networkUrl) {
        if (MediaUtils.isEmpty(username) || MediaUtils.isEmpty(networkUrl)) {
            return null;
        }
        return AccountImpl.accountKey(username, networkUrl) + "-crosslink-icon-";
    }

}
