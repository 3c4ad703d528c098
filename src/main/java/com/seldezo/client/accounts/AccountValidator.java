package com.seldezo.client.accounts;

import com.seldezo.core.Network;

import org.json.JSONObject;

/**
 * The account a sign-in, sign-up or search screen works with: user name, password and network
 * (host of the network URL; empty for the public network). It is an account (the client adds and
 * signs in to it) that screens also compare with the client's current one, so a late answer is
 * only acted on while the same account is still used.
 */
public class AccountValidator extends AccountImpl {

    public AccountValidator() {
        super();
    }

    public AccountValidator(String username, String password, String networkUrl) {
        super(username, password, networkUrl);
    }

    /** Takes every field of account (all cleared for null). */
    public void setAccount(AccountRecord account) {
        copyFrom(account);
    }

    /** Reads an account as the accounts list stores it; false (nothing changed) for an unusable one. */
    public boolean load(JSONObject json) {
        return fromJson(json);
    }

    public String getUsername() {
        return getDisplayName();
    }

    /** The password typed or stored for the account (not a server token). */
    @Override
    public String getPassword() {
        return getAccountPassword();
    }

    public void setPassword(String password) {
        updatePassword(password != null ? password : "");
    }

    /** An account of a network of its own (a work network) rather than the public one. */
    public boolean isWorkAccount() {
        return !isMesh();
    }

    /** Same user, network, password and settings as other; false for null. */
    public boolean isSameAs(AccountRecord other) {
        return (other != null) && isPeerOf(other);
    }

    /** True while account (the client's current one) is on this account's network. */
    public boolean isValidServer(AccountRecord account) {
        return (account != null) && equalsNormalized(getNetworkUrl(), account.getNetworkUrl());
    }

    /** The account's own network, or null for the public network (callers then use the default). */
    public Network getNetwork() {
        final String host = getNetworkUrl();
        if ((host == null) || host.isEmpty()) {
            return null;
        }
        return new Network() {
            @Override
            public String getDomain() {
                return host;
            }

            @Override
            public String getProductName() {
                return host;
            }

            @Override
            public String getUrl() {
                return "https://" + host;
            }
        };
    }

    /** True if networkUrl names the network of domain (hosts compared). */
    public static boolean matches(String networkUrl, String domain) {
        return equalsNormalized(networkUrl, domain);
    }

    /** True if the two network URLs name the same network (hosts compared). */
    public static boolean sameNetwork(String networkUrl, String otherUrl) {
        return equalsNormalized(networkUrl, otherUrl);
    }
}
