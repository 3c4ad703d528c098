/*
 * Kinds of rows a list can show, such as separators, users, searches and topics.
 */
package com.seldezo.ui;

public enum RowType
{
	SEPARATOR,
	USER,
	CHANNEL_SEARCH,
	CONTACT_SEARCH,
	INVITE,
	ADDRESS_BOOK,
	UPDATE,
	LOCAL_USER,
	SEARCH_SUGGESTION,
	SEARCH_SUGGESTION_MORE,
	CHANNEL_EXPERIMENT_TITLE_SUBTITLE,
	CHANNEL_EXPERIMENT,
	TOPIC,
}
