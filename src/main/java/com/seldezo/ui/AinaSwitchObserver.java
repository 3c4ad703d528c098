package com.seldezo.ui;

import com.seldezo.client.core.ConfigObserver;

/**
 * Watches the AINA SPP setting for the PTT button pairing screen: a change refreshes the
 * screen's switch (AddPttButtonActivity.refreshAinaSwitch), on the main thread.
 */
final class AinaSwitchObserver implements ConfigObserver {
    private final AddPttButtonActivity activity;

    AinaSwitchObserver(AddPttButtonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.runOnUiThread(() -> AddPttButtonActivity.refreshAinaSwitch(activity));
    }
}
