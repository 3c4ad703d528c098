/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.seldezo.platform;

class EmptyPlaceholder {
}
