/*
 * A single click listener class for the notification settings screens, where kind selects both the
 * expected target type and the action run on click. Kinds 0, 1 and 6 act on a view model target,
 * while kinds 2 to 5 read the current item from a SoundItemViewHolder and act on that.
 */
package com.seldezo.ui.settings.notifications;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    public SettingsClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ResetToDefaultViewModel vm0 = (ResetToDefaultViewModel) target;
                // A null view model target makes the click do nothing instead of throwing.
                if (vm0 != null) {
                    vm0.resetToDefault();
                }
                break;
            case 1:
                CustomSoundFileViewModel vm1 = (CustomSoundFileViewModel) target;
                if (vm1 != null) {
                    vm1.delete();
                }
                break;
            case 2:
                SoundItemViewHolder holder2 = (SoundItemViewHolder) target;
                // The holder itself is dereferenced, so it must not be null, but a holder with no
                // bound item ignores the click.
                SoundSettingViewModel item2 = (SoundSettingViewModel) holder2.getItem();
                if (item2 != null) {
                    item2.playSound();
                }
                break;
            case 3:
                SoundItemViewHolder holder3 = (SoundItemViewHolder) target;
                SoundSettingViewModel item3 = (SoundSettingViewModel) holder3.getItem();
                if (item3 != null) {
                    item3.toggleVibrate();
                }
                break;
            case 4:
                SoundItemViewHolder holder4 = (SoundItemViewHolder) target;
                SoundSettingViewModel item4 = (SoundSettingViewModel) holder4.getItem();
                if (item4 != null) {
                    item4.toggleVolume();
                }
                break;
            case 5:
                // Kind 5 runs the same play action as kind 2.
                SoundItemViewHolder holder5 = (SoundItemViewHolder) target;
                SoundSettingViewModel item5 = (SoundSettingViewModel) holder5.getItem();
                if (item5 != null) {
                    item5.playSound();
                }
                break;
            case 6:
                SoundItemViewModel vm6 = (SoundItemViewModel) target;
                if (vm6 != null) {
                    vm6.select();
                }
                break;
            // Any kind outside 0 to 6 throws a NullPointerException.
            default:
                throw null;
        }
    }

}
