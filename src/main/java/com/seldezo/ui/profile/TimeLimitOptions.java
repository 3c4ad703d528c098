/*
 * Offers sixteen time limits, from 0 seconds to 10 minutes. It stores them as milliseconds and
 * labels them in seconds below one minute and in whole minutes from there.
 */
package com.seldezo.ui.profile;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

import java.text.NumberFormat;
import java.util.Arrays;

public class TimeLimitOptions implements ProfileOptions {
    @Override
    public int getCount() {
        return presetSeconds.length;
    }

    @Override
    public int getValue(int position) {
        // Positions are clamped rather than rejected: -1 gives 0 ms, and 20 gives 600000 ms.
        return 1000 * (position >= 0 ? (position < presetSeconds.length ?
                        presetSeconds[position] : presetSeconds[presetSeconds.length - 1])
                : presetSeconds[0]);
    }

    @Override
    public int getPosition(int value) {
        // An unlisted value maps to the next larger preset. For example, 25000 ms is 25 s,
        // binarySearch returns -4, and the result is position 3 (30 s). Values past 600 s clamp to
        // the last position.
        int pos = Arrays.binarySearch(presetSeconds, value / 1000);
        if (pos < 0) {
            pos = -pos - 1;
        }
        return ((pos >= presetSeconds.length) ? (presetSeconds.length - 1) : pos);
    }

    @Override
    public CharSequence getLabel(int position) {
        int value = getValue(position) / 1000;
        MessageFormatter di = ServiceLocator.getDeviceInfo();
        if (value < 60) {
            if (value == 1) {
                return di.formatName("time_second_ex");
            }
            return di.formatName("time_seconds_ex").replace("%n%", NumberFormat.getInstance().format(value));
        }
        int minutes = value / 60;
        if (minutes == 1) {
            return di.formatName("time_minute_ex");
        }
        return di.formatName("time_minutes_ex").replace("%n%", NumberFormat.getInstance().format(minutes));
    }

    @Override
    public CharSequence getHint(int position) {
        return null;
    }

    /**
     * Must stay sorted in ascending order for the binary search in getPosition.
     */
    private static final int[] presetSeconds = new int[]{0, 10, 20, 30, 40, 50, 60, 120, 180, 240, 300, 360, 420, 480, 540, 600};
}
