/*
 * Base for buttons whose name holds an Android key code as decimal text. getDisplayName and
 * isAssigned both parse that name: getDisplayName resolves it through ButtonResolver after folding
 * the media stop, play, pause and play/pause keys into one code, and isAssigned compares it with
 * the configured PTT key or the headset mode. The static helpers classify raw key codes without
 * needing a button instance.
 */
package com.seldezo.platform.ptt;

import android.view.KeyEvent;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.SettingsProvider;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.input.ButtonResolver;

public abstract class KeyPttButton extends PttButton {

	public KeyPttButton(String id, String name, ButtonMode mode, ButtonSource handler, boolean usingNameAsId) {
		super(id, name, mode, handler, usingNameAsId);
	}

	@Override
	public String getDisplayName() {
		String result = name;

		// Without a network instance, the raw name is returned and no resolution is attempted.
		if (AppGlobals.getNetwork() == null) {
			return result;
		}

		try {
			int code = normalizeKeyCode(Integer.parseInt(name));
			result = ButtonResolver.getButtonName(this, code);
		}
		catch (Throwable ignored) {
			MessageFormatter info = AppGlobals.getDeviceInfo();
			if (handler == ButtonSource.Hardware) {
				result = info.formatName("advanced_ptt_button_hardware");
			}
			else if (handler == ButtonSource.Media) {
				result = info.formatName("advanced_ptt_button_media");
			}
			else {
				result = "";
			}
		}

		return result;
	}

	public int getKeyCode() {
		try {
			return Integer.parseInt(name);
		}
		catch (Throwable t) {
			// A non-numeric name yields -1, which is none of the key codes the helpers below test
			// for.
			return -1;
		}
	}

	// Stop, play, pause and play/pause all map to play.
	public static int normalizeKeyCode(int code) {
		if ((code == KeyEvent.KEYCODE_MEDIA_STOP) ||
			(code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) ||
			(code == KeyEvent.KEYCODE_MEDIA_PLAY) ||
			(code == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
			return KeyEvent.KEYCODE_MEDIA_PLAY;
		}
		return code;
	}

	public boolean isAssigned() {
		SettingsProvider config = AppGlobals.getConfig();
		// The headset hook counts as assigned whenever headset mode is zero or more, whatever PTT
		// key is configured.
		if (isHeadsetHookKey(getKeyCode()) && (Integer) config.headsetMode().getValue() >= 0) {
			return true;
		}
		int best = (Integer) config.pttKey().getValue();
		// A negative configured key makes every other key unassigned. Otherwise, for example, name
		// "79" with pttKey 79 returns true.
		if (best < 0) {
			return false;
		}
		try {
			int code = Integer.parseInt(name);
			return code == best;
		}
		catch (Throwable ignored) {
			return false;
		}
	}

	public static boolean isHeadsetHookKey(int code) {
		return (code == KeyEvent.KEYCODE_HEADSETHOOK);
	}
	
	public static boolean isMediaKey(int code) {
		switch (code) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			case KeyEvent.KEYCODE_MUTE:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_RECORD:
				return true;
		}
		return false;
	}

	public static boolean isVolumeKey(int code) {
		switch (code) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return true;
		}
		return false;
	}
	
}
