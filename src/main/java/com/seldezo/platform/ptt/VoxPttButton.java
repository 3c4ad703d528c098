/*
 * The voice-activated button, which maps two generic settings boxes onto its own state: "shown"
 * chooses hold-to-talk or toggle mode, and "keep enabled" is the vox flag. It is always editable,
 * active, valid and identified by name, and it reports not enabled. Its display name is the
 * localized vox label once the UI instance exists. copyTo carries the vox flag, so the target must
 * also be a VoxPttButton.
 */
package com.seldezo.platform.ptt;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.AppGlobals;
import com.seldezo.ui.SeldezoBase;

public class VoxPttButton extends PttButton implements com.seldezo.platform.buttons.VoxChannel {

	public static final ButtonMode HOLD_MODE = ButtonMode.HOLD_TO_TALK;
	public static final ButtonMode TOGGLE_MODE = ButtonMode.TOGGLE;

	private boolean voxEnabled;
	
	@Override
	public void copyTo(PttButton button) {
		super.copyTo(button);
		((VoxPttButton)button).setVoxEnabled(voxEnabled);
	}

	public void setVoxEnabled(boolean value) {
		voxEnabled = value;
	}
	
	public boolean isVoxEnabled() {
		return voxEnabled;
	}

	public VoxPttButton(String name, String displayName, ButtonMode mode, boolean usingNameAsId, boolean voxEnabled) {
		super(name, displayName, mode, ButtonSource.Vox, usingNameAsId);
		this.voxEnabled = voxEnabled;
	}

	@Override
	public String getDisplayName() {
		String result = name;

		if (SeldezoBase.getInstance() == null) {
			return result;
		}

		MessageFormatter info = AppGlobals.getDeviceInfo();
		return info.formatName("advanced_ptt_button_vox");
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
		return true;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	/** The settings' "shown" box: hold-to-talk (checked) or toggle. */
	@Override
	public boolean isShown() {
		return isHoldToTalk();
	}

	@Override
	public void setShown(boolean value) {
		// Clearing the box stores TOGGLE, so isShown then returns false. Any mode other than
		// HOLD_TO_TALK also reads as cleared.
		setMode(value ? HOLD_MODE : TOGGLE_MODE);
	}

	/** The settings' "keep enabled" box is the vox flag. */
	@Override
	public boolean isKeepEnabled() {
		return voxEnabled;
	}

	@Override
	public void setKeepEnabled(boolean value) {
		voxEnabled = value;
	}

	public boolean isHoldToTalk() {
		return mode == HOLD_MODE;
	}

}
