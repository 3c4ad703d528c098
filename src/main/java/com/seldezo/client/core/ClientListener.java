/*
 * Adds no members of its own, so a ClientListener is just a ConnectionCallback.
 */
package com.seldezo.client.core;

public interface ClientListener extends ConnectionCallback {}
