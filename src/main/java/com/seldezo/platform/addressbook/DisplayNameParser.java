/*
 * Strips one pair of quote-like characters from a display name when its first and last characters
 * both belong to the quote set, which need not match: <Bob> gives Bob. Values under three
 * characters give null.
 */
package com.seldezo.platform.addressbook;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class DisplayNameParser {
    private static final String LEADING_SINGLE_QUOTE = "'`‘“”„‘’<>«»‹›";
    private static final String TRAILING_SINGLE_QUOTE = "'`‘“”„‘’<>«»‹›";

    String trimQuotes(String value) {
        if ((value == null) || (value.length() < 3)) {
            return null;
        }

        if (((LEADING_SINGLE_QUOTE.indexOf(value.charAt(0)) >= 0) &&
                (TRAILING_SINGLE_QUOTE.indexOf(value.charAt(value.length() - 1)) >= 0))) {
            return value.substring(1, value.length() - 1);
        }

        return value;
    }
}
