/*
 * Keeps a username and password under this object's lock and checks later credentials against
 * them. Setting credentials also starts the inherited cache with a store built from the pair.
 * Until the cache reports it is running, any credentials match.
 */
package app.picture.cache;

import app.collections.PrefixedStore;
import app.collections.StringUtils;

import com.seldezo.client.accounts.CrosslinkIcons;

public class AccountLoginService extends PictureCache {
    public AccountLoginService() {
        super(100, 4, 1, false);
    }

    private String username;
    private String password;

    public boolean matchesCredentials(String username, String password) {
        synchronized (this) {
            if (!isRunning()) {
                // While not running, no stored pair is checked, so callers get a match for any
                // input.
                return true;
            }
            if (StringUtils.compareText(username, this.username) != 0) {
                return false;
            }
            return StringUtils.compareText(password, this.password) == 0;
        }
    }

    public void setCredentials(String username, String password) {
        synchronized (this) {
            this.username = username;
            this.password = password;
        }
        // This runs after the lock is released, so the new fields are already stored when start is
        // called.
        super.start(new PrefixedStore(
            CrosslinkIcons.makeCrosslinkIconName(username, password)));
    }
}
