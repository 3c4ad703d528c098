/*
 * Describes four channel image settings as list positions, stored values, labels and hints, with
 * all text coming from the device info formatter. Position and value are the same number for 0 to
 * 3, and both mapping methods return -1 for anything else. Each choice has two texts: a short
 * label from a key ending in _text, and a longer hint from the same key without that suffix.
 */
package com.seldezo.ui.profile;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

public class ChannelImageOptions implements ProfileOptions {
    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getValue(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return -1;
        }
    }

    @Override
    public int getPosition(int value) {
        // getPosition mirrors getValue, so an unknown stored value maps to -1, not to a default
        // choice.
        switch (value) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return -1;
        }
    }

    @Override
    public CharSequence getLabel(int position) {
        MessageFormatter di = ServiceLocator.getDeviceInfo();
        switch (position) {
            case 0:
                return di.formatName("profile_channel_images_none_text");
            case 1:
                return di.formatName("profile_channel_images_open_text");
            case 2:
                return di.formatName("profile_channel_images_premod_text");
            case 3:
                return di.formatName("profile_channel_images_admin_text");
            default:
                return null;
        }
    }

    @Override
    public CharSequence getHint(int position) {
        MessageFormatter di = ServiceLocator.getDeviceInfo();
        // Returns null for positions outside 0 to 3, as getLabel does.
        switch (position) {
            case 0:
                return di.formatName("profile_channel_images_none");
            case 1:
                return di.formatName("profile_channel_images_open");
            case 2:
                return di.formatName("profile_channel_images_premod");
            case 3:
                return di.formatName("profile_channel_images_admin");
            default:
                return null;
        }
    }
}
