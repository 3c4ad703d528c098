/*
 * A key-code button whose action type is simply its ButtonMode, read and written through the
 * KeyActionChannel methods. Its toggle behavior can be forced on by the pttKeyToggle flag in the
 * SettingsProvider given at construction.
 */
package com.seldezo.platform.ptt;

import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.SettingsProvider;

public class SettingPttButton extends KeyPttButton implements com.seldezo.platform.buttons.KeyActionChannel {

	private final SettingsProvider settings;

	@Override
	public ButtonMode getActionType() {
		return mode;
	}

	@Override
	public void setActionType(ButtonMode value) {
		setMode(value);
	}

	public SettingPttButton(String name, String displayName, ButtonMode mode, ButtonSource type, boolean usingNameAsId, SettingsProvider config) {
		super(name, displayName, mode, type, usingNameAsId);
		this.settings = config;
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
		// Editable only while this key is the assigned PTT key or the headset hook.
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

	@Override
	public boolean isToggle() {
		// The setting takes priority: when pttKeyToggle is true the button toggles, even if its
		// own mode would not.
		return isSettingEnabled() || super.isToggle();
	}

	public boolean isSettingEnabled() {
		return settings.getBoolean("pttKeyToggle");
	}

}
