/*
 * Offers three verified phone settings, each with a label and a hint taken from the device info
 * formatter.
 */
package com.seldezo.ui.profile;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

public class VerifiedPhoneOptions implements ProfileOptions {
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getValue(int position) {
        // Position and value are the same number, with no range check. Unlike the other option
        // sets, an out-of-range position such as 5 comes back as 5, not -1, and getPosition
        // behaves the same way.
        return position;
    }

    @Override
    public int getPosition(int value) {
        return value;
    }

    @Override
    public CharSequence getLabel(int position) {
        MessageFormatter di = ServiceLocator.getDeviceInfo();
        // Positions outside 0 to 2 give null, both here and in getHint.
        switch (position) {
            case 0:
                return di.formatName("profile_channel_require_verified_phone_never");
            case 1:
                return di.formatName("profile_channel_require_verified_phone_speak");
            case 2:
                return di.formatName("profile_channel_require_verified_phone_always");
            default:
                return null;
        }
    }

    @Override
    public CharSequence getHint(int position) {
        MessageFormatter di = ServiceLocator.getDeviceInfo();
        switch (position) {
            case 0:
                return di.formatName("profile_channel_require_verified_phone_never_info");
            case 1:
                return di.formatName("profile_channel_require_verified_phone_speak_info");
            case 2:
                return di.formatName("profile_channel_require_verified_phone_always_info");
            default:
                return null;
        }
    }
}
