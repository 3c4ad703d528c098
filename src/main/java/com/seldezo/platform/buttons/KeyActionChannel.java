package com.seldezo.platform.buttons;

import com.seldezo.client.core.ButtonMode;

/**
 * A headset key button (SettingPttButton) whose action type the user picks. setActive sets the
 * background remote control option: the key also works while the app is in the background.
 */
public interface KeyActionChannel {
	ButtonMode getActionType();

	void setActionType(ButtonMode value);

	boolean isActive();

	void setActive(boolean value);
}
