/*
 * Something with optional display text and an optional label string.
 */
package com.seldezo.client.core

interface Labeled
{
    public val displayText: CharSequence?
    val label: String?
}
