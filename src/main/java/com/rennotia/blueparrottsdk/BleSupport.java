/*
 * Public entry point that returns the BPHeadsetImpl instance, as a HeadsetApi, for a context.
 */
package com.rennotia.blueparrottsdk;

import android.content.Context;

public class BleSupport {

    public static final HeadsetApi getClient(Context context) {
        return BPHeadsetImpl.getInstance(context);
    }
}
