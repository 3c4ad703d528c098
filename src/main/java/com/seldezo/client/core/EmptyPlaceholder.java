/*
 * Declares a package-private class with no members.
 */
package com.seldezo.client.core;

class EmptyPlaceholder {
}
