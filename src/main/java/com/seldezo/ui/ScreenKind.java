/*
 * The kinds of screens and screen areas the UI distinguishes.
 */
package com.seldezo.ui;

public enum ScreenKind {
	CONTACT_LIST,
	ADD_CONTACT,
	ADD_CHANNEL,
	NOTIFICATIONS,
	GROUP_USERS,
	CHANNEL_USERS,
	CHANNEL_ADMIN,
	TALK_SCREEN,
	ACTION_BAR,
	USER_BLOCKED_CONTACTS,
	TOP_USERS,
	CHANNEL_EXPERIMENT;
}
