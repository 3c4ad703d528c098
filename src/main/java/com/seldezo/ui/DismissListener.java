/*
 * Callback with a single no-argument onDismiss method.
 */
package com.seldezo.ui;

interface DismissListener {
    void onDismiss();
}
