/*
 * Base for buttons whose usesNameAsId answer comes from a per-instance extended flag instead of a
 * fixed value. copyTo carries the flag across, so the target must also be a FlaggedPttButton. The
 * constructor is package-private, so only classes in this package can extend it.
 */
package com.seldezo.platform.ptt;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ButtonMode;

public abstract class FlaggedPttButton extends PttButton {

	private boolean extended;

	FlaggedPttButton(String name, String displayName, ButtonMode mode, ButtonSource type, boolean usingNameAsId, boolean extended) {
		super(name, displayName, mode, type, usingNameAsId);
		this.extended = extended;
	}

	@Override
	public void copyTo(PttButton button) {
		super.copyTo(button);
		((FlaggedPttButton)button).extended = this.extended;
	}

	@Override
	protected boolean isValid() {
		return true;
	}

	@Override
	public boolean usesNameAsId() {
		return extended;
	}

}
