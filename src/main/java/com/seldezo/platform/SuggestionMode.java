package com.seldezo.platform;

/**
 * Suggestion list mode.
 */

public enum SuggestionMode {
	SUGGEST,
	
	TRENDING
}
