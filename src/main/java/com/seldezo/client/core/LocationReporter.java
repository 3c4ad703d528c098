/*
 * Collects GPS fixes as they arrive and, at most once per interval, sends the best fix collected
 * since the last send to the server. Before sending, it stamps that fix with battery level,
 * charging state, cell signal strength and option bits. The send goes through a
 * LocationUpdateRequest, and its completion runnable logs the outcome, throttled by lastUpdateTime
 * and locationSent. The chosen fix also goes to a weakly held ResultListener as soon as the
 * request has been started.
 */
package com.seldezo.client.core;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import app.collections.ProgressListener;

import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.BatteryState;
import com.seldezo.platform.TimeUtils;
import com.seldezo.platform.gps.GpsFix;
import com.seldezo.ui.SeldezoBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationReporter implements ProgressListener {
	private long lastSendTime;
	private long lastUpdateTime;
	private final List pending = new ArrayList();
	/**
	 * Volatile because setIntervalSeconds may change it while fixes are arriving. The product is
	 * computed in int, so 30 seconds becomes 30000 ms, and values above 2147483 seconds wrap.
	 */
	private volatile long intervalMillis;
	/**
	 * Held weakly so this reporter does not keep the listener alive. Once the listener is
	 * collected, notifications are simply skipped.
	 */
	private WeakReference listener;
	private boolean locationSent;

	public LocationReporter(int intervalSeconds, ResultListener listener) {
		intervalMillis = intervalSeconds * 1000;
		this.listener = listener != null ? new WeakReference(listener) : null;
	}

	@Override
	public void notifyError(int status) {}

	@Override
	public void notifyFix(GpsFix fix) {
		ClientSession network = AppGlobals.getNetwork();
		if (network == null) {
			return;
		}
		long now = TimeUtils.getElapsedMillis();
		// A fix is buffered only when a session exists. Fixes that arrive inside the interval are
		// kept for the next send.
		pending.add(fix);
		// Example: with a 30000 ms interval, a last send at 100000 and a fix at 120000, the gap of
		// 20000 is under 30000, so the method returns here and the fix waits in the buffer.
		if (now - lastSendTime < intervalMillis) {
			return;
		}
		int cnt = pending.size();
		fix = (GpsFix)pending.get(cnt - 1);
		// Scans from the newest fix back to the oldest. An older fix replaces the current pick
		// only when isBetterThan says so, so on a tie the newest fix wins.
		for (int i = cnt - 2; i >= 0; --i) {
			GpsFix check = (GpsFix)pending.get(i);
			if (check.isBetterThan(fix)) {
				fix = check;
			}
		}

		// Read battery status.
		BatteryState state = SeldezoBase.get().readBatteryStatus();
		if (state != null) {
			fix.setBatteryLevel(state.getPercent());
			// The charging flag is copied only when the battery state is known. When it is
			// unknown, only the percentage is set.
			if (!state.isUnknown()) {
				fix.setAssisted(state.isCharging());
			}
		}

		// getAllCellInfo needs API level 17 or higher. Only the first cell is read, and it is cast
		// to a GSM cell. Any throwable is swallowed, which leaves the signal unset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				TelephonyManager tm = (TelephonyManager)SeldezoBase.get().getSystemService(Context.TELEPHONY_SERVICE);
				List signals = tm.getAllCellInfo();
				int size = signals == null ? 0 : signals.size();
				if (size != 0) {
					CellInfo info = (CellInfo)signals.get(0);
					CellInfoGsm gsm = (CellInfoGsm)info;
					CellSignalStrength strength = gsm.getCellSignalStrength();
					fix.setSignalDbm(strength.getDbm());
				}
			}
			catch (Throwable ex) {
			}
		}

		// Save options.
		ClientSession session = AppGlobals.getNetwork();
		if (session != null) {
			// Option bits are 4 when the feature is enabled, 2 when location is enabled, and 1
			// when the app is not in the foreground. For example, both features enabled while in
			// the background gives 7.
			int options = 0;
			if (session.isFeatureEnabled()) {
				options |= 4;
			}
			if (session.isLocationEnabled()) {
				options |= 2;
			}
			if (!AppGlobals.getLazyValue().isForeground()) {
				options |= 1;
			}
			fix.setOptions(options);
		}
		
		// The interval restarts and the buffer empties only once a fix has actually been chosen
		// for sending.
		lastSendTime = now;
		pending.clear();

		// With a log level set every result is logged, otherwise only a status change or after 59 seconds.
		AppLog log = AppGlobals.getFileStore();
		int threshold = log.getLevel() > 0 ? 0 : 59;

		// Send location update to the server.
		final boolean force = this.lastUpdateTime + threshold * 1000 <= now;
		final GpsFix finalfix = fix;
		final LocationUpdateRequest req = new LocationUpdateRequest(network, fix);
		req.start(SeldezoBase.get(), new Runnable() {
			@Override
			public void run() {
				// The completion runnable logs only when forced or when the sent/failed status
				// differs from the previous result. The sent status is the inverse of the
				// request's done flag.
				final boolean lastStatus = locationSent;
				locationSent = !req.done;
				if (force || locationSent != lastStatus) {
					lastUpdateTime = now;
					long duration = TimeUtils.getElapsedMillis() - now;
					if (locationSent) {
						log.warn("(GEO) Sent location update in " + duration + " ms (" + finalfix.describe() + ")");
					}
					else {
						log.debug("(GEO) Failed to send location update in " + duration + " ms (" + req.getErrorMessage() + ")");
					}
				}
			}
		});

		// Notify listener.
		if (listener != null) {
			// The listener receives the fix right after the request is started, without waiting
			// for the send to complete.
			ResultListener out = (ResultListener)listener.get();
			if (out != null) {
				out.onResult(fix);
			}
		}
	}

	public final void setIntervalSeconds(int intervalSeconds) {
		intervalMillis = intervalSeconds * 1000;
	}
}
