/*
 * Shows three buttons, each opening a way to add a channel: finding one, creating one, or scanning
 * a QR code. Each button first requires the client to be signed in, then starts another screen for
 * a result. onActivityResult closes this screen and passes certain result codes back to its
 * caller. Labels are built from localized strings and rebuilt on a language refresh, and dialog
 * state goes through the base activity's save and restore calls.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.seldezo.client.core.Analytics;
import com.seldezo.core.Permissions;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppServices;

import lib.core.strings.LocalizedStrings;
import net.beltator.R;

@SuppressLint("Registered")
public class AddChannelActivity extends SeldezoActivity
{
	private Button findChannelButton;
	private Button createChannelButton;
	private Button scanChannelButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A missing button would make every later call fail, so the layout check throws into the
		// catch, which logs the error and closes the screen instead of letting onCreate crash.
		try
		{
			setContentView(R.layout.activity_add_channel);
			findChannelButton = (Button)findViewById(R.id.add_channel_find);
			createChannelButton = (Button)findViewById(R.id.add_channel_create);
			scanChannelButton = (Button)findViewById(R.id.add_channel_scan);
			if ((findChannelButton == null) || (createChannelButton == null) || (scanChannelButton == null))
				throw new NullPointerException("layout is broken");
		}
		catch (Throwable t)
		{
			AppServices.getLogger().logError("Can't start add channel activity", t);
			finish();
			return;
		}

		// Listeners and icons are set only after the try, once all three buttons are known to be
		// non-null.
		findChannelButton.setOnClickListener(this::onFindChannelClick);
		IconFactory.setButtonIcon(findChannelButton, "ic_search");

		createChannelButton.setOnClickListener(this::onCreateChannelClick);
		IconFactory.setButtonIcon(createChannelButton, "ic_create_channel");

		scanChannelButton.setOnClickListener(this::onScanChannelClick);
		IconFactory.setButtonIcon(scanChannelButton, "ic_qrcode");

		ListViewHelper.applyWidth(findViewById(R.id.add_channel_buttons), SeldezoActivity.getProfilePictureSize());

		applyLocalizedText();

		// Runs last so a restored dialog finds the buttons and their labels already in place.
		restoreDialog(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		findChannelButton = null;
		createChannelButton = null;
		scanChannelButton = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		saveDialogState(outState);
	}

	/** The texts were reloaded (language change): the labels are set again. */
	@Override
	public void onRefresh()
	{
		super.onRefresh();
		applyLocalizedText();
	}

	protected void applyLocalizedText()
	{
		LocalizedStrings strings = AppServices.getStrings();
		setTitle(strings.get("add_channel_title"));

		// Each label has a title line and a description line, and the second line takes the
		// secondary text color of the current light or dark theme.
		int color = ContextCompat.getColor(this, isLightTheme() ? R.color.text_secondary_light : R.color.text_secondary_dark);
		findChannelButton.setText(ListViewHelper.formatTwoLineText(strings.get("find_channel_title"), strings.get("add_channel_find"), "\n", 1.0f, color));
		createChannelButton.setText(ListViewHelper.formatTwoLineText(strings.get("create_channel_title"), strings.get("add_channel_create"), "\n", 1.0f, color));
		scanChannelButton.setText(ListViewHelper.formatTwoLineText(strings.get("scan_channel_title"), strings.get("add_channel_scan"), "\n", 1.0f, color));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Analytics.getTracker().trackScreen("/" + "AddChannel", null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result codes 14, 22 and 12 also end this screen and hand the same code to the caller;
		// only 14 forwards the returned intent too. Any other code goes to the sign-in handler
		// first, and reaches the base class only if that handler doesn't take it.
		if (resultCode == 14)
		{
			setResult(resultCode, data);
			finish();
		}
		else if (resultCode == 22)
		{
			setResult(resultCode);
			finish();
		}
		else if (resultCode == 12)
		{
			setResult(resultCode);
			finish();
		}
		else if (!handleSignInResult(resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onFindChannelClick(View v)
	{
		if (!ensureSignedIn())
			return;

		Intent intent = new Intent(this, FindChannelActivity.class);
		// The request codes 21, 31 and 13 tag the find, create and scan screens, but
		// onActivityResult dispatches on the result code alone.
		startActivityForResult(intent, 21);
	}

	public void onCreateChannelClick(View v)
	{
		if (!ensureSignedIn())
			return;

		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("type", ProfileActivity.ProfileMode.CREATE_CHANNEL.toString());
		intent.putExtra("ga_path", "/CreateChannel");
		startActivityForResult(intent, 31);
	}

	public void onScanChannelClick(View v)
	{
		if (!ensureSignedIn())
			return;

		// Without camera permission the scanner isn't opened here; onCameraPermissionResult opens
		// it once the grant arrives.
		if (Permissions.hasCameraPermission())
			startActivityForResult(QRCodeCaptureActivity.createIntent(this, QRCodeCaptureActivity.Mode.ANY, "add_channel"), 13);
		else
			requestPermissionsFlags(false, 1, this::onCameraPermissionResult);
	}

	/**
	 * The permission is read again rather than taken from the result argument. The isAlive checks
	 * skip all UI work when the answer arrives after the screen has gone, and sign-in is checked
	 * again because it may have changed while the prompt was open.
	 */
	public void onCameraPermissionResult(int requestCode, int result)
	{
		if (Permissions.hasCameraPermission())
		{
			if (!isAlive())
				return;
			if (!ensureSignedIn())
				return;

			startActivityForResult(QRCodeCaptureActivity.createIntent(this, QRCodeCaptureActivity.Mode.ANY, "add_channel"), 13);
		}
		else if (isAlive())
		{
			LocalizedStrings strings = AppServices.getStrings();
			showToast(strings.get("toast_qrcode_permission_error"));
		}
	}

	/**
	 * Shows a toast and returns false when the client isn't signed in, so the caller opens
	 * nothing.
	 */
	private boolean ensureSignedIn()
	{
		boolean signedIn = ClientProvider.getClient().isSignedIn();
		if (!signedIn)
		{
			LocalizedStrings strings = AppServices.getStrings();
			showToast(strings.get("error_not_signed_in"));
			return false;
		}

		return true;
	}
}
