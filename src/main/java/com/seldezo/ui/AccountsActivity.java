/*
 * Lists the user's accounts with buttons to add one or scan a QR code. List redraws are coalesced:
 * label updates, display changes and several events set refreshPending, and
 * refreshAccountsIfNeeded clears it and tells the list once. If the list is missing, the flag
 * stays set and onResume retries. Results from the add-account, sign-in and QR screens arrive in
 * onActivityResult and mostly lead to the main screen. A sign-out begun from the list shows
 * progress and waits for event type 0 before leaving. A signed-in observable is subscribed in
 * onCreate and dropped in onDestroy.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldezo.client.accounts.AccountValidator;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.SetupCallback;
import com.seldezo.core.Network;
import com.seldezo.client.core.analytics.SignInContext;
import com.seldezo.client.core.analytics.SignInMethod;
import com.seldezo.client.core.analytics.SignInSource;
import com.seldezo.core.icons.IconColor;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppMode;
import com.seldezo.platform.AppServices;
import com.seldezo.ui.layout.OverscrollListener;

import com.seldezo.client.core.events.Event;
import lib.common.observable.ObservableValue;
import lib.core.strings.LocalizedStrings;

import net.beltator.R;
import com.seldezo.client.accounts.Account;
import app.accounts.state.AccountVisibility;
import app.accounts.state.ContactDisplay;

public class AccountsActivity extends SeldezoActivity implements OverscrollListener {
    /** The theme or font settings changed: the list is styled again. */
    @Override
    protected void onDisplaySettingsChanged() {
        super.onDisplaySettingsChanged();
        reloadAdapter();
    }

    /**
     * Rebuilds the list's look. It releases item views, detaches the adapter, and reapplies the
     * divider while keeping the scroll position. It then sets the overscroll bases for the current
     * orientation and forces a refresh.
     */
    protected void reloadAdapter() {
        ListViewAccounts list = accountsList;
        if (list == null) {
            return;
        }
        ContactListItemView.release(list);
        list.setAdapter(null);
        refreshPending = true;
        Drawable d = SeldezoBaseApplication.getInstance().createDividerDrawable(false, true, false);
        // Saved around the divider change because a new divider and height relay out the list.
        list.saveScrollPosition();
        list.setDivider(d);
        list.setDividerHeight(SeldezoBaseApplication.getDividerHeight());
        list.restoreScrollPosition();
        // The argument is true in portrait, so the overscroll bases follow orientation.
        int otop = SeldezoBaseApplication.getOverscrollTop(!isLandscape());
        int obottom = SeldezoBaseApplication.getOverscrollBottom(!isLandscape());
        list.setBaseTopOverscroll(otop);
        list.setBaseBottomOverscroll(obottom);
        refreshAccountsIfNeeded();
    }

    /** The texts were reloaded (language change): the labels are set again. */
    @Override
    public void onRefresh() {
        super.onRefresh();
        updateLabels();
    }

    protected void updateLabels() {
        // Marking pending first makes the refresh below redraw rows with the new texts.
        refreshPending = true;
        refreshAccountsIfNeeded();
        LocalizedStrings strings = AppServices.getStrings();
        setTitle(strings.get("accounts_title"));
        // Read into locals because these fields are nulled in onDestroy and stay null if onCreate
        // failed.
        TextView empty = emptyView;
        if (empty != null) {
            empty.setText(strings.get("accounts_empty"));
        }
        FloatingActionButton add = addButton;
        if (add != null) {
            add.setContentDescription(strings.get("accounts_add"));
        }
        FloatingActionButton qr = qrButton;
        if (qr != null) {
            qr.setContentDescription(strings.get("accounts_scan_qr_code"));
        }

    }

    @Override
    public void onEvent(Event e) {
        super.onEvent(e);
        switch (e.getType()) {
            case 100:
                ClientSession session = ClientProvider.getClient();
                // Event 100 closes the screen only when the session is disconnected.
                if (session.isDisconnected()) {
                    finish();
                }
                break;
            case 0:
                // While a sign-out from the list is pending, this event ends it: progress hides,
                // the main screen opens on top and this screen closes. Otherwise it refreshes like
                // the cases below.
                if (signingOut) {
                    hideProgress();
                    Intent intent = AppServices.getMainIntent();
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    finish();
                    return;
                }
                // fall through
            case 1:
            case 2:
            case 54:
            case 66:
                refreshPending = true;
                refreshAccountsIfNeeded();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent i)
    {
        super.onActivityResult(requestCode,resultCode,i);
        // AddAccountActivity ends with 2 or 9. 2 opens the main screen only in welcome mode; 9 and
        // 5 always open it.
        if (resultCode == 2)
        {
            if (welcomeMode){
                openMainScreen();
            }
        }
        else if (resultCode == 9
                || resultCode == 5)
        {
            openMainScreen();
        }
        else if (resultCode == 16) {
            // Result 16 carries a scanned network URL with username and password extras; the
            // intent is read without a null check.
            final String networkUrl = i.getStringExtra("com.seldezo.networkUrl");
            ClientSession session = ClientProvider.getClient();
            if (AppMode.isStandalone()) {
                Network network = session.getNetwork();
                // In standalone mode with a custom domain, the scanned URL must match that domain.
                // Otherwise an error shows and no sign-in starts. Without a custom domain any URL
                // proceeds.
                if (!network.hasCustomDomain() || (network.hasCustomDomain() && AccountValidator.matches(networkUrl,network.getDomain())))
                {
                    showProgress(AppServices.getStrings().get("signing_in"));
                }
                else
                {
                    showError(AppServices.getStrings().get("qr_capture_invalid_signin"));
                    return;
                }
            }
            else
            {
                showProgress(AppServices.getStrings().get("signing_in"));
            }
            // The sign-in is recorded as QR-initiated.
            SignInContext request = new SignInContext(SignInMethod.QR, SignInSource.OTHER);
            session.signIn(
                    networkUrl,
                    i.getStringExtra("username"),
                    i.getStringExtra("password"),
                    false,
                    false,
                    false,
                    SeldezoBaseApplication.getInstance(),
                    new SetupCallback() {
                @Override
                public void onError(final SetupCallback.SigninError error) {
                    hideProgress();
                    showError(AppServices.getStrings().get("initial_setup_download_error"));
                }

                @Override
                public String getNetworkUrl() {
                    return networkUrl;
                }

                @Override
                public void onSuccess() {
                    hideProgress();
                    openMainScreen();
                }
            }, null, request);
        }
    }

    private void openMainScreen() {
        // Without a main intent nothing happens and this screen stays open. The dialog is
        // dismissed before the switch.
        Intent intent = AppServices.getMainIntent();
        if (intent != null) {
            dismissDialog();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void refreshAccountsIfNeeded() {
        // Leaves the flag set when the activity is not alive, so a later call can still refresh.
        if (!isAlive()) {
            return;
        }
        if (refreshPending && (accountsList != null)) {
            // Cleared before notifying so one pending request causes one notifyLayouts call.
            refreshPending = false;
            accountsList.notifyLayouts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without app config the screen closes before any layout is inflated.
        if (AppServices.getConfig() == null) {
            finish();
            return;
        }
        try {
            setContentView(R.layout.activity_accounts);

            accountsList = (ListViewAccounts) findViewById(R.id.accounts_list);
            emptyView = (TextView) findViewById(R.id.accounts_empty);
            buttonsLayout = (LinearLayoutEx) findViewById(R.id.accounts_buttons);
            // If buttonsLayout is null these lookups throw NullPointerException. The Throwable
            // catch logs it and finishes, like the explicit "broken layout" case.
            addButton = buttonsLayout.findViewById(R.id.accounts_add);
            qrButton = buttonsLayout.findViewById(R.id.accounts_qr);
            if (accountsList == null || emptyView == null || buttonsLayout == null || addButton == null || qrButton == null) {
                throw new Exception("broken layout");
            }
        } catch (Throwable e) {
            AppServices.getLogger().error("Can't start the accounts activity", e);
            finish();
            return;
        }
        AppServices services = AppServices.instance;
        welcomeMode = getIntent().getBooleanExtra("welcome",false);
        accountsList.setEmptyView(emptyView);
        // A hidden state means sign-out began, so progress shows and signingOut marks it for event
        // 0. A visible state closes this screen and opens the main screen only when the account
        // allows calls.
        accountsList.setAccountsEvents(new AccountSelectedListener() {
            @Override
            public void onResult(ContactDisplay account, AccountVisibility state) {
                if (!state.isVisible()) {
                    showProgress(AppServices.getStrings().get("signing_out"));
                    signingOut = true;
                } else {
                    finish();
                    Intent intent = AppServices.getMainIntent();
                    if (intent != null) {
                        if (account.isAllowCalls()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        buttonsLayout.setSizeEvents(this);
        addButton.setImageDrawable(IconFactory.getIcon("ic_add_lg", IconColor.WHITE));
        addButton.setOnClickListener(AccountsActivity.this::onAddAccountClick);
        qrButton.setImageDrawable(IconFactory.getIcon("ic_qrcode_lg", IconColor.WHITE));
        qrButton.setOnClickListener(new QrClickListener(this));
        // Guarded so only one observer is subscribed.
        if (accountStateSubscription == null) {
            accountStateSubscription = AppServices.getAppState().getSignedIn();
            accountStateSubscription.subscribe(new AccountStateObserver(this));
        }
        // updateLabels sets refreshPending, and reloadAdapter ends with the refresh that consumes
        // it.
        updateButtonVisibility();
        updateLabels();
        reloadAdapter();
    }

    @Override
    public void onDestroy() {
        // Fields are nulled so later events and callbacks hit the null guards instead of released
        // views.
        super.onDestroy();
        ContactListItemView.release(accountsList);
        if (accountStateSubscription != null) {
            accountStateSubscription.unsubscribe();
            accountStateSubscription = null;
        }
        if (buttonsLayout != null) {
            buttonsLayout.setSizeEvents(null);
        }
        accountsList = null;
        emptyView = null;
        buttonsLayout = null;
        addButton = null;
        qrButton = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                KeyboardUtils.hideKeyboard(this);
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAccountsIfNeeded();
        Analytics.getInstance().trackScreen("/Accounts", null);
    }

    @SuppressLint("RestrictedApi")
    private void updateButtonVisibility() {
        if (buttonsLayout == null) {
            return;
        }
        // Add shows in standalone mode or when signed in; the QR button always shows.
        addButton.setVisibility(AppMode.isStandalone() || (AppServices.getAppState().getSignedIn().getValue()) ? View.VISIBLE : View.GONE);
        qrButton.setVisibility(View.VISIBLE);
    }

    public void onAddAccountClick(View view) {
        // Outside standalone mode, adding needs a signed-in state and goes to AddAccountActivity
        // (request 6), whose results are handled above. Standalone mode goes straight to
        // SigninActivity with context "accounts" (request 8).
        if (!AppMode.isStandalone()){
            if (AppServices.getAppState().getSignedIn().getValue() == false){
                return;
            }
            Intent intent = new Intent(this, AddAccountActivity.class);
            intent.putExtra("welcome", welcomeMode);
            startActivityForResult(intent,6);
        } else {
            Intent intent = new Intent(this, SigninActivity.class);
            intent.putExtra("welcome", welcomeMode);
            intent.putExtra("context", "accounts");
            startActivityForResult(intent, 8);
        }
    }

    @Override
    public void onOverscroll(View view, int top, int bottom) {
        ListViewEx list = accountsList;
        if (list == null) {
            return;
        }
        // Only the bottom value is applied; the top value is ignored.
        list.setOverscrollBottom(bottom);
    }

    private TextView emptyView;
    private ListViewAccounts accountsList;
    private boolean welcomeMode;
    /**
     * Set by events and label changes, cleared only when the list is actually told to refresh.
     */
    private boolean refreshPending;
    /**
     * True from a list-initiated sign-out until event type 0 is handled.
     */
    private boolean signingOut;
    private ObservableValue<Boolean> accountStateSubscription;
    private LinearLayoutEx buttonsLayout;
    private FloatingActionButton addButton;
    private FloatingActionButton qrButton;

    /** A customization download for account setup finished: the main screen opens. */
    void onSetupComplete() {
        openMainScreen();
    }

    /**
     * Lets code outside the instance rerun the button visibility check.
     */
    public static void refreshButtons(AccountsActivity activity) {
        activity.updateButtonVisibility();
    }
}
