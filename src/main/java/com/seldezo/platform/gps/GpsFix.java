/*
 * Holds one position fix with its accuracy, speed, bearing, battery, signal and option data, built
 * either empty or from an Android Location whose timestamp is adjusted through TimeUtils.
 * isBetterThan ranks two fixes by accuracy after crediting the later one with the distance it
 * could have travelled. describe renders the fix as text. Battery level, signal, options and the
 * assisted mode are set after construction, and the other values are fixed at creation.
 */
package com.seldezo.platform.gps;

import android.location.Location;

import com.seldezo.platform.TimeUtils;

import java.util.Locale;

public class GpsFix {

	private double latitude;
    private double longitude;
    private double accuracy;
    private double altitude;
    private double speed;
    private double bearing;
    private double signalDbm;
    private long timeMs;
    /**
     * Stays -1 unless setAssisted runs, which stores 2 for assisted and 1 otherwise.
     */
    private int mode = -1;
    private int batteryLevel;
    private int options;

    private GpsFix() {}

    public static GpsFix createEmpty() {
    	GpsFix result = new GpsFix();
    	// Negative accuracy marks the empty fix; every other field keeps its zero default except
    	// mode, which stays -1.
    	result.accuracy = -1; // meters
    	return result;
    }
    
    /**
     * Example: this fix has accuracy 30 m, speed 2 m/s and is 10 s newer, and the other fix has
     * accuracy 15 m and speed 1 m/s; the allowance is 2 * 10 = 20 m, so q = 10 < 15 and this fix
     * wins.
     */
    public boolean isBetterThan(GpsFix other) {
		// How far can we theoretically get in m based on our speed?
    	double speedCurrent = Math.max(Math.max(speed, other.speed), 0d);
		// If this fix is older than the other, the time difference is negative and the allowance
		// counts against it.
		double distance = speedCurrent * (timeMs - other.timeMs) / 1000d;

		double q = accuracy - distance;
		return (q < other.accuracy);
    }

    public double getAccuracy() {
    	return accuracy;
    }

    public double getAltitude() {
    	return altitude;
    }

    public int getBatteryLevel() {
    	return batteryLevel;
    }

    public double getBearing() {
    	return bearing;
    }

    public double getLatitude() {
    	return latitude;
    }

    public double getLongitude() {
    	return longitude;
    }

    public int getOptions() {
    	return options;
    }

    public double getSignalDbm() {
    	return signalDbm;
    }

    public double getSpeed() {
    	return speed;
    }

    /**
     * Integer division truncates, so 1999 ms gives 1 s.
     */
    public long getTimeSeconds() {
    	return timeMs / 1000L;
    }

    public int getMode() {
    	return mode;
    }
    
    public void setOptions(int options) {
    	this.options = options;
    }

    public GpsFix(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		accuracy = location.getAccuracy();
		altitude = location.getAltitude();
		speed = location.getSpeed();
		bearing = location.getBearing();
		long fixTimeMs = location.getTime();
		long diff = Math.abs(fixTimeMs - System.currentTimeMillis());
		// The window is 59 to 61 minutes of difference from the current clock, and it is only
		// checked during daylight time.
		if (TimeUtils.isInDaylightTime() && (diff > 3540000) && (diff < 3660000)) {
			// Fix time is about one hour off during daylight time; use the device time instead
			timeMs = TimeUtils.getDeviceTimeBase();
		}
		else {
			// Outside that window, the fix time is shifted by TimeUtils' correction.
			timeMs = fixTimeMs - TimeUtils.getTimeCorrection();
		}
	}

    public void setBatteryLevel(int batteryLevel) {
    	this.batteryLevel = batteryLevel;
    }
	
	public void setAssisted(boolean assisted) {
		mode = assisted ? 2 : 1;
	}
	
	public void setSignalDbm(double signalDbm) {
		this.signalDbm = signalDbm;
	}

	public String describe() {
		// Locale.US keeps a dot as the decimal separator; the casts to long drop the fractions of
		// accuracy, speed and signal.
		return String.format(Locale.US, "%.6f", latitude) + " " 
				+ String.format(Locale.US, "%.6f", longitude) + "), accuracy "
				+ (long)accuracy
				+ " meters, speed "
				+ (long)speed
				+ " meters/second, battery "
				+ batteryLevel + "%, signal "
				+ (long)signalDbm
				+ " dBm, options "
				+ options
				+ ", time "
				+ timeMs;
	}
	
}
