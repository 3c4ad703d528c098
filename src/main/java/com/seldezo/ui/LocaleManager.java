/*
 * Loads UI translations from JSON files in the app's "lng" asset folder and turns keys, error
 * codes, status codes, flag sets and durations into display text. Construction schedules a
 * background scan that reads each file's header, records its language ids in a sorted lookup list
 * and publishes a sorted list of selectable locales. applyLocale then uses the configured
 * language, or resolves one from the device locale, its two-letter prefix and finally "en", and
 * loads that file into the shared strings object. The Startable passed in is started again after
 * each locale that actually changes. Every format method ends in formatName, which returns the key
 * itself when no translation exists.
 */
package com.seldezo.ui;

import android.content.Context;

import app.contacts.ContactItem;
import app.collections.EntryDescriptor;
import app.collections.ItemList;
import app.collections.StringUtils;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.NamedItem;
import com.seldezo.client.core.Startable;
import com.seldezo.client.core.Listener;
import com.seldezo.client.core.NetworkConfig;
import com.seldezo.platform.AppInfo;
import com.seldezo.platform.AppVersion;
import com.seldezo.platform.DeviceInfo;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.UtmLinks;
import com.seldezo.sdk.ConnectionState;

import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.core.strings.LocalizedStrings;

public class LocaleManager implements MessageFormatter, Listener, LocalizedStrings {
	/**
	 * The scan runs on PowerManagerImpl's executor, so the constructor returns before any locale
	 * is loaded; until then strings is null and formatName returns keys unchanged.
	 */
	public LocaleManager(Startable listener) {
		this.listener = listener;
		PowerManagerImpl.get().execute(new Runnable() {
			@Override
			public void run() {
				// The scan holds the instance lock, the same one applyLocale takes, so a
				// concurrent onChange or onStart cannot search localeEntries while it is being
				// rebuilt; the nested applyLocale call takes the lock again, which Java monitors
				// allow.
				synchronized(LocaleManager.this) {
					localeEntries.reset();
					Context ctx = ServiceLocator.getAppContext();
					String[] files = null;
					try {
						files = ctx.getAssets().list("lng");
					}
					catch (Throwable ex) {
						ServiceLocator.getFileStore().logException("(LNG) Failed to read list of locales", ex);
						return;
					}
					// An empty or null listing is handled the same way as a failure.
					if (files == null || files.length < 1) {
						ServiceLocator.getFileStore().logError("(LNG) Failed to read list of locales (empty folder)");
						return;
					}
					ItemList added = new ObjectList();
					// createLocale returns null for rejected names, and those files are simply
					// left out of the options.
					for (int i = 0; i < files.length; i++) {
						NamedEntry item = LocaleManager.this.createLocale(files[i]);
						if (item != null) {
							added.add(item);
						}
					}
					// The list is sorted with NamedEntry's comparator before it is published, so
					// getOptions always returns entries in that order.
					added.sort(NamedEntry.getDefault());
					// availableLocales is guarded by its own monitor, which getOptions also takes,
					// so a reader sees either the old list or the whole new one.
					synchronized (LocaleManager.this.availableLocales) {
						LocaleManager.this.availableLocales.replaceWith(added);
					}
					// The listener is stopped before applyLocale, which starts it again once
					// strings are loaded. An unchanged locale loads nothing, so it is started here.
					String previous = locale;
					if (listener != null) {
						listener.stop();
					}
					applyLocale();
					// Example: no file matches and the config is empty, so applyLocale resolves to
					// "", which equals the initial locale. It returns early without starting the
					// listener, and this line starts it instead.
					if (listener != null && locale.equals(previous)) {
						listener.start();
					}
				}
			}
		}, "load locales");
	}

	/**
	 * Sorted NameParts entries, one per language id, each pointing at the locale file that claimed
	 * it. They are kept in NameParts comparator order so that binarySearch works, and are guarded
	 * by the instance lock.
	 */
	private final ItemList localeEntries = new ObjectList();

	/**
	 * Translations of the applied locale. The field is null before the first load and during a
	 * reload, and is an empty object when the file could not be read. formatName reads it without
	 * locking.
	 */
	private JSONObject strings;

	/**
	 * Asset file name of the applied locale, not a language tag; "" means none. It is compared
	 * with each newly resolved name to skip reloads, and formatWithArg builds a java.util.Locale
	 * from it.
	 */
	private String locale = "";

	/**
	 * May be null; every stop and start call checks for that.
	 */
	private final Startable listener;

	/**
	 * One NamedEntry for each accepted locale file, sorted, and replaced as a whole by the scan.
	 */
	private final ItemList availableLocales = new ObjectList();

	@Override
	public NamedItem[] getOptions() {
		synchronized (availableLocales) {
			NamedEntry[] res = new NamedEntry[availableLocales.size()];
			for (int i = 0; i < availableLocales.size(); i++) {
				res[i] = (NamedEntry) availableLocales.get(i);
			}
			return res;
		}
	}

	// Parses only the beginning of the locale file, up to the end of the language_id entry.
	private static JSONObject readLocaleHeader(String filePath) {
		// Trace: the text `{"language":"Deutsch","language_id":"de",` followed by a newline is cut
		// after the quote closing "de" and closed with "}". Because the search runs backwards from
		// that line end, "language" must come before "language_id" to appear in the result. The
		// key must also sit past index 0, and its line must end inside the text read. Any parse or
		// read failure yields null.
		if (!Strings.isEmpty(filePath)) {
			try {
				String data = ListUtils.readAssetText("lng/" + filePath, 100);
				if (data != null) {
					final String startTag = "language_id";
					int ix = data.indexOf(startTag);
					if (ix > 0) {
						// The +1 skips the quote that closes the key name, so the search for the
						// line end starts at the colon.
						int from = ix + startTag.length() + 1;
						int to = data.indexOf('\n', from);
						if (to > from) {
							// The walk back stops at the last quote or bracket before the newline,
							// which drops a trailing comma, and it works for both a string value
							// and an array value.
							for (int i = to - 1; i > ix; i--) {
								char c = data.charAt(i);
								if (c == '"' || c == ']') {
									return new JSONObject(data.substring(0, i + 1) + "}");
								}
							}
						}
					}
				}
			}
			catch (Throwable ex) {
			}
		}
		return null;
	}

	/**
	 * Only the normalized name is checked and used as a fallback id. The untouched filePath is
	 * what gets stored and later read as lng/<filePath>.
	 */
	private NamedEntry createLocale(String filePath) {
		if (Strings.isEmpty(filePath)) {
			return null;
		}
		// Normalization example: " PT_BR " becomes "pt-br".
		String locale = Strings.lowerCase(filePath.trim()).replace('_', '-');
		try {
			// Accepted shapes are exactly two characters, or four to seven characters with '-' at
			// index 2. For example, "eng" fails on length and "de.json" fails because index 2 is
			// '.'.
			boolean good = locale != null && (locale.length() == 2 || locale.length() > 3 && locale.length() < 8 && locale.charAt(2) == '-');
			if (good && locale != null) {
				for (int i = 0; i < locale.length(); i++) {
					char c = locale.charAt(i);
					// Index 2 is exempt because it holds the '-' already checked; every other
					// character must be a lowercase ASCII letter, so "pt-b1" is rejected.
					if (i == 2 || (c >= 'a' && c <= 'z')) {
						continue;
					}
					good = false;
					break;
				}
			}
			if (!good) {
				return null;
			}
			JSONObject obj = LocaleManager.readLocaleHeader(filePath);
			if (obj == null) {
				return null;
			}
			final String name = obj.optString("language");
			final String id = "language_id";
			Object ids = obj.opt(id);
			// A header without a "language" display name drops the file before any id is recorded.
			if (Strings.isEmpty(name)) {
				return null;
			}
			boolean added = false;
			// "language_id" may be a single string or an array of strings. Files are handled in
			// listing order, and addLocaleEntry refuses ids already present, so the first file to
			// claim an id keeps it.
			if (ids != null) {
				if (ids instanceof String) {
					String s = ((String)ids).trim();
					if (addLocaleEntry(s, filePath)) {
						added = true;
					}
				}
				else if (ids instanceof JSONArray) {
					JSONArray a = (JSONArray)ids;
					for (int i = 0; i < a.length(); i++) {
						String s = a.optString(i);
						if (addLocaleEntry(s, filePath)) {
							added = true;
						}
					}
				}
			}
			// When no id was recorded (the key is missing, empty or already taken), the normalized
			// file name becomes the id. That id may also be taken, in which case the file still
			// appears in the options but no lookup leads to it.
			if (!added) {
				addLocaleEntry(locale, filePath);
			}
			return new NamedEntry(name, filePath);
		}
		catch (Throwable ex) {
			ServiceLocator.getFileStore().logException("(LNG) Failed to add locale " + locale, ex);
			return null;
		}
	}

	private boolean addLocaleEntry(final String locale, final String filePath) {
		// Empty ids are ignored so that an empty string can never be matched during resolution.
		if (Strings.isEmpty(locale)) {
			return false;
		}
		SortComparator cmp = NameParts.getComparator();
		// The returned index is used as the place where the id belongs: an equal entry there means
		// a duplicate, and otherwise the new entry is inserted at that index, which keeps the list
		// sorted for later searches.
		int ix = localeEntries.binarySearch(cmp, locale);
		if (ix >= 0 && ix < localeEntries.size() && cmp.compare(localeEntries.get(ix), locale) == 0) {
			return false;
		}
		NameParts p = new NameParts(locale, filePath);
		localeEntries.insertAt(p, ix);
		return true;
	}

	@Override
	public void onChange() {
		PowerManagerImpl.get().execute(new Runnable() {
			@Override
			public void run() {
				applyLocale();
			}
		}, "load locale");
	}

	@Override
	public void onStart() {
		PowerManagerImpl.get().execute(new Runnable() {
			@Override
			public void run() {
				applyLocale();
			}
		}, "load locale");
	}

	private void applyLocale() {
		// The configured value is read before the lock is taken; a non-empty value is used
		// directly as the asset file name, without consulting localeEntries.
		String name = (String) ServiceLocator.getConfig().getLanguage().getValue();
		synchronized (this) {
			if (Strings.isEmpty(name)) {
				String deviceLocale = DeviceInfo.getLocaleTag();
				if (deviceLocale == null) {
					deviceLocale = "";
				}
				NameParts itemInfo = null;
				SortComparator cmp = NameParts.getComparator();
				// Example: with device tag "fr-ca" and only "fr" recorded, the exact search
				// misses, the prefix "fr" is found, and name becomes that entry's label, which is
				// read below as the file name.
				int i = localeEntries.binarySearch(cmp, deviceLocale);
				if (i >= 0 && i < localeEntries.size() && cmp.compare(localeEntries.get(i), deviceLocale) == 0) {
					itemInfo = (NameParts) localeEntries.get(i);
				}
				else if (deviceLocale.length() > 2) {
					// Only the first two characters are tried as a prefix, which matches the
					// two-letter ids that createLocale accepts.
					String code = deviceLocale.substring(0, 2);
					i = localeEntries.binarySearch(cmp, code);
					if (i >= 0 && i < localeEntries.size() && cmp.compare(localeEntries.get(i), code) == 0) {
						itemInfo = (NameParts) localeEntries.get(i);
						deviceLocale = code;
					}
				}
				// The "en" fallback is skipped when the device language is already "en", because
				// that search has just failed. After a prefix match deviceLocale holds the prefix,
				// so "en-us" also counts as "en" here.
				if (itemInfo == null && !deviceLocale.equalsIgnoreCase("en")) {
					i = localeEntries.binarySearch(cmp, "en");
					if (i >= 0 && i < localeEntries.size() && cmp.compare(localeEntries.get(i), "en") == 0) {
						itemInfo = (NameParts) localeEntries.get(i);
					}
				}
				if (itemInfo != null) {
					name = itemInfo.getLabel();
				}
				else {
					// An empty name means no file is loaded; strings becomes an empty object, or
					// stays null if locale was already "".
					name = "";
				}
			}
			// An unchanged name reloads nothing and does not restart the listener (the scan
			// restarts the one it stopped). locale starts
			// as "", so a first resolution to "" leaves strings null, and formatName then returns
			// keys unchanged.
			if (locale.equals(name)) {
				return;
			}
			// Clearing strings first means that callers of formatName during the load see keys,
			// not text from the previous locale.
			strings = null;
			// locale is set before loading, so a file that fails to parse is not retried until a
			// different name is resolved.
			locale = name;
			ServiceLocator.getFileStore().logInfo("(LNG) Loading locale " + name);
			JSONObject obj = null;
			if (name != null && name.length() > 0) {
				try {
					String s = ListUtils.readAsset("lng/" + name);
					if (s != null) {
						obj = new JSONObject(s);
					}
				}
				catch (Throwable ex) {
					// Unreadable or malformed JSON leaves an empty object below, so every lookup
					// falls back to its key.
					obj = null;
				}
			}
			strings = obj;
			if (strings == null) {
				strings = new JSONObject();
			}
		}
		// The listener is started outside the lock, and only when a different locale was applied.
		if (listener != null) {
			listener.start();
		}
	}

	@Override
	public String getLabel() {
		// Returns the applied file name, or "" before any resolution or when nothing was resolved.
		return locale;
	}

	/** The text for a key, as {@link #formatName} finds it. */
	public String get(String key) {
		return formatName(key);
	}

	@Override
	public String formatName(String name) {
		// The field is read once into a local, so one call uses a single translation table even if
		// a reload replaces it meanwhile.
		JSONObject obj = strings;
		String res = obj != null ? obj.optString(name, "") : "";
		// A missing key, or a translation that is an empty string, returns the key itself, so
		// callers never get null or "".
		if (res.isEmpty()) {
			return name;
		}
		for (;;) {
			// Every occurrence of the placeholder is replaced; 9 is the length of "%appname%".
			// Example: "%appname% is ready" becomes the app name followed by " is ready".
			int i = res.indexOf("%appname%");
			if (i < 0) {
				break;
			}
			res = res.substring(0, i) + AppInfo.getAppName() + res.substring(i + 9);
		}
		return res;
	}

	@Override
	public CharSequence describeEntry(int error, EntryDescriptor source) {
		// Negative codes give null, and any code without a case below gives the "error_unknown"
		// text.
		if (error < 0) {
			return null;
		}
		if (source == null) {
			// The fallback source matters only for cases 12 and 33, which read its description or
			// hint.
			source = ServiceLocator.getSecondaryLogger();
		}
		switch (error) {
			case 0:
				// The linked cases pass the translated text, the "%link%" placeholder, a label and
				// a URL to ContactViews.linkifyUrl, which builds the returned CharSequence.
				return ContactViews.linkifyUrl(formatName("error_sign_in_unavailable"), "%link%", formatName("menu_open_browser"), NetworkConfig.buildCheckUrl());
			case 1:
			case 2:
				return formatName("error_invalid_credentials");
			case 3:
				return formatName("error_duplicate_username");
			case 7:
			case 8:
				return ContactViews.linkifyUrl(formatName("error_sign_in_error"), "%link%", formatName("menu_open_browser"), NetworkConfig.buildCheckUrl());
			case 9:
			case 10:
				return formatName("error_supernode_unavailable");
			case 11:
				return formatName("error_kicked");
			case 12:
				// The source description is used both as the visible label and, with UTM
				// parameters added, as the link target.
				final String url = source.getDescription();
				final String adjustedUrl = UtmLinks.addUtmParams(url, "error_update");
				return ContactViews.linkifyUrl(formatName("error_update"), "%link%", url, adjustedUrl);
			case 14:
				return formatName("create_channel_duplicate");
			case 16:
				return formatName("error_sign_in_busy");
			case 17:
				return formatName("error_no_connection");
			case 18:
				return formatName("error_license_problem");
			case 19:
				return formatName("error_license_expired");
			case 20:
				// Code 20 gives one of two texts depending on AppVersion.isAppReady().
				if (AppVersion.isAppReady()) {
					return formatName("error_wrong_network");
				}
				else {
					return formatName("error_network_deleted");
				}
			case 21:
				return formatName("error_network_suspended");
			case 23:
				return formatName("error_account_creation_exceeded");
			case 24:
				return formatName("error_invalid_username_character");
			case 25:
				return formatName("error_daily_account_creation_exceeded");
			case 26:
				return formatName("error_short_username");
			case 28:
				return formatName("error_empty_username");
			case 29:
				return formatName("error_empty_password");
			case 30:
				return formatName("error_empty_network");
			case 31:
				return formatName("error_invalid_network");
			case 32:
				final String banUrl = UtmLinks.addUtmParams("http://messenger.example/tos.htm", "error_banned");
				return ContactViews.linkifyUrl(formatName("error_banned"), "%link%", formatName("profile_tos"), banUrl);
			case 33:
				final String link = UtmLinks.addUtmParams(source.getHint(), "error_brute_force");
				return ContactViews.linkifyUrl(formatName("error_brute_force"), "%link%", formatName("login_forgot_password"), link);
			case 34:
				return ContactViews.linkifyUrl(formatName("error_sign_in_hotspot_auth"), "%link%", formatName("menu_open_browser"), NetworkConfig.buildCheckUrl());
			case 35:
				return formatName("error_tls_error");
			case 37:
				return formatName("error_invalid_email");
			case 39:
				return formatName("error_bad_connection");
			case 40:
				return formatName("create_channel_no_verified_phone");
			case 42:
				return formatName("error_device_id_mismatch");
			case 43:
				return formatName("error_invalid_channel_name_or_description_character");
			case 44:
				return formatName("error_full_name_not_provided");
			case 45:
				return formatName("emergency_button_click_toast");
		}
		return formatName("error_unknown");
	}

	@Override
	public String formatEntry(int item, EntryDescriptor source) {
		// Flags are tested in a fixed order (2, 1, 4, 8, 16), and only the first one set is
		// reported. Example: item 5 (1|4) gives only the "too short" text, and 0 gives "".
		if ((item & 2) != 0) {
			return formatName("error_password_too_long").replace("%value%", String.valueOf(255));
		}
		if ((item & 1) != 0) {
			if (source == null) {
				source = ServiceLocator.getSecondaryLogger();
			}
			// The minimum length shown comes from the source's getPriority(), read from the
			// secondary logger when no source is given.
			return formatName("error_password_too_short").replace("%value%", String.valueOf(source.getPriority()));
		}
		if ((item & 4) != 0) {
			return formatName("error_password_missing_non_alpha");
		}
		if ((item & 8) != 0) {
			return formatName("error_password_missing_number");
		}
		if ((item & 0x10) != 0) {
			return formatName("error_password_missing_upper_lower");
		}
		return "";
	}

	@Override
	public String formatElapsed(long elapsedMillis) {
		// One part followed by "ago". Example: 90 000 ms gives "1" plus time_minute, then a space
		// and time_ago; the 30 seconds are dropped because the single part is used up.
		return formatDuration(elapsedMillis, 1, true, true, false);
	}

	@Override
	public String formatSize(long remainingMillis) {
		// Two parts without "ago", inserted at %time% in the "time_left" text.
		return formatName("time_left").replace("%time%", formatDuration(remainingMillis, 2, false, true, false));
	}

	@Override
	public String formatDate(long datePart) {
		// NumberFormat.getInstance uses the JVM default locale, not the applied locale, for digit
		// grouping; a no-break space keeps the number and its unit together.
		NumberFormat nf = NumberFormat.getInstance();
		String s = nf.format(datePart);
		return s + "\u00A0" + formatName("milliseconds");
	}

	@Override
	public String formatTimeSpan(long timeSpanMillis, boolean rounding) {
		return formatDuration(timeSpanMillis, 2, true, true, rounding);
	}

	@Override
	public String formatTime(long timePartMillis) {
		StringBuilder sb = new StringBuilder();
		NumberFormat nf = NumberFormat.getInstance();
		// Example: 2500 ms shows "2.5" with the plural label, 15 400 ms shows "15", and 1000 ms
		// shows "1" with the singular label.
		nf.setMaximumFractionDigits(timePartMillis < 10000 ? 1 : 0);
		nf.setMinimumFractionDigits(0);
		double s = (double)timePartMillis / 1000;
		// The singular form is used only when the value truncated to tenths is exactly 1.0.
		boolean plural = ((int)(10 * s)) != 10;
		sb.append(nf.format(s));
		sb.append("\u00A0");
		sb.append(formatName(plural ? "seconds_long_plural" : "seconds_long_singular"));
		return sb.toString();
	}

	@Override
	public String formatWithArg(int value, String format) {
		StringBuilder sb = new StringBuilder();
		final boolean plural = value != 1;
		// The locale file name becomes a java.util.Locale for digit formatting, for example "de".
		// The format string must accept a single int.
		Formatter f = new Formatter(sb, new Locale(locale));
		f.format(format, value);
		sb.append("\u00A0");
		sb.append(formatName(plural ? "seconds_long_plural" : "seconds_long_singular"));
		return sb.toString();
	}

	@Override
	public String formatPair(String value, String message) {
		StringBuilder b = new StringBuilder();
		// A null value becomes "". The "is_available" text is appended directly after the message,
		// with no separator.
		b.append(value == null ? "" : value);
		b.append(" ").append(message);
		b.append(formatName("is_available"));
		return b.toString();
	}

	@Override
	public String formatContact(ConnectionState state, String name) {
		String s;
		// Any state other than CONNECTED or DISCONNECTED, including null, gives the error text.
		if (state == ConnectionState.CONNECTED) {
			s = formatName("toast_bt_ptt_connected");
		}
		else if (state == ConnectionState.DISCONNECTED) {
			s = formatName("toast_bt_ptt_disconnected");
		}
		else {
			s = formatName("toast_bt_ptt_error");
		}
		return StringUtils.replaceAll(s, "%name%", name);
	}

	@Override
	public String formatDuration(long millis, int maxParts, boolean appendAgo, boolean addSeconds, boolean minutesRounding) {
		// Splits whole seconds into days, hours, minutes and seconds; the remainder below one
		// second is dropped. Negative input leaves every unit at or below zero and ends in
		// "time_now".
		long t = millis / 1000;
		long days = t / 24 / 3600;
		t -= days * 24 * 3600;
		long hours = t / 3600;
		t -= hours * 3600;
		long minutes = t / 60;
		long seconds = t - minutes * 60;
		// With rounding, 30 minutes or more add an hour and minutes are never printed. Example: 5
		// 400 000 ms (1 h 30 m) gives "2" plus time_hours.
		if (minutesRounding && minutes >= 30) {
			hours++;
		}
		// Each number is followed directly by its unit text, and parts are joined with no-break
		// spaces.
		StringBuilder res = new StringBuilder();
		int parts = 0;
		if (days > 0) {
			res.append(days);
			if (days == 1) {
				res.append(formatName("time_day"));
			}
			else {
				res.append(formatName("time_days"));
			}
			parts++;
		}
		boolean now = false;
		// Hours, minutes and seconds appear only for spans under two days, so 3 days shows only
		// days.
		if (days < 2 && parts < maxParts) {
			if (hours > 0) {
				if (res.length() > 0) {
					res.append("\u00A0");
				}
				res.append(hours);
				if (hours == 1) {
					res.append(formatName("time_hour"));
				}
				else {
					res.append(formatName("time_hours"));
				}
			}
			// After each stage parts is increased whenever any text exists, even if that stage
			// added nothing. Example: 1 day 0 hours with maxParts 2 counts two parts, so minutes
			// are skipped.
			if (res.length() > 0) {
				parts++;
			}
			if (parts < maxParts) {
				if (!minutesRounding && minutes > 0) {
					if (res.length() > 0) {
						res.append("\u00A0");
					}
					res.append(minutes);
					if (minutes == 1) {
						res.append(formatName("time_minute"));
					}
					else {
						res.append(formatName("time_minutes"));
					}
				}
			}
			if (res.length() > 0) {
				parts++;
			}
			// With addSeconds true, zero seconds are left out unless nothing else was written;
			// with nothing written and no seconds the result is "time_now".
			if (res.length() == 0 || parts < maxParts && (!addSeconds || seconds > 0)) {
				if (res.length() == 0 && seconds <= 0) {
					res.append(formatName("time_now"));
					now = true;
				}
				else {
					if (res.length() > 0) {
						res.append("\u00A0");
					}
					res.append(seconds);
					if (seconds == 1) {
						res.append(formatName("time_second"));
					}
					else {
						res.append(formatName("time_seconds"));
					}
				}
			}
		}
		// "time_now" never gets "ago" after it.
		if (appendAgo && !now) {
			if (res.length() > 0) {
				res.append(" ");
				res.append(formatName("time_ago"));
			}
		}
		return res.toString();
	}

	@Override
	public String formatTimeWithUnits(long value, int fractionDigits) {
		double d = value;
		String units = "";
		// Sizes use binary multiples, and 1024 cubed still fits in an int. Example: 1536 with
		// fractionDigits 1 gives "1.5" plus size_kb, formatted in the default JVM locale.
		if (value >= 1024 * 1024 * 1024) {
			d = d / 1024 / 1024 / 1024;
			units = formatName("size_gb");
		}
		else if (value >= 1024 * 1024) {
			d = d / 1024 / 1024;
			units = formatName("size_mb");
		}
		else if (value >= 1024) {
			d = d / 1024;
			units = formatName("size_kb");
		}
		else {
			units = formatName("size_byte");
		}
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMinimumFractionDigits(fractionDigits);
		nf.setMaximumFractionDigits(fractionDigits);
		return nf.format(d) + " " + units;
	}

	@Override
	public String formatText(String value) {
		// value must not be null. Only "admin" and "mute" are mapped; any other value gives null.
		if (value.equals("admin")) {
			return formatName("details_all_admins");
		}
		if (value.equals("mute")) {
			return formatName("details_all_untrusted");
		}
		return null;
	}

	@Override
	public String formatMessage(int type, int availability, boolean approved, boolean inContacts, boolean trusted, boolean channelContactUnavailable, boolean gagged) {
		// Types 1, 3 and 4 get channel texts and type 0 gets contact texts; every other type
		// returns null.
		switch (type) {
			case 1:
			case 3:
			case 4:
				if (!inContacts) {
					return formatName("status_not_in_contacts");
				}
				if (availability == 2) {
					return formatName("status_channel_online");
				}
				if (availability == 6) {
					return formatName("status_channel_connecting");
				}
				return formatName("status_channel_disconnected");
			case 0:
				// Checks run in priority order: authorization, trust, gag, mute and contact
				// membership come before availability. Example: an untrusted contact shows
				// "status_untrusted" whatever its availability.
				if (!approved) {
					return formatName("status_awaiting_authorization");
				}
				if (!trusted) {
					return formatName("status_untrusted");
				}
				if (gagged) {
					return formatName("status_gagged");
				}
				if (channelContactUnavailable) {
					return formatName("status_muted");
				}
				if (!inContacts) {
					return formatName("status_not_in_contacts");
				}
				if (availability == 1) {
					return formatName("status_standby");
				}
				if (availability == 2) {
					return formatName("status_available");
				}
				if (availability == 3) {
					return formatName("status_busy");
				}
				if (availability == 4) {
					return formatName("status_away");
				}
				if (availability == 5) {
					return formatName("status_headphones");
				}
				return formatName("status_offline");
		}
		return null;
	}

	private String formatChannelMessage(String name, String channel, String moderator, String statusExplained) {
		String s = formatName(name);
		// statusExplained fills %user%, and a null value for it or for moderator becomes "". The
		// channel is passed to replaceAll as given.
		if (statusExplained == null) {
			statusExplained = "";
		}
		s = StringUtils.replaceAll(s, "%user%", statusExplained);
		if (moderator == null) {
			moderator = "";
		}
		s = StringUtils.replaceAll(s, "%moderator%", moderator);
		s = StringUtils.replaceAll(s, "%channel%", channel);
		return s;
	}

	@Override
	public String formatRequest(int item, ContactItem source, String statusExplained, String moderator, long arg) {
		// The display name of the source fills %channel%. Cases 4 and 5 pass it as statusExplained
		// instead, so it fills %user%.
		final String channel = ContactDisplay.getDisplayName(source);
		String s;
		switch (item) {
			case 1:
				return formatName("toast_direct_communication_prohibited");
			case 2:
				return formatName("toast_auto_busy_on");
			case 3:
				return formatName("toast_auto_busy_off");
			case 4:
				return formatChannelMessage("toast_call_alert_failed", null, null, channel);
			case 5:
				return formatChannelMessage("toast_send_image_failed", null, null, channel);
			case 6:
				s = formatName("toast_channel_busy");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 7:
				s = formatName("toast_channel_full");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 8:
				s = formatName("toast_channel_speeding");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 9:
				s = formatName("toast_channel_readonly");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 10:
				s = formatName("toast_channel_penalty");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				// The remaining time is formatted as at most two parts, without "ago".
				s = StringUtils.replaceAll(s, "%remaining%", formatDuration(arg, 2, false, true, false));
				return s;
			case 11:
				s = formatName("toast_channel_no_recipient");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 12:
				s = formatName("toast_channel_no_host");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 13:
				s = formatName("toast_channel_empty");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 14:
				s = formatName("toast_channel_closed");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 15:
				s = formatName("toast_channel_empty_messages");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 16:
				// A positive arg selects the timed text and fills %time%; zero or less selects the
				// permanent text.
				if (arg > 0) {
					s = formatChannelMessage("toast_channel_blocked_duration", channel, moderator, null);
					s = StringUtils.replaceAll(s, "%time%", formatDuration(arg, 2, false, true, false));
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_blocked", channel, moderator, null);
					return s;
				}
			case 17:
				if (arg > 0) {
					// An empty or null moderator selects the "_no_mod" text, so no blank moderator
					// name is shown.
					if (Strings.isEmpty(moderator)) {
						s = formatChannelMessage("toast_channel_blocked_user_duration_no_mod", channel, moderator, statusExplained);
						s = StringUtils.replaceAll(s, "%time%", formatDuration(arg, 2, false, true, false));
						return s;
					}
					else {
						s = formatChannelMessage("toast_channel_blocked_user_duration", channel, moderator, statusExplained);
						s = StringUtils.replaceAll(s, "%time%", formatDuration(arg, 2, false, true, false));
						return s;
					}
				}
				else {
					if (Strings.isEmpty(moderator)) {
						s = formatChannelMessage("toast_channel_blocked_user_no_mod", channel, moderator, statusExplained);
						return s;
					}
					else {
						s = formatChannelMessage("toast_channel_blocked_user", channel, moderator, statusExplained);
						return s;
					}
				}
			case 18:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_unblocked_user_no_mod", channel, moderator, statusExplained);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_unblocked_user", channel, moderator, statusExplained);
					return s;
				}
			case 19:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_add_mod", channel, moderator, null);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_add_mod_by", channel, moderator, null);
					return s;
				}
			case 20:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_add_mod_user", channel, moderator, statusExplained);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_add_mod_user_by", channel, moderator, statusExplained);
					return s;
				}
			case 21:
				s = formatChannelMessage("toast_channel_rem_mod", channel, moderator, null);
				return s;
			case 22:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_rem_mod_user", channel, moderator, statusExplained);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_rem_mod_user_by", channel, moderator, statusExplained);
					return s;
				}
			case 23:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_add_admin", channel, moderator, null);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_add_admin_by", channel, moderator, null);
					return s;
				}
			case 24:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_add_admin_user", channel, moderator, statusExplained);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_add_admin_user_by", channel, moderator, statusExplained);
					return s;
				}
			case 25:
				s = formatChannelMessage("toast_channel_rem_admin", channel, moderator, null);
				return s;
			case 26:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_rem_admin_user", channel, moderator, statusExplained);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_rem_admin_user_by", channel, moderator, statusExplained);
					return s;
				}
			case 27:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_add_trust_no_mod", channel, moderator, null);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_add_trust", channel, moderator, null);
					return s;
				}
			case 28:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_add_trust_user_no_mod", channel, moderator, statusExplained);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_add_trust_user", channel, moderator, statusExplained);
					return s;
				}
			case 29:
				s = formatChannelMessage("toast_channel_rem_trust_no_mod", channel, moderator, null);
				return s;
			case 30:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_rem_trust_user_no_mod", channel, moderator, statusExplained);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_rem_trust_user", channel, moderator, statusExplained);
					return s;
				}
			case 31:
				if (arg > 0) {
					s = formatChannelMessage("toast_channel_gagged_duration", channel, moderator, null);
					s = StringUtils.replaceAll(s, "%time%", formatDuration(arg, 2, false, true, false));
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_gagged", channel, moderator, null);
					return s;
				}
			case 32:
				if (arg > 0) {
					if (Strings.isEmpty(moderator)) {
						s = formatChannelMessage("toast_channel_gagged_user_duration_no_mod", channel, moderator, statusExplained);
						s = StringUtils.replaceAll(s, "%time%", formatDuration(arg, 2, false, true, false));
						return s;
					}
					else {
						s = formatChannelMessage("toast_channel_gagged_user_duration", channel, moderator, statusExplained);
						s = StringUtils.replaceAll(s, "%time%", formatDuration(arg, 2, false, true, false));
						return s;
					}
				}
				else {
					if (Strings.isEmpty(moderator)) {
						s = formatChannelMessage("toast_channel_gagged_user_no_mod", channel, moderator, statusExplained);
						return s;
					}
					else {
						s = formatChannelMessage("toast_channel_gagged_user", channel, moderator, statusExplained);
						return s;
					}
				}
			case 33:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_ungagged", channel, moderator, null);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_ungagged_by", channel, moderator, null);
					return s;
				}
			case 34:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_ungagged_user_no_mod", channel, moderator, statusExplained);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_ungagged_user", channel, moderator, statusExplained);
					return s;
				}
			case 35:
				s = formatChannelMessage("toast_channel_kicked", channel, moderator, null);
				return s;
			case 36:
				if (Strings.isEmpty(moderator)) {
					s = formatChannelMessage("toast_channel_kicked_user_no_mod", channel, moderator, statusExplained);
					return s;
				}
				else {
					s = formatChannelMessage("toast_channel_kicked_user", channel, moderator, statusExplained);
					return s;
				}
			case 37:
				if (arg > 0) {
					s = formatName("toast_channel_blocked_remaining");
					s = StringUtils.replaceAll(s, "%channel%", channel);
					s = StringUtils.replaceAll(s, "%time%", formatDuration(arg, 2, false, true, false));
					return s;
				}
				else {
					s = formatName("toast_channel_blocked");
					s = StringUtils.replaceAll(s, "%channel%", channel);
					return s;
				}
			case 38:
				if (arg > 0) {
					s = formatName("toast_channel_gagged_remaining");
					s = StringUtils.replaceAll(s, "%channel%", channel);
					s = StringUtils.replaceAll(s, "%time%", formatDuration(arg, 2, false, true, false));
					return s;
				}
				else {
					s = formatName("toast_channel_gagged");
					s = StringUtils.replaceAll(s, "%channel%", channel);
					return s;
				}
			case 39:
				if (arg > 0) {
					s = formatName("toast_channel_gagged_images_remaining");
					s = StringUtils.replaceAll(s, "%channel%", channel);
					s = StringUtils.replaceAll(s, "%time%", formatDuration(arg, 2, false, true, false));
					return s;
				}
				else {
					s = formatName("toast_channel_gagged_images");
					s = StringUtils.replaceAll(s, "%channel%", channel);
					return s;
				}
			case 40:
				s = formatName("toast_channel_no_moderator");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 41:
				s = formatName("toast_channel_cant_talk");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 42:
				s = formatName("toast_channel_readonly_images");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 43:
				s = formatName("toast_channel_cant_send_images");
				s = StringUtils.replaceAll(s, "%channel%", channel);
				return s;
			case 44:
				return formatChannelMessage("overlay_toggle_only", channel, moderator, null);
		}
		// Unlisted request codes return an empty string, not null.
		return "";
	}

}
