/*
 * Three view modes with integer codes TALK 0, USERS 1 and HISTORY 2. fromCode turns any
 * unrecognised code, such as 7, back into TALK.
 */
package com.seldezo.client.core

enum class ViewMode {
	TALK, USERS, HISTORY;

	companion object {
		@JvmStatic
		fun fromCode(code: Int): ViewMode {
			return if (code == USERS.toCode()) {
				USERS
			} else if (code == HISTORY.toCode()) {
				HISTORY
			} else TALK
		}

		@JvmStatic
		fun ViewMode.toCode(): Int {
			return when (this) {
				USERS -> 1
				HISTORY -> 2
				else -> 0
			}
		}
	}
}
