/*
 * A media-key button that is identified by name and editable only while assigned. It matches other
 * buttons loosely: besides the base match, two media buttons match when their normalized key codes
 * agree.
 */
package com.seldezo.platform.ptt;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ButtonMode;

public class MediaPttButton extends KeyPttButton {

	public MediaPttButton(String name, String displayName, ButtonMode mode, boolean usingNameAsId) {
		super(name, displayName, mode, ButtonSource.Media, usingNameAsId);
	}

	@Override
	public boolean usesNameAsId() {
		return true;
	}

	@Override
	public boolean matches(PttButton button) {
		if (super.matches(button)) {
			return true;
		}
		if (!(button instanceof MediaPttButton)) {
			return false;
		}
		// Normalizing lets a stop-key button match a play/pause-key button, since both fold to the
		// play code. Two non-numeric names both give -1 and so match each other.
		int code1 = normalizeKeyCode(getKeyCode());
		int code2 = normalizeKeyCode(((MediaPttButton)button).getKeyCode());
		return code1 == code2;
	}

	@Override
	protected boolean isValid() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return !isAssigned();
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
	
}
