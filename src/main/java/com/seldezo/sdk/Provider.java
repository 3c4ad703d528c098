/*
 * Read-only ContentProvider that answers two URI shapes under the authority "<package
 * name>.provider": "contacts" for the whole contact list and "contacts/<number>" for one contact.
 * Both kinds of query return a new ProviderCursor, and any other URI throws. Delete and update
 * report 0 rows, while insert and getType return null. The column names are shared with
 * ProviderCursor, which reads them by index.
 */
package com.seldezo.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.seldezo.ui.SeldezoBase;

import java.util.List;

public class Provider extends ContentProvider {
	/**
	 * The array order fixes the column indexes that ProviderCursor's getInt, getString and getType
	 * switch on, so reordering it shifts every column.
	 */
	static final String[] columnNames = new String[] {
		"name",			// 0
		"fullname",		// 1
		"displayname",	// 2
		"statusmessage",// 3
		"type",			// 4
		"status",		// 5
		"userscount",	// 6
		"userstotal",	// 7
		"title",		// 8
		"muted",		// 9
		"nodisconnect"	// 10
	};

	private static UriMatcher uriMatcher;
	private static String authority;

	@Override
	public int delete(final Uri uri, final String selection,
			final String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sortOrder) {
		// Built on first query, because the authority depends on the package name of the running
		// SeldezoBase instance.
		if (uriMatcher == null) {
			UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
			matcher.addURI(getAuthority(), "contacts", 1);
			// "#" matches only a numeric segment, so "contacts/42" gives code 2 and "contacts/abc"
			// falls through to the exception.
			matcher.addURI(getAuthority(), "contacts/#", 2);
			uriMatcher = matcher;
		}
		switch (uriMatcher.match(uri)) {
			case 1:
				return new ProviderCursor(uri);
			case 2:
				List<String> parts = uri.getPathSegments();
				// Segment 0 is "contacts", so segment 1 is the id, for example "42".
				return new ProviderCursor(uri, parts.get(1));
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public int update(final Uri uri, final ContentValues values,
			final String selection, final String[] selectionArgs) {
		return 0;
	}

	/**
	 * Cached in a static field after the first call, which reads the package name from
	 * SeldezoBase.getInstance.
	 */
	private static String getAuthority() {
		String value = authority;
		if (value == null) {
			value = SeldezoBase.getInstance().getPackageName() + ".provider";
			authority = value;
		}
		return value;
	}
}
