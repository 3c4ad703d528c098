/*
 * A hardware key button that adds pressed, ignore-release, hidden, latched and latchable flags on
 * top of the key-code logic in KeyPttButton. It is always identified by name, valid, enabled and
 * inactive, and it is editable only while its key code is the assigned PTT key. copyTo copies
 * every flag except pressed to another HardwarePttButton.
 */
package com.seldezo.platform.ptt;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ButtonMode;

public class HardwarePttButton extends KeyPttButton implements com.seldezo.platform.buttons.PttChannel {

	private boolean ignoreRelease;
	private boolean pressed;
	/** Left out of the buttons list. */
	private boolean hidden;
	/** A press holds the talk until the next press. */
	private boolean latched;
	/**
	 * Whether latching is allowed, kept apart from the latched state itself.
	 */
	private boolean latchable;

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public void setHidden(boolean value) {
		hidden = value;
	}

	@Override
	public boolean isVisible() {
		return !hidden;
	}

	@Override
	public boolean isLatched() {
		return latched;
	}

	@Override
	public void setLatched(boolean value) {
		latched = value;
	}

	@Override
	public boolean isLatchable() {
		return latchable;
	}

	@Override
	public void setLatchable(boolean value) {
		latchable = value;
	}
	
	public void setPressed(boolean value) {
		pressed = value;
	}
	
	public void setIgnoreRelease(boolean value) {
		ignoreRelease = value;
	}
	
	@Override
	public void copyTo(PttButton button) {
		super.copyTo(button);
		// Targets of another button type receive only the base fields, so copying between button
		// kinds does not fail here.
		if (button instanceof HardwarePttButton) {
			HardwarePttButton other = (HardwarePttButton)button;
			other.setIgnoreRelease(ignoreRelease);
			other.hidden = hidden;
			other.latched = latched;
			other.latchable = latchable;
		}
	}

	public HardwarePttButton(String name, String displayName, ButtonMode mode, boolean usingNameAsId) {
		super(name, displayName, mode, ButtonSource.Hardware, usingNameAsId);
		pressed = false;
		ignoreRelease = false;
	}

	@Override
	public boolean usesNameAsId() {
		return true;
	}

	@Override
	protected boolean isValid() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		// Editable only when isAssigned finds that this key is the configured PTT key, or that it
		// is the headset hook with headset mode set.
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

	public boolean isPressed() {
		return pressed;
	}

	public boolean isIgnoreRelease() {
		return ignoreRelease;
	}

}
