/*
 * Two modes, SUGGEST and CHANNEL, with no fields or behaviour.
 */
package com.seldezo.ui;

enum SuggestionMode {
    SUGGEST,
    CHANNEL
}
