/*
 * Declares one no-argument callback, invoked through run().
 */
package com.seldezo.ui;

public interface ActionCallback {
    void run();
}
