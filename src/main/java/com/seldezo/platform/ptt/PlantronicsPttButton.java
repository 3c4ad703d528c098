/*
 * A Plantronics-source button shown by its raw name. It is always read-only, enabled and inactive,
 * and whether it is identified by name follows the extended flag kept by FlaggedPttButton.
 */
package com.seldezo.platform.ptt;

import com.seldezo.client.core.ButtonMode;

public class PlantronicsPttButton extends FlaggedPttButton {

	public PlantronicsPttButton(String name, String displayName, ButtonMode mode, boolean usingNameAsId, boolean extended) {
		super(name, displayName, mode, ButtonSource.Plantronics, usingNameAsId, extended);
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public boolean isReadOnly() {
		return true;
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
