/*
 * Drives the sign-in screen, built on a ViewFlipper whose first child is the manual form
 * (username, password and optional work network) and whose second child is a list of accounts to
 * pick from. The launching intent is read by applyIntent in onCreate and onNewIntent. It chooses
 * the SigninConfig source and may preset an account, which then fills the form and a pending
 * password. signIn validates the form and either hands an AccountValidator to ClientSession.signIn
 * or, for a new work account, runs initial setup first. Session events then drive progress,
 * errors, the account list, the two-factor handoff and finishing with a result code.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldezo.client.accounts.AccountValidator;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ErrorState;
import com.seldezo.client.core.Log;
import com.seldezo.client.core.SetupCallback;
import com.seldezo.client.core.events.AccountChoicesEvent;
import com.seldezo.core.AccountAction;
import com.seldezo.core.Network;
import com.seldezo.client.core.analytics.SignInContext;
import com.seldezo.client.core.analytics.SignInMethod;
import com.seldezo.client.core.analytics.SignInSource;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppMode;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ServerConfig;
import com.seldezo.platform.TextUtils;
import com.seldezo.platform.UrlBuilder;
import com.seldezo.platform.plugins.ActivityRequestListener;
import com.seldezo.platform.plugins.PluginHost;
import com.seldezo.platform.plugins.PluginRegistry;
import com.seldezo.platform.plugins.ActivityRequest;
import com.seldezo.platform.plugins.BackAction;
import com.seldezo.ui.signin.TwoFactorEvent;
import com.seldezo.ui.signin.TwoFactorViewModel;

import net.beltator.R;

import com.seldezo.client.core.events.Event;
import app.contacts.Contact;
import app.contacts.User;
import shared.lib.model.signin.SigninConfig;
import shared.lib.model.signin.sources.AddAccountSource;
import shared.lib.model.signin.sources.DefaultSource;
import shared.lib.model.signin.sources.PresetAccountSource;
import lib.core.strings.LocalizedStrings;
import app.collections.ItemList;
import com.seldezo.platform.ObjectList;
import lib.core.util.StringCompare;

import java.util.ArrayList;

import org.json.JSONObject;

public class SigninActivity extends SeldezoActivity {
    private boolean fromWelcome;
    /**
     * Error that errorLabel shows. It is filled from the intent or from a failed sign-in, and
     * cleared by a new submission or a flipper switch.
     */
    private final ErrorState errorState = new ErrorState();
    private EditText usernameField;
    private EditText passwordField;
    private CompoundButton workToggle;
    private EditText networkField;
    private TextView errorLabel;
    private android.widget.ViewFlipper viewFlipper;
    private ListViewEx accountList;
    /**
     * Usernames offered by the session for selection. Non-null switches the flipper to the list,
     * and null returns it to the form.
     */
    private ItemList accountChoices;
    private View workNetworkView;
    /**
     * Holds the account last loaded or submitted. signIn copies it when editing a preset account,
     * and its network supplies the forgot-password website.
     */
    private final AccountValidator accountStore = new AccountValidator();
    /**
     * Password taken from a preset account or a scan result rather than typed. While non-null, the
     * password field shows only a placeholder, and signIn sends this value as it stands instead of
     * encoding the field text.
     */
    private String pendingPassword;
    /**
     * True only while the user has focus in the password field. The TextWatcher drops
     * pendingPassword on edits only when this is set, so programmatic setText calls must clear it
     * first.
     */
    private boolean passwordFocused;
    /**
     * Value of the intent's mesh extra. Unlike meshChecked it does not follow the toggle, and when
     * true the toggle is hidden.
     */
    private boolean meshExtra;
    /**
     * Current state of the work toggle. When true and no preset network applies, signIn takes the
     * server from the network field.
     */
    private boolean meshChecked;
    /**
     * True when the intent carried no account JSON, so a new account is being entered. It selects
     * fresh-account handling in signIn, the ADD_ACCOUNT action for initial setup, and which
     * controls are shown.
     */
    private boolean accountExtraEmpty;
    private boolean networkMode;
    private View workNetworkNameView;
    private Button forgotPasswordButton;
    /**
     * Starts with the default source; applyIntent swaps it for an add-account or preset-account
     * source. Its cancelable and network answers steer back handling, the home arrow, field
     * visibility and the server URL used by signIn.
     */
    private SigninConfig signinState = new SigninConfig(AppServices.getClient(), DefaultSource.INSTANCE);
    /**
     * Blocks a second initial setup and any scan while one runs. updateProgress shows the download
     * text while this is set.
     */
    boolean initialSetupRunning;

    @Override
    public boolean allowsBack() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built in onPrepareOptionsMenu.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on every invalidate, so items added below never
        // accumulate.
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        try {
            inflater.inflate(R.menu.signin, menu);
        }
        catch (Throwable ex) {
            Log.error("Can't inflate base options menu", ex);
            // If inflation fails, the menu stays empty but is still shown.
            return true;
        }

        LocalizedStrings strings = AppServices.getStrings();

        MenuItem optionsMenuItem = ListViewHelper.findMenuItem(menu, R.id.menu_options);
        if (optionsMenuItem != null) {
            optionsMenuItem.setVisible(true);
            optionsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            optionsMenuItem.setTitle(strings.get("menu_options"));
        }

        MenuItem exitMenuItem = ListViewHelper.findMenuItem(menu, R.id.menu_exit);
        if (exitMenuItem != null) {
            exitMenuItem.setVisible(true);
            exitMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            exitMenuItem.setTitle(strings.get("menu_exit"));
        }

        // The sign-in action exists only while the manual form is displayed. updateFlipper
        // invalidates the menu on each call, so switching to the list removes it.
        if ((viewFlipper != null) && (viewFlipper.getDisplayedChild() == 0)) {
            MenuItem signin = menu.add(
                Menu.NONE,
                R.id.menu_signin,
                Menu.NONE,
                AppServices.getStrings().get("login_sign_in")
            );
            signin.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            setMenuIcon(signin, true, true, "ic_accept");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up first tries handleBack. Only when that leaves the screen in place does the activity
        // close and hide the keyboard.
        if (id == android.R.id.home) {
            if (!handleBack()) {
                finish();
                KeyboardUtils.hideKeyboard(this);
            }
            return true;
        }

        // Options closes the screen but falls through, so the return value then depends on
        // fromWelcome and handleMenuItem.
        if (id == R.id.menu_options) {
            finish();
        }
        else if (id == R.id.menu_signin) {
            signIn();
            return true;
        }

        // Other items reach the shared handler only when the screen was opened from the welcome
        // flow.
        return (fromWelcome && handleMenuItem(item));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactListItemView.releaseList(accountList);
        ListViewHelper.releaseActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden only when the activity is really closing, not on a plain pause.
        if (isFinishing()) {
            KeyboardUtils.hideKeyboard(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().trackScreen("/Signin", null);
        // Refreshing texts on each resume also reapplies progress and error state that may have
        // changed while paused.
        onLanguageChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void enableHomeUp() {
        // A cancelable sign-in gets the up arrow; a non-cancelable one gets none and an active
        // toolbar instead.
        boolean cancelable = signinState.isCancelable();
        setHomeUp(cancelable);
        setToolbarActive(!cancelable);
    }

    @Override
    protected void onActivityResult(int ordinal, int resultCode, Intent data) {
        super.onActivityResult(ordinal, resultCode, data);

        // Branches on the result code alone, whatever request started the child activity.
        switch (resultCode) {
            case 2:
                // Result 2 is passed up unchanged and this screen closes.
                setResult(2);
                finish();
                break;

            case 16: {
                // Result 16 carries credentials in extras; an empty password becomes null, so no
                // pending password is kept. The values go into accountStore and the form, then
                // initial setup runs with a QR sign-in context instead of an ordinary sign-in.
                pendingPassword = TextUtils.nullIfEmpty(data.getStringExtra("password"));
                String username = data.getStringExtra("username");
                String serverAddress = data.getStringExtra("com.seldezo.networkUrl");

                AccountValidator account = new AccountValidator(username, pendingPassword, serverAddress);
                accountStore.copyFrom(account);
                fillFields(username, pendingPassword, serverAddress);

                startInitialSetup(account, serverAddress, new SignInContext(SignInMethod.QR, SignInSource.OTHER));
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A repeated launch reapplies the new intent's account, context and mesh flag to the
        // existing screen.
        applyIntent(intent);
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the activity is no longer alive, every key is swallowed; otherwise back goes to
        // handleBack first.
        if (isAlive()) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && handleBack()) {
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }
        else {
            return true;
        }
    }

    @Override
    @SuppressLint({"InlinedApi", "InflateParams"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppServices appServices = AppServices.INSTANCE;
        View view;
        ImageButton networkQrButton;
        try {
            // Every control is looked up inside the inflated view before setContentView. Any
            // lookup failure or bad cast lands in the catch, which logs and closes the screen.
            view = getLayoutInflater().inflate(R.layout.activity_signin, null);

            viewFlipper = ((android.widget.ViewFlipper)view.findViewById(R.id.login_flipper));

            View manualView = viewFlipper.getChildAt(0);
            accountList = (ListViewEx)viewFlipper.getChildAt(1);

            usernameField = (EditText)manualView.findViewById(R.id.login_username_value);
            passwordField = (EditText)manualView.findViewById(R.id.login_password_value);
            workToggle = (CompoundButton)manualView.findViewById(R.id.login_seldezo_work);
            workNetworkView = manualView.findViewById(R.id.login_seldezo_work_network);
            networkField = (EditText)workNetworkView.findViewById(R.id.login_network_value);
            workNetworkNameView = manualView.findViewById(R.id.login_zellowork_network_name);

            errorLabel = (TextView)manualView.findViewById(R.id.login_error);
            forgotPasswordButton = (Button)manualView.findViewById(R.id.login_forgot_password);
            networkQrButton = (ImageButtonEx)manualView.findViewById(R.id.login_network_qr_button);

            if ((viewFlipper == null) ||
                (accountList == null) ||
                (usernameField == null) ||
                (passwordField == null) ||
                (workToggle == null) ||
                (workNetworkView == null) ||
                (networkField == null) ||
                (workNetworkNameView == null) ||
                (errorLabel == null) ||
                (forgotPasswordButton == null) ||
                (networkQrButton == null)
            ) {
                throw new Exception("can't find a control");
            }
        }
        catch (Throwable ex) {
            Log.error("Can't start the sign in activity", ex);
            finish();
            return;
        }

        Intent intent = getIntent();
        // The welcome flag decides the success result code and whether other menu items are
        // handled.
        fromWelcome = intent.getBooleanExtra("welcome", false);
        passwordFocused = false;
        viewFlipper.setDisplayedChild(0);
        errorLabel.setLinksClickable(true);
        errorLabel.setMovementMethod(LinkMovementMethod.getInstance());

        usernameField.setInputType(InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        networkMode = signinState.hasPresetNetwork() || intent.getBooleanExtra("mesh", false);
        // applyIntent runs before setContentView because it touches only controls found above.
        // onLanguageChanged below must come after, since it looks labels up through the activity.
        applyIntent(intent);
        setContentView(view);

        // Toggling work mode updates which network controls and which IME action are shown.
        workToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            meshChecked = isChecked;
            updateVisibility();
        });

        // Done on the password or network keyboard submits; any other action falls through to
        // default handling.
        TextView.OnEditorActionListener editorListener = (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                signIn();
                return true;
            }
            return false;
        };

        passwordField.setOnEditorActionListener(editorListener);
        networkField.setOnEditorActionListener(editorListener);

        IconFactory.setIcon(networkQrButton, "ic_qrcode");
        networkQrButton.setOnClickListener(v -> {
            // Scanning is refused while initial setup runs; the scan result comes back through
            // onActivityResult.
            if (!initialSetupRunning) {
                new QrScanLauncher(this).scanQrCode(QRCodeCaptureActivity.Mode.NETWORK);
            }
        });

        forgotPasswordButton.setOnClickListener(this::onForgotPassword);

        // Order matters here. On losing focus, the flag is cleared before the placeholder is
        // written; on gaining focus, the field is emptied before the flag is set. Neither setText
        // counts as a user edit, so pendingPassword survives. Focusing clears the placeholder, and
        // leaving without typing restores it.
        passwordField.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                passwordFocused = false;
            }
            if (pendingPassword != null) {
                passwordField.setText(hasFocus ? "" : "          ");
            }
            if (hasFocus) {
                passwordFocused = true;
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit made while the user has focus means the stored password is replaced by
                // what is typed.
                if (passwordFocused) {
                    pendingPassword = null;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        ListViewHelper.setMinHeight(
            forgotPasswordButton,
            SeldezoActivity.getProfilePictureSizeWithPadding()
        );

        usernameField.setInputType(InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // A list tap fills the username and signs in straight away.
        accountList.setOnItemClickListener(this::onAccountSelected);
        onLanguageChanged();
        updateFlipper();

        // With no preset account, the username field gets focus and the keyboard, deferred by 100
        // ms on the scheduler after setContentView.
        if (accountExtraEmpty) {
            AppServices.getScheduler().postDelayed(() -> {
                usernameField.selectAll();
                usernameField.requestFocus();
                KeyboardUtils.showKeyboard(usernameField);
            }, 100);
        }
    }

    public void onAccountSelected(AdapterView parent, View view, int position, long id) {
        // The row id, not the position, is used as the adapter index and is bounds-checked, so an
        // out-of-range id does nothing.
        int index = (int)id;
        ContactListAdapter adapter = ListViewHelper.getContactAdapter(accountList);
        if ((adapter != null) && (index >= 0) && (index < adapter.getCount())) {
            AccountItem item = (AccountItem)adapter.getItem(index);
            usernameField.setText(item.contact.getName());
            // Clearing the choices returns the flipper to the form before signIn reads the
            // username field.
            accountChoices = null;
            updateFlipper();

            signIn();
        }
    }

    @Override
    public void onEvent(Event n) {
        super.onEvent(n);

        // All handling needs a session; without one, events are ignored once the base class has
        // seen them.
        ClientSession session = AppServices.getClient();
        if (session == null) {
            return;
        }

        // Event type codes
        switch (n.getType()) {
            // These types only refresh the progress dialog.
            case 0:
            case 22:
            case 72:
                updateProgress();
                return;

            // Type 113 carries the accounts to choose from, and the flipper switches to the list
            // with them.
            case 113: {
                updateProgress();

                accountChoices = (ItemList) ((AccountChoicesEvent)n).getAccounts();
                updateFlipper();

                break;
            }

            case 2: {
                // A failed sign-in copies the session's error, stops the reconnect timer and
                // resets sign-in before hiding progress and showing the message, so the form can
                // be submitted again.
                errorState.copyFrom(session.getSignInError());

                Log.info("Canceling reconnect timer: failed to sign in with selected account");
                session.cancelReconnectTimer();
                session.resetSignIn();
                hideProgress();

                updateErrorText();

                return;
            }

            case 1:
            case 141: {
                // Success sets result 2 when opened from the welcome flow and 5 otherwise. It also
                // broadcasts finish_welcome_activity locally so a listening welcome screen closes
                // too.
                setResult(!fromWelcome ? 5 : 2);
                SeldezoBaseApplication.onSigninComplete(this);
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
                manager.sendBroadcast(new Intent("finish_welcome_activity"));
                finish();
                break;
            }

            case 127:
                onLanguageChanged();
                break;

            case 173:
                // Only TwoFactorEvent instances open the two-factor screen; other type 173 events
                // are ignored.
                if (n instanceof TwoFactorEvent) {
                    showTwoFactorScreen((TwoFactorEvent)n);
                }
                break;
        }
    }

    private void fillFields(String username, String password, String serverAddress) {
        // passwordFocused is cleared during the programmatic setText calls so the TextWatcher
        // keeps pendingPassword, then restored to its previous value.
        boolean focus = passwordFocused;
        passwordFocused = false;

        usernameField.setText(username == null ? "" : username);
        usernameField.selectAll();

        // Placeholder shown instead of a stored password
        passwordField.setText((password == null) ? "" : "          ");

        networkField.setText((serverAddress == null) ? "" : serverAddress);

        passwordFocused = focus;

        // Focus and keyboard go to the username field after 100 ms, skipped if the activity has
        // died meanwhile.
        AppServices.getScheduler().postDelayed(() -> {
            if (isAlive()) {
                usernameField.requestFocus();
                KeyboardUtils.showKeyboard(usernameField);
            }
        }, 100);
    }

    private void applyIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String currentAccount;
        String serverAddress;
        AccountValidator userStore;
        // An absent or empty account extra means a new account is being entered.
        accountExtraEmpty = TextUtils.isEmpty(currentAccount = intent.getStringExtra("account"));
        meshExtra = intent.getBooleanExtra("mesh", false);
        // The toggle restarts from the mesh extra on each applied intent.
        meshChecked = meshExtra;
        workToggle.setChecked(meshChecked);

        String context = intent.getStringExtra("context");
        // Either add-account context switches to the add-account source. A valid account extra
        // below replaces it again with the preset source.
        if ((context != null) && (context.equalsIgnoreCase("add_account") || context.equalsIgnoreCase("add_account_zellowork_btn"))) {
            signinState = new SigninConfig(AppServices.getClient(), new AddAccountSource(accountStore));
        }

        if (!accountExtraEmpty) {
            try {
                // Malformed JSON and a load that returns false both leave userStore null, so the
                // username, password and network texts stay null.
                JSONObject accountJson = new JSONObject(currentAccount);
                userStore = new AccountValidator();
                if (!userStore.load(accountJson)) {
                    userStore = null;
                }
            }
            catch (Exception ex) {
                userStore = null;
            }

            // Error code and text from the intent are shown through updateErrorText; a missing
            // code defaults to -1.
            errorState.set(intent.getIntExtra("errorCode", -1), intent.getStringExtra("errorText"));

            String usernameText = null;
            String passwordText = null;
            String serverAddressText = null;
            if (userStore != null) {
                signinState = new SigninConfig(AppServices.getClient(), new PresetAccountSource(userStore));
                usernameText = userStore.getUsername();
                passwordText = userStore.getPassword();
                serverAddressText = signinState.getNetworkUrl();
            }

            passwordText = TextUtils.nullIfEmpty(passwordText);
            // The form and accountStore are overwritten only when isSameAs reports a different
            // account, so reapplying an intent for the same account keeps the typed fields.
            // Example: a preset account with password "" yields a null passwordText, an empty
            // password field and a null pendingPassword.
            if (!accountStore.isSameAs(userStore)) {
                fillFields(usernameText, passwordText, serverAddressText);
                accountStore.copyFrom(userStore);
            }

            pendingPassword = passwordText;
            serverAddress = serverAddressText;
        }
        else {
            // Without an account, the configured-network row shows the default network's display
            // name when the config has a preset network.
            serverAddress = signinState.hasPresetNetwork() ? AppServices.getDefaultNetwork().getDisplayName() : null;
        }

        updateErrorText();
        // Read as (account given and it is a work account) or network configured; the
        // configured-network row appears in either case.
        boolean isWorkNetwork = !accountExtraEmpty && accountStore.isWorkAccount() || signinState.isNetworkConfigured();
        if (isWorkNetwork) {
            ((TextView)workNetworkNameView.findViewById(R.id.login_network_configured_value)).setText(serverAddress);
        }
        workNetworkNameView.setVisibility(isWorkNetwork ? View.VISIBLE : View.GONE);

        updateVisibility();

        // Same cancelable rule as enableHomeUp, applied again because the source may have just
        // changed.
        boolean cancelable = signinState.isCancelable();
        setHomeUp(cancelable);
        setToolbarActive(!cancelable);
    }

    private boolean handleBack() {
        // A non-cancelable sign-in ends the screen with result 18 on back.
        if (!signinState.isCancelable()) {
            setResult(18);
            finish();
            return true;
        }

        // When the account list is shown, back returns to the manual form instead of leaving.
        if (accountChoices != null) {
            accountChoices = null;
            updateFlipper();
            return true;
        }

        // False lets the caller apply its own back behavior.
        return false;
    }

    private void showTwoFactorScreen(TwoFactorEvent intent) {
            Bundle parameters = new Bundle();
            parameters.putString("com.seldezo.email", intent.getEmail());
            parameters.putSerializable("com.seldezo.signInContext", intent.getSignInContext());
            parameters.putSerializable("com.seldezo.signInType", intent.getSignInType());
            parameters.putString("username", usernameField.getText().toString());
            // The password sent is the pending one when present, else the typed field text, which
            // unlike in signIn is not encoded.
            parameters.putString("password", (pendingPassword != null) ? pendingPassword : passwordField.getText().toString());
            parameters.putString("networkName", networkField.getText().toString());

            // The request opens the two-factor screen as a new, single-top task. It is delivered
            // through the plugin host, which must implement ActivityRequestListener.
            ActivityRequest request = new ActivityRequest(
                TwoFactorViewModel.class,
                R.layout.activity_two_factor,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                BackAction.goBack,
                parameters
            );

            ((ActivityRequestListener)PluginRegistry.INSTANCE.getHost()).onActivityRequest(request);
    }

    private void startInitialSetup(AccountValidator account, String networkUrl, SignInContext request) {
        // A second call while setup runs, or a call with no session, does nothing.
        if (initialSetupRunning) {
            return;
        }

        ClientSession session = AppServices.getClient();
        if (session == null) {
            return;
        }

        // The flag is set before updateProgress so the downloading text appears at once.
        initialSetupRunning = true;
        updateProgress();

        // The scheduler and callback carry the outcome back. Both outcomes clear the flag, and
        // only failure shows an error. The add-account action is passed only when no account extra
        // was given.
        session.runInitialSetup(
            networkUrl,
            account.getUsername(),
            account.getPassword(),
            false,
            false,
            false,
            AppServices.getScheduler(),
            new SetupCallback() {

                @Override
                public String getNetworkUrl() {
                    // Reports the same URL that setup was started with.
                    return networkUrl;
                }

                @Override
                public void onComplete() {
                    initialSetupRunning = false;
                    updateProgress();
                }

                @Override
                public void onFailure(SetupCallback.Failure error) {
                    initialSetupRunning = false;
                    updateProgress();
                    LocalizedStrings strings = AppServices.getStrings();
                    showError(strings.get("initial_setup_download_error"));
                }
            },
            accountExtraEmpty ? AccountAction.ADD_ACCOUNT : null,
            request
        );
    }

    private void signIn() {
        // Submissions from a dead or hidden activity are dropped, which also covers the IME and
        // list-tap paths.
        if (!isAlive() || !isActivityVisible()) {
            return;
        }

        KeyboardUtils.hideKeyboard(this);

        // A previous error is cleared before validation so only the new outcome is shown.
        if (errorState.hasError()) {
            errorState.clear();
            updateErrorText();
        }

        ClientSession session = AppServices.getClient();
        if (session != null) {
            // Checks run in the order username, password, network. Each stops at the first failure
            // and moves focus to the offending field.
            String currentAccount = usernameField.getText().toString();
            if (TextUtils.isEmpty(currentAccount)) {
                usernameField.requestFocus();
                showError(AppServices.getStrings().getErrorText(28, session.getConfig().getProductName()));
                return;
            }

            // A pending password wins over the field text. The flag records which one was used, so
            // only typed text is encoded below.
            boolean hasPendingPassword = true;
            String currentAccountPass = pendingPassword;
            if (currentAccountPass == null) {
                hasPendingPassword = false;
                currentAccountPass = passwordField.getText().toString();
            }

            if (TextUtils.isEmpty(currentAccountPass)) {
                passwordField.requestFocus();
                showError(AppServices.getStrings().getErrorText(29, session.getConfig().getProductName()));
                return;
            }

            String serverAddress = signinState.getNetworkUrl();
            // The network field is used only in work mode when the config gives no URL or no
            // preset network. Example: work mode on, no preset network and an empty field gives
            // error 30. A value that normalizeServer rejects by returning null gives error 31.
            if (meshChecked && (TextUtils.isEmpty(serverAddress) || !signinState.hasPresetNetwork())) {
                serverAddress = networkField.getText().toString();
                if (TextUtils.isEmpty(serverAddress)) {
                    networkField.requestFocus();
                    showError(AppServices.getStrings().getErrorText(30, null));
                    return;
                }
                else {
                    serverAddress = ServerConfig.normalizeServer(serverAddress);
                    if (serverAddress == null) {
                        networkField.requestFocus();
                        showError(AppServices.getStrings().getErrorText(31, null));
                        return;
                    }
                }
            }

            SignInContext request = new SignInContext(SignInMethod.MANUAL, SignInSource.OTHER);

            AccountValidator account;
            // A new account gets a fresh AccountValidator. If it is a work account and the app is
            // not preconfigured, initial setup runs instead of sign-in and accountStore is left
            // unchanged.
            if (accountExtraEmpty) {
                if (!hasPendingPassword) {
                    currentAccountPass = StringCompare.encode(currentAccountPass);
                }
                account = new AccountValidator(currentAccount, currentAccountPass, serverAddress);
                if (account.isWorkAccount() && !AppMode.isPreconfigured()) {
                    startInitialSetup(account, serverAddress, request);
                    return;
                }
            }
            else {
                // For a preset account, every stored setting is kept and only the username and
                // password are replaced with the form values.
                account = new AccountValidator();
                account.copyFrom(accountStore);
                account.setUsername(currentAccount);
                if (!hasPendingPassword) {
                    currentAccountPass = StringCompare.encode(currentAccountPass);
                }
                account.setPassword(currentAccountPass);
            }

            // The submitted account becomes accountStore, so a later applyIntent with the same
            // account keeps the form.
            accountStore.copyFrom(account);
            session.signIn(account, request, null);
        }
    }

    private void updateErrorText() {
        ClientSession session = AppServices.getClient();

        CharSequence text;
        // An explicit message wins. Otherwise a localized text is built from the code and, when a
        // session exists, the product name.
        if (errorState.hasError()) {
            text = errorState.getMessage();
            if (TextUtils.isEmpty(text)) {
                text = AppServices.getStrings().getErrorText(errorState.getCode(), (session != null) ? session.getConfig().getProductName() : null);
            }
        }
        else {
            text = "";
        }

        errorLabel.setText(text);
        // The label is hidden whenever the text is empty, including the no-error case.
        errorLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    void updateProgress() {
        ClientSession session = AppServices.getClient();
        if (session == null) {
            return;
        }

        LocalizedStrings strings = AppServices.getStrings();
        String text = null;
        boolean busy = false;
        boolean allowCancel = false;

        // A dead activity always ends in hideProgress. Setup in progress shows a non-cancelable
        // dialog. Signing in shows one whose cancel calls cancelSignIn; once canceled, its text
        // switches and cancelling is turned off.
        if (isAlive()) {
            if (initialSetupRunning) {
                text = strings.get("initial_setup_downloading");
            }
            else if (session.isSigningIn()) {
                busy = true;
                allowCancel = !session.isSignInCanceled();
                text = strings.get(allowCancel ? "signing_in" : "cancelling_sign_in");
            }
        }

        if (text != null) {
            if (busy) {
                showProgress(text, () -> session.cancelSignIn());
            }
            else {
                showProgress(text, null);
            }

            // Cancelability is applied only when a dialog actually exists.
            ProgressDialogController progress = getCancelableProgress();
            if ((progress != null) && (progress.dialog != null)) {
                progress.setCancelable(allowCancel);
            }
        }
        else {
            hideProgress();
        }
    }

    private void updateVisibility() {
        // The work toggle appears only for a new account with no configured network and no mesh
        // extra.
        boolean isAccountExtraEmptyAndAccountStore = accountExtraEmpty && !signinState.isNetworkConfigured() && !meshExtra;
        workToggle.setVisibility((isAccountExtraEmptyAndAccountStore) ? View.VISIBLE : View.GONE);

        // The network field appears for a new account in work mode without a configured network.
        workNetworkView.setVisibility(((accountExtraEmpty && meshChecked) && !signinState.isNetworkConfigured()) ? View.VISIBLE : View.GONE);

        Network store = accountStore.getNetwork();
        if (store == null) {
            store = AppServices.getDefaultNetwork();
        }
        String serverAddress = store.getWebsite();
        // Forgot password is hidden when the network has no website, or while a new work account
        // is being entered.
        forgotPasswordButton.setVisibility((TextUtils.isEmpty(serverAddress) || (meshChecked && accountExtraEmpty)) ? View.GONE : View.VISIBLE);

        // With the network field visible, the password IME action becomes Next, else Done. The
        // mask keeps the other IME flags; for example, Done plus a no-extract flag turns into Next
        // plus the same flag.
        int actionId = (workNetworkView.getVisibility() == View.VISIBLE) ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE;
        passwordField.setImeOptions(actionId | (passwordField.getImeOptions() & ~EditorInfo.IME_MASK_ACTION));
    }

    private void updateFlipper() {
        if (isAlive() && (viewFlipper != null)) {
            // Child 1 is the account list and child 0 the form. The adapter is rebuilt and the
            // error cleared only when the shown child changes.
            boolean shouldDisplayChild = (accountChoices != null);
            int child = (shouldDisplayChild) ? 1 : 0;
            if (child != viewFlipper.getDisplayedChild()) {
                accountList.setBaseTopOverscroll(SeldezoBaseApplication.getOverscrollTop(!isLandscape()));
                accountList.setBaseBottomOverscroll(SeldezoBaseApplication.getOverscrollBottom(!isLandscape()));

                if (shouldDisplayChild) {
                    // Each choice is read as a username string and wrapped in an offline User
                    // bound to an AccountItem row.
                    ObjectList rawDataList = new ObjectList();
                    for (int index = 0; index < accountChoices.size(); ++index) {
                        Contact cachedContact = new User((String)accountChoices.get(index));
                        cachedContact.setOnline(false);
                        ContactListItemView item = new AccountItem();
                        item.bindContact((User)cachedContact, ScreenKind.ADD_CONTACT, true, isLightTheme());
                        rawDataList.add(item);
                    }

                    ContactListAdapter adapter = new ContactListAdapter();
                    adapter.setItems(rawDataList);
                    accountList.setAdapter(adapter);
                }
                else {
                    accountList.setAdapter(null);
                }

                errorState.clear();
                updateErrorText();
                viewFlipper.setDisplayedChild(child);
            }

            // Menu and title are refreshed on every call, even when no switch happens.
            supportInvalidateOptionsMenu();
            updateTitle();
        }
    }

    private void updateTitle() {
        boolean shouldSelectAccount = (accountChoices != null);
        String titleResourceKey = (shouldSelectAccount) ? "login_select_account_title" : "login_title";
        setTitle(AppServices.getStrings().get(titleResourceKey));
    }

    @Override
    protected void onLanguageChanged() {
        LocalizedStrings strings = AppServices.getStrings();
        updateTitle();

        ((TextView)findViewById(R.id.login_username_label)).setText(strings.get("login_username_label"));
        ((TextView)findViewById(R.id.login_password_label)).setText(strings.get("login_password_label"));
        workToggle.setText(strings.get("login_atwork"));

        String networkString = strings.get("login_network_label");

        ((TextView)workNetworkView.findViewById(R.id.login_network_label)).setText(networkString);
        ((TextView)workNetworkNameView.findViewById(R.id.login_network_configured_label)).setText(networkString);

        // The upsell info is always kept invisible, though it still takes its space.
        TextView upsellView =  (TextView)findViewById(R.id.login_upsell_info);
        AppServices appServices = AppServices.INSTANCE;
        upsellView.setVisibility(View.INVISIBLE);

        forgotPasswordButton.setText(strings.get("login_forgot_password"));

        // Progress, error and menu texts are refreshed in the new language too.
        updateProgress();
        updateErrorText();
        supportInvalidateOptionsMenu();
    }

    public void onForgotPassword(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Same network fallback as updateVisibility, so the link opens only when the button could
        // be shown; an empty website does nothing.
        Network store = accountStore.getNetwork();
        if (store == null) {
            store = AppServices.getDefaultNetwork();
        }
        String serverAddress = store.getWebsite();

        if (!TextUtils.isEmpty(serverAddress)) {
            intent.setData(Uri.parse(UrlBuilder.build(serverAddress, "signin_forgot_password")));
            startActivity(intent);
        }
    }

    /**
     * Row used for account choices. The name serves as both the secondary text and the formatted
     * subtitle, the icon always shows, and type 1 tells these rows apart for the adapter.
     */
    @SuppressLint("InflateParams")
    private static class AccountItem extends ContactListItemView {
        @Override
        protected CharSequence getSecondaryText(View view) {
            return (contact != null) ? contact.getName() : null;
        }

        @Override
        protected CharSequence getSubtitle() {
            return (contact != null) ? UiUtils.formatName(contact, contact.getName()) : null;
        }

        @Override
        protected boolean isIconVisible(boolean selection) {
            return true;
        }

        @Override
        public int getType() {
            return 1;
        }
    }

}
