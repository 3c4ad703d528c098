/*
 * Uses the talk button's knob as a gain control for the contact shown in the owner
 * ContactDetailsView. isActive picks that contact, sets the knob and volume label from
 * recorder.indexOf, and stores the contact name as the button's data. setLevel and stop read that
 * name back, convert the knob position to a gain with gain = -round(20 * position), and send it
 * through the client's updateStatus. stop also hides the volume label.
 */
package com.seldezo.ui;

import android.view.View;

import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.User;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Logger;
import com.seldezo.client.core.messages.MessageEnvironment;
import com.seldezo.platform.ServiceLocator;

class GainKnobController implements LevelListener {
    final ContactDetailsView owner;

    GainKnobController(ContactDetailsView owner) {
        this.owner = owner;
    }

    @Override
    public void setLevel(double value) {
        if ((this.owner.talkButton != null)) {
            // Example: position 0.5 gives gain -10, and position -0.25 gives 5.
            int gainValue = -(int) Math.round(20 * value);
            String contact = (String) this.owner.talkButton.getData();
            if ((contact != null)) {
                SeldezoBase.getInstance().getClient().updateStatus(contact, gainValue);
            }
        }
    }

    // isActive()

    @Override
    public boolean isActive() {
        MessageEnvironment recorder = ServiceLocator.getEventLog();
        RoundButton talkButton = this.owner.talkButton;
        if ((talkButton == null) || (recorder == null)) {
            return false;
        }

        ClientSession client = SeldezoBase.getInstance().getClient();
        String contact = null;
        CharSequence volumeLabel = null;
        // While recording, no contact is chosen, so the button data is cleared and false is
        // returned.
        if (!recorder.isRecording()) {
            if (owner.contact != null) {
                if (owner.contact instanceof User) {
                    contact = owner.contact.getRawName();
                    volumeLabel = TalkScreenBase.getUserTitle(contact);
                } else if (owner.contact instanceof Channel) {
                    Channel channel = (Channel) owner.contact;
                    // The lookup uses the signed-in username, owner.secondaryGroup and the
                    // channel's active session; if nothing matches, contact stays null.
                    ChannelUser cu = TalkScreenBase.findChannelUser(owner.secondaryGroup, ChannelUser.fromName(client.getUsername()), channel.getActiveSession());
                    if (cu != null) {
                        contact = cu.getName();
                        volumeLabel = TalkScreenBase.getChannelUserTitle(cu);
                    }
                }
            }

            if ((contact != null)) {
                int gain = recorder.indexOf(contact);
                Logger.logInfo("Start gain for " + contact + " is " + gain);
                // Inverse of the gain formula: gain 10 puts the knob at -0.5.
                owner.talkButton.setKnobPosition(-((double) gain) / 20);
                owner.volumeText.setText(volumeLabel);
                owner.volumeText.setVisibility(View.VISIBLE);
            }
        }
        // Set on every call, because setLevel and stop take the contact from the button data; null
        // stops both from sending anything.
        this.owner.talkButton.setData(contact);
        return ((contact != null));
    }

    // stop()

    @Override
    public void stop() {
        if ((this.owner.talkButton != null)) {
            int gain = -(int) Math.round(20 * this.owner.talkButton.getKnobPosition());
            String contact = (String) this.owner.talkButton.getData();
            if ((contact != null)) {
                SeldezoBase.getInstance().getClient().updateStatus(contact, gain);
            }
            this.owner.volumeText.setVisibility(View.GONE);
        }
    }
}
