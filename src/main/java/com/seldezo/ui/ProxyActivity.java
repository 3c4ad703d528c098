/*
 * Receives an intent, acts on it once and closes itself without showing anything. onCreate picks
 * one branch from the intent's action or its boolean extras. A camera-key action is broadcast
 * again. Web and voice search actions become a PTT button release. Update, battery and overlay
 * results are passed on. Any other intent with a data URI is opened through the link dispatcher.
 * The overridden setTheme swaps in an invisible style, and finish() runs at the end of every path.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.PttButton;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.input.ButtonEvent;
import com.seldezo.platform.input.PttInput;
import com.seldezo.platform.input.SeldezoSimulatedKeyEvent;
import com.seldezo.platform.ptt.ButtonSource;
import com.seldezo.platform.input.PressType;

import net.beltator.R;

import shared.app.control.ButtonController;
import shared.app.core.links.UriDispatch;

@SuppressLint("Registered")
public class ProxyActivity extends SeldezoActivityBase {

	@TargetApi(23)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the window takes the theme; the overridden setTheme below
		// ignores this id anyway.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);

		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		if (i != null) {
			String action = i.getAction();
			if ("com.galmerio.intent.EXTEND_ACTION_CAMERAKEYEVENT".equalsIgnoreCase(action)) {
				// Only the action is copied into the broadcast, so the incoming intent's extras
				// and data are not sent on.
				sendBroadcast(new Intent(i.getAction()));
			} else if ("android.speech.action.WEB_SEARCH".equalsIgnoreCase(action) || 
				"android.speech.action.VOICE_SEARCH_HANDS_FREE".equalsIgnoreCase(action)) {
				// Web and voice search intents are passed on as a PTT button event
				PttInput input = Analytics.getPttInput();
				PttButton ch = AppServices.hasButtonManager() ? AppServices.getButtonManager().getLastButton() : null;
				// Nothing is sent unless both the PTT input and the last used button exist.
				if ((input != null) && (ch != null)) {
					if (ch.getHandler() == ButtonSource.Headset1) {
						AppServices.getLogger().logEvent("(MEDIA KEY) Web search " + action + " from a standard headset");
						input.handleKeyEvent(new SeldezoSimulatedKeyEvent(1, 79, action));
					}
					else {
						AppServices.getLogger().logEvent("(MEDIA KEY) Web search " + action + " instead of key up");
						input.handleButtonEvent(new ButtonEvent(ch, PressType.RELEASED, 0), null);
					}
					// update() runs after either kind of event; then a button that has a release
					// action also triggers the controller's release handling, if a controller
					// exists.
					input.update();
					if (ch.hasReleaseAction()) {
						ButtonController s = Analytics.getButtonController();
						if (s != null) {
							s.onReleaseAction();
						}
					}
				}
			} else if (i.getBooleanExtra("com.seldezo.fromUpdate", false)) {
				SeldezoBaseApplication.getInstance().postDelayed(new UpdateDialogRunnable(this), 0L);
			}
			else if (i.getBooleanExtra("com.seldezo.fromBatteryOptimizations", false)) {
				EventHub.onBatteryOptimizationsResult(this);
				Svc host = Svc.getInstance();
				if (host != null) {
					host.setBatteryWarningDismissed(true);
				}
			}
			else if (i.getBooleanExtra("com.seldezo.fromDrawOverlays", false)) {
				EventHub.onDrawOverlaysResult(this);
				Svc host = Svc.getInstance();
				if (host != null) {
					host.setOverlayWarningDismissed(true);
				}
			}
			else {
				Uri uri = i.getData();
				if (uri != null) {
					// tryOpen returning false means no handler claimed the URI, so the default
					// opener takes it.
					if (!UriDispatch.Companion.tryOpen(uri, this)) {
						UriDispatch.Companion.openDefault(uri, this);
					}
				}
			}
		}
		// Reached on every path, including a null intent.
		finish();
	}

	@Override
	public void setTheme(int resId) {
		setLightTheme((Boolean) AppServices.config.lightTheme().getValue());
		// The passed id is discarded; the choice rests only on the light-theme setting.
		resId = isLightTheme() ? R.style.Invisible_White : R.style.Invisible_Black;
		super.setTheme(resId);
	}
}
