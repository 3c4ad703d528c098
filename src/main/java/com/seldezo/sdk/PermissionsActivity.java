package com.seldezo.sdk;

import android.os.Bundle;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.permission.PermissionHelper;
import com.seldezo.ui.BaseDialogController;
import com.seldezo.ui.Refreshable;
import com.seldezo.ui.ViewHelper;
import com.seldezo.ui.SeldezoActivityBase;

import net.beltator.R;

/**
 * Invisible activity driven by intent extras: it either requests the vital permissions or shows
 * the microphone error dialog, and then finishes.
 */
public class PermissionsActivity extends SeldezoActivityBase implements Refreshable  {
	private boolean pendingCheck;

	/**
	 * Acts at most once for each time pendingCheck is set. It also waits until the activity is
	 * alive and the network object exists, so a call from onCreate that comes too early is retried
	 * from onAppInitialized.
	 */
	private void dismissToast() {
		if (!isAlive()) {
			return;
		}
		if (!pendingCheck) {
			return;
		}
		if (AppGlobals.getNetwork() == null) {
			return;
		}
		// Cleared before acting so a later onAppInitialized does not request permissions or show the
		// dialog a second time.
		pendingCheck = false;
		boolean request = getIntent().getBooleanExtra("REQUEST_VITAL_PERMISSIONS", false);
		if (request) {
			// Mask of the vital permissions to check
			int permissions = PermissionHelper.getMissingPermissions(462);
			if (permissions != 0) {
				PermissionHelper.requestPermissions(this, permissions);
			} else {
				// Nothing is missing, so there is nothing to ask for.
				finish();
			}

		} else {
			request = getIntent().getBooleanExtra("PERMISSION_DIALOG", false);
			if (!request) {
				// With neither REQUEST_VITAL_PERMISSIONS nor PERMISSION_DIALOG set, there is
				// nothing to show.
				finish();
				return;
			}

			boolean mic = getIntent().getBooleanExtra("PERMISSION_MICROPHONE", false);
			if (mic) {
				if (PermissionHelper.hasRecordAudio()) {
					finish();
				} else {
					showMicPermissionError();
				}
			}
		}
	}

	@Override
	protected void showMicPermissionError() {
		closeDialogAndMenu();
		MessageFormatter formatter = AppGlobals.getDeviceInfo();
		String title = formatter.formatName("mic_permission_error");
		String message = formatter.formatName("mic_permission_error_info");
		BaseDialogController controller = new BaseDialogController(true, true, true, this);
		controller.setMessage(message);
		setDialog(controller.createDialog(this, title, null, isLightTheme()));
		// Both buttons dismiss the dialog and finish the activity; only this one opens the app
		// settings.
		controller.setPositiveButton(formatter.formatName("mic_permission_error_app_manager"),
				(dialog, which) -> {
					controller.dismiss();
					if (isAlive()) {
						ViewHelper.openAppSettings(this, getPackageName());
					}
					finish();
				});
		controller.setNegativeButton(formatter.formatName("button_close"),
				(dialog, which) -> {
					controller.dismiss();
					finish();
				});
		controller.show();
		ViewHelper.setDialogTag(controller.getDialog(), true);
	}

	@Override
	public void refresh() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedState) {
		// The theme must be chosen before super.onCreate so the window is created with the
		// invisible style.
		setLightTheme((Boolean) AppGlobals.config.lightTheme().getValue());
		setTheme(isLightTheme() ? R.style.Invisible_White : R.style.Invisible_Black);
		super.onCreate(savedState);
		pendingCheck = true;
		dismissToast();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Finishes whatever the user granted or denied.
		finish();
	}

	@Override
	public void onAppInitialized() {
		super.onAppInitialized();
		dismissToast();
	}
}
