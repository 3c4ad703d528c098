/*
 * Maps four alert choices between list positions and stored values, and supplies their localized
 * labels from the device info formatter. Positions 0 to 3 equal values 0 to 3, so getValue and
 * getPosition are inverses of each other in that range.
 */
package com.seldezo.ui.profile;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

public class AlertOptions implements ProfileOptions {
    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getValue(int position) {
        // Anything outside 0 to 3 returns -1 rather than throwing, and getPosition applies the
        // same rule to values.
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
        // The formatter is fetched again on each call, and a position outside 0 to 3 yields null.
        MessageFormatter di = ServiceLocator.getDeviceInfo();
        switch (position) {
            case 0:
                return di.formatName("profile_alerts_receive_none");
            case 1:
                return di.formatName("profile_alerts_receive_connect");
            case 2:
                return di.formatName("profile_alerts_receive_online");
            case 3:
                return di.formatName("profile_alerts_receive_all");
            default:
                return null;
        }
    }

    @Override
    public CharSequence getHint(int position) {
        return null;
    }
}
