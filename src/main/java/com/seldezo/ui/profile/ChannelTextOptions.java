/*
 * Describes three channel text settings, mapping positions 0 to 2 to the same stored values and
 * giving each a label and a hint from the device info formatter. Labels use keys ending in _text,
 * and hints use the same keys without that suffix.
 */
package com.seldezo.ui.profile;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

public class ChannelTextOptions implements ProfileOptions {
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getValue(int position) {
        // Any position outside 0 to 2 gives -1, and getPosition applies the same rule to values,
        // so the two stay inverse only within that range.
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public int getPosition(int value) {
        switch (value) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public CharSequence getLabel(int position) {
        MessageFormatter di = ServiceLocator.getDeviceInfo();
        // Positions out of range return null, both here and in getHint.
        switch (position) {
            case 0:
                return di.formatName("profile_channel_texts_none_text");
            case 1:
                return di.formatName("profile_channel_texts_open_text");
            case 2:
                return di.formatName("profile_channel_texts_admin_text");
            default:
                return null;
        }
    }

    @Override
    public CharSequence getHint(int position) {
        MessageFormatter di = ServiceLocator.getDeviceInfo();
        switch (position) {
            case 0:
                return di.formatName("profile_channel_texts_none");
            case 1:
                return di.formatName("profile_channel_texts_open");
            case 2:
                return di.formatName("profile_channel_texts_admin");
            default:
                return null;
        }
    }
}
