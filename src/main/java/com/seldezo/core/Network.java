package com.seldezo.core;

/**
 * The network the client is signed in to, as the about, accounts and sign-in screens show it.
 * Implemented by the client's profile of the active network.
 */
public interface Network {

    /** The network's domain (for a custom-domain network) or null. */
    String getDomain();

    String getProductName();

    /** The network address of the signed-in account. */
    String getUrl();

    /** The network's name: its domain, or the product name without one. */
    default String getName() {
        String domain = getDomain();
        return (domain != null && !domain.isEmpty()) ? domain : getProductName();
    }

    /** True for a network with a domain of its own. */
    default boolean hasCustomDomain() {
        String domain = getDomain();
        return domain != null && !domain.isEmpty();
    }

    /** The network's web address, where its pages (about, password reset) are. */
    default String getWebsite() {
        return getUrl();
    }

    /** The name a screen shows for the network. */
    default String getDisplayName() {
        return getName();
    }

    /** The name the about screen shows for this build's network. */
    default String getBuildName() {
        return getName();
    }
}
