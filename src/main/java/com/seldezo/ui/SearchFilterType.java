/*
 * Two kinds of search filter: by language or by channel type.
 */
package com.seldezo.ui;

enum SearchFilterType {
    LANGUAGE,
    CHANNEL_TYPE,
}
