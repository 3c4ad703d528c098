/*
 * Scans QR codes and acts on the decoded text. Channel and user links open a profile screen, a
 * channel key link is looked up over HTTP, and a sign-in link fetches network credentials. The
 * base class runs the camera and hands each decode to onQrResult. onQrResult then stops scanning
 * through onPause and shows a result panel whose text is posted through the main-thread handler.
 * Back or a tap on the panel either rescans through onResume or closes the screen, depending on
 * resultShown. After a profile is opened, finishRequested makes the next onResume finish.
 */
package com.seldezo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seldezo.client.accounts.AccountValidator;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.tracking.ProfileEvents;
import com.seldezo.client.core.Log;
import com.seldezo.client.core.CredentialsFetcher;
import com.seldezo.platform.AppMode;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ServerConfig;
import com.seldezo.platform.TextUtils;

import com.seldezo.platform.HttpClient;
import lib.core.strings.LocalizedStrings;
import lib.core.util.StringCompare;
import com.google.zxing.Result;
import app.util.text.builders.StringBuilders;

import java.net.URL;

import net.beltator.R;

public class QRCodeCaptureActivity extends QRCodeCaptureActivityBase {
	private Handler handler;
	private TextView statusView;
	private TextView resultDescription;
	private View resultView;
	private boolean resultShown;

	/**
	 * Set in onCreate from the intent's mode extra. NETWORK makes every link other than a sign-in
	 * link show the invalid-code text.
	 */
	private Mode mode = Mode.ANY;

	public enum Mode {
		ANY {
			@Override
			public String toString() {
				return "";
			}
		},
		NETWORK {
			@Override
			public String toString() {
				return "network";
			}
		};
	}

	/**
	 * Both helpers post to the main-thread handler, so they can be called from any thread, but
	 * only after onCreate has created that handler.
	 */
	static void postOpenChannel(QRCodeCaptureActivity activity, String name) {
		activity.handler.post(() -> activity.openContactProfile(name, 1));
	}

	static void postResultText(QRCodeCaptureActivity activity, String text) {
		activity.handler.post(() -> activity.resultDescription.setText(text));
	}

	public static Intent createIntent(Context context, Mode mode, String contex) {
		Intent intent = new Intent(context, QRCodeCaptureActivity.class);
		// Starting an activity from a non-activity context needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// ANY is the default and its text is empty, so only NETWORK is written to the intent.
		if (mode != Mode.ANY) {
			intent.putExtra("mode", mode.toString());
		}
		if (!TextUtils.isEmpty(contex)) {
			intent.putExtra("context", contex);
		}
		return intent;
	}

	@Override
	protected void onRefreshEnd() {
		LocalizedStrings strings = AppServices.getStrings();
		statusView.setText(strings.get("qr_capture_default_status"));
	}

	@Override
	protected void showViewfinder() {
		// resultShown is true while the viewfinder is up; back or a tap on the result panel then
		// finishes the activity instead of rescanning.
		resultShown = true;
		resultView.setVisibility(View.GONE);
		statusView.setVisibility(View.VISIBLE);
		getViewfinder().setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each of these result codes is handed on to this activity's caller, and the scanner
		// closes.
		if (resultCode == 12) {
			setResult(12);
			finish();
		} else if (resultCode == 14) {
			data.putExtra("context", ProfileEvents.Source.QR);
			setResult(14, data);
			finish();
		} else if (resultCode == 16) {
			setResult(16, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_capture);

		Intent intent = getIntent();
		if (intent != null) {
			String modeString = intent.getStringExtra("mode");
			// A missing or unmatched mode value falls back to ANY.
			mode = (modeString != null && StringCompare.compare(Mode.NETWORK.toString(), modeString) == 0) ? Mode.NETWORK
					: Mode.ANY;
		}
		handler = new Handler(Looper.getMainLooper());
		resultView = findViewById(R.id.result_view);
		statusView = (TextView) findViewById(R.id.status_view);
		resultDescription = (TextView) findViewById(R.id.result_description);
		resultView.setOnClickListener((v) -> {
			if (resultShown) {
				finish();
			} else {
				// Calling onResume restarts the camera and shows the viewfinder again for a new
				// scan.
				onResume();
			}
		});
		resultShown = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (resultShown) {
				finish();
			} else {
				onResume();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set after a profile was opened, so returning from it closes the scanner instead of
		// scanning again.
		if (finishRequested) {
			finish();
		} else {
			Analytics.getTracker().trackScreen("/CaptureActivity", null);
		}
	}

	@Override
	public void onQrResult(Result result, Bitmap barcode) {
		final Mode anyMode = Mode.ANY;
		// recognized stays 1 only for a known link with usable content. A missing name, a bad key
		// length or a sign-in host that can't be parsed sets it back to 0, and the unknown-code
		// text is then shown.
		int recognized = 0;
		String text = result.getText();
		Log.info("(SCAN) " + text);
		if (text.startsWith("http://w.example/channels/s?name=")) {
			recognized = 1;
			if (mode != anyMode) {
				showResultText(AppServices.getStrings().get("qr_capture_invalid_code"));
			} else {
				String channelName = getNameFromUrl(text);
				if (!TextUtils.isEmpty(channelName)) {
					Log.info("(SCAN) Channel name " + channelName);
					// Contact type 1 is passed for channel links and 0 for user links below.
					handler.post(() -> openContactProfile(channelName, 1));
					showResultText(AppServices.getStrings().get("qr_capture_processing"));
				} else {
					recognized = 0;
				}
			}
		} else if (text.startsWith("http://w.example/users/s?name=")) {
			recognized = 1;
			if (mode != anyMode) {
				showResultText(AppServices.getStrings().get("qr_capture_invalid_code"));
			} else {
				String userName = getNameFromUrl(text);
				if (!TextUtils.isEmpty(userName)) {
					Log.info("(SCAN) User name " + userName);
					handler.post(() -> openContactProfile(userName, 0));
					showResultText(AppServices.getStrings().get("qr_capture_processing"));
				} else {
					recognized = 0;
				}
			}
		} else if (text.startsWith("http://w.example/channels/k/")) {
			// The prefix is 28 characters, so the key is everything after it and must be 1 to 39
			// characters long. For example, a 31-character text gives a 3-character key.
			if ((text.length() > 28) && (text.length() < 68)) {
				recognized = 1;
				if (mode != anyMode) {
					showResultText(AppServices.getStrings().get("qr_capture_invalid_code"));
				} else {
					final String uid = text.substring(28);
					Log.info("(SCAN) Channel id " + uid);
					HttpClient loader = new HttpClient();
					// The lookup is asynchronous; QrScanCallback receives both the activity and
					// the loader for the response.
					loader.setListener(new QrScanCallback(QRCodeCaptureActivity.this, loader));
					loader.getAsync(StringBuilders.appendAndBuild(uid,
							new StringBuilder().append("http://i.w.example/channels-names?iskey=true&channels=")), null,
							true, true, null);
					showResultText(AppServices.getStrings().get("qr_capture_processing"));
				}
			} else {
				recognized = 0;
			}
		} else if (text.contains("/app/aso")) {
			recognized = 1;
			// Mode has only ANY and NETWORK, so sign-in links are accepted in both modes.
			if (mode != anyMode && mode != Mode.NETWORK) {
				showResultText(AppServices.getStrings().get("qr_capture_invalid_code"));
			} else {
				String network = null;
				try {
					URL url = new URL(text.contains("://") ? text : ("http://" + text));
					String host = url.getHost();
					if (!TextUtils.isEmpty(host)) {
						// A host that ServerConfig reports as bare gets a fixed domain suffix
						// appended.
						if (ServerConfig.isBareHost(host)) {
							host = host + ".corp.example";
						}
						network = new URL(url.getProtocol(), host, url.getPort(), "").toString();
					}
				} catch (Throwable ignored) {
				}
				if (network != null) {
					String networkUrl = ServerConfig.normalizeServer(network);
					Log.info("(SCAN) Sign in network url " + networkUrl + " (" + network + ")");
					boolean enabled = true;
					// In a custom build with a restricted account, the normalized URL must match
					// the allowed network, or the sign-in is refused.
					if (AppMode.isCustomBuild()) {
						if (ClientProvider.getClient().getAccountSettings().isRestricted()) {
							enabled = AccountValidator.matches(networkUrl,
									ClientProvider.getClient().getAccountSettings().getAllowedNetwork());
						}
					}
					if (!enabled) {
						showResultText(AppServices.getStrings().get("qr_capture_invalid_signin"));
					} else {
						CredentialsFetcher urlFetcher = new CredentialsFetcher(SeldezoBaseApplication.getInstance(), new QrSignInCallback(QRCodeCaptureActivity.this, networkUrl));
						// The credentials path is added unless already present. For example,
						// .../app/aso and .../app/aso/ both become .../app/aso/credentials.
						String url = (!text.contains("/credentials")) ? StringBuilders.builderOf(text).append(text.endsWith("/") ? "credentials" : "/credentials").toString() : text;
						urlFetcher.fetch(url);
						showResultText(AppServices.getStrings().get("qr_capture_processing"));
					}
				} else {
					recognized = 0;
				}
			}
		}
		if (recognized == 0) {
			showResultText(AppServices.getStrings().get("qr_capture_unknown_qr_code"));
		}
		// onPause is called directly to stop decoding and close the camera while the result panel
		// is shown.
		onPause();
		resultShown = false;
		statusView.setVisibility(View.GONE);
		getViewfinder().setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
	}

	private void showResultText(String text) {
		handler.post(() -> resultDescription.setText(text));
	}

	/** The scanned network's credentials go back to the caller as result 16. */
	void signInWithQrCode(String username, String password, String networkUrl) {
		Intent data = new Intent();
		data.putExtra("username", username);
		data.putExtra("password", password);
		data.putExtra("com.seldezo.networkUrl", networkUrl);
		setResult(16, data);
		finish();
	}

	private static String getNameFromUrl(String url) {
		String name = null;
		try {
			Uri uri = Uri.parse(url);
			name = uri.getQueryParameter("name");
			// Names that are empty, or 255 characters or longer, are rejected as null.
			if (TextUtils.isEmpty(name) || name.length() >= 255) {
				name = null;
			}
			return name;
		} catch (Exception ex) {
			Log.warn(StringBuilders.builderOf("(SCAN) Error parsing URL (").append(ex.getClass().getName()).append("; ").append(ex.getMessage())
					.append(")").toString());
			return null;
		}
	}

	private void openContactProfile(String contactName, int contactType) {
		// Does nothing when the client is blocked or the name is empty. If the profile screen
		// can't be started, the scanner just closes.
		if (!ClientProvider.getClient().isBlocked() && !TextUtils.isEmpty(contactName)) {
			Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("context", ProfileEvents.Source.QR);
			intent.putExtra("type", ProfileActivity.ProfileMode.CONTACT.toString());
			intent.putExtra("contact_name", contactName);
			intent.putExtra("contact_type", contactType);
			finishRequested = true;
			try {
				startActivityForResult(intent, 31);
			} catch (Exception ignored) {
				finish();
			}
		}
	}

	public final static int NONE = 0;
}
