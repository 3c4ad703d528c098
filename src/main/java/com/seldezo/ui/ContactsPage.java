package com.seldezo.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.analytics.SignInContext;
import com.seldezo.client.core.analytics.SignInMethod;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.AppVersion;

import lib.core.events.AppEvent;
import lib.core.strings.LocalizedStrings;

import net.beltator.R;

/**
 * Page 0 of the main screen: the saved accounts, with add and QR-scan buttons. Tapping an account
 * signs in with it (ListViewAccounts does that). The list is rebuilt only while the page is
 * active; a change seen while inactive waits in pendingRefresh.
 */
class ContactsPage extends ScreenPage {
    private ListViewAccounts accountsList;
    private TextView emptyText;
    private LinearLayoutEx buttonsLayout;
    private FloatingActionButton addButton;
    private FloatingActionButton qrButton;
    private boolean pendingRefresh = true;
    private SignInContext signInScope;

    ContactsPage(MainActivity activity, ViewGroup container, ClientSession client) {
        super(activity, container, client);

        accountsList = (ListViewAccounts) container.findViewById(R.id.login_accounts);
        emptyText = (TextView) container.findViewById(R.id.login_empty);
        buttonsLayout = (LinearLayoutEx) container.findViewById(R.id.login_buttons);
        addButton = (FloatingActionButton) buttonsLayout.findViewById(R.id.login_add);
        qrButton = (FloatingActionButton) buttonsLayout.findViewById(R.id.login_qr);

        accountsList.setEmptyView(emptyText);

        addButton.setImageDrawable(ImageLoader.loadDrawableStyled("ic_add_lg", IconStyle.WHITE));
        addButton.setOnClickListener(view -> addAccount());
        qrButton.setImageDrawable(ImageLoader.loadDrawableStyled("ic_qrcode_lg", IconStyle.WHITE));
        qrButton.setOnClickListener(view -> new QrScanLauncher(activity).scanQrCode(QRCodeCaptureActivity.Mode.NETWORK));

        updateButtons();
    }

    /**
     * The scope the next sign-in started from this page is made for; it goes with the sign-in
     * screen's intent.
     */
    void setSignInScope(SignInContext scope) {
        signInScope = scope;
    }

    /**
     * The single-network build adds an account by network; the main app opens the sign-in screen.
     */
    private void addAccount() {
        Intent intent;
        int requestCode;
        if (!AppVersion.isAppReady()) {
            intent = new Intent(activity, AddAccountActivity.class);
            requestCode = 8;
        } else {
            intent = new Intent(activity, SigninActivity.class);
            intent.putExtra("context", "login_dlg");
            requestCode = 4;
        }
        if (signInScope != null) {
            intent.putExtra("com.seldezo.SignInScope", signInScope);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void updateButtons() {
        // restrictCreateAccounts reads negated: true while adding accounts is allowed.
        boolean hasNetworks = AppVersion.isAppReady() || (Boolean) AppServices.getConfig().restrictCreateAccounts().getValue();
        addButton.setVisibility(hasNetworks ? View.VISIBLE : View.GONE);
        qrButton.setVisibility(AppVersion.isAppReady() ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the list once a change is pending and the page is both active and shown.
     */
    private void refreshAccountsIfNeeded() {
        if ((accountsList != null) && pendingRefresh && isActive && isShown) {
            pendingRefresh = false;
            accountsList.notifyLayouts();
        }
    }

    @Override
    void onEvent(AppEvent event) {
        switch (event.getCode()) {
            case 0:
            case 1:
            case 2:
            case 22:
            case 23:
            case 66:
                // Sign-in, sign-out and account list changes.
                pendingRefresh = true;
                refreshAccountsIfNeeded();
                break;
            default:
                break;
        }
    }

    @Override
    void onActiveChanged() {
        refreshAccountsIfNeeded();
    }

    @Override
    void onShown() {
        pendingRefresh = true;
        refreshAccountsIfNeeded();
    }

    @Override
    void refreshTexts() {
        LocalizedStrings sl = AppServices.getStrings();
        if (emptyText != null) {
            emptyText.setText(sl.get("accounts_empty"));
        }
        if (addButton != null) {
            addButton.setContentDescription(sl.get("accounts_add"));
        }
        if (qrButton != null) {
            qrButton.setContentDescription(sl.get("accounts_scan_qr_code"));
        }
        if (buttonsLayout != null) {
            updateButtons();
        }
        pendingRefresh = true;
        refreshAccountsIfNeeded();
    }

    /**
     * A scanned network QR code (result 16) signs in to that network with the scanned
     * credentials. The single-network build accepts only its own network.
     */
    @Override
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode != 16) || (data == null)) {
            return false;
        }
        String url = data.getStringExtra("com.seldezo.networkUrl");
        if (AppVersion.isAppReady()) {
            // An account names its network by its token.
            String network = client.getAccount().getNetworkUrl();
            if (!com.seldezo.platform.Strings.isEmpty(network) && !network.equalsIgnoreCase(url)) {
                activity.showToast(AppServices.getStrings().get("qr_capture_invalid_signin"));
                return true;
            }
        }
        client.connect(url, data.getStringExtra("username"), data.getStringExtra("password"), false, false, false,
                SeldezoBaseApplication.getInstance(), null, null, new SignInContext(SignInMethod.QR));
        return true;
    }

    @Override
    boolean goBack() {
        return false;
    }

    @Override
    void destroy() {
        if (accountsList != null) {
            ContactListItemView.releaseItems(accountsList);
            accountsList.setEmptyView(null);
        }
        accountsList = null;
        emptyText = null;
        buttonsLayout = null;
        addButton = null;
        qrButton = null;
    }
}
