package com.seldezo.client.accounts;

/**
 * An account as the screens and settings handle it: an AccountRecord plus the questions they
 * ask of it (which id, same account as another, kept after exit, signed in).
 */
public interface Account extends CurrentAccount {

    /** The id storage is keyed by (notifications are keyed by the device id). */
    default String getAccountId() {
        return getId();
    }

    /** True for the same account: another record with the same user and network, or its id, user name or device id (the notifications' account id). */
    default boolean matches(Object other) {
        if (other instanceof AccountRecord) {
            return isEquivalent((AccountRecord) other);
        }
        if (other instanceof String) {
            return other.equals(getId()) || other.equals(getDisplayName()) || other.equals(getDeviceUniqueIdentifier());
        }
        return false;
    }

    /** An account of a network-less (mesh, offline) setup: it names no network. */
    default boolean isMesh() {
        String network = getNetworkUrl();
        return network == null || network.length() == 0;
    }

    /** Kept when the app exits (the user chose to remember it). */
    default boolean isRemembered() {
        return isRemovedOnExit();
    }

    default boolean isPermanent() {
        return isRemembered();
    }

    default boolean isSignedIn() {
        return isLoggedIn();
    }

    /** The user name of the account. */
    default String getUsername() {
        return getDisplayName();
    }

    /** The id this device has for the account (the device id the account stores). */
    default String getDeviceUniqueIdentifier() {
        return getDeviceId();
    }
}
