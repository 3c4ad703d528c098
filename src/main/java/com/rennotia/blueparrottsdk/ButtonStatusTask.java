/*
 * Runnable that passes one headset button status code to every registered listener as a button
 * down, up, tap, double tap or long press callback, each given the argument 1.
 */
package com.rennotia.blueparrottsdk;

import android.util.Log;

import java.util.List;

class ButtonStatusTask implements Runnable {
    final BPHeadsetImpl headset;
    final int status;

    ButtonStatusTask(BPHeadsetImpl headset, int status) {
        this.headset = headset;
        this.status = status;
    }

    @Override
    public void run() {
        for (HeadsetListener li : headset.listeners) {
            // Codes outside 0 to 4 are only logged; for example, with three listeners and status
            // 7, the message is logged three times, once per loop pass.
            switch (status) {
                case 1:
                    li.onButtonDown(1);
                    break;
                case 0:
                    li.onButtonUp(1);
                    break;
                case 2:
                    li.onTap(1);
                    break;
                case 3:
                    li.onDoubleTap(1);
                    break;
                case 4:
                    li.onLongPress(1);
                    break;
                default:
                    Log.d(BPHeadsetImpl.TAG, new StringBuilder().append("Unknown button status ").append(status).toString());
                    break;
            }
        }
    }
}
