/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.seldezo.client.core;

class PlaceholderPacket {
}
