/*
 * Holds a clock correction built from the gap between the wall clock and a server time, and
 * follows later manual wall-clock changes by watching wall time minus elapsed realtime.
 * setServerTime sets the baseline. getDeviceTimeBase and toServerTime convert between the device
 * base and server stamps; toServerTime also adds the zone offset that formatTime and formatDate
 * subtract. System formats are cached on first use until reset.
 */
package com.seldezo.platform;

import android.os.SystemClock;

import app.collections.DateConverter;

import com.seldezo.client.core.AppLog;

import com.seldezo.ui.SeldezoBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

	public static long getWallClockMillis() {
		return System.currentTimeMillis();
	}
	
	public static long getElapsedMillis() {
		return SystemClock.elapsedRealtime();
	}
	
	/**
	 * Wall time minus elapsed realtime at class load or the last setServerTime; when the wall
	 * clock is set by hand this difference shifts, and getTimeCorrection adds the shift.
	 */
	private static long bootTimeOffset = getWallClockMillis() - getElapsedMillis();
	
	/**
	 * Wall time minus server time at the last setServerTime; 0 before any call.
	 */
	private static long serverTimeOffset;

	public static long getServerTime() {
		// toServerTime takes a time of the device time base, as stored stamps are, and adds the
		// correction back. The wall clock already holds the correction, so now is taken in that
		// base too and compares with converted stamps.
		long now = getDeviceTimeBase();
		return toServerTime(now);
	}
	
	private static DateFormat timeFormat;
	
	private static String timePattern;
	/**
	 * The system time format's pattern is cached with 'H' replaced by 'k'; a format that is not a
	 * SimpleDateFormat formats a Date directly. The zone offset is subtracted first, undoing the
	 * addition in toServerTime.
	 */
	public static String formatTime(long time) {
		DateFormat f = timeFormat;
		if (f == null) {
			timePattern = null;
			f = android.text.format.DateFormat.getTimeFormat(SeldezoBase.getInstance());
			if (f instanceof SimpleDateFormat) {
				SimpleDateFormat sdf = (SimpleDateFormat)f;
				String pattern = sdf.toPattern();
				if (pattern != null) {
					pattern = pattern.replace('H', 'k');
				}
				timePattern = pattern;
			}
			timeFormat = f;
		}
		
		String pattern = timePattern;
		
		time -= getTimeZoneOffset(time);
		
		if (pattern != null) {
			return (android.text.format.DateFormat.format(pattern, time)).toString();
		}
		
		Date date = new Date(time);
		
		return f.format(date);
	}
	
	/**
	 * Example: setServerTime at wall 1,000,000 with server 990,000 gives 10,000. If the wall clock
	 * is later set 5,000 ahead, this gives 15,000, so getDeviceTimeBase still follows server time.
	 */
	public static long getTimeCorrection() {
		long systemWallElapsedBootDelta = getWallClockMillis() - getElapsedMillis();
		return systemWallElapsedBootDelta - bootTimeOffset + serverTimeOffset;
	}

	public static boolean isInDaylightTime() {
		return TimeZone.getDefault().inDaylightTime(new Date());
	}
	
	public static void reset() {
		dateFormat = null;
		timeFormat = null;
		timePattern = null;
	}
	
	private static DateFormat dateFormat;
	public static String formatDate(long time) {
		DateFormat f = dateFormat;
		if (f == null) {
			f = android.text.format.DateFormat.getDateFormat(SeldezoBase.getInstance());
			dateFormat = f;
		}
		
		time -= getTimeZoneOffset(time);
		if (f instanceof SimpleDateFormat) {
			try {
				SimpleDateFormat sdf = (SimpleDateFormat)f;
				String pattern = sdf.toPattern();
				return (android.text.format.DateFormat.format(pattern, time)).toString();
			} catch (Throwable ex) {
			}
		}
		
		Date date = new Date(time);
		return f.format(date);
	}
	
	/**
	 * @return Timezone offset in milliseconds
	 */
	private static long getTimeZoneOffset(long time) {
		DateFormat dateFormat = TimeUtils.dateFormat;
		if (dateFormat == null) {
			dateFormat = android.text.format.DateFormat.getDateFormat(SeldezoBase.getInstance());
			TimeUtils.dateFormat = dateFormat;
		}
		TimeZone timeZone = dateFormat.getTimeZone();
		long standardOffset = timeZone.getRawOffset();
		if (timeZone.useDaylightTime()) {
			int[] date = DateConverter.splitDate(time + standardOffset, null);
			return timeZone.getOffset(1, date[0], date[1], date[2], date[3], date[5]);
		}
		else {
			return standardOffset;
		}
	}
	
	/**
	 * Both offsets come from one wall reading, so just after the call the correction is wall minus
	 * server.
	 */
	public static void setServerTime(long value) {
		long systemTime = getWallClockMillis();
		long systemUptime = getElapsedMillis();
		serverTimeOffset = systemTime - value;
		bootTimeOffset = systemTime - systemUptime;
	}
	
	public static long toServerTime(long time) {
		time += getTimeZoneOffset(time);
		return time + getTimeCorrection();
	}
	
	/**
	 * Example: 3,723,456 ms gives hours 1, minutes 2, seconds 3 and 456 ms, with tenth digit 4
	 * when fraction is set. Minutes are zero-padded only when hours are shown; seconds are always
	 * padded.
	 */
	public static String formatDuration(int value, boolean fraction) {
		boolean negative = value < 0;
		
		String s = (negative ? "-" : "");
		
		value = Math.abs(value);
		
		int totalSeconds = value / 1000;
		int totalMinutes = totalSeconds / 60;
		int hours = totalMinutes / 60;
		int minutes = totalMinutes % 60;
		int seconds = totalSeconds % 60;
		int ms = value - totalSeconds * 1000;
		
		if (hours > 0) {
			s = AppLog.concatNumberText(s, hours, ":");
			if (minutes < 10) {
				s = AppLog.concatText(s, "0");
			}
		}
		
		s = AppLog.concatNumberText(s, minutes, ":");
		
		if (seconds < 10) {
			s = AppLog.concatText(s, "0");
		}
		s = AppLog.concatNumber(s, seconds);
		
		if (fraction) {
			s = AppLog.concatText(s, ".");
			s = AppLog.concatNumber(s, ms / 100);
		}
		
		return s;
	}
	
	public static long getDeviceTimeBase() {
		return getWallClockMillis() - getTimeCorrection();
	}
}
