/*
 * Receives a CheckBoxEx and its new integer state whenever that check changes.
 */
package com.seldezo.ui;

public interface CheckListener {

    void onCheckChanged(CheckBoxEx check, int state);
}
