/*
 * Single-method callback for anything that can be told to refresh.
 */
package com.seldezo.ui;

public interface Refreshable {
    void refresh();
}
