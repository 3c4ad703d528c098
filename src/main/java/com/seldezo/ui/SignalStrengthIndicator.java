/*
 * Status item that reports connection quality from a ConnectionQualityMonitor. It matches only
 * events of type 112. getStatusText and getIcon both take the quality state as an offset from
 * QUALITY_DISCONNECTED and map it to a string or an icon name. The observer, refresh and position
 * methods are fixed or do nothing, and the activity argument is not kept.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;

import com.seldezo.core.resources.Icons;
import com.seldezo.platform.AppServices;

import app.transport.ConnectionQualityMonitor;
import com.seldezo.client.core.events.Event;
import lib.core.strings.LocalizedStrings;

class SignalStrengthIndicator implements StatusItem {
	final ConnectionQualityMonitor signal;

	SignalStrengthIndicator(MainActivity activity, ConnectionQualityMonitor signal) {
		this.signal = signal;
	}

	@Override
	public void setObserver(ActionCallback listener) {
	}

	@Override
	public boolean matches(Event e) {
		return e.getType() == 112;
	}

	@Override
	public CharSequence getStatusText() {
		StringBuilder sb = new StringBuilder();
		LocalizedStrings strings = AppServices.getStrings();

		long d = 0;
		// Offsets 3 to 7 also read the average delay. Offsets 1, 2, 0 and any unlisted value leave
		// the delay at 0, so no speed line follows; offset 0 or an unlisted value gives empty
		// text.
		switch (signal.getQualityState() - ConnectionQualityMonitor.QUALITY_DISCONNECTED) {
			case 1:
				sb.append(strings.get("conn_reconnecting"));
				break;
			case 2:
				sb.append(strings.get("conn_error"));
				break;
			case 3:
				sb.append(strings.get("conn_bad"));
				d = signal.getAverageDelay();
				break;
			case 4:
				sb.append(strings.get("conn_poor"));
				d = signal.getAverageDelay();
				break;
			case 5:
				sb.append(strings.get("conn_medium"));
				d = signal.getAverageDelay();
				break;
			case 6:
				sb.append(strings.get("conn_good"));
				d = signal.getAverageDelay();
				break;
			case 7:
				sb.append(strings.get("conn_excellent"));
				d = signal.getAverageDelay();
				break;
			default:
				break;
		}

		// Example: 250 uses formatMilliseconds(250) and 1500 uses formatDuration(1500). Either
		// result replaces %time% in the speed line, which goes after a newline.
		if (d > 0) {
			String dt;
			if (d < 1000) {
				dt = strings.formatMilliseconds(d);
			} else {
				dt = strings.formatDuration(d);
			}
			sb.append("\n");
			sb.append(strings.get("conn_speed").replace("%time%", dt));
		}
		return sb.toString();
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public Drawable getIcon() {
		String res = null;
		// Offsets 1 and 2 share the no-internet icon; any unlisted offset passes null to
		// Icons.get.
		switch (signal.getQualityState() - ConnectionQualityMonitor.QUALITY_DISCONNECTED) {
			case 1:
			case 2:
				res = "ic_cellular_signal_no_internet";
				break;
			case 3:
				res = "ic_cellular_signal_0_bar";
				break;
			case 4:
				res = "ic_cellular_signal_1_bar";
				break;
			case 5:
				res = "ic_cellular_signal_2_bar";
				break;
			case 6:
				res = "ic_cellular_signal_3_bar";
				break;
			case 7:
				res = "ic_cellular_signal_4_bar";
				break;
			default:
				break;
		}
		return Icons.get(res);
	}

	@Override
	public void refresh() {
	}
}
