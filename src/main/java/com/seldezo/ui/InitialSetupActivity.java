/*
 * Runs the first-launch step that points the app at a server, either by a typed network URL or by
 * scanning a QR code. A typed URL is normalized and passed to the session's auth-token request.
 * Its callbacks return to the UI thread, where success may open sign-in and then finishes, and
 * failure shows a toast. A QR result instead connects at once with the scanned credentials and
 * sets qrScanned. After that, typed submissions and client events are ignored. A single progress
 * dialog is shown and hidden by showProgress across both paths.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.beltator.R;

import app.util.BufferPool;

import app.transport.ConnectionCallbacks;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.analytics.SignInContext;
import com.seldezo.client.core.analytics.SignInMethod;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.AppVersion;
import com.seldezo.platform.ServerConfig;
import com.seldezo.platform.Strings;

@SuppressLint("Registered")
public class InitialSetupActivity extends SeldezoActivity {
    private TextView labelView;
    private EditText urlField;
    private ImageButtonEx qrButton;
    private ProgressDialogController progressDialog;

    /**
     * Once set, submitUrl and onEvent stop acting, so the QR connection is not disturbed by a
     * typed URL or by event-driven progress changes.
     */
    boolean qrScanned;

    @Override
    protected boolean isWakeLockRequired() {
        return true;
    }

    @Override
    protected void enableHomeUp() {
        setHomeUp(true);
    }

    @Override
    protected void onRefreshEnd() {
        MessageFormatter dic = AppGlobals.getDeviceInfo();
        setTitle(dic.formatName("initial_setup_title"));
        labelView.setText(dic.formatName("initial_setup_label"));

        ProgressDialogController progressDialog = this.progressDialog;
        if (progressDialog != null) {
            // Refreshes the text of a dialog already on screen so it matches the current strings.
            progressDialog.setMessage((CharSequence) AppGlobals.getDeviceInfo().formatName("initial_setup_downloading"));
        }

        // Rebuilds the menu so the Next item picks up the refreshed label.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result code of a QR scan for the initial setup
        if (resultCode == 16) {
            qrScanned = true;

            // Progress is shown before connecting. Dismissing it is left to the download listener
            // and later calls, since onEvent now returns early.
            showProgress(true);
            String networkUrl = data.getStringExtra("com.seldezo.networkUrl");
            urlField.setText(networkUrl);
            String username = data.getStringExtra("username");
            String password = data.getStringExtra("password");

            SeldezoBase base = SeldezoBase.getInstance();
            base.getClient().connect(networkUrl,
                    username, password, false, false,
                    false, base, new InitialSetupDownloadListener(this, networkUrl),
                    null,
                    new SignInContext(SignInMethod.QR));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_setup);

        // The layout is set before the readiness check, but when the app is not ready the activity
        // finishes before any view is bound.
        if (!AppVersion.isAppReady()) {
            finish();
            return;
        }
        labelView = (TextView)findViewById(R.id.initial_setup_label);
        urlField = (EditText)findViewById(R.id.initial_setup_url);
        qrButton = (ImageButtonEx)findViewById(R.id.initial_setup_qr_button);

        urlField.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                BufferPool.hideKeyboard(this);
            }
        });

        urlField.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false for other actions or an unparseable URL leaves the key to default
            // handling. Unlike the Next button, this path shows no error toast.
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
            String normalizedUrl = ServerConfig.normalizeServer(urlField.getText().toString());
            if (normalizedUrl == null) {
                return false;
            }
            submitUrl();
            return true;
        });

        ImageLoader.applyViewText(qrButton, "ic_qrcode");
        qrButton.setOnClickListener((v) -> {
            BufferPool.hideKeyboard(this);

            new QrScanLauncher(this).scanQrCode(QRCodeCaptureActivity.Mode.NETWORK);
        });

        onRefreshEnd();

        SeldezoBase base = SeldezoBase.getInstance();
        // The delayed focus and keyboard are skipped if the activity is no longer alive after 100
        // ms.
        base.postRunnable(() -> {
            if (!isAlive()) {
                return;
            }
            urlField.requestFocus();
            BufferPool.showKeyboard(urlField);
        }, 100);

        ConnectionCallbacks notifications = AppGlobals.getNotifications();
        if (notifications != null) {
            notifications.onClosed();
        }
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // QR mode owns the progress dialog, and a finishing activity has nothing to update.
        if (qrScanned) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        int t = event.getType();
        switch (t) {
            case 144:
                showProgress(true);
                break;
            // The activity closes only once the client reports a non-empty account name. Otherwise
            // it just hides progress and stays open.
            case 72:
                showProgress(false);
                SeldezoBase base = SeldezoBase.getInstance();
                String accountName = base.getClient().getAccountName();
                if (!Strings.isEmpty(accountName)) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog that may still be showing before the view references are dropped.
        showProgress(false);

        labelView = null;
        urlField = null;
        qrButton = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            BufferPool.hideKeyboard(this);
            return true;
        } else if (id == R.id.menu_next) {
            submitUrl();
            return true;
        }

        return handleMenuItem(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            BufferPool.hideKeyboard(this);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The Next item is added here rather than in onCreateOptionsMenu, which adds nothing, so
        // its label follows onRefreshEnd's menu invalidation.
        populateMenu(menu);

        MessageFormatter dic = AppGlobals.getDeviceInfo();
        MenuItem nextItem = menu.add(0, R.id.menu_next, 0, dic.formatName("button_next"));
        nextItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        setMenuItemAction(nextItem, true, true, "ic_next_step");

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void submitUrl() {
        if (qrScanned) {
            return;
        }

        ClientSession clientSession = AppGlobals.getClientSession();
        if (clientSession == null) {
            return;
        }

        String networkUrl = urlField.getText().toString();
        // An empty field and an unparseable URL each refocus the field and show a toast. The
        // request is made only with the normalized form.
        if (Strings.isEmpty(networkUrl)) {
            urlField.requestFocus();
            MessageFormatter dic = AppGlobals.getDeviceInfo();
            showToast(dic.describeEntry(30, null));
            return;
        }

        String normalizedUrl = ServerConfig.normalizeServer(networkUrl);
        if (normalizedUrl == null) {
            urlField.requestFocus();
            MessageFormatter dic = AppGlobals.getDeviceInfo();
            showToast((CharSequence) dic.formatName("initial_setup_invalid_url"));
            return;
        }

        BufferPool.hideKeyboard(this);

        showProgress(true);

        // Both callbacks may run off the UI thread, so each is posted back with runOnUiThread
        // before touching views.
        clientSession.requestAuthToken(normalizedUrl, () -> runOnUiThread(this::onSetupSucceeded), () -> runOnUiThread(this::onSetupFailed));
    }

    private void onSetupFailed() {
        // The activity may have been destroyed while the request was running.
        if (!isAlive()) {
            return;
        }

        showProgress(false);
        showToast((CharSequence) AppGlobals.getDeviceInfo().formatName("initial_setup_download_error"));
    }

    private void onSetupSucceeded() {
        if (!isAlive()) {
            return;
        }

        if (SeldezoBase.getInstance().getClient().getMainProfile().isEnabled()) {
            Intent intent = getIntent();
            // Sign-in opens only when the main profile is enabled and the launching intent asked
            // for it. The activity finishes in every case.
            if (intent.getBooleanExtra("add_account_on_success", false)) {
                intent = new Intent(this, SigninActivity.class);
                intent.putExtra("mesh", true);
                intent.putExtra("welcome", true);
                intent.putExtra("context", "initial_setup");
                startActivityForResult(intent, 1);
            }
        }

        finish();
    }

    final void showProgress(boolean show) {
        // Repeated calls are harmless: showing while a dialog exists, or hiding when none exists,
        // does nothing.
        if (show && (progressDialog == null)) {
            MessageFormatter dic = AppGlobals.getDeviceInfo();
            CharSequence message = dic.formatName("initial_setup_downloading");
            progressDialog = new ProgressDialogController();
            progressDialog.show(this, message, isLightTheme());
        } else if (!show && (progressDialog != null)) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
