/*
 * Presents a yes or no choice whose list order is the reverse of the stored values: Yes sits at
 * position 0 with value 1, and No at position 1 with value 0.
 */
package com.seldezo.ui.profile;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

public class YesNoOptions implements ProfileOptions {
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getValue(int position) {
        switch (position) {
            case 0:
                return 1;
            case 1:
                return 0;
            default:
                return -1;
        }
    }

    @Override
    public int getPosition(int value) {
        // The inverse of getValue; any value other than 0 or 1, such as 2, gives -1.
        switch (value) {
            case 1:
                return 0;
            case 0:
                return 1;
            default:
                return -1;
        }
    }

    @Override
    public CharSequence getLabel(int position) {
        MessageFormatter di = ServiceLocator.getDeviceInfo();
        switch (position) {
            case 0:
                return di.formatName("button_yes");
            case 1:
                return di.formatName("button_no");
            default:
                return null;
        }
    }

    @Override
    public CharSequence getHint(int position) {
        return null;
    }
}
