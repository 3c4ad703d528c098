package com.seldezo.platform.buttons;

/**
 * The voice-activated button as the button settings show it (VoxPttButton): "shown" is the
 * hold-to-talk mode, "keep enabled" the stored vox flag.
 */
public interface VoxChannel {
	String getId();

	boolean isShown();

	void setShown(boolean value);

	boolean isKeepEnabled();

	void setKeepEnabled(boolean value);
}
