/*
 * A blacklist-source button that is always read-only, enabled and inactive, and reports isValid
 * false. It shows its raw name and is always identified by name, whatever flag is passed to the
 * constructor.
 */
package com.seldezo.platform.ptt;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ButtonMode;

public class BlacklistPttButton extends PttButton {

	public BlacklistPttButton(String name, String displayName, ButtonMode mode, boolean usingNameAsId) {
		super(name, displayName, mode, ButtonSource.Blacklist, usingNameAsId);
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public boolean usesNameAsId() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	protected boolean isValid() {
		return false;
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
