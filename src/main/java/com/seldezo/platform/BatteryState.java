/*
 * Reads the status, level and scale extras from a battery intent, each -1 when absent, and derives
 * a rounded percentage and charging or unknown flags.
 */
package com.seldezo.platform;

import android.content.Intent;

public class BatteryState {

	private int status;
	private int level;
	private int scale;
	
	public BatteryState(Intent intent) {
		status = intent.getIntExtra("status", -1);
		level= intent.getIntExtra("level", -1);
		scale = intent.getIntExtra("scale", -1);
	}
	
	public int getPercent() {
		// Example: level 45 and scale 50 give round(4500 / 50.0) = 90.
		return (int)Math.round(100 * level / (double)scale);
	}
	
	public boolean isCharging() {
		return ((status == 2) || (status == 5));
	}
	
	public boolean isUnknown() {
		return status == 1;
	}	
}
