package com.seldezo.platform.ptt;

import com.seldezo.client.core.Button2;
import com.seldezo.client.core.ButtonMode;

/**
 * pressed is runtime state only. copyTo carries ignoreRelease but not pressed, and new buttons
 * start unpressed.
 */
public class HardwarePttButton extends KeyPttButton {

	private boolean ignoreRelease;
	private boolean pressed;
	
	public void setPressed(boolean value) {
		pressed = value;
	}
	
	public void setIgnoreRelease(boolean value) {
		ignoreRelease = value;
	}
	
	@Override
	public void copyTo(Button2 button) {
		super.copyTo(button);
		// A target of another type receives only the base state, not ignoreRelease.
		if (button instanceof HardwarePttButton) {
			((HardwarePttButton)button).setIgnoreRelease(ignoreRelease);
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
		// Editable only while its key is the assigned PTT key or the enabled headset hook.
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
