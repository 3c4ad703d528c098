package com.seldezo.pttbuttons;

import com.seldezo.platform.ptt.ButtonSource;

/**
 * The button kinds the PTT button screens compare against a button's type: the
 * {@link ButtonSource} values under the names those screens use.
 */
public final class ButtonType {
	private ButtonType() {
	}

	public static final ButtonSource Hardware = ButtonSource.Hardware;
	public static final ButtonSource BluetoothSpp = ButtonSource.BluetoothSPP;
	public static final ButtonSource Media = ButtonSource.Media;
	public static final ButtonSource Headset1 = ButtonSource.Headset1;
	public static final ButtonSource Headset2 = ButtonSource.Headset2;
	public static final ButtonSource Headset3 = ButtonSource.Headset3;
	public static final ButtonSource BluetoothLe = ButtonSource.BluetoothLE;
	public static final ButtonSource Vox = ButtonSource.Vox;
	public static final ButtonSource Screen = ButtonSource.Screen;
	public static final ButtonSource Emergency = ButtonSource.Emergency;
}
