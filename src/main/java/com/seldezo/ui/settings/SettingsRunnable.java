package com.seldezo.ui.settings;

import com.seldezo.platform.AppGlobals;
import com.seldezo.ui.settings.notifications.SoundFilesStore;

/**
 * Kind 0 reloads the SoundFilesStore target from the current config. Kind 1 invokes the action of
 * a DeferredSettingObserver target. Any other kind throws.
 */
public final class SettingsRunnable implements Runnable {

    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((SoundFilesStore)this.target).clear();
                ((SoundFilesStore)this.target).setConfig(AppGlobals.getConfig());
                return;
            case 1:
                ((DeferredSettingObserver)this.target).action.invoke();
                return;
            default:
                throw null;
        }
    }

    public SettingsRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
