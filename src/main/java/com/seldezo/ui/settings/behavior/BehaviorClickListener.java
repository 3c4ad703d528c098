/*
 * Click handler for the behavior settings activity. Kind 0 opens the behavior screen and kind 1
 * the behavior dialog through ListUtils, each only while the target activity reports isAlive. Any
 * other kind throws a NullPointerException on click.
 */
package com.seldezo.ui.settings.behavior;

import android.view.View;

import com.seldezo.ui.ListUtils;

public final class BehaviorClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Clicks that arrive after the activity stops being alive are ignored.
                if (((SettingsBehaviorActivity)this.target).isAlive()) {
                    ListUtils.openBehaviorScreen((SettingsBehaviorActivity)this.target);
                }
                return;
            case 1:
                if (((SettingsBehaviorActivity)this.target).isAlive()) {
                    ListUtils.openBehaviorDialog((SettingsBehaviorActivity)this.target);
                }
                return;
            default:
                throw null;
        }
    }

    public BehaviorClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
