/*
 * Package-private contract for items that can be dismissed or refreshed.
 */
package com.seldezo.ui;

interface Dismissible {
    void dismiss();

    void refresh();
}
