/*
 * Three display modes for a message list; the constants carry no behavior of their own.
 */
package com.seldezo.ui;

public enum MessageListMode {
    NORMAL,
    HISTORY,
    HISTORY_SEND_TEXT
}
