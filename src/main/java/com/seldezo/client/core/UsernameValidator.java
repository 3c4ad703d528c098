package com.seldezo.client.core;

/**
 * The characters a new user name may have (sign-up checks it before asking the server): it
 * starts with a letter and goes on with letters, digits, '.', '_' or '-', all ASCII, without
 * spaces. The length is checked by the caller.
 */
public final class UsernameValidator {

	private UsernameValidator() {
	}

	public static boolean isValidUsername(String username) {
		if ((username == null) || username.isEmpty() || !isLetter(username.charAt(0))) {
			return false;
		}
		for (int i = 1; i < username.length(); i++) {
			char c = username.charAt(i);
			if (!isLetter(c) && !((c >= '0') && (c <= '9')) && (c != '.') && (c != '_') && (c != '-')) {
				return false;
			}
		}
		return true;
	}

	private static boolean isLetter(char c) {
		return ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'));
	}
}
