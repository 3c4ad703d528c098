/*
 * Shows the account list with floating add and QR-scan buttons, and starts sign-in flows from
 * those buttons. List refreshes go through the pendingRefresh flag. Events, theme changes and
 * refreshContent set the flag, and refreshAccountsIfNeeded clears it and calls notifyLayouts only
 * while the panel is active. A change that arrives while the panel is inactive is therefore
 * applied on a later call such as onShown or refreshAll. Button visibility depends on
 * AppVersion.isAppReady and the observed add-account config value. A scan result arrives in
 * onActivityResult and either connects or shows an error. destroy unhooks the observer and size
 * listener, then drops the views.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldezo.client.core.AppLog;
import app.collections.EntryDescriptor;
import app.contacts.ContactItem;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldezo.client.accounts.AccountImpl;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.ScreenTracker;
import com.seldezo.client.core.ConfigValue;
import com.seldezo.client.core.analytics.SignInContext;
import com.seldezo.client.core.analytics.SignInMethod;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppVersion;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.ui.viewevents.ViewSizeListener;

import java.util.ArrayList;

import net.beltator.R;

public class AccountsPanel extends ActivityPanel implements ViewSizeListener {

    /**
     * With a null container no view is looked up, so every view field and the config observer stay
     * null. The null checks in updateButtons, refreshContent, onThemeChanged and onSizeChanged
     * then skip their work.
     */
    public AccountsPanel(App app, ViewGroup container) {
        super(app, container);

        if (container == null) {
            return;
        }

        accountsList = container.findViewById(R.id.login_accounts);
        emptyText = container.findViewById(R.id.login_empty);
        buttonsLayout = container.findViewById(R.id.login_buttons);
        addButton = buttonsLayout.findViewById(R.id.login_add);
        qrButton = buttonsLayout.findViewById(R.id.login_qr);

        accountsList.setEmptyView(emptyText);
        // Registers this panel for size changes of the buttons layout. onSizeChanged turns the
        // reported height into the list's bottom overscroll, and destroy unregisters the panel.
        buttonsLayout.setSizeEvents(this);

        addButton.setImageDrawable(ImageLoader.loadDrawableStyled("ic_add_lg", IconStyle.WHITE));
        // The add button opens a different screen depending on AppVersion.isAppReady. When not
        // ready it opens AddAccountActivity with request code 8. Otherwise it opens SigninActivity
        // with request code 4 and a "context" extra of "login_dlg". If no activity can be found,
        // the exception is swallowed and the tap does nothing.
        addButton.setOnClickListener(view -> {
            Intent i;
            if (!AppVersion.isAppReady()) {
                i = new Intent(app, AddAccountActivity.class);
                try {
                    app.startActivityForResult(i, 8);
                } catch (ActivityNotFoundException ignored) {
                }
            } else {
                i = new Intent(app, SigninActivity.class);
                i.putExtra("context", "login_dlg");
                try {
                    app.startActivityForResult(i, 4);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
        qrButton.setImageDrawable(ImageLoader.loadDrawableStyled("ic_qrcode_lg", IconStyle.WHITE));
        // Each tap builds a new QrScanLauncher and starts a scan in NETWORK mode.
        qrButton.setOnClickListener(v -> {
            QrScanLauncher launcher = new QrScanLauncher(app);
            launcher.scanQrCode(QRCodeCaptureActivity.Mode.NETWORK);
        });

        // The config value is kept so that destroy can remove its observers. Each change posts
        // updateButtons through the UI runner instead of touching the buttons inside the observer
        // callback.
        observer = ServiceLocator.getConfig().getAddAccountEnabled();
        observer.addObserver(() -> ServiceLocator.getUiRunner().post(this::updateButtons));

        if (buttonsLayout != null) {
            // Uses the same rule as updateButtons, applied once at construction. For example, with
            // the app not ready and the add-account value true, the add button is shown and the QR
            // button is hidden. The config value must be a non-null Boolean, because the cast
            // unboxes it.
            boolean hasNetworks = AppVersion.isAppReady() ||
                (Boolean) ServiceLocator.getConfig().getAddAccountEnabled().getValue();
            addButton.setVisibility(hasNetworks ? View.VISIBLE : View.GONE);
            qrButton.setVisibility(AppVersion.isAppReady() ? View.VISIBLE : View.GONE);
        }
    }

    // View (UI thread)
    private LinearLayoutEx buttonsLayout;
    private TextView emptyText;
    private FloatingActionButton addButton;
    private FloatingActionButton qrButton;
    private ListViewAccounts accountsList;

    // Accounts
    private boolean pendingRefresh;

    // Miscellaneous
    private ConfigValue observer;

    /**
     * This is the only method that consumes pendingRefresh. The flag is cleared only while the
     * panel is active, so callers may set it and call this at any time; while inactive the request
     * stays queued for the next call.
     */
    private void refreshAccountsIfNeeded() {
        if (active && pendingRefresh) {
            pendingRefresh = false;
            accountsList.notifyLayouts();
        }
    }

    @SuppressLint("RestrictedApi")
    private void updateButtons() {
        if (buttonsLayout == null) {
            return;
        }
        boolean hasNetworks = AppVersion.isAppReady() ||
            (Boolean) ServiceLocator.getConfig().getAddAccountEnabled().getValue();
        addButton.setVisibility(hasNetworks ? View.VISIBLE : View.GONE);
        qrButton.setVisibility(AppVersion.isAppReady() ? View.VISIBLE : View.GONE);
    }

    // Accounts
    // [event handler]

    @Override
    public void onEvent(Event e) {
        if (app == null) {
            return;
        }
        // Both case groups mark the list stale and refresh it at once when the panel is active.
        // Event types not listed are ignored.
        switch (e.getType()) {
        case 2:
        case 22:
        case 23:
            pendingRefresh = true;
            refreshAccountsIfNeeded();
            refreshAccountsIfNeeded();
            break;
        case 0:
        case 1:
        case 66:
            pendingRefresh = true;
            refreshAccountsIfNeeded();
            break;
        }
    }

    @Override
    public void addMenuItems(ArrayList items) {
        // Do nothing
    }

    @Override
    public void setActive(boolean value) {
        // Only records the flag. A refresh queued while inactive does not run here; it runs on the
        // next caller of refreshAccountsIfNeeded, such as onShown.
        active = value;
    }

    @Override
    public void onThemeChanged(boolean forDrawer) {
        ListViewAccounts listView = accountsList;
        if (listView == null) {
            return;
        }
        // Item views are released and the adapter is dropped before restyling. Setting
        // pendingRefresh makes the final refreshAccountsIfNeeded redraw the list if the panel is
        // active.
        ContactListItemView.releaseItems(listView);
        listView.setAdapter(null);
        pendingRefresh = true;

        Drawable line = SeldezoBase.getInstance().getListDivider(false, true, false);
        // Saving and restoring the scroll position around the divider change keeps the list at the
        // same place.
        accountsList.saveScrollPosition();
        accountsList.setDivider(line);
        accountsList.setDividerHeight(SeldezoBase.getListDividerHeight());
        accountsList.restoreScrollPosition();

        // The overscroll getters take a landscape flag, passed as the inverse of isPortrait.
        int top = SeldezoBase.getOverscrollTop(!app.isPortrait());
        int bottom = SeldezoBase.getOverscrollBottom(!app.isPortrait());
        accountsList.setBaseTopOverscroll(top);
        accountsList.setBaseBottomOverscroll(bottom);
        refreshAccountsIfNeeded();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isTalkHidden() {
        return false;
    }

    @Override
    public ContactItem getCurrentContact() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onSuspend() {
        // Do nothing
    }

    @Override
    public void onConnectionChanged(boolean visible) {

    }

    // ActivityPanel (UI thread)

    @Override
    public void onShown() {
        // Runs any refresh queued while the panel was hidden, then records the screen view, but
        // only for an active panel.
        refreshAccountsIfNeeded();
        if (active) {
            ScreenTracker.getInstance().trackScreen("/Accounts", (String) null);
        }
    }

    @Override
    public void onHidden() {
        // Reports the same screen path as onShown when the panel is active, then runs any queued
        // refresh.
        if (active) {
            if (active) {
                ScreenTracker.getInstance().trackScreen("/Accounts", (String) null);
            }
        }
        refreshAccountsIfNeeded();
    }

    @Override
    public void refreshAll() {
        refreshAccountsIfNeeded();
    }

    @Override
    public void onContactActivated() {
        // Do nothing
    }

    @Override
    public void updateWarning() {
        // Do nothing
    }

    @Override
    public void onDetach() {
        // Do nothing
    }

    @Override
    public void onLeave() {
        // Do nothing
    }

    @Override
    public void scheduleTabFocus() {
        // Do nothing
    }

    @Override
    public void onHide() {
        // Do nothing
    }

    @Override
    public void onStop() {
        // Do nothing
    }

    @Override
    public void destroy() {

        // Item views are released while accountsList is still set; the view fields are nulled only
        // afterwards.
        container = null;
        ContactListItemView.releaseItems(accountsList);

        // Removing the observers stops config changes from posting updateButtons once the views
        // are gone.
        if (observer != null) {
            observer.removeObservers();
            observer = null;
        }

        if (buttonsLayout != null) {
            buttonsLayout.setSizeEvents(null);
        }

        accountsList = null;
        emptyText = null;
        buttonsLayout = null;
        addButton = null;
        qrButton = null;
    }

    @Override
    public void setHistoryVisible(boolean visible) {
        // No history on this panel
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void refreshContent() {
        // Queues a refresh and runs it if the panel is active, then re-applies the localized empty
        // text and button descriptions. The null checks cover a panel built without a container
        // and a panel that has been destroyed.
        pendingRefresh = true;
        refreshAccountsIfNeeded();

        MessageFormatter deviceInfo = ServiceLocator.getDeviceInfo();
        if (emptyText != null) {
            emptyText.setText(deviceInfo.formatName("accounts_empty"));
        }
        if (addButton != null) {
            addButton.setContentDescription(deviceInfo.formatName("accounts_add"));
        }
        if (qrButton != null) {
            qrButton.setContentDescription(deviceInfo.formatName("accounts_scan_qr_code"));
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 16 is the result of a QR code scan
        if (resultCode != 16) {
            return false;
        }

        // Any request code is handled. With resultCode 16 the data intent must be non-null, since
        // it supplies the network URL here and the username and password extras below.
        String url = data.getStringExtra("com.seldezo.networkUrl");
        ClientSession client = SeldezoBase.getInstance().getClient();

        // When the app is ready and the main profile is available, the scanned URL is compared
        // with the profile label by AccountImpl.equalsNormalized. A URL that does not match is
        // rejected with an error and reported as handled, without connecting.
        if (AppVersion.isAppReady()) {
            EntryDescriptor account = client.getMainProfile();
            if (account.isAvailable() && !AccountImpl.equalsNormalized(url, account.getLabel())) {
                AppLog.showError("qr_capture_invalid_signin", app);
                return true;
            }
        }

        // Connects with the scanned URL and credentials and tags the sign-in as QR. The
        // InitialSetupErrorCallback receives this panel and the URL.
        SeldezoBase.getInstance().getClient().connect(
            url,
            data.getStringExtra("username"),
            data.getStringExtra("password"),
            false,
            false,
            false,
            SeldezoBase.getInstance(),
            new InitialSetupErrorCallback(this, url),
            null,
            new SignInContext(SignInMethod.QR)
        );

        // Returns true once connect has been called, marking the result as handled.
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onSizeChanged(View view, int w, int h) {
        // Guards against calls that arrive after destroy has nulled the list.
        if (accountsList == null) {
            return;
        }
        // The list's bottom overscroll tracks the buttons layout height; for example, h = 180 sets
        // an overscroll of 180.
        accountsList.setOverscrollBottom(h);
    }
}
