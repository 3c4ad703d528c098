/*
 * Lets the user report a user, a channel or a user within a channel, for one of three reasons. The
 * intent's type, user and channel extras choose the target. onCreate checks that the names the
 * type needs are present, wires each button to sendReport and sets the labels. sendReport shows
 * progress, blocks the user or removes the channel locally, then sends the request. Its callbacks
 * either finish with a toast and a result code, or hide progress and show an error on the UI
 * thread.
 */
package com.seldezo.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Log;
import com.seldezo.client.core.ReportRequest;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.TextUtils;
import lib.core.strings.LocalizedStrings;
import lib.core.util.StringCompare;
import net.beltator.R;

public class ReportActivity extends SeldezoActivity {

	public static final int DEFAULT_CODE = 0;

	private String userName;
	private String channelName;
	int reportType = 10001; // 'User' (10002 means channel, 10003 means channel user)
	/** The report request under way; cleared when the user gives up waiting (ReportTimeoutAction). */
	ReportRequest pendingReport;
	private enum ReportReason { SEX, HATE, SPAM; }

	private TextView informationView;
	private Button sexButton;
	private Button hateButton;
	private Button spamButton;

	/**
	 * Called from the request's failure callback, which may run off the UI thread. The log call
	 * happens directly, while hiding progress and showing the error go through runOnUiThread. The
	 * message names the channel for channel reports and the user for the other two types.
	 */
	static void logChannelReportFailure(ReportActivity activity, String err) {
		Log.error("Failed to report " + (activity.reportType == 10002 ? "channel " + activity.channelName : "user " + activity.userName) + " (" + err + ")");

		activity.runOnUiThread(() -> {
			activity.hideProgress();
			LocalizedStrings loc = AppServices.getLocalizedStrings();
			String name = activity.reportType == 10002 ? activity.channelName : activity.userName;
			String message = StringCompare.replace(loc.get("report_error"), "%name%", name);

			activity.showError(message);
		});
	}

	/**
	 * Maps each reason to the string passed to the request. The captured channel name lets
	 * removeChannel run later on the client thread with a fixed value.
	 */
	private void sendReport(ReportReason reason) {

		String reportReason = null;

		switch (reason) {
		case SEX:
			reportReason = "sex_userpic";
			break;
		case HATE:
			reportReason = "hate";
			break;
		case SPAM:
			reportReason = "spam";
			break;
		}

		if (reportReason != null) {
			LocalizedStrings loc = AppServices.getLocalizedStrings();
			String message = loc.get("report_sending");
			showProgress(message);
			ClientSession session = ClientLocator.getClient();

			ReportRequest reportListener = new ReportRequest(ClientLocator.getClient()) {
					@Override
					public void onFailure(String error) {
						logChannelReportFailure(ReportActivity.this, error);
					}

					@Override
					public void onSuccess() {
						ReportActivity.this.runOnUiThread(() -> onReportSuccess());
					}
				};

			// User and channel-user reports block the contact locally before the report is sent.
			if (reportType == 10001) { // User
				session.blockContact(session.getContacts().findUser(userName));
				reportListener.reportUser(userName, reportReason);
			}
			else if (reportType == 10002) { // Channel
				final String channel = channelName;
				session.runOnClientThread(() -> session.removeChannel(channel));
				reportListener.reportChannel(channelName, reportReason);
			}
			else if (reportType == 10003) { // Channel user
				session.blockContact(session.getContacts().findUser(userName));
				reportListener.reportChannelUser(userName, channelName, reportReason);
			}
		}
	}

	/** The texts were reloaded (language change): the labels are set again. */
	@Override
	public void onRefresh() {
		super.onRefresh();
		updateStrings();
	}

	/**
	 * Channel-user reports share the user title and information text. Their third button gets the
	 * blocking label instead of the spam label.
	 */
	protected void updateStrings() {
		LocalizedStrings loc = AppServices.getLocalizedStrings();

		if (reportType == 10002) { // Channel
			setTitle(StringCompare.replace(loc.get("report_channel_title"), "%name%", channelName));
			informationView.setText(loc.get("report_channel_information"));
		}
		else { // User
			setTitle(StringCompare.replace(loc.get("report_user_title"), "%name%", userName));
			informationView.setText(loc.get("report_user_information"));
		}

		if (reportType == 10002 || reportType == 10001) {
			spamButton.setText(loc.get("report_spam"));
		}
		else {
			spamButton.setText(loc.get("report_user_blocking"));
		}
			
		sexButton.setText(loc.get("report_sex"));
		hateButton.setText(loc.get("report_hate"));
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ACTIVITY EVENT HANDLERS
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		// The comparison ignores case. A missing or unknown type keeps the user default of 10001.
		String type = getIntent().getStringExtra("type");
		if (type != null) {
				if (type.equalsIgnoreCase("channel")) {
					reportType = 10002;
				}
				else if (type.equalsIgnoreCase("channel_user")) {
					reportType = 10003;
				}
		}

		userName = getIntent().getStringExtra("user");
		channelName = getIntent().getStringExtra("channel");

		// Channel and channel-user reports need a channel name; user and channel-user reports need
		// a user name. For example, type channel_user with no user extra finishes here, before any
		// view is bound.
		if (TextUtils.isEmpty(channelName) && (reportType == 10002 || reportType == 10003)) {
			finish();
			return;
		}

		if (TextUtils.isEmpty(userName) && (reportType == 10001 || reportType == 10003)) {
			finish();
			return;
		}

		informationView = (TextView)findViewById(R.id.report_information);
		sexButton = (Button)findViewById(R.id.report_sex);
		hateButton = (Button)findViewById(R.id.report_hate);
		spamButton = (Button)findViewById(R.id.report_spam);

		sexButton.setOnClickListener(v -> sendReport(ReportReason.SEX));
		hateButton.setOnClickListener(v -> sendReport(ReportReason.HATE));
		spamButton.setOnClickListener(v -> sendReport(ReportReason.SPAM));
		EventHub.setMaxWidth(findViewById(R.id.report_buttons), SeldezoActivity.getProfilePictureSize());

		updateStrings();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only channel reports pass a name to the tracker. User and channel-user reports share one
		// screen name.
		if (reportType == 10002) {
			Analytics.getInstance().trackScreen("/ReportChannel", channelName);
		}
		else {
			Analytics.getInstance().trackScreen("/ReportUser", null);
		}
	}

	/**
	 * Result code 24 is set before finish so the calling activity receives it. The toast names the
	 * channel or the user, as the error path does.
	 */
	public void onReportSuccess() {
		setResult(24);

		String name = reportType == 10002 ? channelName : userName;

		LocalizedStrings loc = AppServices.getLocalizedStrings();
		String message = StringCompare.replace(loc.get("report_success"), "%name%", name);
		Svc.showToast(message, null);
		finish();
	}
}
