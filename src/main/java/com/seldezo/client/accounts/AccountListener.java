/*
 * Callback interface with a single notifyChanged method that takes no arguments and returns
 * nothing.
 */
package com.seldezo.client.accounts;

public interface AccountListener {

    void notifyChanged();

}
