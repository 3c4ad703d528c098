/*
 * Runs the account sign-up screen: it collects a username, password, email and phone number,
 * checks them locally, and hands username checks and account creation to the client session.
 * Results come back as events through onEvent, which clears the checkingUsername or
 * creatingAccount flag set before the request, hides the progress indicator and either shows a
 * message or, on success, stores the account, signs in and finishes with a result code. Before any
 * account request, a background task runs the username through RSA sign/verify, RSA
 * encrypt/decrypt and AES encrypt/decrypt, and posts the request only if each step gives the input
 * back. Permission callbacks and onCreate fill the email and phone fields when they are still
 * empty.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldezo.client.accounts.AccountValidator;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.PasswordValidator;
import com.seldezo.client.core.UsernameValidator;
import com.seldezo.client.core.analytics.BasicAnalyticsEvent;
import com.seldezo.client.core.tracking.TrackedEvent;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.BuildInfo;
import com.seldezo.platform.TextUtils;
import com.seldezo.platform.email.DeviceEmailProvider;

import net.beltator.R;

import shared.core.crypto.AesCipher;
import shared.core.crypto.RsaKeyPair;
import shared.core.crypto.RsaPrivateKey;
import shared.core.crypto.RsaPublicKey;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.ErrorEvent;
import lib.core.strings.LocalizedStrings;
import app.contacts.Contact;
import app.roster.sort.Session;
import com.seldezo.core.signin.SignInInfo;
import com.seldezo.ui.ActivityTracker;
import lib.core.util.StringCompare;
import app.collections.StringUtils;
import app.collections.BackgroundTask;

import java.util.ArrayList;
import java.util.Collections;

public class SignupActivity extends SeldezoActivity {
    public static final int RESULT_NONE = 0;

	/**
	 * Read from the "welcome" intent extra; finishWithResult uses it to pick result 2 instead of
	 * 7.
	 */
	private boolean welcomeMode;
	/**
	 * Value of the "context" intent extra, replaced by an empty string when absent so onEvent
	 * never puts null into its tag list.
	 */
	private String intentContext;
    /**
     * Copies of the submitted fields, taken in createAccount; the success event builds the stored
     * account from these, not from the current field text.
     */
    String username = "";
    String password = "";
	private TextView usernameLabel;
	private EditText usernameValue;
	private TextView passwordLabel;
	private EditText passwordValue;
	private TextView emailLabel;
	private EditText emailValue;
	private TextView phoneLabel;
	private EditText phoneValue;
	private TextView consentView;
	private Button checkUsernameButton;
	private Button createButton;
	/**
	 * Set while a username check or an account creation is in progress; both entry points return
	 * early when either is set, so only one request runs at a time, and onEvent clears the
	 * matching flag.
	 */
	private boolean checkingUsername;
	boolean creatingAccount;

    @Override // com.seldezo.ui.SeldezoActivity
	protected boolean isHomeEnabled() {
		return true;
	}	

    @Override // com.seldezo.ui.SeldezoActivity
	protected void onAccountsPermission() {
		prefillEmail();
	}
	
	@Override // com.seldezo.ui.SeldezoActivity
	protected void onContactsPermission() {
		Session.Companion.obtain().start();
	}
	
	@Override // com.seldezo.ui.SeldezoActivity
	protected void onPhoneStatePermission() {
		prefillPhone();
	}
	
	@Override // com.seldezo.ui.SeldezoActivity
	protected void onStoragePermission() {
		prefillPhone();
	}
	
	@Override // com.seldezo.ui.SeldezoActivity
	protected void onLanguageChanged() {
		// Reapplies every localized text; onCreate calls it once before prefilling, and it ends by
		// invalidating the options menu so onPrepareOptionsMenu inflates it again.
		LocalizedStrings strings = AppServices.getStrings();
		setTitle(strings.get("signup_title"));
		usernameLabel.setText(strings.get("signup_username_label"));
		passwordLabel.setText(strings.get("signup_password_label"));
		emailLabel.setText(strings.get("signup_email_label"));
		phoneLabel.setText(strings.get("signup_phone_label"));
		checkUsernameButton.setText(strings.get("signup_check_username"));		
		String consent = AppServices.getStrings().get("signup_consent");
		CharSequence text = consent;
		ConsentLinks linkProvider = ConsentLinks.INSTANCE;
		// Text between a pair of '#' goes to ConsentLinks with a running index from 0; a non-null
		// pair gives the shown text and a link target wrapped in a clickable span, otherwise the
		// inner text stays plain with the '#' dropped. Example: "Accept #Terms# and #Privacy#"
		// calls the provider with (0, "Terms") and then (1, "Privacy").
		if (text != null && consent.length() != 0) {
			// Parts enclosed in '#' characters become clickable links
			SpannableStringBuilder builder = new SpannableStringBuilder();
			int linkIndex = 0;
			int linkEnd;
			// pos moves just past the closing '#', so each pair is used once.
			for (int pos = 0; pos < consent.length(); pos = linkEnd + 1) {
				int linkStart = consent.indexOf('#', pos);
				if (linkStart < 0) {
					linkEnd = -1;
				} else {
					linkEnd = consent.indexOf('#', linkStart + 1);
				}
				// With no '#' left, or an opening '#' that has no partner, the rest of the string,
				// lone '#' included, is appended unchanged and the loop ends.
				if (linkStart < 0 || linkEnd < 0) {
					builder.append(consent.subSequence(pos, consent.length()));
					break;
				}
				builder.append(consent.subSequence(pos, linkStart));
				Integer index = linkIndex;
				linkIndex++;
				// Skips the opening '#' so the substring holds only the link text.
				linkStart++;
				kotlin.Pair link = (kotlin.Pair) linkProvider.invoke(index, consent.substring(linkStart, linkEnd));
				kotlin.Pair span;
				if (link == null) {
					span = null;
				} else {
					span = new kotlin.Pair<>(link.getFirst(), new Clickify.LinkListener((String) link.getSecond()));
				}
				if (span != null) {
					// The span covers exactly the appended link text: from the builder length
					// before the append to the length after it.
					int length = builder.length();
					builder.append((CharSequence) span.getFirst());
					builder.setSpan(new Clickify.Span((Clickify.Span.Listener) span.getSecond(), "", false), length,
							builder.length(), 17);
				} else {
					builder.append(consent.subSequence(linkStart, linkEnd));
				}
			}
			text = builder.subSequence(0, builder.length());
		}
		consentView.setText(text);
		createButton.setText(strings.get("signup_create_account"));
		supportInvalidateOptionsMenu();
	}

    @Override // com.seldezo.ui.SeldezoActivity
    public void onEvent(Event evt) {
    	super.onEvent(evt);
    	switch (evt.getType()) {
	    	// Type 2 closes the screen the same way a successful sign-up does.
	    	case 2:
	    		finishWithResult();
	    		break;
	    	case 19: // username available
	    		checkingUsername = false;
	    		hideProgress();
	    		showMessage(AppServices.getStrings().get("signup_username_available"));
	    		break;
	    	case 20: // username already taken
	    		checkingUsername = false;
	    		hideProgress();
	    		showMessage(AppServices.getStrings().get("signup_username_not_available"));
	    		break;
	    	case 53: // create account failed
	    		creatingAccount = false;
	    		hideProgress();
	    		ErrorEvent evtCreateAccountFailed = (ErrorEvent)evt;
	    		int errCode = evtCreateAccountFailed.getCode();
	    		CharSequence text = evtCreateAccountFailed.getMessage();
	    		ArrayList<String> tags = new ArrayList<String>(Collections.singletonList(intentContext));
	    		if (errCode == 3)
	    			tags.add("username_already_taken");
	    		// A message from the event wins; only when it is empty is the localized text for
	    		// the error code used.
	    		if (TextUtils.isEmpty(text))
	    			text = AppServices.getStrings().getErrorText(errCode, null);
	    		showMessage(text);
	    		// Moves focus to the field the error code refers to; any other code leaves focus
	    		// where it is.
	    		switch (errCode) {
	    			case 24: // invalid username
	    			case 3: // username is already taken
	    				usernameValue.requestFocus();
	    				break;
	    			case 37: // invalid password
	    				passwordValue.requestFocus();
	    				break;
    			}
	    		break;
    		case 80: // check username failed
	    		checkingUsername = false;
	    		hideProgress();
	    		ErrorEvent evtCheckUsernameFailed = (ErrorEvent)evt;
	    		int errCode2 = evtCheckUsernameFailed.getCode();
	    		CharSequence text2 = evtCheckUsernameFailed.getMessage();
	    		// An empty message with code 6 gets the dedicated "can't check" text; any other
	    		// empty message falls back to the generic text for its code.
	    		if (TextUtils.isEmpty(text2) && errCode2 == 6)
	    			text2 = AppServices.getStrings().get("signup_username_cant_check");
	    		if (TextUtils.isEmpty(text2))
	    			text2 = AppServices.getStrings().getErrorText(errCode2, null);
	    		showMessage(text2);
	    		break;
	    	// Builds the stored account from the username and password saved in createAccount,
	    	// passes null as the pending account and false as signed-out, reports a sign-in with
	    	// the sign-up reason and signs in with the same validator before closing.
	    	case 11: // create account success
	    		creatingAccount = false;
    			ClientSession session = SeldezoApp.getClient();
    			AccountValidator validator = new AccountValidator(username, StringCompare.encodePassword(password), null);
    			session.getAccounts().updateStoredAccount(validator); // AccountManagerImpl's add-or-update of a stored account
    			session.setPendingAccount(null);
    			session.setSignedOut(false);
    			session.reportSignIn(SignInReason.SIGNUP, new SignInInfo(session.getSignInSource()));
    			session.signIn(validator);
	    		finishWithResult();
	    		break;
    	}
    }


	@SuppressLint("InflateParams")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// If inflating the layout throws, the error is logged and the activity finishes before any
    	// view field is assigned; returning here keeps the findViewById calls from running without
    	// a layout.
    	try {
	        setContentView(getLayoutInflater().inflate(R.layout.activity_signup, null));
    	}
    	catch (Throwable t) {
    		AppServices.getLogger().logException("(SIGNUP) Can't start sign up activity", t);
    		finish();
    		return;
    	}
    	        
        welcomeMode = getIntent().getBooleanExtra("welcome", false);
        intentContext = getIntent().getStringExtra("context");
        if (intentContext == null)
        	intentContext = "";
        // Screen-view analytics are sent only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            BasicAnalyticsEvent event = new BasicAnalyticsEvent("signup_screen_view");
            event.withFlags(16);
            Analytics.getTracker().track(new TrackedEvent(event));
        }
       
        usernameLabel = (TextView)findViewById(R.id.signup_username_label);
        usernameValue = (EditText)findViewById(R.id.signup_username_value);
        passwordLabel = (TextView)findViewById(R.id.signup_password_label);
        passwordValue = (EditText)findViewById(R.id.signup_password_value);
        emailLabel = (TextView)findViewById(R.id.signup_email_label);
        emailValue = (EditText)findViewById(R.id.signup_email_value);
        phoneLabel = (TextView)findViewById(R.id.signup_phone_label);
        phoneValue = (EditText)findViewById(R.id.signup_phone_value);
        consentView = (TextView)findViewById(R.id.signup_consent);
        checkUsernameButton = (Button)findViewById(R.id.signup_check_username);
        createButton = (Button)findViewById(R.id.signup_create);
        checkUsernameButton.setOnClickListener(SignupActivity.this::onCheckUsernameClicked);
        createButton.setOnClickListener(v -> createAccount());
    	EventHub.setButtonSize(createButton, getProfilePictureSizeWithPadding());
    	ContactViews.makeClickable(consentView);
    	// Usernames are capped at 40 characters while typing; the 5-character minimum is checked
    	// only on submit.
    	usernameValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
        // The Done action on the phone field submits the form the same way the create button does.
        phoneValue.setOnEditorActionListener((TextView textView, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
            	createAccount();
                return true;
            }
            return false;
            });
        // Sets all texts before the prefill, so labels and consent links are in place on first
        // display.
        onLanguageChanged();
        prefillEmail();
        prefillPhone();
		
		// Posted with a 100 ms delay, so the username field gets focus and the soft keyboard after
		// onCreate has returned.
		SeldezoBaseApplication.getInstance().postDelayed(() -> {
			usernameValue.requestFocus();
			KeyboardUtils.showKeyboard(usernameValue);
		}, 100);

        ActivityTracker s = ActivityTracker.getInstance();
		// ActivityTracker.getInstance() may return null, so it is checked before the call.
		if (s != null)
			s.onActivityResumed();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	// The home/up item closes the screen and hides the keyboard; every other item goes to
    	// handleMenuItem.
    	if (id == android.R.id.home) {
			finish();
			KeyboardUtils.hideKeyboard(this);
			return true;
		}
    	return handleMenuItem(item);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is added here; onPrepareOptionsMenu inflates the menu each time it is prepared,
        // which supportInvalidateOptionsMenu in onLanguageChanged triggers.
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	inflateMenu(menu);
		return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getTracker().trackScreen("/Signup", null);
        // Permissions are asked for only once a client exists; with no client, this resume skips
        // the request and the next resume tries again.
        if (AppServices.getClient() == null) {
        	AppServices.getLogger().logError("(SIGNUP) Can't request the permissions: the app is still starting up");
        	return;
        }
        requestPermissionsFlags(true, 564, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden only when the activity is really closing, not on a passing pause.
        if (isFinishing())
        	KeyboardUtils.hideKeyboard(this);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        // A request still in progress would otherwise leave its progress indicator shown after the
        // screen is destroyed.
        hideProgress();
    }

    /**
     * Runs the same local username checks as createAccount, also rejects names for which
     * Contact.isLinuxoidId is true, then posts checkUsername to the client; the answer arrives in
     * onEvent as type 19, 20 or 80.
     */
    public void onCheckUsernameClicked(View v) {
    	if (checkingUsername || creatingAccount)
    		return;
        String username = usernameValue.getText().toString();
        
        LocalizedStrings strings = AppServices.getStrings();
        // Under 5 characters gives error 28 for an empty name and error 26 otherwise; for example
        // "abc" yields 26.
        if (username.length() < 5) {
            showMessage(strings.getErrorText((username.length() == 0) ? 28 : 26, null));
            return;
        }
        if (!UsernameValidator.isValidUsername(username)) {
            showMessage(strings.getErrorText(24, null));
            return;
        }
		// Such names get the same error text as an already taken username (code 3).
		if (Contact.isLinuxoidId(username)) {
            showMessage(strings.getErrorText(3, null));
			return;
		}
        // The flag is set before posting, so further taps are ignored until onEvent clears it.
        checkingUsername = true;
        showProgress(AppServices.getStrings().get("signup_checking"));
        ClientSession client = SeldezoApp.getClient();
        client.post(() -> client.checkUsername(username));
    }

    /**
     * Checks the username, then the password, then the email, stopping at the first failure with a
     * message and focus on that field; the phone is sent unchecked. Only after every check passes
     * are creatingAccount and the progress indicator set and the crypto self-test started, and
     * that test posts the real request.
     */
    private void createAccount() {
    	if (checkingUsername || creatingAccount)
    		return;

		if (!isAlive() || !isActivityVisible())
    		return;

		final String username = usernameValue.getText().toString();
		// Kept on the activity so the success event in onEvent can build the stored account from
		// the values that were sent.
		this.username = username;
		final String password = passwordValue.getText().toString();
		this.password = password;
		final String email = emailValue.getText().toString();
		final String phone = phoneValue.getText().toString();

        LocalizedStrings strings = AppServices.getStrings();
        if (username.length() < 5) {
            showMessage(strings.getErrorText((username.length() == 0) ? 28 : 26, null));
            usernameValue.requestFocus();
            return;            	
        }
        if (!UsernameValidator.isValidUsername(username)) {
            showMessage(strings.getErrorText(24, null));
            usernameValue.requestFocus();
            return;
        }
        // A non-zero code from PasswordValidator rejects the password; an empty password gets
        // error 29, any other failure gets the policy text for that code.
        int errorCode = PasswordValidator.validatePassword(password, false);
        if (errorCode != 0) {
            showMessage((password.length() == 0) ? strings.getErrorText(29, null) : strings.getPasswordErrorText(errorCode, AppServices.getPasswordPolicy()));
            passwordValue.requestFocus();
            return;            	
        }
        if (!StringUtils.isValidEmail(email)) {
    		showMessage(strings.get("error_invalid_email"));
            emailValue.requestFocus();
            return;            	
        }
		
    	KeyboardUtils.hideKeyboard(this);
    	
    	// From here until onEvent or CryptoFailureHandler resets the flag, both submit paths
    	// return early.
    	creatingAccount = true;
        showProgress(AppServices.getStrings().get("signup_creating"));
    	
		// Make sure that RSA and AES work before the account is created
		new BackgroundTask("check crypto") {
			// Runs off the main thread; any exception or failed comparison lands in the catch, so
			// the account request is posted only if all three round trips succeed.
			@Override
			protected void execute() {
				try {
					// The username's UTF-8 bytes are the payload for every check.
					byte[] data = username.getBytes("UTF-8");

					RsaKeyPair keys = Analytics.getCrypto().getRsaKeys();
					RsaPublicKey publicKey = keys.getPublicKey();
					RsaPrivateKey rsa = keys.getPrivateKey();
					
					// A signature made with the private key must verify with the public key over
					// the whole byte range.
					String encryptedString = rsa.sign(data);
					boolean verified = publicKey.verify(data, 0, data.length, encryptedString);
					if (!verified)
						throw new Exception("failed to verify signature");
					byte[] encryptedBytes = publicKey.encrypt(data);

					byte[] decryptedBytes = rsa.decrypt(encryptedBytes);
					// A null decryption result stays null and then fails the equals check below.
					String decrypted = decryptedBytes != null ? new String(decryptedBytes, kotlin.text.Charsets.UTF_8) : null;
					if (!username.equals(decrypted))
						throw new Exception("failed to encrypt data with rsa");

					byte[] aesKey = Analytics.getCrypto().getAesKey();
					AesCipher aes = Analytics.getCrypto().createAesCipher(aesKey);
					
					encryptedBytes = aes.encrypt(data);
					decryptedBytes = aes.decrypt(encryptedBytes, 0, encryptedBytes.length);
					// Only the first data.length bytes of the AES output are turned into the
					// string that is compared.
					decrypted = StringCompare.bytesToString(decryptedBytes, 0, data.length);
					if (!decrypted.equals(username))
						throw new Exception("failed to encrypt data with aes");
					
					ClientSession client = SeldezoApp.getClient();
					// The request itself goes to the client's queue; its outcome comes back to
					// onEvent as type 11 or 53.
					client.post(() -> client.createAccount(username, password, email, phone));
				}
				catch (Throwable t) {
					AppServices.getLogger().logError("(SIGNUP)Failed to create account due to crypto error: " + t.getMessage());
	 	            // The error is shown only while the activity is still alive; it is posted to
	 	            // the main thread because this code runs on the background task.
	 	            if (SignupActivity.this.isActivityAlive()) {
	 	            	SeldezoBaseApplication.getInstance().postOnMainThread(new CryptoFailureHandler(this), 0);
	 	            }
				}
			}
		}.start();
    }
    
    /** After a failed crypto check the request ends on the main thread with error 6. */
    private class CryptoFailureHandler implements Runnable {
    	CryptoFailureHandler(BackgroundTask task) {
    	}

    	@Override
    	public void run() {
    		creatingAccount = false;
    		hideProgress();
    		showMessage(AppServices.getStrings().getErrorText(6, null));
    	}
    }

    /**
     * Hides progress and closes any dialog or menu before setting the result and finishing: result
     * 2 in welcome mode, 7 otherwise.
     */
    private void finishWithResult() {
    	hideProgress();
    	dismissDialog();
    	closeDialogAndMenu();
    	setResult(welcomeMode ? 2 : 7);
    	finish();
    }
    
    private void prefillEmail() {
        // Only an empty field is filled, so text the user has typed is not replaced when a
        // permission callback arrives later; a null email leaves the field unchanged.
        if (emailValue.getText().length() == 0) {
            String email = new DeviceEmailProvider().getEmail();
            if (email != null)
                emailValue.setText(email);
        }    	
    }

    private void prefillPhone() {
        // Same rule as prefillEmail: only an empty field is filled, and a null number leaves it
        // unchanged.
        if (phoneValue.getText().length() == 0) {
            String phone = BuildInfo.getPhoneNumber();
            if (phone != null)
                phoneValue.setText(phone);
        }    	
    }
}
