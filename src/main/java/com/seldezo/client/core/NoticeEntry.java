/*
 * Holds a named notice with an optional message, time, duration, level and remaining count. It is
 * built either straight from text or by parsing a JSON object or string whose layout depends on a
 * version number.
 */
package com.seldezo.client.core;

import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class NoticeEntry {

	/**
	 * Only the name is set here; the message stays null and every numeric field stays 0.
	 */
	public NoticeEntry(String text) {
		name = text;
	}

	/**
	 * Returns null for null input, for types other than JSONObject or String, and for an empty
	 * name. Version 6 reads level from "l" and remaining from "r". Other versions read message "m"
	 * and turn seconds "t" and "r" into milliseconds, so t=5 gives time 5000.
	 */
	static NoticeEntry parse(Object source, int version) {
		if (source != null) {
			if (source instanceof JSONObject) {
				JSONObject entry = (JSONObject)source;
				String name = entry.optString("n");
				if (!MediaUtils.isEmpty(name)) {
					if (version == 6) {
						return new NoticeEntry(name, null, 0, 0, entry.optInt("l"), entry.optInt("r"));
					}
					return new NoticeEntry(name, entry.optString("m"), entry.optLong("t") * 1000, entry.optLong("r") * 1000, 0, 0);
				}
			}
			else if (source instanceof String) {
				String name = (String)source;
				if (!MediaUtils.isEmpty(name)) {
					return new NoticeEntry(name, null, 0, 0, 0, 0);
				}
			}
		}
		return null;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public long getDuration() {
		return duration;
	}

	public int getRemaining() {
		return remaining;
	}

	public long getTime() {
		return time;
	}

	NoticeEntry(String name, String message, long time, long duration, int level, int remaining) {
		this.name = name;
		this.message = message;
		this.time = time;
		this.duration = duration;
		this.level = level;
		this.remaining = remaining;
	}

	public String getMessage() {
		return message;
	}

	private String name;
	private String message;
	private long time;
	private long duration;
	private int level;
	private int remaining;

	public void setRemaining(int remaining) {
		this.remaining = remaining;
	}
}
