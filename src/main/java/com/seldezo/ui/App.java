/*
 * Runs the main screen, which is a three-page flipper (accounts list, contacts list, contact
 * details or talk page) with a sliding status bar above it. onCreate stores the saved state and
 * calls createUi. createUi builds the views once SeldezoBase is initialized; onPostResume and
 * onAppInitialized retry it. It also binds the service and registers a receiver. After that,
 * updateStatusViews picks the page from the session state, and updateMessageBar fills the error
 * and reconnect bar, which a handler message redraws every second. updateResumeState turns the
 * panels and permission requests on and off as visibility changes. Static helpers let other
 * screens open profiles, galleries, history or talk pages and send text, location or alerts.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.shared.Outlines;
import app.collections.FlagHolder;
import app.collections.NameHolder;
import app.accounts.state.AccountType;
import app.accounts.state.ContactDisplay;
import app.accounts.state.NoneType;
import app.contacts.AdhocConversation;
import app.contacts.Channel;
import app.contacts.ChannelInvite;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.contacts.ContactInfo;
import app.contacts.User;
import app.history.ChatMessage;
import app.chatitems.HistoryStore;
import app.history.HistoryItem;
import app.history.MessageHistory;
import app.history.RemoteItem;
import app.chatitems.ChatItem;
import com.seldezo.ui.locale.ActivityHelper;
import com.seldezo.core.ErrorReporter;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.AppGlobals;
import base.client.state.UiState;

import com.seldezo.client.accounts.Account;
import com.seldezo.client.accounts.AccountRecord;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.LocationCommand;
import com.seldezo.client.core.DebugLog;
import com.seldezo.client.core.ErrorState;
import com.seldezo.client.core.Logger;
import com.seldezo.client.core.MessageFormatter;
import lib.core.strings.LocalizedStrings;
import com.seldezo.client.core.NotificationHandler;
import com.seldezo.client.core.OutgoingMessage;
import com.seldezo.client.core.PrimaryEndpoint;
import com.seldezo.client.core.PttButton;
import app.lifecycle2.ResultCallback;
import com.seldezo.client.core.SecondaryEndpoint;
import com.seldezo.client.core.SettingsProvider;
import com.seldezo.client.core.TalkScreenMode;
import com.seldezo.client.core.emergency.EmergencySource;
import com.seldezo.client.core.emergency.ExitMethod;
import com.seldezo.client.core.events.AccountCodeEvent;
import com.seldezo.client.core.events.ChannelEvent;
import com.seldezo.client.core.events.ContactPickEvent;
import com.seldezo.client.core.events.ContactRequest;
import com.seldezo.client.core.events.EmergencyStatusEvent;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.TimedEvent;
import com.seldezo.client.core.events.SignInEvent;
import com.seldezo.client.core.events.SignOutEvent;
import com.seldezo.client.core.events.SwitchAccountEvent;
import com.seldezo.client.core.emergency.EmergencyManager;
import com.seldezo.client.core.analytics.AnalyticsEvent;
import com.seldezo.client.core.analytics.BasicAnalyticsEvent;
import com.seldezo.client.core.metrics.AnalyticsTracker;
import com.seldezo.client.core.tracking.ProfileEvents;
import com.seldezo.client.core.analytics.SignInContext;
import com.seldezo.client.core.tracking.TrackedEvent;
import com.seldezo.platform.AppVersion;
import com.seldezo.platform.EmergencyExit;
import com.seldezo.platform.KeepAlive;
import com.seldezo.platform.MessageDispatcher;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;
import com.seldezo.platform.WeakMessageHandler;
import com.seldezo.platform.permission.PermissionHelper;
import com.seldezo.core.LocationPermissions;
import com.seldezo.platform.permission.PermissionResultListener;
import com.seldezo.platform.plugins.PluginMenus;
import com.seldezo.platform.ptt.ButtonSource;
import com.seldezo.ui.addon.AddOn;
import com.seldezo.ui.addon.AddOnType;
import com.seldezo.ui.favorites.Favorites;
import com.seldezo.ui.overlay.OverlayControllerHolder;
import com.seldezo.ui.settings.NotificationSettingsHelper;
import com.seldezo.ui.settings.behavior.SettingsBehaviorActivity;
import com.seldezo.ui.settings.root.SettingsRootActivity;
import com.seldezo.ui.endshift.DefaultEndShiftManager;
import com.seldezo.ui.features.UiFlags;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The main Activity in the project.
 */

@SuppressLint("InflateParams")
public class App extends SeldezoActivity implements MessageDispatcher, ViewActionListener, EventListener {
	private AccountsPanel accountsPanel;
	private ContactsPanel contactsPanel;
	private ContactDetailsView contactDetailsView;
	private LinearLayoutEx rootLayout;
	private TextView errorView;
	private ViewFlipper flipper;
	private ServiceBinder serviceBinder;
	/**
	 * Indexed like the flipper's children: 0 is accounts, 1 is contacts and 2 is contact details.
	 * initViews sets this order, and currentPanel, updateStatusViews and the current-contact
	 * provider index into it directly.
	 */
	private ActivityPanel[] panels;
	/**
	 * The bundle passed to onCreate, null on a fresh start. Only a fresh start handles the launch
	 * intent, takes the slave-mode redirect and auto-signs in from invitation extras. The panels
	 * and restoreDialog also read it.
	 */
	private Bundle savedState;
	/**
	 * Created in createUi. It carries message 1, the service-start timeout queued for 10 000 ms,
	 * and message 2, the one-second message-bar tick. handleMessage handles both.
	 */
	private WeakMessageHandler handler;
	/**
	 * Copied from the waiting flag of sign-in and sign-out events. While it is set,
	 * updateStatusViews keeps the contacts or talk page instead of the accounts page and does not
	 * clear the active contact.
	 */
	private boolean waitingForSession;
	/**
	 * The sign-in or sign-out dialog owned by showProgress; it is null while none is shown.
	 */
	private ProgressDialogController progressDialog;
	private BroadcastReceiver closeReceiver;
	/**
	 * Set true in onCreate so that the first updateStatusViews switches pages even when the
	 * computed index equals the one already displayed. That first switch clears it.
	 */
	private boolean refreshPending;
	/**
	 * When non-null at onDestroy, the main screen is launched again with these extras and flags
	 * instead of closing the endpoints and deleting accounts.
	 */
	private Intent relaunchIntent;
	private SlidingLinearLayout messageBar;
	private TextView messageName;
	private TextView messageInfo;
	private ImageView messageIcon;
	private ProgressBar messageProgress;
	private View messageCancel;
	private View messageSignIn;
	/**
	 * True from onCreate until createUi does its work. While it is set, the menu list is empty,
	 * the flipper stays hidden, Back finishes the activity and onResume skips resumeSession.
	 */
	private boolean startingUp;
	/**
	 * The last value computed by updateResumeState. Panels are activated or deactivated only when
	 * this value flips, not on every call.
	 */
	private boolean activeState;
	/**
	 * Set by setProgressVisible while a setup or sign-in screen is being opened. It hides the
	 * flipper and is cleared again after at most 2000 ms.
	 */
	private boolean busyFlag;
	/**
	 * When set, and the first permission request in updateResumeState shows nothing, a second
	 * request is made with the location bits alone.
	 */
	private boolean permissionRetry;
	/**
	 * Set while the settings screen is being launched. While it is set, the forced path of
	 * updateTalkState does not stop transmitting. onUserLeaveHint clears it.
	 */
	private boolean settingsOpen;
	/**
	 * True while a message-2 tick is queued on the handler. updateMessageTimer uses it to avoid
	 * queuing a second tick.
	 */
	private boolean timerRunning;
	/** Set when this instance only finishes (another screen is on top, or slave mode): it then resumes and tears down nothing. */
	private boolean leaving;
	/**
	 * The last list returned by buildMenuItems. refreshOptionsMenu compares against it so the menu
	 * is invalidated only on a change, and onPrepareOptionsMenu renders from it.
	 */
	private ArrayList menuItems;

	/**
	 * Toast shown after a location message was sent; the text comes from the formatter.
	 */
	static void showLocationSentToast() {
		Svc.showToast(ServiceLocator.getFormatter().getString("toast_location_sent"), null);
	}

	/**
	 * Static bridge so other classes in this package can open a contact's history on a given
	 * instance.
	 */
	static void openHistoryScreen(App app, String contactId) {
		app.openHistory(contactId);
	}

	/**
	 * Asks for location permissions, after sign-in completes or on event 100, and only when the
	 * session needs location and storage. The mask is built bit by bit: 128 when location is
	 * neither held nor granted, then 256 when background location is missing. For example, both
	 * missing gives 384. A request is made only while resumed; a mask of 0 does nothing.
	 */
	private void checkPermissions() {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}
		if (!client.needsLocationAndStorage()) {
			permissionRetry = false;
			return;
		}
		int requestMask;
		if (!LocationPermissions.hasLocation() && !LocationPermissions.isGranted(this)) {
			requestMask = 128;
		} else {
			requestMask = 0;
		}
		if (!LocationPermissions.hasBackgroundLocation()) {
			requestMask |= 256;
		}
		if (requestMask != 0) {
			if (isResumed()) {
				requestPermissionsFlags(false, requestMask, null);
			} else {
				permissionRetry = false;
			}
		}
	}

	/**
	 * Opens a contact profile by name and type, with no channel and no source context.
	 */
	public static void showContactProfile(Activity activity, String contactName, int contactType) {
		showProfile(activity, contactName, contactType, null, null);
	}

	/**
	 * Pauses both network endpoints. It is called from createUi and from the sign-in,
	 * account-error and sign-out related events.
	 */
	private void pauseNetworks() {
		PrimaryEndpoint.get().pause(true);
		SecondaryEndpoint.get().pause(true);
	}

	/**
	 * Decides whether this screen takes key events. It first runs a non-forced talk-state check.
	 * Key events are taken when a PTT button's name parses as a non-zero integer. Hardware buttons
	 * are checked first, then Bluetooth buttons, then the media button, stopping at the first hit.
	 * Names that do not parse are skipped by the empty catch blocks.
	 */
	private void updateKeyEventRouting() {
		updateTalkState(false);

		if (ServiceLocator.getClient() == null) {
			takeKeyEvents(false);
			return;
		}

		boolean set = false;

		int ch = 0;
		List buttons = ServiceLocator.getButtons().getHardwareButtons();
		if (buttons != null) {
			for (int i = 0; i < buttons.size() && ch == 0; ++i) {
				PttButton button = (PttButton)buttons.get(i);
				try {
					ch = Integer.parseInt(button.getName());
				} catch (Throwable ignored) {
				}
			}
		}

		// Each later source is tried only while no earlier one produced a non-zero number, so set
		// ends up true exactly when some source did.
		if (ch == 0) {
			buttons = ServiceLocator.getButtons().getBluetoothButtons();
			if (buttons != null) {
				for (int i = 0; i < buttons.size() && ch == 0; ++i) {
					PttButton button = (PttButton)buttons.get(i);
					try {
						ch = Integer.parseInt(button.getName());
					} catch (Throwable ignored) {
					}
				}
			}

			if (ch == 0) {
				PttButton button = ServiceLocator.getButtons().getMediaButton();
				if (button != null) {
					try {
						ch = Integer.parseInt(button.getName());
					} catch (Throwable ignored) {
					}
				}
				if (ch != 0) {
					set = true;
				}
			} else {
				set = true;
			}
		} else {
			set = true;
		}

		takeKeyEvents(set);
	}

	/**
	 * Keeps the one-second tick running only while a reconnect is scheduled and the bar can show
	 * it: the bar exists, the activity is alive, and it is resumed or counted. timerRunning
	 * prevents a second queued message 2. When the condition fails, the queued tick is removed.
	 */
	private void updateMessageTimer() {
		ClientSession client = ServiceLocator.getClient();
		if (messageBar != null && isAlive() && (isResumed() || isCounted()) && client != null && client.isReconnectScheduled()) {
			if (timerRunning) {
				return;
			}
			timerRunning = true;
			WeakMessageHandler h = handler;
			if (h != null) {
				h.sendMessageDelayed(h.obtainMessage(2), 1000L);
			}
			return;
		}
		if (timerRunning) {
			timerRunning = false;
			WeakMessageHandler h = handler;
			if (h != null) {
				h.removeMessages(2);
			}
		}
	}

	/**
	 * Builds the app-bar items in display order. The list is empty while starting up or with no
	 * session. The current panel's items come first and stay even when the UI is disabled; in that
	 * case the app-wide items are left out.
	 */
	private ArrayList buildMenuItems() {
		ArrayList list = new ArrayList();

		if (startingUp) {
			return list;
		}

		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return list;
		}

		ActivityPanel panel = currentPanel();
		if (panel != null) {
			panel.addMenuItems(list);
		}

		if (isUiDisabled()) {
			return list;
		}

		boolean signedIn = client.isSignedIn();
		boolean alwaysShow = client.hasSession();
		LocalizedStrings formatter = ServiceLocator.getFormatter();

		// Status and sign-out need an unmanaged client that is signed in or holds a session.
		// Cancel-reconnect needs a scheduled reconnect, replay needs sign-in plus replayable
		// audio, and options and exit are added in every case that reaches here.
		if (!client.isManaged() && (signedIn || alwaysShow)) {
			list.add(new AppBarItem(net.beltator.R.id.menu_change_status, formatter.getString("menu_change_status"), 0, null, null));
		}
		if (client.isReconnectScheduled()) {
			list.add(new AppBarItem(net.beltator.R.id.menu_cancel_reconnect, formatter.getString("menu_cancel_reconnect"), 0, null, null));
		}
		list.add(new AppBarItem(net.beltator.R.id.menu_options, formatter.getString("menu_options"), 0, null, null));
		if (signedIn && client.getAudio().canReplay()) {
			list.add(new AppBarItem(net.beltator.R.id.menu_replay_last_message, formatter.getString("menu_replay_last_message"), 0, null, null));
		}
		if (!client.isManaged() && (signedIn || alwaysShow)) {
			list.add(new AppBarItem(net.beltator.R.id.menu_sign_out, formatter.getString("menu_sign_out"), 0, null, null));
		}
		list.add(new AppBarItem(net.beltator.R.id.menu_exit, formatter.getString("menu_exit"), 0, null, null));

		return list;
	}

	/**
	 * Builds an intent on the package's ShowContact action with the history flag and the contact
	 * id. That is the action the receiver registered in createUi filters for.
	 */
	public static Intent createShowHistoryIntent(String contactId) {
		Intent intent = new Intent(getShowContactAction());
		intent.putExtra("com.seldezo.openHistoryScreen", true);
		intent.putExtra("com.seldezo.id", contactId);
		return intent;
	}

	/**
	 * Makes every panel inactive and pauses it, then tells the UI state and the session that no
	 * talk screen is visible. It runs at the end of createUi and whenever updateResumeState sees
	 * the activity become inactive.
	 */
	private void deactivatePanels() {
		ActivityPanel[] panels = this.panels;
		if (panels != null) {
			for (ActivityPanel panel : panels) {
				if (panel.isActive()) {
					panel.setActive(false);
				}
				// onPause runs for every panel, including panels that were already inactive.
				panel.onPause();
			}
		}
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}
		ServiceLocator.getUiState().setTalkScreenVisible(false);
		client.setTalkScreenMode((TalkScreenMode)null);
	}

	/**
	 * Does the resume work once the UI exists. It first lets updateResumeState react to the new
	 * visibility, and returns early when a permission request was made, so no dialog or setup
	 * screen competes with that request. Then, in order, it handles a pending channel password
	 * dialog, the one-time auto-start note, setup or sign-in screens, and a final status refresh.
	 */
	private void resumeSession() {
		ServiceLocator.getLogger().info("Register for background media keys on resume");
		FlagHolder errorFlag = new FlagHolder();
		updateResumeState(errorFlag);
		// errorFlag is written only when the active state changed while resumed. Otherwise it
		// keeps the value FlagHolder starts with.
		if (errorFlag.getValue()) {
			return;
		}

		updateMessageTimer();

		ClientSession client = ServiceLocator.getClient();
		SettingsProvider settings = ServiceLocator.getSettings();
		if (client == null) {
			ServiceLocator.getLogger().error("(APP) Can't finish resume");
		}

		if (client != null) {
			client.setWindowState(ListUtils.getWindowState());
			ContactDetailsView cdv = contactDetailsView;
			// The talk mode is pushed only while the details view is shown; otherwise null clears
			// the mode in the session.
			client.setTalkScreenMode(cdv != null && cdv.shown ? cdv.getMode() : null);
		}

		// A channel event that arrived while the screen was not resumed is handled here. Marking
		// it handled first keeps event 47 from showing the same dialog again.
		ChannelEvent pendingChannel = SeldezoBase.getInstance().getPendingChannelEvent();
		if (pendingChannel != null) {
			pendingChannel.markHandled();
			showChannelPasswordDialog(pendingChannel.getChannel().getName(), false);
			return;
		}

		// App start upon the device start.
		if (!settings.getBoolean("autoRunNoteDisplayed") && SeldezoBase.getInstance().isAutoStarted()) {
			// The note appears only when no other dialog is up. The setting is written as soon as
			// the dialog is created, so the note shows at most once even if it is dismissed with
			// Back. The Settings button opens the behaviour settings with request 25.
			if (isAlive() && !isFinishing() && !isDialogShowing()) {
				SettingsProvider settings2 = ServiceLocator.getSettings();
				LocalizedStrings t = ServiceLocator.getFormatter();
				String title = t.getString("app_started_automatically");
				String text = t.getString("app_started_automatically_note");
				final SignalDialog dialog = new SignalDialog(true, true, true);
				dialog.setMessage((CharSequence)text);
				setDialog(dialog.create(App.this, title, null, isLightTheme()));
				settings2.setBoolean("autoRunNoteDisplayed", true);
				dialog.setFirstButton(t.getString("button_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int id) {
						dialog.dismiss();
					}
				});
				dialog.setSecondButton(t.getString("button_settings"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int id) {
						dialog.dismiss();
						startActivityForResult(new Intent(App.this, SettingsBehaviorActivity.class), 25);
					}
				});
				dialog.show();
				ListUtils.applyDialogStyle(dialog.dialog, true);
			}
			// Whether or not the note was shown, this branch returns without the setup checks and
			// the status refresh.
			return;
		}

		if (client != null) {
			ClientSession client2 = ServiceLocator.getClient();
			if (client2 != null) {
				Intent intent = getIntent();
				// Intents that come from "com.seldezo.fromAso" skip the setup and sign-in screens,
				// because handleIntent signs in with that data.
				if (intent == null || !intent.hasExtra("com.seldezo.fromAso")) {
					ContactDisplay cd = new ContactDisplay(client2, NoneType.INSTANCE);
					// Setup takes precedence over sign-in. Unfinished branding setup opens
					// InitialSetupActivity with request 26 in the main app. If that screen cannot
					// start, the error layout replaces the content.
					if (!client2.getBranding().isSetupComplete()) {
						if (AppVersion.isMainApp()) {
							if (startActivityForResultWithFlag(new Intent(this, InitialSetupActivity.class), 26, "add_account_on_success", true)) {
								setProgressVisible(true);
							} else {
								rootLayout = null;
								showErrorLayout();
							}
						}
					} else if (!client2.isSigningIn() && client2.getAccounts().getCount() < 1) {
						if (cd.isBlankName() || client2.isDownloadingConfig()) {
							if (openSignIn()) {
								setProgressVisible(true);
							}
						}
					}
				}
			}
		}

		updateStatusViews(isResumed());
	}

	/**
	 * Opens the history page at once when this activity is resumed. Otherwise it relaunches the
	 * main intent with the history extras, clearing bit 0x20000 and setting 0x4000000, so
	 * handleIntent opens the page on launch or in onNewIntent. Empty ids are ignored.
	 */
	public static void showHistory(String contactId) {
		if (Strings.isEmpty(contactId)) {
			return;
		}
		App app = getInstance();
		if (app != null && app.isResumed()) {
			app.openHistory(contactId);
		} else {
			Intent intent = SeldezoBase.getMainIntent();
			intent.setFlags(intent.getFlags() & ~0x20000 | 0x4000000);
			intent.putExtra("com.seldezo.openHistoryScreen", true);
			intent.putExtra("com.seldezo.id", contactId);
			SeldezoBase.getInstance().launch(intent, null);
		}
	}

	/**
	 * Maps the flipper's displayed child to the panel at the same index. It returns null before
	 * initViews, after onDestroy, or when the index is outside either the flipper's children or
	 * the panel array.
	 */
	private ActivityPanel currentPanel() {
		android.widget.ViewFlipper v = flipper;
		ActivityPanel[] panels = this.panels;
		if (v == null || panels == null) {
			return null;
		}
		int childIndex = v.getDisplayedChild();
		if (childIndex < 0 || childIndex >= v.getChildCount()) {
			return null;
		}
		if (panels.length <= childIndex) {
			return null;
		}
		return panels[childIndex];
	}

	/**
	 * Hides the keyboard for the dialog's window before dismissing it; the which argument is not
	 * used.
	 */
	static void hideKeyboardAndDismiss(SignalDialog dialog, DialogInterface di, int which) {
		KeyboardUtils.hideKeyboard(dialog.dialog);
		dialog.dismiss();
	}

	/**
	 * The task title is the branding app name, with " - " and the page subtitle appended when
	 * there is a subtitle. For example, name "Radio" with subtitle "Accounts" gives "Radio -
	 * Accounts", and no subtitle gives "Radio".
	 */
	private String buildTitle() {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return "";
		}

		String t0 = client.getBranding().getAppName();
		String t1 = currentSubtitle();
		if (!Strings.isEmpty(t1)) {
			return Outlines.concat(t0, " - ", t1);
		}
		return t0;
	}

	/**
	 * Hides the flipper while a setup or sign-in screen is being opened. Only a change of value
	 * does anything. Showing also schedules a hide after 2000 ms, so the flipper reappears even if
	 * nothing else clears the flag.
	 */
	private void setProgressVisible(boolean visible) {
		if (busyFlag == visible) {
			return;
		}

		busyFlag = visible;
		updateFlipperVisibility();
		if (visible) {
			SeldezoBase.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					setProgressVisible(false);
					updateFlipperVisibility();
				}
			}, 2000);
		}
	}

	/**
	 * Gives one subtitle per page: the accounts title on page 0, a user display name on page 1 and
	 * the details view title on page 2. It returns null when the UI is disabled, the flipper is
	 * missing or that page's object is missing.
	 */
	private String currentSubtitle() {
		if (isUiDisabled()) {
			return null;
		}

		android.widget.ViewFlipper v = flipper;
		if (v == null) {
			return null;
		}

		int childIndex = v.getDisplayedChild();
		if (childIndex == 0) {
			return accountsPanel == null ? null : ServiceLocator.getFormatter().getString("accounts_title");
		}

		if (childIndex == 1) {
			if (contactsPanel == null) {
				return null;
			}
			ClientSession client = ServiceLocator.getClient();
			if (client == null) {
				return null;
			}
			// On page 1 the account credentials' display name is used when the UiFlags feature is
			// on and that name is not empty; otherwise the session's display name is used.
			return ((Boolean)UiFlags.INSTANCE.enabled().getValue()).booleanValue()
					&& !Strings.isEmpty(client.getAccount().getCredentials().getDisplayName())
					? client.getAccount().getCredentials().getDisplayName() : client.getDisplayName();
		}

		if (childIndex == 2) {
			ContactDetailsView p = contactDetailsView;
			return p == null ? null : p.getTitle();
		}

		return null;
	}

	/**
	 * Decides whether an outgoing transmission must stop because the talk page is not in front.
	 * Non-forced calls do nothing while page 2 is displayed; forced calls, from onUserLeaveHint
	 * and onDestroy, always check. Screen and VOX buttons stop only on non-forced calls. With no
	 * outgoing message, or no button to match, nothing stops.
	 */
	private void updateTalkState(boolean force) {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		if (!force) {
			android.widget.ViewFlipper v = flipper;
			if (v != null && v.getDisplayedChild() == 2) {
				return;
			}
		}

		OutgoingMessage message = client.getAudio().getOutgoingMessage();
		if (message == null) {
			return;
		}

		PttButton b = message.getButton();
		// An emergency message without its own button is not matched to the active button, so it
		// returns without being stopped.
		if (b == null && message.getSource() != ButtonSource.Emergency) {
			b = ServiceLocator.getButtons().getActiveButton();
		}
		if (b == null) {
			return;
		}

		if (b.getHandler() == ButtonSource.Screen || b.getHandler() == ButtonSource.Vox) {
			if (!force) {
				client.stopTransmitting();
			}
			return;
		}

		ContactList contacts = client.getContacts();
		String userName = client.getAccount().getId();
		ContactItem to = message.getContact();

		// The button's values 0 and 1, resolved for this account id, are its two target contacts.
		// A match with either means the message is in the foreground for this button.
		boolean isBackgroundMessage = true;
		if (to.sameAs(contacts.findById(b.getValue(0, userName)))) {
			isBackgroundMessage = false;
		} else if (to.sameAs(contacts.findById(b.getValue(1, userName)))) {
			isBackgroundMessage = false;
		}

		// Background messages always stop on a non-forced call. On a forced call, an open settings
		// screen, a toggle button or a disabled button keeps them.
		if (isBackgroundMessage) {
			if (force) {
				if (!settingsOpen && !b.isToggle() && !b.isDisabled()) {
					client.stopTransmitting();
				}
			} else {
				client.stopTransmitting();
			}
			return;
		}

		// Even a foreground message stops on a forced call, unless settings are open or the button
		// is a toggle or disabled.
		if (force && !settingsOpen && !b.isToggle() && !b.isDisabled()) {
			client.stopTransmitting();
		}
	}

	/**
	 * The package name plus ".ShowContact", shared by createShowHistoryIntent and the receiver
	 * filter in createUi so that both use the same action.
	 */
	static String getShowContactAction() {
		return SeldezoBase.getInstance().getPackageName() + ".ShowContact";
	}

	/**
	 * This runs at most once per UI build. startingUp is cleared first so re-entry returns at
	 * once. It does nothing until SeldezoBase is initialized, and onPostResume posts a retry while
	 * startingUp is still set.
	 */
	private void createUi(final boolean animated) {
		if (!isAlive() || !startingUp || !SeldezoBase.getInstance().isInitialized()) {
			return;
		}
		startingUp = false;

		ClientSession client = ServiceLocator.getClient();
		SettingsProvider settings = ServiceLocator.getSettings();

		if (client == null) {
			ServiceLocator.getLogger().error("(APP) Can't finish creating");
		} else {
			long start = TimeUtils.getElapsedMillis();

			ActivityHelper.apply(this);

			// A failure to inflate or to find views is logged and leaves rootLayout null. That
			// makes isUiDisabled true and leads to the error layout below.
			try {
				rootLayout = (LinearLayoutEx)getLayoutInflater().inflate(net.beltator.R.layout.activity_app, null);
			} catch (Throwable e) {
				ServiceLocator.getLogger().error(Outlines.builder("Can't load the main screen (")
					.append(e.getClass())
					.append("; ")
					.append(e.getMessage())
					.append(")")
					.toString());
				rootLayout = null;
			}

			if (rootLayout != null) {
				try {
					initViews();
				} catch (Throwable e) {
					ServiceLocator.getLogger().error(Outlines.builder("Can't init the main screen (")
						.append(e.getClass())
						.append("; ")
						.append(e.getMessage())
						.append(")")
						.toString());
					rootLayout = null;
				}
			}

			// On a fresh start in slave mode, the main app hands over to the about screen and
			// finishes. Setting leaving first makes this instance's onResume and onDestroy skip
			// their work. A non-animated start adds flag 65536 and the no_animation extra.
			if (savedState == null && !isUiDisabled() && AppVersion.isMainApp() && client.isSlaveMode()) {
				setLeaving(true);
				ServiceLocator.getLogger().info("App is in slave mode, launching the about screen");
				Intent intent = new Intent();
				intent.addFlags(268566528);
				intent.setClassName(SeldezoBase.getInstance().getPackageName(), AboutActivity.class.getName());
				intent.putExtra("hide_back", true);
				if (!animated) {
					intent.addFlags(65536);
					intent.putExtra("no_animation", true);
				}
				startActivity(intent);
				finish();
			} else {
				if (rootLayout != null) {
					setContentView(rootLayout);
				}

				if (isUiDisabled()) {
					showErrorLayout();
				} else {
					updateFlipperVisibility();
					Intent intent = getIntent();
					handler = new WeakMessageHandler(this);
					// If the service has not been created yet, message 1 fires after 10 000 ms and
					// reports a service timeout on the client's worker thread.
					if (!Svc.isServiceCreated()) {
						handler.sendMessageDelayed(handler.obtainMessage(1), 10000L);
					}
					// The launch intent is handled only on a fresh start; after a recreation it is
					// not handled a second time.
					if (savedState == null) {
						handleIntent(intent, true);
					}
					// Without a restored talk context, the selection is reset rather than kept.
					if (!client.getTalkContext().isRestored()) {
						client.resetSelection(false);
					}

					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(getShowContactAction());
					closeReceiver = new OpenScreenReceiver(App.this);
					registerReceiver(closeReceiver, intentFilter);

					contactDetailsView.setStarted(false);
					pauseNetworks();

					// Registering as the main activity and as an application listener routes
					// application callbacks to this instance; onDestroy removes the listener.
					SeldezoBase.setMainActivity(this);
					SeldezoBaseApplication.addListener(this);

					ClientSession client2 = ServiceLocator.getClient();
					if (client2 != null) {
						ServiceLocator.getLogger().info("(SVC) Connecting to the service");
						// updateStatusViews returns early while serviceBinder is null. Until this
						// assignment, status views stay untouched.
						serviceBinder = new ServiceBinder();
						serviceBinder.bind(this, false);

						// Connect with the invitation.
						Intent it = getIntent();
						// Invitation and channel-connection extras go to the session. Sign-in then
						// starts only on a fresh start, when the disableAutoSignin extra (which a
						// relaunch from onDestroy sets) is absent, when either extra is present
						// and when the client is not signed in.
						String invitation = it.getStringExtra("com.seldezo.contactInvitation");
						String[] channelHashes = it.getStringArrayExtra("com.seldezo.channelHashes");
						if (invitation != null) {
							client2.addInvitation(invitation, channelHashes);
						}
						String connectionUrl = it.getStringExtra("com.seldezo.channelConnection");
						if (connectionUrl != null) {
							client2.addConnection(connectionUrl);
						}
						// Start the sign in process if not yet signed in.
						if (savedState == null
							&& !it.getBooleanExtra("com.seldezo.disableAutoSignin", false)
							&& (invitation != null || connectionUrl != null)
							&& !client2.isSignedIn()
						) {
							client2.signIn();
						}
						// A second, animated status refresh is posted 100 ms after binding.
						SeldezoBase.getInstance().postDelayed(new Runnable() {
							@Override
							public void run() {
								updateStatusViews(true);
							}
						}, 100);
					}

					// Panel indents are set first, each panel is told it was created, and the
					// views refresh without animation. The panels are then deactivated until
					// updateResumeState activates them.
					updatePanelSizes();
					for (ActivityPanel panel : App.this.panels) {
						panel.onCreated();
					}
					updateStatusViews(false);

					deactivatePanels();
				}

				onRefreshEnd();
				updateTitles();

				ServiceLocator.getLogger().info(
					Outlines.builder("Activity ui update completed in ")
						.append(SystemClock.elapsedRealtime() - start)
						.append(" ms")
						.toString());

				restoreDialog(savedState);

				// Provider for the contact currently in front. It answers only while resumed, with
				// flipper and panels present and the client signed in or holding a session;
				// otherwise it returns null. onDestroy clears it.
				AppServices.setCurrentContactProvider(() -> {
					if (isResumed() && flipper != null && App.this.panels != null) {
						ClientSession client3 = ServiceLocator.getClient();
						if (client3 != null && (client3.isSignedIn() || client3.hasSession())) {
							int i = flipper.getDisplayedChild();
							if (i >= 0) {
								ActivityPanel[] panels = App.this.panels;
								if (i < panels.length) {
									return panels[i].getCurrentContact();
								}
							}
						}
					}
					return null;
				});

				OverlayControllerHolder.Companion.get().start(getApplicationContext());
			}
		}

		// The menu refresh and the resume work run even when the UI could not be built, because a
		// retried build can finish while the activity is already resumed.
		refreshOptionsMenu();

		if (isResumed()) {
			resumeSession();
		}
	}

	/** The talk page's lock-screen flags, as the settings now say. */
	private void updateWindowFlags() {
		android.widget.ViewFlipper v = flipper;
		setShowOnLockScreen(v != null && v.getDisplayedChild() == 2
				&& ((Boolean)ServiceLocator.getSettings().disableLockScreen().getValue()).booleanValue(), false, false, true);
	}

	private void setLeaving(boolean value) {
		leaving = value;
	}

	private boolean isLeaving() {
		return leaving;
	}

	/** A relaunch drops the session's pending acknowledgements and transport state. */
	private void releaseResources() {
		ClientSession client = ServiceLocator.getClient();
		if (client != null) {
			client.releaseResources();
		}
	}

	/**
	 * The UI counts as disabled when there is no main layout (after an inflate or init failure,
	 * showErrorLayout, finish or onDestroy), when the error reporter holds an error, or when the
	 * toolbar helper exists but is not ready. Most update methods return early on it.
	 */
	private boolean isUiDisabled() {
		ActionBarController state = getToolbarHelper();
		ErrorReporter problem = AppServices.getErrorReporter();
		return rootLayout == null
			|| problem != null && problem.getError() != null
			|| state != null && !state.isReady();
	}

	@SuppressLint("InlinedApi")
	private void updateStatusViews(boolean animated) {
		// Nothing is refreshed until createUi has created the service binder, and nothing is
		// refreshed for a disabled or dead UI.
		if (flipper == null || !isAlive() || isUiDisabled() || serviceBinder == null) {
			return;
		}

		updateTitles();

		ClientSession client = ServiceLocator.getClient();
		ErrorReporter problem = AppServices.getErrorReporter();

		boolean broken = problem != null && problem.getError() != null;
		boolean ready = client != null && !broken;
		// The root stays hidden while there is no client or an error is reported. A change in
		// visibility turns off the animation for this pass.
		if (ready != (rootLayout.getVisibility() == View.VISIBLE)) {
			rootLayout.setVisibility(ready ? View.VISIBLE : View.INVISIBLE);
			animated = false;
		}

		if (ready) {
			LocalizedStrings t = ServiceLocator.getFormatter();
			String title = null;
			int childIndex = flipper.getDisplayedChild();
			boolean progress = false;
			boolean cancel = false;

			// During sign-in or sign-out with a live session, the page is kept at 1 or higher: 2
			// with a selected contact, and 1 when page 2 is displayed without one. For example,
			// page 0 displayed with no selection gives max(0, 1) = 1.
			if (client.isSigningIn() || client.isSigningOut()) {
				boolean logout = client.hasSession();
				if (logout) {
					if (client.getSelection().getContact() != null) {
						childIndex = 2;
					} else if (childIndex == 2) {
						childIndex = 1;
					}
					childIndex = Math.max(childIndex, 1);
				}

				// Only a sign-in that neither waits nor holds a session clears the active contact.
				if (!waitingForSession && !logout && !client.isSigningOut()) {
					client.setActiveContact((ContactItem)null, (String)null, (ChannelUser)null);
				}

				if (!logout) {
					if (client.isSigningIn()) {
						// Cancel is offered only while the sign-in is not already being cancelled,
						// and only the sign-in title gets a spinner.
						title = t.getString(client.isCancelling() ? "cancelling_sign_in" : "signing_in");
						cancel = !client.isCancelling();
						progress = true;
					} else {
						title = t.getString("signing_out");
					}
				}
			} else if (client.isSignedIn() || waitingForSession || client.hasSession()) {
				if (client.getSelection().getContact() != null) {
					childIndex = 2;
				} else {
					client.setActiveContact((ContactItem)null, (String)null, (ChannelUser)null);
					childIndex = 1;
				}
			} else {
				// Not signed in: the accounts page, titled as downloading while the configuration
				// downloads.
				childIndex = 0;
				if (client.isDownloadingConfig()) {
					title = t.getString("initial_setup_downloading");
				}
			}

			SettingsProvider settings = ServiceLocator.getSettings();
			// Showing over the lock screen is allowed only on the talk page and only when the
			// setting enables it; updateWindowFlags applies the same rule.
			setShowOnLockScreen(childIndex == 2 && ((Boolean)settings.disableLockScreen().getValue()).booleanValue(), false, false, true);

			boolean animate = animated && isResumed();

			ClientSession client2 = ServiceLocator.getClient();
			if (client2 != null) {
				android.widget.ViewFlipper rootView = flipper;
				if (rootView != null && panels != null) {
					int oldDisplayedChild = rootView.getDisplayedChild();
					// A page switch runs only for an index inside the flipper that differs from
					// the displayed one, or when refreshPending forces the first switch.
					if (childIndex >= 0 && childIndex < flipper.getChildCount() && (childIndex != oldDisplayedChild || refreshPending)) {
						if (childIndex == 2) {
							ContactItem to = client2.getSelection().getContact();
							AnalyticsTracker tracker = Analytics.getTracker();
							AnalyticsEvent analyticsEvent = new BasicAnalyticsEvent("talk_screen_view");
							if (to != null) {
								// Analytics type: an enabled contact is "echo". Otherwise type 1
								// or 3 is "channel", 0 is "user", 4 is "adhoc", and any other or
								// null type is "unknown".
								String type;
								if (to.isEnabled()) {
									type = "echo";
								} else {
									Integer contactType = to.getType();
									if (contactType != null && (contactType.intValue() == 1 || contactType.intValue() == 3)) {
										type = "channel";
									} else if (contactType != null && contactType.intValue() == 0) {
										type = "user";
									} else if (contactType != null && contactType.intValue() == 4) {
										type = "adhoc";
									} else {
										type = "unknown";
									}
								}
								analyticsEvent.setProperty("type", type);
							}
							tracker.track(new TrackedEvent(analyticsEvent, null));
						}

						refreshPending = false;

						long animationDuration = 0L;
						Animation inAni;
						Animation outAni;
						// The direction follows the index. Going from page 1 to page 2 slides in
						// from the right and out to the left, and going back reverses it. Each
						// animation runs 200 ms and the keep-alive is extended by the same time; a
						// load failure falls back to no animation.
						if (animate && isResumed()) {
							try {
								inAni = AnimationUtils.loadAnimation(App.this,
									childIndex > flipper.getDisplayedChild() ?
										net.beltator.R.anim.ani_in_from_right :
										net.beltator.R.anim.ani_in_from_left);
								outAni = AnimationUtils.loadAnimation(App.this,
									childIndex > flipper.getDisplayedChild() ?
										net.beltator.R.anim.ani_out_to_left :
										net.beltator.R.anim.ani_out_to_right);
								long duration = (int)200.0f;
								inAni.setDuration(duration);
								outAni.setDuration(duration);
								extendKeepAlive(duration);
								inAni.setInterpolator(new DecelerateInterpolator());
								outAni.setInterpolator(new DecelerateInterpolator());
								animationDuration = duration;
							} catch (Throwable e) {
								inAni = null;
								outAni = null;
							}
						} else {
							inAni = null;
							outAni = null;
						}
						flipper.setInAnimation(inAni);
						flipper.setOutAnimation(outAni);

						// The new panel is selected and prepared before the flipper switches, so
						// its content is ready when it appears.
						panels[childIndex].setSelected(true);
						panels[childIndex].onBeforeShow();
						flipper.setDisplayedChild(childIndex);
						if (oldDisplayedChild != childIndex) {
							final ActivityPanel old = panels[oldDisplayedChild];
							old.setSelected(false);
							// Without an animation the old panel is hidden at once. Otherwise it
							// is hidden after the animation time, and only if it has not been
							// shown again in the meantime by a quick switch back.
							if (animationDuration < 1L) {
								old.onHidden();
							} else {
								SeldezoBase.getInstance().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (isAlive() && !old.isShowing()) {
											old.onHidden();
										}
									}
								}, (int)animationDuration);
							}
						}
						panels[childIndex].onShown();
						refreshOptionsMenu();
						updateTitles();
						ServiceLocator.getUiState().setTalkScreenVisible(childIndex == 2);
					}

					// Key routing is rechecked on every pass that has panels, not only on page
					// changes.
					updateKeyEventRouting();
				}
			}
			// A null title dismisses any progress dialog, so sign-in progress disappears as soon
			// as the state moves on.
			showProgress(title, progress, cancel);
		}

		updateMessageBar();
		updateMenuState();
		refreshOptionsMenu();
	}

	/**
	 * Returns activity instance if it's available.
	 */
	public static App getInstance() {
		// Returns the current top SeldezoActivity when it is this class. Another screen in front
		// gives null, so the static helpers fall back to launching an intent.
		SeldezoActivity b = SeldezoActivity.getCurrent();
		return b instanceof App ? (App)b : null;
	}

	/**
	 * Finds the flipper and message-bar views. A missing view throws, and createUi turns that into
	 * the error layout. Flipper child i becomes panel i, and the saved bundle goes to the contacts
	 * and details panels.
	 */
	private void initViews() {
		flipper = (ViewFlipper)rootLayout.findViewById(net.beltator.R.id.flipper);
		messageBar = (SlidingLinearLayout)rootLayout.findViewById(net.beltator.R.id.message);
		messageIcon = (ImageView)messageBar.findViewById(net.beltator.R.id.message_icon);
		messageProgress = (ProgressBar)messageBar.findViewById(net.beltator.R.id.message_progress);
		messageName = (TextView)messageBar.findViewById(net.beltator.R.id.message_name);
		messageInfo = (TextView)messageBar.findViewById(net.beltator.R.id.message_info);
		messageCancel = messageBar.findViewById(net.beltator.R.id.message_cancel);
		messageSignIn = messageBar.findViewById(net.beltator.R.id.message_signin);
		if (flipper == null || messageBar == null || messageIcon == null || messageProgress == null || messageName == null || messageInfo == null || messageCancel == null || messageSignIn == null) {
			throw new RuntimeException("broken layout");
		}

		messageInfo.setLinksClickable(true);
		messageInfo.setMovementMethod(LinkMovementMethod.getInstance());

		messageName.setLinksClickable(true);
		messageName.setMovementMethod(LinkMovementMethod.getInstance());

		accountsPanel = new AccountsPanel(this, (ViewGroup)flipper.getChildAt(0));
		contactsPanel = new ContactsPanel(this, (ViewGroup)flipper.getChildAt(1), savedState);
		contactDetailsView = new ContactDetailsView(this, (ViewGroup)flipper.getChildAt(2), savedState);
		panels = new ActivityPanel[] {accountsPanel, contactsPanel, contactDetailsView};
		flipper.setFocusMemory(true);

		messageCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClientSession client = ServiceLocator.getClient();
				if (client == null) {
					return;
				}

				// The one Cancel button serves two cases: it cancels a running sign-in, or
				// otherwise the scheduled reconnect.
				if (client.isSigningIn()) {
					client.cancelSignIn();
				} else {
					ServiceLocator.getLogger().info("Canceling reconnect timer: user clicked the Cancel button");
					client.cancelReconnect();
				}
			}
		});

		messageSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClientSession client = ServiceLocator.getClient();
				if (client == null) {
					return;
				}

				client.signIn();
			}
		});

		ContactViews.setMenuIcon(messageCancel, "ic_cancel");
		ContactViews.setMenuIcon(messageSignIn, "ic_accept");
	}

	/**
	 * Replaces the content with a centered TextView that onRefreshEnd fills with the error text
	 * and a report link. rootLayout is cleared first so isUiDisabled stays true. If even this
	 * fails, errorView stays null and onRefreshEnd skips it.
	 */
	private void showErrorLayout() {
		rootLayout = null;
		try {
			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			layout.setGravity(Gravity.CENTER);
			errorView = new TextView(this);
			layout.addView(errorView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			setContentView(layout);
		} catch (Throwable e) {
			errorView = null;
		}
	}

	/**
	 * Starts SigninActivity with request 1. onActivityResult finishes the app if it returns with
	 * an anonymous client and no accounts. The caller uses the boolean to decide whether to show
	 * progress.
	 */
	private boolean openSignIn() {
		Intent i = new Intent(App.this, SigninActivity.class);
		i.putExtra("mesh", true);
		i.putExtra("context", "accounts_no_accounts");
		return startActivityForResultWithFlag(i, 1, "welcome", true);
	}

	/**
	 * The flipper shows only after startup and while no setup or sign-in screen is being opened;
	 * the home-up state follows the same value.
	 */
	private void updateFlipperVisibility() {
		if (flipper == null) {
			return;
		}

		boolean visible = !startingUp && !busyFlag;
		setHomeUp(visible);
		flipper.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/** Height of the panels' area (the flipper) in pixels; 0 while it is not laid out. */
	int getPanelHeight() {
		return (flipper != null) ? flipper.getHeight() : 0;
	}

	/**
	 * Every panel gets its indent from the wide-screen check. Night-mode changes run this again.
	 */
	private void updatePanelSizes() {
		if (panels != null && rootLayout != null) {
			for (ActivityPanel panel : panels) {
				panel.setIndent(isWideScreen());
			}
		}
	}

	/**
	 * Fills the bar only while the client is not signed in; in every other case the bar is hidden.
	 * An error code of -1 means no error. A session without an error shows sign-in progress with
	 * Cancel, or, when not signing out, a limits text with a blue icon and Sign-in.
	 */
	private void updateMessageBar() {
		if (messageBar == null) {
			return;
		}

		ClientSession client = ServiceLocator.getClient();
		boolean hasError = false;
		boolean showProgress = false;
		boolean showCancel = false;
		boolean enableCancel = true;
		boolean showSignIn = false;
		CharSequence errorMessage = "";
		String errorDetails = "";
		Drawable icon = null;
		if (client != null && !client.isSignedIn()) {
			ErrorState es = client.getError();
			int errorCode = es.getCode();
			LocalizedStrings t = ServiceLocator.getFormatter();
			if (errorCode != -1) {
				hasError = true;
				errorMessage = es.getMessage();
				if (Strings.isEmpty(errorMessage)) {
					errorMessage = t.getErrorText(errorCode, client.getAccount().getServerConfig());
				}
				icon = ImageLoader.get("ic_error", IconStyle.RED);
				if (client.isReconnectScheduled()) {
					// The delay is multiplied by 1000 before formatting, so a delay of 30 is
					// passed as 30000. A scheduled reconnect shows Cancel instead of Sign-in.
					errorDetails = t.getString("reconnecting_in") + " " + t.formatDuration(client.getReconnectDelay() * 1000) + ".";
					showCancel = true;
				} else if (errorCode != 18 && errorCode != 19 && errorCode != 21 && errorCode != 20
					&& errorCode != 1 && errorCode != 2 && errorCode != 12 && errorCode != 32
					&& errorCode != 33 && errorCode != 42) {
					showSignIn = true;
				}
			} else if (client.hasSession()) {
				if (client.isSigningIn()) {
					boolean cancelling = client.isCancelling();
					errorMessage = t.getString(cancelling ? "cancelling_sign_in" : "signing_in");
					enableCancel = !cancelling;
					showCancel = true;
					showProgress = true;
					hasError = true;
				} else if (!client.isSigningOut()) {
					errorMessage = t.formatLimits(0, 0, true, true, true, false, false);
					icon = ImageLoader.get("ic_info", IconStyle.BLUE);
					showSignIn = true;
					hasError = true;
				}
			}
		}

		// The views are rewritten only when the bar is to be shown; a hidden bar keeps its
		// previous texts.
		if (hasError) {
			messageName.setText(errorMessage);
			messageName.scrollTo(0, 0);
			messageName.setVisibility(Strings.isEmpty(errorMessage) ? View.GONE : View.VISIBLE);
			messageInfo.setText(errorDetails);
			messageInfo.scrollTo(0, 0);
			messageInfo.setVisibility(Strings.isEmpty(errorDetails) ? View.GONE : View.VISIBLE);
			messageIcon.setImageDrawable(icon);
			messageIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
			messageProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
			messageCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
			messageCancel.setEnabled(enableCancel);
			messageSignIn.setVisibility(showSignIn ? View.VISIBLE : View.GONE);
		}

		messageBar.setShown(hasError, isResumed(), null);
		// The tick is re-evaluated after every bar update, so it stops once no reconnect is
		// scheduled.
		updateMessageTimer();
	}

	@Override
	protected void enableHomeUp() {
		updateMenuState();
	}

	@Override
	void openSettings() {
		// The flag is set before the launch with request 25 and reset when the screen could not
		// start; onUserLeaveHint also clears it.
		settingsOpen = true;
		if (!startActivityForResultWithFlag(new Intent(this, SettingsRootActivity.class), 25, null, false)) {
			settingsOpen = false;
		}
	}

	@Override
	protected void onVisibilityChanged() {
		updateResumeState(null);
	}

	/**
	 * Restricted or missing clients get nothing. An unsigned client gets a toast instead of
	 * AddChannelActivity with request 13.
	 */
	void addChannel() {
		ClientSession client = ServiceLocator.getClient();
		if (client != null && !client.isRestricted()) {
			if (!client.isSignedIn()) {
				Outlines.showToast("error_not_signed_in", this);
				return;
			}
			startActivityForResult(new Intent(this, AddChannelActivity.class), 13);
		}
	}

	@Override
	protected void onNightModeChanged() {
		updatePanelSizes();
	}

	/**
	 * Rebuilds the list and invalidates the menu only when the new list does not equal the cached
	 * one, so the many calls from status updates do not rebuild the menu each time.
	 */
	public void refreshOptionsMenu() {
		ArrayList newMenuItems = buildMenuItems();
		if (menuItems != null && menuItems.equals(newMenuItems)) {
			return;
		}
		menuItems = newMenuItems;
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onLocationPermission() {
		Svc.getInstance().onLocationGranted();
	}

	/**
	 * The toolbar is active when the current panel wants its home button; the home-up arrow is
	 * used instead when the panel only offers an alternative. Both are off while the root is
	 * hidden or missing.
	 */
	public void updateMenuState() {
		boolean add = false;
		boolean addSpeaker = false;

		ActivityPanel panel = currentPanel();
		if (panel != null && flipper != null && rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
			add = panel.isHomeVisible();
			if (!add && panel.isHomeAlternative()) {
				addSpeaker = true;
			}
		}

		setHomeUp(addSpeaker);
		setToolbarActive(add);
	}

	/**
	 * The window title is the page subtitle alone; the task title also carries the app name.
	 */
	void updateTitles() {
		setTitle(currentSubtitle());
		setTaskTitle(buildTitle());
	}

	@Override
	protected void onContactsPermission() {
		ClientSession client = ServiceLocator.getClient();
		if (client != null && !client.isRestricted()) {
			Svc.getInstance().onContactsGranted();
		}
	}

	@Override
	protected void onStoragePermission() {
		NotificationSettingsHelper.runNotificationSetup(ServiceLocator.getUiRunner());
	}

	/**
	 * Reapplies all texts after a language or setup change. In a disabled UI, the error view shows
	 * the system-problem text when the reporter holds an error, and the reinstall text otherwise.
	 * Its %submit_feedback% placeholder becomes a link that onAction handles.
	 */
	@Override
	protected void onRefreshEnd() {
		updateTitles();
		if (panels != null) {
			for (ActivityPanel panel : panels) {
				panel.updateTexts();
			}
		}
		refreshOptionsMenu();
		updateMessageBar();

		LocalizedStrings t = ServiceLocator.getFormatter();
		if (isUiDisabled()) {
			TextView v = errorView;
			if (v != null) {
				try {
					ContactViews.makeClickable(v);
					// 10 dp converted to pixels for padding and icon spacing; for example, at a
					// density of 3 this is 30 px.
					int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics());
					ErrorReporter problem = AppServices.getErrorReporter();
					String error = t.getString(problem != null && problem.getError() != null ? "error_system_problem" : "error_reinstall_application");
					errorView.setText(ContactViews.createLink(error, "%submit_feedback%", t.getString("report_a_problem"), this));
					TextView view = errorView;
					Drawable d = ImageLoader.getSized("ic_error", IconStyle.RED, ListUtils.getDimension(net.beltator.R.dimen.notification_icon_size));
					if (d != null) {
						d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					}
					view.setCompoundDrawables(null, d, null, null);
					errorView.setPadding(px, px, px, px);
					errorView.setCompoundDrawablePadding(px);
					errorView.setGravity(Gravity.CENTER_HORIZONTAL);
				} catch (Throwable e) {
				}
			}
		} else {
			// The message-bar buttons get localized labels only when the normal UI exists.
			ContactViews.setMenuText(messageCancel, (CharSequence)t.getString("button_cancel"));
			ContactViews.setMenuText(messageSignIn, (CharSequence)t.getString("login_sign_in"));
		}
	}

	@Override
	public void finish() {
		// Clearing rootLayout makes isUiDisabled true, so later refreshes stop touching the views
		// of a finishing screen.
		rootLayout = null;
		super.finish();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// The current panel gets the result first. Only results it does not consume reach the
		// checks below.
		ActivityPanel p = currentPanel();
		if (p == null || !p.onActivityResult(requestCode, resultCode, data)) {
			// Result code 14 adds the returned contact with its context, or UNKNOWN when none came
			// back, and returns without calling super.
			if (resultCode == 14) {
				if (data != null) {
					String contactId = data.getStringExtra("com.seldezo.name");
					ProfileEvents.Source context = (ProfileEvents.Source)data.getSerializableExtra("context");
					if (context == null) {
						context = ProfileEvents.Source.UNKNOWN;
					}
					if (!Strings.isEmpty(contactId)) {
						client.addContact(contactId, "", false, context);
					}
				}
				return;
			}
			// Request 26 (setup) finishes the app while setup is still incomplete. Request 1
			// (sign-in) finishes it when an anonymous client still has no accounts, or switches to
			// the active account. Request 25 rechecks key routing after settings.
			if (requestCode == 26) {
				if (!client.getBranding().isSetupComplete()) {
					finish();
					return;
				}
				onRefreshEnd();
			} else if (requestCode == 1) {
				if (client.isAnonymous() && client.getAccounts().getCount() < 1) {
					finish();
					return;
				}
				if (client.isAnonymous()) {
					AccountRecord a = client.getAccounts().getActiveAccount();
					if (a != null) {
						client.switchAccount(a, null);
					}
				}
			} else if (requestCode == 25) {
				updateKeyEventRouting();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ServiceLocator.getLogger().info("Device configuration changed");
		super.onConfigurationChanged(newConfig);
		WeakMessageHandler h = handler;
		if (h != null) {
			// The menu refresh is posted so that it runs after the configuration change has been
			// applied.
			h.post(new Runnable() {
				@Override
				public void run() {
					refreshOptionsMenu();
				}
			});
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ActivityPanel p = currentPanel();
		if (p != null && p.onContextItemSelected(item)) {
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		long s = TimeUtils.getElapsedMillis();
		// Both flags are set before super.onCreate, so any callback it triggers already sees a
		// starting activity.
		startingUp = true;
		refreshPending = true;
		// The top activity is read before super.onCreate. If any SeldezoActivity is already on top,
		// this instance finishes without building a UI.
		SeldezoActivity d = SeldezoActivity.getCurrent();
		if (d != null) {
			setLeaving(true);
		}

		super.onCreate(savedInstanceState);

		setHomeUp(false);
		updateTitles();

		// A duplicate logs and finishes. leaving, set above, makes its onResume return at once and
		// its onDestroy leave the session alone.
		if (d != null) {
			ServiceLocator.getLogger().error("An attempt to launch duplicate activity");
			finish();
			return;
		}

		this.savedState = savedInstanceState;
		createUi(true);
		ServiceLocator.getLogger().info(Outlines.builder("(PERF) App screen onCreate done in ").append(SystemClock.elapsedRealtime() - s).toString());
	}

	@Override
	public CharSequence onCreateDescription() {
		return buildTitle();
	}

	/**
	 * Tears down in order: progress dialog, receiver, contact provider, listener, panels and view
	 * references, the service-timeout message and any dialog. It then either relaunches or closes
	 * the session side. Finally the tick stops and the service is unbound.
	 */
	@Override
	public void onDestroy() {
		showProgress(null, false, false);

		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}

		AppServices.setCurrentContactProvider(null);
		SeldezoBaseApplication.removeListener(this);

		if (panels != null) {
			for (ActivityPanel panel : panels) {
				panel.destroy();
			}
			panels = null;
		}

		rootLayout = null;
		errorView = null;
		flipper = null;
		messageBar = null;
		messageName = null;
		messageInfo = null;
		messageIcon = null;
		messageProgress = null;
		messageCancel = null;
		messageSignIn = null;
		accountsPanel = null;
		contactsPanel = null;
		contactDetailsView = null;

		if (handler != null) {
			handler.removeMessages(1);
		}

		dismissDialog();

		// On relaunch, session resources are released after super.onDestroy. The new intent
		// disables auto sign-in and takes the old extras and flags. A keep-alive named "relaunch"
		// is held until the posted launch has run.
		if (relaunchIntent != null) {
			super.onDestroy();
			releaseResources();

			final Intent ri = relaunchIntent;
			final Intent nextIntent = SeldezoBase.getMainIntent();
			nextIntent.putExtra("com.seldezo.disableAutoSignin", true);
			if (ri != null) {
				nextIntent.putExtras(ri);
				nextIntent.addFlags(ri.getFlags());
			}
			KeepAlive.get().acquire("relaunch");
			SeldezoBase.getInstance().post(new Runnable() {
				@Override
				public void run() {
					SeldezoBase.getInstance().launch(nextIntent, null);
					KeepAlive.get().release("relaunch");
				}
			});
			relaunchIntent = null;
		} else {
			// Without a relaunch, and unless this instance only finishes, a forced talk-state check
			// stops transmission, and both endpoints and the accounts are closed.
			if (!isLeaving()) {
				final ClientSession client = ServiceLocator.getClient();
				if (client != null) {
					updateTalkState(true);

					PrimaryEndpoint.get().stop(true);
					SecondaryEndpoint.get().stop(true);

					client.getAccounts().deleteAllAccounts();
				}
			}

			super.onDestroy();
		}

		// The views are already null, so this call only removes a queued tick.
		updateMessageTimer();

		if (serviceBinder != null) {
			serviceBinder.unbind(this);
		}
		serviceBinder = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during startup finishes the activity. Otherwise the current panel may consume it
		// before the base class handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (startingUp) {
				finish();
				return true;
			}

			ActivityPanel p = currentPanel();
			if (p != null && p.onBackPressed()) {
				return true;
			}

			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		if (panels != null) {
			for (ActivityPanel panel : panels) {
				panel.onLowMemory();
			}
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menu != null) {
			ActivityPanel p = currentPanel();
			if (p != null) {
				p.onMenuOpened();
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		updateResumeState(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to the running screen are handled as not being the first launch, so a
		// notification for another account switches accounts without opening account settings.
		handleIntent(intent, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Plugin menus get the first chance, then the current panel. The app-wide items below are
		// reached only with a client; otherwise handleMenuItem decides.
		if (PluginMenus.Companion.get().handleItem(item)) {
			return true;
		}

		ClientSession client = ServiceLocator.getClient();
		if (client != null) {
			ActivityPanel panel = currentPanel();
			if (panel == null || !panel.onMenuItemSelected(item)) {
				final int id = item.getItemId();
				// Home goes to the current panel as a Back press and is always consumed.
				if (id == android.R.id.home) {
					panel = currentPanel();
					if (panel != null) {
						panel.onBackPressed();
					}
					return true;
				}

				if (id == net.beltator.R.id.menu_options) {
					openSettings();
					return true;
				}

				if (id == net.beltator.R.id.menu_change_status) {
					final ClientSession client2 = ServiceLocator.getClient();
					if (client2 != null && !isUiDisabled()) {
						dismissDialog();
						// The status menu is posted with delay 0 after the current dialog is
						// dismissed. When it runs, it checks again that the activity is alive and
						// the client unmanaged. Its negative button opens a status editor limited
						// to 64 characters.
						SeldezoBase.getInstance().postDelayed(() -> {
							if (!isAlive() || client2.isManaged()) {
								return;
							}

							final MenuDialog menu = new StatusMenuAdapter(this, true, true, true, true, client2, new int[] {2, 2, 3, 0});
							menu.setAutoDismiss(true);
							LocalizedStrings t = ServiceLocator.getFormatter();
							setDialog(menu.createDialog(this, t.getString("menu_change_status"), net.beltator.R.layout.menu_check, isLightTheme()));
							menu.setNegativeButton(t.getString("menu_change_message"), (di, i) -> {
								final ClientSession client3 = ServiceLocator.getClient();
								if (client3 != null && client3.isConnected() && !client3.isManaged() && isAlive() && !isFinishing()) {
									View innerView = getLayoutInflater().inflate(net.beltator.R.layout.dialog_edit_text, null);
									final ClearButtonEditText text = (ClearButtonEditText)innerView.findViewById(net.beltator.R.id.edit);
									dismissDialog();
									text.setText(client3.getStatusMessage());
									text.setFilters(new InputFilter[] {new InputFilter.LengthFilter(64)});
									text.setClearButtonDrawable(ImageLoader.get("ic_clear_text"));
									LocalizedStrings t2 = ServiceLocator.getFormatter();
									final SignalDialog dialog = new ClearTextEventHandler(this, false, true, true, client3, text);
									dialog.setAutoDismiss(true);
									setDialog(dialog.create(this, t2.getString("menu_change_message"), innerView, isLightTheme()));
									// The OK button and the editor action share this listener. It
									// sets the message only while still connected; otherwise the
									// dialog stays open.
									final DialogInterface.OnClickListener listener = (di1, which) -> {
										if (!client3.isConnected()) {
											return;
										}
										client3.setStatusMessage(ListUtils.getText(text));
										KeyboardUtils.hideKeyboard(text);
										dialog.dismiss();
									};
									text.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(listener, v, actionId, event));
									dialog.setFirstButton(t2.getString("button_ok"), listener);
									dialog.setSecondButton(t2.getString("button_cancel"), (di1, which) -> {
										KeyboardUtils.hideKeyboard(text);
										dialog.dismiss();
									});
									text.selectAll();
									dialog.show();
									SeldezoBase.getInstance().onDialogShown();
									ListUtils.applyDialogStyle(dialog.dialog, true);
									SeldezoBase.getInstance().postDelayed(() -> KeyboardUtils.showKeyboard(text), 50);
								}
								menu.dismiss();
							});
							menu.setPositiveButton(t.getString("button_cancel"), (di, which) -> menu.dismiss());
							menu.show();
							// Editing the status message is enabled only for a connected,
							// non-anonymous client.
							menu.setNegativeEnabled(client2.isConnected() && !client2.isAnonymous());
							ListUtils.applyDialogStyle(menu.dialog, true);
						}, 0);
					}
					return true;
				}

				if (id == net.beltator.R.id.menu_cancel_reconnect) {
					ServiceLocator.getLogger().info("Menu > Cancel reconnect");
					client.cancelReconnect();
					return true;
				}

				if (id == net.beltator.R.id.menu_sign_out) {
					ServiceLocator.getLogger().info("Menu > Sign Out");
					// Sign-out turns off auto sign-in, disconnects, clears the credentials and the
					// account, and updates the bar. It then opens sign-in when no accounts are
					// left, or refreshes the pages otherwise.
					if (!client.isManaged()) {
						ContactDisplay cd2 = new ContactDisplay(client, new AccountType(client.getAccount()));
						client.setAutoSignIn(false);
						client.disconnect();
						client.clearCredentials();
						client.setAccount((AccountRecord)null);
						updateMessageBar();

						if (client.getAccounts().getCount() < 1) {
							openSignIn();
							return true;
						}

						updateStatusViews(true);
					}
					return true;
				}

				if (id == net.beltator.R.id.menu_replay_last_message) {
					client.replayLastMessage();
					return true;
				}
			}
		}

		return handleMenuItem(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		ActivityPanel p = currentPanel();
		if (p != null) {
			p.onMenuClosed();
		}
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		ActivityPanel p = currentPanel();
		if (p != null) {
			p.onMenuClosed();
		}
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public void onPause() {
		super.onPause();
		updateResumeState(null);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// The UI build is retried on a post because SeldezoBase may not have been initialized when
		// onCreate ran.
		if (startingUp) {
			SeldezoBase.getInstance().post(new Runnable() {
				@Override
				public void run() {
					createUi(true);
				}
			});
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt from the cached list in list order, with plugin items
		// added after the app's own.
		menu.clear();
		if (menuItems == null) {
			menuItems = buildMenuItems();
		}
		Iterator i = menuItems.iterator();
		while (i.hasNext()) {
			AppBarItem item = (AppBarItem)i.next();
			MenuItem mi = menu.add(Menu.NONE, item.getId(), menu.size(), item.getTitle());
			mi.setShowAsAction(item.getShowAsAction());
			if (item.getIcon() != null) {
				createActionBarButton(mi, false, true, item.getIcon(), IconStyle.APPBAR, item.getIconOptions());
			}
		}

		PluginMenus.Companion.get().populate(menu);

		return true;
	}

	/**
	 * As an application listener (EventListener), initialization reaches onAppInitComplete only:
	 * onResume here is the activity's lifecycle call, which the application must not make.
	 */
	@Override
	public void onInitialized() {
		onAppInitComplete();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onResume() {
		super.onResume();

		long s = SystemClock.elapsedRealtime();
		// A leaving instance stops right after super.onResume. While startingUp is set, createUi
		// calls resumeSession itself once the UI exists.
		if (isLeaving()) {
			return;
		}

		if (!startingUp) {
			resumeSession();
		}

		ServiceLocator.getLogger().info(Outlines.builder("(PERF) App screen onResume done in ").append(SystemClock.elapsedRealtime() - s).toString());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The panels and the dialog write into the bundle that onCreate gets back as savedState.
		// Nothing is saved before the panels exist.
		super.onSaveInstanceState(outState);

		if (panels == null)
			return;

		for (ActivityPanel panel : panels) {
			panel.saveState(outState);
		}

		saveDialogState(outState);
	}

	@Override
	protected void onUserLeaveHint() {
		ServiceLocator.getLogger().info("User leaves the app");

		// Leaving through Home forces the talk-state check, so a background or screen-driven
		// transmission stops, then clears the talk mode.
		ClientSession client = ServiceLocator.getClient();
		if (client != null) {
			updateTalkState(true);
			client.setTalkScreenMode((TalkScreenMode)null);
		}

		settingsOpen = false;
	}

	@Override
	public void onAppInitialized() {
		super.onAppInitialized();
		// Application init completing retries the UI build without animation; createUi ignores the
		// call when it already ran.
		createUi(false);
	}

	@Override
	public void onLanguageChanged() {
		onRefreshEnd();
	}

	@Override
	public boolean allowsBack() {
		// Back is allowed only on the talk page, and only when its details view allows it. Pages 0
		// and 1 and a disabled UI never allow it.
		if (isUiDisabled()) {
			return false;
		}

		android.widget.ViewFlipper v = flipper;
		if (v == null) {
			return false;
		}

		int childIndex = v.getDisplayedChild();
		if (childIndex == 0) {
			return false;
		}

		if (childIndex == 1) {
			return false;
		}

		if (childIndex == 2) {
			ContactDetailsView p = contactDetailsView;
			return p != null && p.isBackEnabled();
		}

		return true;
	}

	/**
	 * Needs a client, a crosslink and this activity on top. The chooser item is shown through the
	 * activity's toast callback.
	 */
	public static void showCrosslink(ContactInfo crosslink) {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		if (crosslink == null) {
			return;
		}

		SeldezoActivityBase base = App.getInstance();
		if (base == null) {
			return;
		}

		base.showToastWithCallback(new CrosslinkChooserItem(crosslink, client));
	}

	/**
	 * Same route as showHistory, with the talk flag and subchannel extras. A channel user travels
	 * as name and roles, and handleIntent rebuilds it with ChannelUser.create.
	 */
	public static void showTalkScreen(String contactId, String subChannelId, ChannelUser channelUser) {
		if (Strings.isEmpty(contactId)) {
			return;
		}

		App app = getInstance();
		if (app != null && app.isResumed()) {
			app.openTalkScreen(contactId, subChannelId, channelUser);
		} else {
			Intent intent = SeldezoBase.getMainIntent();
			intent.setFlags(intent.getFlags() & ~0x20000 | 0x4000000);
			intent.putExtra("com.seldezo.openTalkScreen", true);
			intent.putExtra("com.seldezo.id", contactId);
			intent.putExtra("com.seldezo.subchannel", subChannelId);
			if (channelUser != null) {
				intent.putExtra("com.seldezo.channelUser", channelUser.getName());
				intent.putExtra("com.seldezo.channelUserRoles", channelUser.getRoles());
			}
			SeldezoBase.getInstance().launch(intent, null);
		}
	}

	@SuppressLint("InflateParams")
	public void sendAlert(final ContactItem contact) {
		if (contact == null) {
			return;
		}

		final ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		// For users, nothing happens while an emergency is active. When canSendAlert succeeds,
		// ensureSignedIn opens SendAlertActivity, or, if that fails, shows a toast naming the
		// contact. When sending is not possible, canSendAlert's error text is shown.
		if (contact instanceof User) {
			EmergencyManager lock = client.getEmergencyManager();
			if (lock != null && lock.isActive()) {
				return;
			}

			dismissDialog();

			FlagHolder success = new FlagHolder();
			NameHolder error = new NameHolder();

			if (SeldezoActivity.canSendAlert(contact, success, error, false, false) && success.getValue()) {
				Runnable cloud = new Runnable() {
					@Override
					public void run() {
						if (!isAlive()) {
							return;
						}

						Intent intent = new Intent(App.this, SendAlertActivity.class);
						intent.putExtra("com.seldezo.id", contact.getId());
						startActivity(intent);
					}
				};
				Runnable cloudFailed = new Runnable() {
					@Override
					public void run() {
						showToast((CharSequence)ServiceLocator.getFormatter().getString("toast_alert_send_sign_in")
								.replace("%name%", ContactIconBinder.getDisplayName(contact)));
					}
				};
				client.ensureSignedIn(contact, SeldezoBase.getInstance(), cloud, cloudFailed);
			} else if (error.getName() != null) {
				showToast((CharSequence)error.getName());
			}
		} else if (contact instanceof Channel) {
			Intent intent = new Intent(App.this, SendAlertActivity.class);
			intent.putExtra("com.seldezo.id", contact.getId());
			App.this.startActivity(intent);
		}
	}

	/**
	 * Pushes the session's selected contact into the details view, then refreshes the pages.
	 * updateResumeState calls it on activation, before its own status refresh.
	 */
	@Override
	public void refreshAll() {
		onRefresh();

		if (!isAlive()) {
			return;
		}

		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		ContactItem remoteContact = client.getSelection().getContact();

		ContactDetailsView p = contactDetailsView;
		if (p != null) {
			p.setContact(remoteContact);
		}

		updateStatusViews(isResumed());
	}

	public static void showChannelUserProfile(Activity activity, String contactName, String channelName) {
		showProfile(activity, contactName, 0, channelName, ProfileEvents.Source.CHANNEL);
	}

	/**
	 * True only when the details view holds the same contact and is in HISTORY mode.
	 */
	public boolean isHistoryShown(ContactItem contact) {
		if (contact == null) {
			return false;
		}

		ContactDetailsView p = contactDetailsView;
		if (p == null) {
			return false;
		}

		return contact.same(p.getContact()) && p.getMode() == TalkScreenMode.HISTORY;
	}

	/**
	 * A contact row's message counter was tapped: true when that contact's history is already the
	 * one shown, so nothing more needs to open (the row opens the history otherwise).
	 */
	public boolean selectContact(ContactItem contact) {
		return isHistoryShown(contact);
	}

	/**
	 * The shared route for profile screens. It needs an activity, a name, a client and an
	 * unrestricted session, and starts ProfileActivity with request 31. channel_name is added only
	 * when one is given.
	 */
	private static void showProfile(Activity activity, String contactName, int contactType, String inviteChannelName, ProfileEvents.Source source) {
		if (activity == null) {
			return;
		}

		if (Strings.isEmpty(contactName)) {
			return;
		}

		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		if (client.isRestricted()) {
			return;
		}

		Intent intent = new Intent(activity, ProfileActivity.class);
		intent.putExtra("type", "CONTACT");
		if (!Strings.isEmpty(inviteChannelName)) {
			intent.putExtra("channel_name", inviteChannelName);
		}
		intent.putExtra("contact_name", contactName);
		intent.putExtra("contact_type", contactType);
		intent.putExtra("context", source);
		activity.startActivityForResult(intent, 31);
	}

	@Override
	protected void onStateChanged(boolean enabled) {
		updateTitles();
		if (panels != null) {
			for (ActivityPanel panel : panels) {
				panel.onThemeChanged();
			}
		}
	}

	/**
	 * %user% becomes the styled display name, with the white link style on the dark theme and the
	 * black one otherwise.
	 */
	static void showLocationFailedToast(ContactItem contact) {
		Svc.showToast(ListUtils.replaceStyled(ServiceLocator.getFormatter().getString("toast_location_failed"), "%user%", ContactIconBinder.getDisplayName(contact),
				((Boolean)ServiceLocator.config.darkTheme().getValue()).booleanValue() ?
				net.beltator.R.style.TextStyle_White_Link :
				net.beltator.R.style.TextStyle_Black_Link), null);
	}

	/** A call alert went out (ContactCallback). */
	static void notifyAlertSent() {
		Svc.showToast(ServiceLocator.getFormatter().getString("toast_alert_sent"), null);
	}

	/** A call alert to contact failed (ContactCallback). */
	static void showCallAlertFailedToast(ContactItem contact) {
		Svc.showToast(ListUtils.replaceStyled(ServiceLocator.getFormatter().getString("toast_call_alert_failed"), "%user%", ContactIconBinder.getDisplayName(contact),
				((Boolean)ServiceLocator.config.darkTheme().getValue()).booleanValue() ?
				net.beltator.R.style.TextStyle_White_Link :
				net.beltator.R.style.TextStyle_Black_Link), null);
	}

	/**
	 * Opens the gallery for a recent chat and passes both the chat and the contact as JSON.
	 * Nothing happens when image messages are disabled or the chat yields no JSON.
	 */
	public static void openGallery(Activity activity, ChatItem chat, ContactItem contact) {
		if (contact == null) {
			return;
		}

		if (chat == null) {
			return;
		}

		if (!((Boolean)ServiceLocator.getSettings().allowImageMessage().getValue()).booleanValue()) {
			return;
		}

		JSONObject json = chat.toJson();
		if (json == null) {
			return;
		}

		Intent intent = new Intent(activity, GalleryActivity.class);
		intent.putExtra("recent", json.toString());
		intent.putExtra("contact", contact.toJson().toString());
		activity.startActivityForResult(intent, 39);
	}

	public static void showContactProfile(Activity activity, ContactItem contact) {
		if (contact == null) {
			return;
		}

		showProfile(activity, contact.getName(), contact.getType(), null, null);
	}

	/**
	 * Looks the id up among contacts first, then among recents, and opens it in HISTORY mode.
	 * Unknown ids are ignored.
	 */
	private void openHistory(String contactId) {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		ContactItem contact = client.getContacts().findById(contactId);
		if (contact == null) {
			ChatItem chat = client.getRecents().findItem(contactId);
			if (chat != null) {
				contact = chat.getRecord();
			}
		}
		if (contact != null) {
			openContact(contact, null, null, MessageListMode.HISTORY);
		}
	}

	/**
	 * Contact requests open as type-0 invites. Channel invites open as type 1 with their password
	 * hash and the INVITATION context. Other request types are ignored.
	 */
	public static void showRequest(Activity activity, TimedEvent request) {
		if (request != null && (request instanceof ContactRequest || request instanceof ChannelInvite)) {
			Intent intent = new Intent(activity, ProfileActivity.class);
			intent.putExtra("type", "INVITE");
			intent.putExtra("notification_id", request.getWireText());
			if (request instanceof ContactRequest) {
				intent.putExtra("contact_name", ((ContactRequest)request).getName());
				intent.putExtra("contact_type", 0);
				intent.putExtra("ga_path", "/ReviewContactRequest");
			} else {
				intent.putExtra("context", ProfileEvents.Source.INVITATION);
				ChannelInvite channel = (ChannelInvite)request;
				intent.putExtra("contact_name", channel.getChannelName());
				intent.putExtra("contact_type", 1);
				intent.putExtra("channel_passhash", channel.getPasswordHash());
				intent.putExtra("ga_path", "/ReviewChannelInvite");
			}
			activity.startActivityForResult(intent, 31);
		}
	}

	public static void showNotifications(Activity activity, int type) {
		Intent intent = new Intent(activity, NotificationsActivity.class);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, 31);
	}

	/**
	 * Editor action 6 runs the listener as if its button were pressed, with which -1, and consumes
	 * the event; other actions fall through.
	 */
	static boolean handleEditorAction(DialogInterface.OnClickListener listener, TextView view, int actionId, KeyEvent event) {
		if (actionId == 6) {
			listener.onClick(null, -1);
			return true;
		}
		return false;
	}

	public static void openLocation(Activity activity, ChatItem chat, ContactItem contact) {
		if (contact == null) {
			return;
		}

		if (chat == null) {
			return;
		}

		JSONObject json = chat.toJson();
		if (json == null) {
			return;
		}

		Intent intent = new Intent(activity, LocationActivity.class);
		intent.putExtra("recent", json.toString());
		intent.putExtra("contact", contact.toJson().toString());
		activity.startActivityForResult(intent, 40);
	}

	/**
	 * historyId is added only when a message is given. Unlike the chat variant, the contact JSON
	 * alone opens the gallery.
	 */
	public static void openGallery(Activity activity, ChatMessage message, ContactItem contact) {
		if (contact == null) {
			return;
		}

		if (!((Boolean)ServiceLocator.getSettings().allowImageMessage().getValue()).booleanValue()) {
			return;
		}

		Intent intent = new Intent(activity, GalleryActivity.class);
		if (message != null) {
			intent.putExtra("historyId", message.getId());
		}
		intent.putExtra("contact", contact.toJson().toString());
		activity.startActivityForResult(intent, 39);
	}

	public static void openLocation(Activity activity, RemoteItem message, ContactItem contact) {
		if (contact == null) {
			return;
		}

		Intent intent = new Intent(activity, LocationActivity.class);
		if (message != null) {
			intent.putExtra("historyId", message.getId());
		}
		intent.putExtra("contact", contact.toJson().toString());
		activity.startActivityForResult(intent, 40);
	}

	/**
	 * Contacts with flag eight, checked for the restricted state, get a native location message.
	 * Others get a text made of the note (or the default label) plus the coordinates. If that text
	 * is over 140 characters, only the coordinates are sent; a 150-character note, for example,
	 * yields just the coordinate string.
	 */
	public static void sendLocation(ContactItem contact, double latitude, double longitude, String text, double accuracy, String address) {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		if (contact == null) {
			return;
		}

		if (contact.hasFlagEight(client.isRestricted())) {
			client.sendLocation(contact, latitude, longitude, text, accuracy, address, new LocationSentCallback(contact));
		} else {
			String coordinates = ListUtils.formatCoordinates(latitude, longitude);
			String str = Outlines.concat(Strings.isEmpty(text) ? ServiceLocator.getFormatter().getString("send_location_default") : text, " ", coordinates);
			if (str.length() > 140) {
				str = coordinates;
			}
			client.sendText((User)contact, str, new LocationSentCallback(contact), true);
		}
	}

	/**
	 * A location fix taken during this device's emergency goes to the emergency channel tagged with
	 * the emergency id; address is the fix's reverse-geocoded text, if any.
	 */
	public static void sendEmergencyLocation(ContactItem contact, double latitude, double longitude, String address, double accuracy, String emergencyId) {
		ClientSession client = ServiceLocator.getClient();
		if (client == null || contact == null || !client.isSignedIn()) {
			return;
		}

		// The command gets a fresh history id, the current time, the emergency id and the user's
		// display name as author label.
		new LocationCommand(client, null, MessageHistory.generateId(), contact, latitude, longitude, address, accuracy,
				System.currentTimeMillis(), false, false, emergencyId, new OutgoingMessage.AuthorLabel(client.getUserDisplayName())).start(null);
	}

	public static void sendText(ContactItem contact, String text) {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		// Blocked contacts get nothing. Text-capable channels and users get the text as is, and
		// users without text support get the upgrade note appended.
		if (contact == null || contact.isBlocked()) {
			return;
		}

		if (contact.supportsText()) {
			StateCallback callback = new StateCallback(contact);
			if (contact.isChannel()) {
				client.sendText((Channel)contact, text, callback);
			} else if (contact.getType() == 0) {
				client.sendText((User)contact, text, callback);
			}
		} else if (contact.getType() == 0) {
			StateCallback callback = new StateCallback(contact);
			User user = (User)contact;
			String suffix = ServiceLocator.getFormatter().getString("text_message_upgrade");
			// Worked example: a 20-character note gives suffixLength 21. A 150-character text plus
			// 21 exceeds 140, so it is cut to 119 characters, and 119 + 1 + 20 = 140 characters
			// are sent.
			int suffixLength = suffix.length() + 1;
			// Keep the text together with the upgrade note within 140 characters.
			client.sendText(user, Outlines.append(new StringBuilder(), text.length() + suffixLength > 140 ? text.substring(0, Math.max(0, 140 - suffixLength)) : text, " ", suffix),
					callback, true);
		}
	}

	static void showTextFailedToast(ContactItem contact, boolean throttled) {
		Svc.showToast(ListUtils.replaceStyled(ServiceLocator.getFormatter().getString(throttled ? "toast_text_failed_throttled" : "toast_text_failed"), "%user%", ContactIconBinder.getDisplayName(contact),
				((Boolean)ServiceLocator.config.darkTheme().getValue()).booleanValue() ?
				net.beltator.R.style.TextStyle_White_Link :
				net.beltator.R.style.TextStyle_Black_Link), null);
	}

	public static void showChannelAdminList(Activity activity, String channelName, int type) {
		Intent intent = new Intent(activity, ChannelAdminUserListActivity.class);
		intent.putExtra("channel_name", channelName);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 1 is the service-start timeout queued in createUi. Message 2 is the reconnect
		// tick: it queues itself again for 1000 ms while timerRunning and redraws the bar every
		// time.
		switch (msg.what) {
			case 1:
				if (!isAlive()) {
					return;
				}

				final ClientSession client = ServiceLocator.getClient();
				if (client == null) {
					return;
				}

				client.runOnWorker(new Runnable() {
					@Override
					public void run() {
						ClientSession.onServiceTimeout(client);
					}
				});
				break;

			case 2:
				if (timerRunning) {
					WeakMessageHandler h = handler;
					if (h != null) {
						h.sendMessageDelayed(h.obtainMessage(2), 1000L);
					}
				}
				updateMessageBar();
				break;
		}
	}

	@Override
	public void onAction(String name, View view) {
		// The %submit_feedback% link in the error view opens ReportProblemActivity with request
		// 25.
		if (name != null && name.equals("%submit_feedback%")) {
			Intent i = new Intent(App.this, ReportProblemActivity.class);
			App.this.startActivityForResult(i, 25);
		}
	}

	/**
	 * Checks the extras in a fixed priority, and only the first match acts: update dialog, ASO
	 * link, notification tap, history, talk screen, unlock, then invitation or connection. Nothing
	 * happens without a client.
	 */
	private void handleIntent(Intent intent, boolean firstLaunch) {
		if (ServiceLocator.getClient() == null) {
			return;
		}

		if (intent.getBooleanExtra("com.seldezo.fromUpdate", false)) {
			showUpdateDialog();
		} else if (intent.getBooleanExtra("com.seldezo.fromAso", false)) {
			String networkName = intent.getStringExtra("com.seldezo.networkUrl");
			String key = intent.getStringExtra("com.seldezo.key");
			SignInContext ctx = (SignInContext)intent.getSerializableExtra("com.seldezo.SignInInfo");
			startAsoLink(networkName, key, ctx);
		} else if (intent.getBooleanExtra("com.seldezo.fromNotification", false)) {
			String name = intent.getStringExtra("com.seldezo.name");
			if (name != null) {
				boolean isChannel = intent.getBooleanExtra("com.seldezo.channel", false);
				String id = intent.getStringExtra("com.seldezo.accountId");
				ClientSession client = ServiceLocator.getClient();
				if (client != null) {
					ServiceLocator.getLogger().info(Outlines.builder("Clicked on notification for ").append(isChannel ? "channel " : "user ").append(name).toString());
					Account a = client.getAccount();
					// A missing account id falls back to the current account's. The tap then
					// removes its notification and, for another account, posts a switch, opening
					// account settings only on first launch.
					if (Strings.isEmpty(id)) {
						id = a.getAccountId();
					}
					if (!Strings.isEmpty(id)) {
						NotificationHandler u = ServiceLocator.getNotifications();
						if (u != null) {
							ServiceLocator.getLogger().info(Outlines.builder("(NOTIFICATION) Attempting to remove notification for ").append(isChannel ? "channel " : "user ").append(name).toString());
							u.showAlert(name, isChannel, id);
						}

						if (!a.matches(id)) {
							if (firstLaunch) {
								SeldezoBase.getInstance().openAccountSettings();
							}
							client.post(new SwitchAccountEvent(id));
						} else if (client.isSignedIn() || client.hasSession()) {
							ContactList contacts = client.getContacts();
							ContactItem remoteContact = isChannel
								? contacts.findChannel(name)
								: contacts.findUser(name);
							if (remoteContact != null) {
								ServiceLocator.getLogger().info("Activate contact: " + remoteContact);
								client.activateContact(remoteContact, null, null, true);
							}

							if (!client.isSignedIn()) {
								client.signIn();
							}
						}
					}
				}
			}
		} else if (intent.getBooleanExtra("com.seldezo.openHistoryScreen", false)) {
			String contactId = intent.getStringExtra("com.seldezo.id");
			openHistory(contactId);
		} else if (intent.getBooleanExtra("com.seldezo.openTalkScreen", false)) {
			String contactId = intent.getStringExtra("com.seldezo.id");
			String subChannelId = intent.getStringExtra("com.seldezo.subchannel");
			String channelUserId = intent.getStringExtra("com.seldezo.channelUser");
			int channelUserRoles = intent.getIntExtra("com.seldezo.channelUserRoles", 0);
			ChannelUser channelUser = ChannelUser.create(channelUserId, (String)null, channelUserRoles);
			openTalkScreen(contactId, subChannelId, channelUser);
		} else if (intent.getBooleanExtra("com.seldezo.unlockScreen", false)) {
			ListUtils.unlockScreen("showUi");
		} else if (intent.hasExtra("com.seldezo.contactInvitation") || intent.hasExtra("com.seldezo.channelConnection")) {
			String address = intent.getStringExtra("com.seldezo.contactInvitation");
			String location = intent.getStringExtra("com.seldezo.channelConnection");
			String[] channelHashes = intent.getStringArrayExtra("com.seldezo.channelHashes");
			ClientSession client = ServiceLocator.getClient();
			if (client != null) {
				client.addInvitation(address, channelHashes);
				client.addConnection(location);
				// Sign-in starts only when neither signing in nor signed in.
				boolean needToSignIn = !client.isSigningIn() && !client.isSignedIn();
				if (needToSignIn) {
					client.signIn();
				}
			}
		}
	}

	private void updateResumeState(FlagHolder errorFlag) {
		// Active means resumed, or started and either counted or showing the overlay. The panel
		// and permission work below runs only on a transition.
		boolean active = isResumed() || isStarted() && (isCounted() || ServiceLocator.getUiState().isOverlayShown());
		if (activeState != active) {
			activeState = active;
			ClientSession client = ServiceLocator.getClient();
			if (client == null) {
				return;
			}

			if (activeState) {
				if (panels != null) {
					for (ActivityPanel panel : panels) {
						boolean activate = true;
						if (activate != panel.isActive()) {
							panel.setActive(activate);
						}
						panel.onResume();
					}
				}

				refreshAll();

				// Permission requests run only while resumed and for a client that has accounts or
				// is not anonymous.
				if (isResumed() && (client.getAccounts().getCount() > 0 || !client.isAnonymous())) {
					int requestMask = 0;

					if (client.needsLocationAndStorage()) {
						if (!LocationPermissions.hasLocation()) {
							requestMask = 128;
						}
						if (!LocationPermissions.hasBackgroundLocation()) {
							requestMask |= 0x100;
						}
					}

					// The always-asked mask is 14, plus 32 for unrestricted clients, so 46 or 14.
					// The location bits 128 and 256 are added on top when needed.
					int alwaysAskMask = (client.isRestricted() ? 0 : 32) | 0xe;
					PermissionResultListener callback = new PermissionResultListener() {
						@Override
						public void onResult(int grantedPermissions, int deniedPermissions) {
							ChannelsExperiment.showJoinedToast();
						}
					};

					boolean permissionChecked = requestPermissionsFlags(true, alwaysAskMask | requestMask, callback);

					// The retry asks for the location bits alone, and only once, because
					// permissionRetry is cleared first.
					if (!permissionChecked && permissionRetry && requestMask != 0) {
						permissionRetry = false;
						permissionChecked = requestPermissionsFlags(false, requestMask, callback);
					}

					// The callback runs with (0, 0) when no request was shown, so
					// ChannelsExperiment.showJoinedToast runs on every activation either way.
					if (!permissionChecked) {
						callback.onResult(0, 0);
					}

					if (errorFlag != null) {
						errorFlag.setValue(permissionChecked);
					}

					// Overlay permission is asked for at most once ever, tracked by the
					// askedForOverlay setting. It is asked when it is missing and any condition
					// needs it: SDK 29 or later with overlays enabled, the UiFlags feature, or
					// dispatch with overlay buttons.
					boolean needOverlay = Build.VERSION.SDK_INT >= 29 && ((Boolean)ServiceLocator.getSettings().enableOverlays().getValue()).booleanValue()
							|| ((Boolean)UiFlags.INSTANCE.enabled().getValue()).booleanValue()
							|| client.getDispatch().isEnabled() && ServiceLocator.getButtons().hasOverlayButtons();
					boolean askedForOverlay = ServiceLocator.getSettings().getBoolean("askedForOverlay");
					if (needOverlay && !OverlayControllerHolder.Companion.get().hasPermission() && !askedForOverlay) {
						ServiceLocator.getSettings().setBoolean("askedForOverlay", true);
						OverlayControllerHolder.Companion.get().requestPermission(this);
					}
				}

				UiState uiState = ServiceLocator.getUiState();
				android.widget.ViewFlipper v = flipper;
				uiState.setTalkScreenVisible(v != null && v.getDisplayedChild() == 2);

				// updateStatusViews is called only after the panels are resumed and
				// refreshAll has pushed the current selection into the details view.
				updateStatusViews(true);
			} else {
				deactivatePanels();
			}
		}

		updateMessageTimer();
	}

	/**
	 * Dispatches per-contact menu ids. It returns true for every known id, even when the action
	 * ends up doing nothing, and false for a null contact, a duplicate action, no client or an
	 * unknown id.
	 */
	public boolean onContactAction(final ContactItem contact, int actionId, String subchannel, ChannelUser channelUser) {
		if (contact == null || isDuplicateAction(actionId)) {
			return false;
		}

		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return false;
		}

		ServiceLocator.getLogger().info("Acting on: " + contact);
		if (actionId == net.beltator.R.id.details_menu_favorite) {
			Favorites.Companion.add(contact);
			return true;
		}
		if (actionId == net.beltator.R.id.details_menu_unfavorite) {
			Favorites.Companion.remove(contact);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_open_talk) {
			openContact(contact, null, null, MessageListMode.NORMAL);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_open_history) {
			openContact(contact, null, null, MessageListMode.HISTORY);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_show_contact_profile) {
			showContactProfile(this, contact);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_connect_channel) {
			String name = contact.getName();
			SeldezoBase.getInstance().getClient().connectChannel(name, false);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_disconnect_channel) {
			SeldezoActivity.disconnectChannel(contact.getName());
			return true;
		}
		if (actionId == net.beltator.R.id.menu_channel_details) {
			showProfile(this, contact.getName(), contact.getType(), null, null);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_delete_contact) {
			final ClientSession client2 = ServiceLocator.getClient();
			if (client2 != null) {
				final int type = contact.getType();
				// Restricted clients may only leave ad hoc conversations (type 4). Own channels
				// get the delete-channel text and alert icon. Other channels and users get %name%
				// prepended when the localized text lacks it.
				if (type == 4 || !client2.isRestricted()) {
					dismissDialog();
					LocalizedStrings t = ServiceLocator.getFormatter();
					String title;
					String message;
					Drawable icon;
					if (type == 1) {
						if (client2.getContacts().isOwnChannel(contact.getName())) {
							title = t.getString("delete_channel_title");
							message = t.getString("delete_channel_message");
							icon = getAlertIcon();
						} else {
							title = t.getString("menu_delete_channel");
							message = t.getString("confirm_channel_delete");
							if (!message.contains("%name%")) {
								message = Outlines.concat("%name% ", message);
							}
							icon = null;
						}
					} else {
						if (type == 4) {
							title = t.getString("menu_leave_adhoc");
							message = t.getString("confirm_adhoc_delete");
						} else {
							title = t.getString("menu_delete_contact");
							message = t.getString("confirm_contact_delete");
							if (!message.contains("%name%")) {
								message = Outlines.concat("%name% ", message);
							}
						}
						icon = null;
					}
					final SignalDialog dialog = new SignalDialog(true, true, true);
					dialog.setIcon(icon);
					dialog.setMessage(ListUtils.replaceStyled(message, "%name%", ContactIconBinder.getDisplayName(contact),
							isLightTheme() ? net.beltator.R.style.TextStyle_Black_Link
							: net.beltator.R.style.TextStyle_White_Link));
					setDialog(dialog.create(this, title, null, isLightTheme()));
					dialog.setFirstButton(t.getString("button_yes"), (di, which) -> {
						dialog.dismiss();
						// On confirm, own channels are deleted on the worker with callbacks back
						// on the UI thread. Ad hoc conversations are left and their history entry
						// removed, and anything else is deleted as a contact. A disconnected
						// client gets a not-signed-in toast.
						if (client2.isConnected()) {
							if (type == 1 && client2.getContacts().isOwnChannel(contact.getName())) {
								Channel channel = (Channel)contact;
								Runnable onSuccess = () -> runOnUiThread(() -> client2.onChannelDeleted(contact));
								Runnable onError = () -> runOnUiThread(() -> Outlines.showToast("delete_channel_error", this));
								client2.runOnWorker(() -> client2.deleteChannel(channel, onError, onSuccess));
							} else if (type == 4) {
								client2.getAdhocs().leave((AdhocConversation)contact);
								HistoryStore conversations = client2.getHistory();
								if (conversations != null && conversations.hasEntry(contact)) {
									conversations.remove(conversations.getEntry(contact));
								}
							} else {
								client2.deleteContact(contact);
							}
						} else {
							Outlines.showToast("error_not_signed_in", this);
						}
					});
					dialog.setSecondButton(t.getString("button_no"), (di, which) -> dialog.dismiss());
					dialog.show();
				}
			}
			return true;
		}
		if (actionId == net.beltator.R.id.menu_send_alert) {
			sendAlert(contact);
			return true;
		}
		// For users only: after canSendAlert and ensureSignedIn, an empty text is sent with the
		// upgrade flag; a failed sign-in gives a toast naming the contact.
		if (actionId == net.beltator.R.id.menu_send_default_alert) {
			final ClientSession client2 = ServiceLocator.getClient();
			if (client2 != null && contact.getType() == 0) {
				EmergencyManager lock = client2.getEmergencyManager();
				if (lock == null || !lock.isActive()) {
					FlagHolder success = new FlagHolder();
					NameHolder error = new NameHolder();
					if (SeldezoActivity.canSendAlert(contact, success, error, false, false) && success.getValue()) {
						client2.ensureSignedIn(contact, SeldezoBase.getInstance(),
								() -> client2.sendText((User)contact, "", new StateCallback(contact), true),
								() -> showToast((CharSequence)ServiceLocator.getFormatter().getString("toast_alert_send_sign_in")
										.replace("%name%", ContactIconBinder.getDisplayName(contact))));
					} else if (error.getName() != null) {
						showToast((CharSequence)error.getName());
					}
				}
			}
			return true;
		}
		if (actionId == net.beltator.R.id.menu_send_camera_photo) {
			sendImageMessage(contact, PhotoSource.CAMERA, subchannel, channelUser);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_send_library_photo) {
			sendImageMessage(contact, PhotoSource.BROWSE, subchannel, channelUser);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_send_image) {
			sendImageMessage(contact, PhotoSource.ALL_EXTERNAL_CAMERA, subchannel, channelUser);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_send_location) {
			sendLocation(contact);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_send_text) {
			openContact(contact, null, null, MessageListMode.HISTORY_SEND_TEXT);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_set_default_contact) {
			client.setDefaultContact(contact);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_clear_default_contact) {
			client.setDefaultContact(null);
			return true;
		}
		if (actionId == net.beltator.R.id.menu_resend_auth_request) {
			if (contact instanceof User) {
				final User user = (User)contact;
				final ClientSession client2 = SeldezoBase.getInstance().getClient();
				final ResultCallback callback = new AuthRequestCallback(this);
				client2.runOnWorker(() -> client2.resendAuthRequest(user, callback));
			}
			return true;
		}
		if (actionId == net.beltator.R.id.menu_channel_invite) {
			// Users start a new ad hoc conversation. Ad hoc conversations with status 2 open the
			// add-users screen when signed in. Channels that require a password from a non-admin
			// ask for it first; others import users.
			if (contact instanceof User) {
				createAdhoc((User)contact);
			} else if (contact instanceof AdhocConversation) {
				AdhocConversation adhoc = (AdhocConversation)contact;
				ClientSession client2 = ServiceLocator.getClient();
				if (client2 != null && adhoc.getStatus() == 2) {
					if (!client2.isSignedIn()) {
						Outlines.showToast("error_not_signed_in", this);
					} else {
						Intent intent = new Intent(this, AdhocAddUsersActivity.class);
						intent.putExtra("id", adhoc.getName());
						startActivityForResult(intent, 19);
					}
				}
			} else if (contact instanceof Channel) {
				Channel channel = (Channel)contact;
				ClientSession client2 = SeldezoBase.getInstance().getClient();
				if (!client2.isRestricted() && client2.isSignedIn()) {
					DebugLog.write("Show invite: " + channel);
					if (channel.isPasswordRequired() && !channel.isAdmin()) {
						showChannelPasswordDialog(channel.getName(), true);
					} else {
						importUsers(channel);
					}
				}
			}
			return true;
		}
		if (actionId == net.beltator.R.id.menu_show_talk) {
			contactDetailsView.showTalk();
			return true;
		}
		if (actionId == net.beltator.R.id.menu_show_users) {
			contactDetailsView.showUsers();
			return true;
		}
		if (actionId == net.beltator.R.id.menu_show_history) {
			contactDetailsView.showHistory();
			return true;
		}
		if (actionId == net.beltator.R.id.menu_mute) {
			ClientSession client2 = ServiceLocator.getClient();
			if (client2 != null) {
				client2.setMuted(contact, true);
			}
			return true;
		}
		if (actionId == net.beltator.R.id.menu_unmute) {
			ClientSession client2 = ServiceLocator.getClient();
			if (client2 != null) {
				client2.setMuted(contact, false);
			}
			return true;
		}
		return false;
	}

	/**
	 * Votes as a toggle. Up sends 1 unless the item is already upvoted (flag count above 0 sends 0
	 * to clear), and down sends -1 unless it is already downvoted. For example, count 0 with up
	 * gives 1, count 1 with up gives 0, and count -1 with down gives 0.
	 */
	public static void vote(ContactItem contact, HistoryItem item, boolean up) {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		if (contact instanceof Channel && item != null) {
			int vote = 0;
			if (up) {
				if (item.getFlagCount() <= 0) {
					vote = 1;
				}
			} else if (item.getFlagCount() >= 0) {
				vote = -1;
			}
			client.vote((Channel)contact, item, vote);
		}
	}

	/**
	 * Needs sign-in. It opens AdhocCreateNewActivity with request 17, with the user preselected
	 * when one is given.
	 */
	void createAdhoc(User user) {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		if (!client.isSignedIn()) {
			Outlines.showToast("error_not_signed_in", this);
			return;
		}

		Intent intent = new Intent(this, AdhocCreateNewActivity.class);
		if (user != null) {
			intent.putExtra("user", user.getName());
		}
		startActivityForResult(intent, 17);
	}

	/**
	 * Resolves the contact against the contact list and, for channels, the channel user against
	 * the channel's live session. If the selection already matches, only the history modes switch
	 * the details view to history. Otherwise the details view opens, the contact is activated and
	 * a status refresh is posted.
	 */
	public void openContact(ContactItem contact, String subchannel, ChannelUser channelUser, MessageListMode mode) {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		ContactItem resolved = client.getContacts().find(contact);
		if (resolved != null) {
			contact = resolved;
		}

		if (contact != null && contact.getType() == 1 && channelUser != null) {
			ChannelUser user = ((Channel)contact).getSession(channelUser.getName());
			if (user != null) {
				channelUser = user;
			}
		}

		boolean history = mode == MessageListMode.HISTORY || mode == MessageListMode.HISTORY_SEND_TEXT;

		if (client.getSelection().matches(contact, subchannel, channelUser)) {
			if (history) {
				ContactDetailsView p = contactDetailsView;
				if (p != null) {
					p.showHistory();
				}
			}
		} else {
			ContactDetailsView p = contactDetailsView;
			if (p != null) {
				// The details view gets the contact only in history modes, and the text box opens
				// only for HISTORY_SEND_TEXT.
				p.open(history ? contact : null, mode == MessageListMode.HISTORY_SEND_TEXT);
			}
			client.activateContact(contact, subchannel, channelUser, false);
			if (contactDetailsView != null) {
				SeldezoBase.getInstance().postDelayed(() -> {
					if (isAlive()) {
						updateStatusViews(true);
					}
				}, 0);
			}
		}
	}

	/**
	 * Types 0 and 1 set an alias on the worker thread; any other type renames the ad hoc
	 * conversation. When disconnected, nothing happens and the dialog stays open.
	 */
	static void onRenameConfirmed(ClientSession client, ClearButtonEditText text, int type, ContactItem contact, SignalDialog dialog,
			DialogInterface di, int which) {
		if (!client.isConnected()) {
			return;
		}
		String name = ListUtils.getText(text);
		if (type != 0 && type != 1) {
			client.getAdhocs().rename((AdhocConversation)contact, name);
		} else {
			String contactName = contact.getName();
			client.runOnWorker(() -> client.setAlias(type, contactName, name));
		}
		KeyboardUtils.hideKeyboard(dialog.dialog);
		dialog.dismiss();
	}

	static void showKeyboard(ClearButtonEditText text) {
		KeyboardUtils.showKeyboard(text);
	}

	@Override
	public void onEvent(Event event) {
		super.onEvent(event);
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		int type = event.getType();
		Object data = event.getData();

		// Until the panels exist, events are neither passed on nor handled. Every panel sees each
		// event before the switch below.
		ActivityPanel[] panels = this.panels;
		if (panels == null) {
			return;
		}

		for (ActivityPanel panel : panels) {
			panel.onEvent(event);
		}

		switch (type) {
			// Sign-in event: pauses the networks and records the waiting flag. It clears the
			// selection when neither waiting nor holding a session, then refreshes and dismisses
			// dialogs.
			case 0:
				pauseNetworks();
				waitingForSession = ((SignInEvent)event).waiting;
				if (!waitingForSession && !client.hasSession()) {
					client.setActiveContact((ContactItem)null, (String)null, (ChannelUser)null);
				}
				updateStatusViews(true);
				dismissDialog();
				return;

			case 1:
				// The completed sign-in path imports contacts for new accounts that have
				// permission and restores the selection when waiting. It launches enabled
				// auto-launch add-ons, asks for location permissions, and opens the import or
				// profile screen for new accounts.
				if (client.isNewAccount() && PermissionHelper.hasReadContacts()) {
					client.runOnWorker(() -> client.importContacts());
				}
				if (waitingForSession) {
					client.restoreActiveContact();
				}
				updateStatusViews(true);
				dismissDialog();

				for (AddOn addOn : AppGlobals.getAddOnRegistry().getAddOns(AddOnType.AutoLaunch)) {
					addOn.refresh();
					if (addOn.isEnabled()) {
						Intent intent = addOn.getIntent();
						intent.setFlags(intent.getFlags() & ~0x20000 | 0x4000000);
						startActivity(intent);
					}
				}

				waitingForSession = false;
				checkPermissions();
				if (client.isNewAccount()) {
					if (PermissionHelper.hasReadContacts()) {
						startActivityForResult(ImportUsersActivity.createIntent(this, true, false, null), 11);
					} else if (!ChannelsExperiment.isEnabled()) {
						startActivity(ProfileActivity.createIntent(this));
					}
				}
				return;

			case 2: {
				AccountCodeEvent codeEvent = (AccountCodeEvent)event;
				int errorCode = codeEvent.getCode();
				// Account codes 1, 2 and 42 clear the selection and reopen sign-in with the code,
				// text and account JSON; other codes only refresh.
				if (errorCode == 2 || errorCode == 1 || errorCode == 42) {
					client.setActiveContact((ContactItem)null, (String)null, (ChannelUser)null);
					Intent intent = new Intent(this, SigninActivity.class);
					intent.addFlags(537001984);
					intent.putExtra("errorCode", errorCode);
					intent.putExtra("errorText", (String)event.getData());
					intent.putExtra("context", "error");
					Account account = (Account) codeEvent.getAccount();
					intent.putExtra("account", account.toJson().toString());
					intent.putExtra("mesh", account.isMesh());
					startActivity(intent);
				}
				updateStatusViews(true);
				dismissDialog();
				waitingForSession = false;
				pauseNetworks();
				return;
			}

			case 6:
			case 61:
			case 62:
				refreshOptionsMenu();
				return;

			case 7:
				if (client.getSelection().getContact() != null) {
					client.restoreActiveContact();
					updateStatusViews(true);
				}
				return;

			case 104:
				if (isResumed()) {
					ContactItem contact = (ContactItem)event.getData();
					showToast((CharSequence)ServiceLocator.getFormatter().getString("toast_recording_offline_limit_error")
							.replace("%user%", ContactIconBinder.getDisplayName(contact)));
				}
				return;

			case 105:
				if (isResumed()) {
					ContactItem contact = (ContactItem)event.getData();
					showToast((CharSequence)ServiceLocator.getFormatter().getString("toast_recording_inbox_limit_error")
							.replace("%user%", ContactIconBinder.getDisplayName(contact)));
				}
				return;

			case 15:
			case 52: {
				// Type 52 carries the count in its subtype; type 15 counts as 1 and so never shows
				// a toast, because only counts above 1 do.
				int count;
				if (52 == type) {
					count = event.getSubType();
				} else {
					count = 1;
				}
				if (count > 1) {
					showToast((CharSequence)ServiceLocator.getFormatter().getString("add_contact_added_many")
							.replace("%users%", NumberFormat.getInstance().format(count)));
				}
				return;
			}

			case 33:
				if (isResumed()) {
					ContactItem contact = (ContactItem)event.getData();
					showToast((CharSequence)ServiceLocator.getFormatter().getString("toast_mic_permission_error")
							.replace("%user%", ContactIconBinder.getDisplayName(contact)));
				}
				return;

			case 35:
				updateMessageBar();
				refreshOptionsMenu();
				return;

			case 38:
				Outlines.showToast("report_success", this);
				return;

			case 47: {
				ChannelEvent channelEvent = (ChannelEvent)event;
				if (!channelEvent.isHandled() && isResumed()) {
					channelEvent.markHandled();
					showChannelPasswordDialog(channelEvent.getChannel().getName(), false);
				}
				return;
			}

			case 70:
				showToast((CharSequence)ServiceLocator.getFormatter().getString("add_channel_added_many")
						.replace("%channels%", NumberFormat.getInstance().format(event.getSubType())));
				return;

			case 72:
				updateStatusViews(true);
				return;

			case 74:
				if (isResumed()) {
					Outlines.showToast("error_unknown", this);
				}
				return;

			case 78:
				if (isResumed()) {
					ContactItem contact = (ContactItem)event.getData();
					showToast((CharSequence)ServiceLocator.getFormatter().getString("toast_recording_device_error")
							.replace("%user%", ContactIconBinder.getDisplayName(contact)));
				}
				return;

			case 89: {
				int result = event.getSubType();
				if (result == 1) {
					Outlines.showToast("add_channel_error_does_not_exist", this);
					return;
				}
				if (result == 2) {
					Outlines.showToast("add_channel_error", this);
				}
				return;
			}

			case 100:
				updateKeyEventRouting();
				checkPermissions();
				refreshOptionsMenu();
				return;

			case 123: {
				ContactPickEvent pickEvent = (ContactPickEvent)event;
				if (isResumed()) {
					// The pick is handled only while resumed; otherwise the event stays unhandled.
					pickEvent.markHandled(); client.handlePrompt();
				}
				return;
			}

			case 153: {
				// The emergency exit starts only while this screen is resumed.
				if (!isResumed()) {
					return;
				}
				EmergencyStatusEvent emergencyEvent = (EmergencyStatusEvent)event;
				EmergencyExit.startEmergencyExit(this, ExitMethod.OTHER, emergencyEvent.getContact(), emergencyEvent.getEmergencyId(),
						emergencyEvent.getChannelUser(), emergencyEvent.getPending());
				return;
			}

			case 21:
				waitingForSession = ((SignOutEvent)event).waiting;
				updateStatusViews(true);
				dismissDialog();
				return;

			case 22:
				if (!waitingForSession && !client.hasSession()) {
					client.setActiveContact((ContactItem)null, (String)null, (ChannelUser)null);
				}
				updateStatusViews(true);
				dismissDialog();
				waitingForSession = false;
				pauseNetworks();
				return;

			case 23:
				if (!waitingForSession && !client.hasSession()) {
					client.setActiveContact((ContactItem)null, (String)null, (ChannelUser)null);
				}
				updateStatusViews(true);
				dismissDialog();
				pauseNetworks();
				return;

			case 24:
				pauseNetworks();
				return;

			case 25: {
				ClientSession client2 = ServiceLocator.getClient();
				if (client2 != null) {
					// Window flag 128 is kept while resumed with an outgoing message and cleared
					// otherwise; the lock-screen flags are then reapplied.
					if (isResumed() && client2.getAudio().getOutgoingMessage() != null) {
						getWindow().addFlags(128);
					} else {
						getWindow().clearFlags(128);
					}
				}
				updateWindowFlags();
				return;
			}

			case 26:
				if (data instanceof Channel) {
					importUsers((Channel)data);
				}
				return;

			case 27:
				if (!ChannelsExperiment.isEnabled()) {
					Outlines.showToast("add_channel_added", this);
				}
				return;

			default:
				return;
		}
	}

	@Override
	public void onSpeakerChanged(boolean enabled) {
		// The speaker-change callback is passed to every panel as a power-save change with the
		// same flag.
		EventListener.super.onSpeakerChanged(enabled);
		if (panels != null) {
			for (ActivityPanel panel : panels) {
				panel.onPowerSaveChanged(enabled);
			}
		}
	}

	/**
	 * Looks the id up only among contacts, not recents, and opens it in NORMAL mode; unknown ids
	 * are ignored.
	 */
	public void openTalkScreen(String contactId, String subChannelId, ChannelUser channelUser) {
		ClientSession client = ServiceLocator.getClient();
		if (client == null) {
			return;
		}

		ContactItem contact = client.getContacts().findById(contactId);
		if (contact != null) {
			openContact(contact, subChannelId, channelUser, MessageListMode.NORMAL);
		}
	}

	/**
	 * Keeps at most one progress dialog. A non-null text shows it or updates it, and recreates it
	 * when the spinner mode changes. A null text dismisses it.
	 */
	private void showProgress(String text, boolean progress, boolean cancel) {
		if (text != null) {
			SignalDialog current = progressDialog;
			if (current != null && progress != current.showsProgress) {
				current.dismiss();
				progressDialog = null;
			}
			ProgressDialogController controller = progressDialog;
			if (controller == null) {
				SignInProgressDialog signIn = new SignInProgressDialog(this);
				progressDialog = signIn;
				signIn.show(this, text, ServiceLocator.getFormatter().getString("button_cancel"), progress, cancel, isLightTheme());
			} else {
				controller.setMessage((CharSequence)text);
				SignalDialog dialog = progressDialog;
				if (dialog.dialog != null) {
					dialog.setCancelEnabled(cancel);
				}
			}
		} else {
			SignalDialog current = progressDialog;
			if (current != null) {
				current.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Fixed answers to the base activity: never a tablet layout, and always a side menu and a
	 * toolbar.
	 */
	@Override
	protected boolean isTablet() {
		return false;
	}

	@Override
	protected boolean hasSideMenu() {
		return true;
	}

	@Override
	protected boolean usesToolbar() {
		return true;
	}
}
