package com.rennotia.blueparrottsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Turns headset broadcasts into headset state changes and listener callbacks.
 */
public class BPHeadsetImpl$BTReceiver extends BroadcastReceiver {

    final BPHeadsetImpl headset;

    public BPHeadsetImpl$BTReceiver(BPHeadsetImpl headset) {
        this.headset = headset;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
            Log.d(BPHeadsetImpl.TAG, "ACL_DISCONNECTED doing a discconnectClassic");
            headset.disconnectClassic();
        } else if ("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action)) {
            String q = "";
            String e = "";
            String d = "";
            // Extras may carry fewer than three args. Any missing field stays an empty string, so
            // the checks below simply fail to match it.
            Object[] args = (Object[]) intent.getExtras().get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
            if (args.length >= 1) {
                q = new StringBuilder().append("").append(args[0]).toString();
            }
            if (args.length >= 2) {
                e = new StringBuilder().append("").append(args[1]).toString();
            }
            if (args.length >= 3) {
                d = new StringBuilder().append("").append(args[2]).toString();
            }
            // Only the third field is lower-cased, so "P" and "p" both count as press. The
            // qualifier and event name stay case-sensitive.
            d = d.toLowerCase();
            Log.d(BPHeadsetImpl.TAG, new StringBuilder().append("q:").append(q).append(":e:").append(e).append(":d:").append(d).toString());
            // Events whose first field is not exactly "BP" are only logged and have no effect.
            if (!q.equals("BP")) {
                Log.w(BPHeadsetImpl.TAG, "Unknown Qualifier :" + q);
            } else if (e.equals("PTT")) {
                // Maps p, r, d, l and t to the codes that ButtonStatusTask turns into down, up,
                // double tap, long press and tap. Any other value is ignored.
                if (d.equals("p")) {
                    headset.handleButtonEvent(1);
                } else if (d.equals("r")) {
                    headset.handleButtonEvent(0);
                } else if (d.equals("d")) {
                    headset.handleButtonEvent(3);
                } else if (d.equals("l")) {
                    headset.handleButtonEvent(4);
                } else if (d.equals("t")) {
                    headset.handleButtonEvent(2);
                }
            } else if (e.equals("ENDINIT")) {
                BPHeadsetImpl.cancelScanRetry(headset);
                // Sets connected state 2 before posting, so listeners on the main handler see the
                // updated state.
                headset.setConnectedState(2);
                headset.mainHandler.post(new InitCompleteNotifier(this));
            } else if (e.equals("ENDSTATE")) {
                BPHeadsetImpl.cancelScanRetry(headset);
                headset.setConnectedState(2);
                headset.mainHandler.post(new StateEndNotifier(this));
            } else if (e.equals("MODE")) {
                // Reads the raw third argument, not the lower-cased string. It needs at least
                // three args, and the third must be an Integer.
                headset.mode = (Integer) args[2];
            } else if (e.equals("SPEEDDIAL")) {
                // These stored values arrive lower-cased.
                headset.speedDialName = d;
            } else if (e.equals("APPNAME")) {
                headset.launchAppName = d;
            } else if (e.equals("APPKEY")) {
                headset.appName = d;
            } else if (e.equals("MODEL")) {
                headset.deviceName = d;
            } else if (e.equals("PBVERSION")) {
                headset.firmwareName = d;
            }
        }
    }
}
