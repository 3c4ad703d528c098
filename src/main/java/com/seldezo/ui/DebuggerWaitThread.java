/*
 * Thread that blocks until a debugger attaches, then calls ThreadSpawner.spawn, ignoring any
 * Throwable from either step.
 */
package com.seldezo.ui;

import android.os.Debug;

class DebuggerWaitThread extends Thread {
    DebuggerWaitThread(SeldezoBase base) {}

    @Override
    public void run() {
        try {
            Debug.waitForDebugger();
            ThreadSpawner.spawn();
        } catch (Throwable t) {
            // ignored
        }
    }
}
