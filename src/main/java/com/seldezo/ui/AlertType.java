/*
 * Enumerates the two alert kinds, TEXT and ALERT, that callers choose between.
 */
package com.seldezo.ui;

public enum AlertType {

    TEXT, ALERT;
}
