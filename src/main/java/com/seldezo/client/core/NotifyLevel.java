/*
 * Three notification levels, in ordinal order none, short, long.
 */
package com.seldezo.client.core;

public enum NotifyLevel {
	NONE,
	SHORT,
	LONG
}
