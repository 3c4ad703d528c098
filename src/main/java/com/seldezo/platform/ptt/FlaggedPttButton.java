package com.seldezo.platform.ptt;

import com.seldezo.client.core.Button2;
import com.seldezo.client.core.ButtonMode;

/**
 * The extended flag decides whether the name doubles as the ID. It is carried over by copyTo.
 */
public abstract class FlaggedPttButton extends Button2 {

	private boolean extended;

	FlaggedPttButton(String name, String displayName, ButtonMode mode, ButtonSource type, boolean usingNameAsId, boolean extended) {
		super(name, displayName, mode, type, usingNameAsId);
		this.extended = extended;
	}

	@Override
	public void copyTo(Button2 button) {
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
