/*
 * Turns a ConnectionQualityMonitor's quality state into status text and a signal icon. States -1
 * through 5 map to a label key and an icon name. States 1 to 5 also add a second line with the
 * monitor's average delay. The item sits at position 0, reacts only to events of type 112, and its
 * refresh and observer hooks do nothing.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;

import app.transport.ConnectionQualityMonitor;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppGlobals;

class ConnectionStatusItem implements StatusItem {
    final ConnectionQualityMonitor source;

    ConnectionStatusItem(App app, ConnectionQualityMonitor source) {
        this.source = source;
    }

    @Override
    public CharSequence getStatusText() {
        StringBuilder builder = new StringBuilder();
        MessageFormatter formatter = AppGlobals.getDeviceInfo();
        // Stays 0 for states -1, 0 and any unknown state, so no speed line is added; an unknown
        // state gives empty text.
        long delay = 0L;
        String time;
        switch (this.source.getQualityState()) {
            case -1:
                builder.append(formatter.formatName("conn_reconnecting"));
                break;
            case 0:
                builder.append(formatter.formatName("conn_error"));
                break;
            case 1:
                builder.append(formatter.formatName("conn_bad"));
                // The cast to long drops any fraction of the average delay.
                delay = (long) this.source.getAverageDelay();
                break;
            case 2:
                builder.append(formatter.formatName("conn_poor"));
                delay = (long) this.source.getAverageDelay();
                break;
            case 3:
                builder.append(formatter.formatName("conn_medium"));
                delay = (long) this.source.getAverageDelay();
                break;
            case 4:
                builder.append(formatter.formatName("conn_good"));
                delay = (long) this.source.getAverageDelay();
                break;
            case 5:
                builder.append(formatter.formatName("conn_excellent"));
                delay = (long) this.source.getAverageDelay();
                break;
            default:
                break;
        }

        // A delay under 1000 goes through formatDate, anything larger through formatTime; for
        // example 250 uses formatDate(250) and 1500 uses formatTime(1500), and the result replaces
        // %time% in the conn_speed text.
        if (delay > 0L) {
            if (delay < 1000L) {
                time = formatter.formatDate(delay);
            } else {
                time = formatter.formatTime(delay);
            }

            builder.append("\n");
            builder.append(formatter.formatName("conn_speed").replace("%time%", time));
        }

        return builder.toString();
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public boolean matches(Event event) {
        boolean result;
        // True only for event type 112; every other type leaves this item untouched.
        if (event.getType() == 112) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setObserver(ActionCallback observer) {
    }

    @Override
    public Drawable getIcon() {
        String name;
        // States -1 and 0 share the no-internet icon, 1 to 5 map to 0 to 4 bars, and any other
        // state passes a null name to loadDrawable.
        switch (this.source.getQualityState()) {
            case -1:
            case 0:
                name = "ic_cellular_signal_no_internet";
                break;
            case 1:
                name = "ic_cellular_signal_0_bar";
                break;
            case 2:
                name = "ic_cellular_signal_1_bar";
                break;
            case 3:
                name = "ic_cellular_signal_2_bar";
                break;
            case 4:
                name = "ic_cellular_signal_3_bar";
                break;
            case 5:
                name = "ic_cellular_signal_4_bar";
                break;
            default:
                name = null;
        }

        return ImageLoaderFacade.loadDrawable(name);
    }
}
