/*
 * Handles the on-screen talk button of a ContactDetailsView. Both callbacks first reapply the
 * dispatch banner's model: suppressed on press, unsuppressed on toggle. A press with the screen
 * button disabled shows a toast and stops, and a press in hold-to-talk mode starts sending.
 * onToggled with checked false, a session and an enabled button either toggles sending or ends it
 * in hold-to-talk mode. It then cancels the headset key machine.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Logger;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.input.PttKeyRouter;
import com.seldezo.ui.banner.DispatchStatusPresenter;

class RoundButtonListener implements RoundButtonPressListener {
    final ContactDetailsView owner;

    @Override
    public void onPressed(RoundButton button) {
        DispatchStatusPresenter item = owner.dispatchBanner.getModel();
        if (item != null) {
            item.setSuppressed(true);
            // bind is called again so that the banner shows the changed suppressed flag.
            owner.dispatchBanner.bind(item);
        }
        PttButton pttMenuItem = AppGlobals.getPttButtons().getScreenButton();
        if (pttMenuItem.isDisabled()) {
            owner.app.showToastWithIcon(
                (CharSequence) AppGlobals.getDeviceInfo().formatName("details_disabled_screen_button"),
                (Drawable) null);
            return;
        }
        // In toggle mode the message is started when the button is released.
        if (pttMenuItem.isToggle())
            return;

        AppLog.logEvent("Message begin (touch, hold to talk)", "entry", "Message begin (touch, hold to talk)");
        owner.sendScreenEmergency();
    }

    @Override
    public void onToggled(RoundButton button, boolean checked) {
        DispatchStatusPresenter item = owner.dispatchBanner.getModel();
        if (item != null) {
            item.setSuppressed(false);
            owner.dispatchBanner.bind(item);
        }
        if (!checked) {
            ClientSession session = AppGlobals.getNetwork();
            // Without a network session nothing is ended, though the banner has already been
            // updated above.
            if (session == null)
                return;
            PttButton pttMenuItem = AppGlobals.getPttButtons().getScreenButton();
            if (pttMenuItem.isDisabled())
                return;
            if (pttMenuItem.isToggle()) {
                // In toggle mode an existing outgoing message means this release ends sending, and
                // its absence means the release starts it.
                if (session.getAudioController().getOutgoingMessage() != null) {
                    AppLog.logEvent("Message end (touch, toggle)", "entry", "Message end (touch, toggle)");
                    owner.stopEmergency();
                } else {
                    AppLog.logEvent("Message begin (touch, toggle)", "entry", "Message begin (touch, toggle)");
                    owner.sendScreenEmergency();
                }
            } else {
                AppLog.logEvent("Message end (touch, hold to talk)", "entry", "Message end (touch, hold to talk)");
                owner.stopEmergency();
            }
            PttKeyRouter audioInput = ServiceLocator.getAudioInput();
            // Resets the headset key machine after the screen button has acted. The log line
            // records whether the machine still reports itself active.
            if (audioInput != null) {
                audioInput.cancelMachine();
                Logger.logInfo("onButtonUp: Headset hook down reset by screen button: " + audioInput.isMachineActive());
            }
        }
    }

    RoundButtonListener(ContactDetailsView owner) {
        this.owner = owner;
    }
}
