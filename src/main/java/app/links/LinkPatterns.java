package app.links;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The patterns LinkFinder matches: web addresses, e-mail addresses and phone numbers, taken from
 * the platform's android.util.Patterns. A non-null url pattern replaces the platform's.
 */
class LinkPatterns {
	final Pattern urlPattern;
	final Pattern emailPattern;
	final Pattern phonePattern;

	LinkPatterns(Pattern url) {
		this.urlPattern = (url != null) ? url : Patterns.WEB_URL;
		this.emailPattern = Patterns.EMAIL_ADDRESS;
		this.phonePattern = Patterns.PHONE;
	}
}
