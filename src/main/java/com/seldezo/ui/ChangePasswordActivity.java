/*
 * Screen for changing the signed-in account's password. Input is checked locally (signed-in state,
 * current password, validator rules) before the change runs through the session's execute call
 * under a progress indicator. The outcome comes back as events in onEvent, which either shows a
 * mapped error or confirms and closes the screen. Labels, progress text and the menu item are all
 * rebuilt from the localized strings, so a language change refreshes them.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ConfigItem;
import com.seldezo.client.core.PasswordValidator;
import com.seldezo.platform.AppServices;
import net.beltator.R;
import com.seldezo.client.core.events.Event;
import lib.core.strings.LocalizedStrings;

@SuppressLint("Registered")
public class ChangePasswordActivity extends SeldezoActivity {
	private ConfigItem account;
    private boolean mesh;
	private TextView oldPasswordLabel;
	private EditText oldPasswordValue;
	private TextView newPasswordLabel;
	private EditText newPasswordValue;
	private Button forgotPasswordButton;

	/** The texts were reloaded (language change): the labels are set again. */
	@Override
	public void onRefresh() {
		super.onRefresh();
		updateLabels();
	}

	protected void updateLabels() {
		LocalizedStrings strings = AppServices.getStrings(); 
		setTitle(strings.get("change_password_title"));
		oldPasswordLabel.setText(strings.get("old_password_label"));
		newPasswordLabel.setText(strings.get("new_password_label"));
		forgotPasswordButton.setText(strings.get("forgot_password"));
		// A running progress indicator is shown again so its text follows the new language.
		if (isProgressShown())
			showProgress(AppServices.getStrings().get("change_password_progress"));
		// Makes onPrepareOptionsMenu rebuild the menu item with the new title.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a session the screen closes at once, before the layout is inflated or any field
		// is looked up.
		if (AppServices.getSession() == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_change_password);
		account = AppServices.getAccount();
        // The mesh flag, false when the extra is missing, only changes which rules the password
        // validator applies.
        mesh = getIntent().getBooleanExtra("mesh", false);

		oldPasswordLabel = (TextView)findViewById(R.id.old_password_label);
		oldPasswordValue = (EditText)findViewById(R.id.old_password_value);
		newPasswordLabel = (TextView)findViewById(R.id.new_password_label);
		newPasswordValue = (EditText)findViewById(R.id.new_password_value);
		forgotPasswordButton = (Button)findViewById(R.id.forgot_password);
		oldPasswordValue.requestFocus();
		
		// Pressing the keyboard's Done action on the new-password field submits, the same as the
		// menu item.
		newPasswordValue.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                changePassword();
                return true;
            }
            return false;
        });

		forgotPasswordButton.setOnClickListener(new ForgotPasswordClickListener(this));

		ListViewHelper.setIconSize(forgotPasswordButton, getProfilePictureSizeWithPadding());
		updateLabels();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is filled in onPrepareOptionsMenu instead, which clears it first so repeated
		// preparation never adds a second item.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuItem menuItem = menu.add(0, R.id.menu_done, 0, AppServices.getStrings().get("change_password"));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		setMenuIcon(menuItem, true, true, "ic_change_password");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_done:
			changePassword();
			return true;
		case android.R.id.home:
			KeyboardUtils.hideKeyboard(this);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Checks run in order and stop at the first failure: no session returns silently, then
	 * signed-in state, then the current password, then the validator, whose non-zero code picks
	 * the error text.
	 */
	private void changePassword() {
		ClientSession session = AppServices.getSession();
		if (session == null)
			return;
		final String newPassword = newPasswordValue.getText().toString();
		final String oldPassword = oldPasswordValue.getText().toString();

		if (!session.isSignedIn()) {
			showError(AppServices.getStrings().get("error_not_signed_in"));
			return;
		}
		
		if (!session.isCurrentPassword(oldPassword)) {
			showError(AppServices.getStrings().get("error_invalid_current_password"));
			oldPasswordValue.requestFocus();
			return;
		}

        int error = PasswordValidator.validatePassword(newPassword, mesh);
        if (error != 0) {
            showError(AppServices.getStrings().getPasswordErrorText(error, AppServices.getCustomization()));
			newPasswordValue.requestFocus();
			return;
		}
		
		// Progress is shown before the change is queued; the result event hides it again, either
		// through showChangeError or on success.
		showProgress(AppServices.getStrings().get("change_password_progress"));
		session.execute(() -> session.changePassword(newPassword));
	}

	@Override
	public void onEvent(final Event e) {
		super.onEvent(e);
		int type = e.getType();
		switch (type) {
		// Event type 73 carries a result code that is shown as an error. Type 12 counts as success
		// unless no account was loaded at creation, in which case it is treated as error 6.
		case 73:
			showChangeError(e.getResult());
			break;
		case 12:
			if (account == null)
				showChangeError(6);
			else {
				hideProgress();
				KeyboardUtils.hideKeyboard(this);
				Svc.showToast(AppServices.getStrings().get("password_changed"), null);
				finish();
			}
			break;
		}
	}

	private void showChangeError(int error) {
		hideProgress();
		// Codes 6 and -1 share the generic failure text, 38 has its own message, and any other
		// code is looked up through the localized error table.
		switch (error) {
		case 6:
		case -1:
			showError(AppServices.getStrings().get("change_password_error"));
			break;
		case 38:
			showError(AppServices.getStrings().get("change_password_error_no_permission"));
			break;
		default:
			showError(AppServices.getStrings().getErrorText(error, AppServices.getCustomization()));
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden only when the screen is actually closing, not on a plain pause.
		if (!isFinishing())
			return;
		KeyboardUtils.hideKeyboard(this);
	}

}
