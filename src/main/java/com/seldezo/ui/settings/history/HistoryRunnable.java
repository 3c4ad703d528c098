/*
 * Deferred task selected by kind. Kind 0 refreshes the SettingsHistoryActivity reached through the
 * parent of a ClearHistoryRunnable target, and kind 1 invokes the target as a Kotlin Function0.
 * Any other kind throws a NullPointerException.
 */
package com.seldezo.ui.settings.history;

public final class HistoryRunnable implements Runnable {

    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SettingsHistoryActivity.refresh(((ClearHistoryRunnable)this.target).parent.activity);
                return;
            case 1:
                ((kotlin.jvm.functions.Function0) this.target).invoke();
                return;
            default:
                throw null;
        }
    }

    public HistoryRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
