/*
 * The on-screen button: it is editable and active but reports not enabled and not valid, and it is
 * always identified by name. Its display name is the localized screen label once the UI base
 * instance exists. Before that it is the raw name, because the formatter is only consulted after
 * the instance check.
 */
package com.seldezo.platform.ptt;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.AppGlobals;
import com.seldezo.ui.SeldezoBase;

public class ScreenPttButton extends PttButton {

	public ScreenPttButton(String name, String displayName, ButtonMode mode, boolean usingNameAsId) {
		super(name, displayName, mode, ButtonSource.Screen, usingNameAsId);
	}

	@Override
	public String getDisplayName() {
		String result = name;

		if (SeldezoBase.getInstance() == null) {
			return result;
		}

		MessageFormatter info = AppGlobals.getDeviceInfo();
		return info.formatName("advanced_ptt_button_screen");
	}

	@Override
	public boolean usesNameAsId() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	protected boolean isValid() {
		return false;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
	
}
