/*
 * Runs the client's main screen: a three-page flipper (accounts, contacts, talk) plus a message
 * bar for connection errors and sign-in progress. updateFlipper picks the page from the session's
 * sign-in, connecting and talk-context state. Intents, client events, menu choices and activity
 * results arrive through handleIntent, onEvent, onOptionsItemSelected and onActivityResult; these
 * change session state, then updateFlipper, updateMessageBar and updateMenu redraw. finishCreate
 * builds the UI once, guarded by isCreating, after application initialization. updateForeground
 * resumes or pauses pages on foreground changes and may open permission screens. A static weak
 * reference lets static helpers reach the live instance.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.beltator.shared.databinding.ActivityAppBinding;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ConfigItem;
import com.seldezo.client.core.ConnectChannelRunnable;
import com.seldezo.client.core.ConnectChannelTask;
import com.seldezo.client.core.ErrorState;
import com.seldezo.client.core.Log;
import com.seldezo.client.core.NotificationHandler;
import com.seldezo.client.core.PrimaryEndpoint;
import com.seldezo.client.core.SecondaryEndpoint;
import app.lifecycle2.ResultCallback;
import com.seldezo.client.core.ScreenMode;
import com.seldezo.client.core.analytics.SignInContext;
import com.seldezo.client.core.TalkContext;
import com.seldezo.client.core.Transmission;
import com.seldezo.client.core.emergency.EmergencyManager;
import com.seldezo.client.core.events.ChannelEvent;
import com.seldezo.client.core.events.ContactEvent;
import com.seldezo.client.core.events.ContactRequest;
import com.seldezo.client.core.events.DisconnectEvent;
import com.seldezo.client.core.events.TimedEvent;
import com.seldezo.client.core.events.PromptEvent;
import com.seldezo.client.core.events.ServiceHandleEvent;
import com.seldezo.client.core.events.SignInStartedEvent;
import com.seldezo.client.core.emergency.ExitMethod;
import com.seldezo.client.core.tracking.ProfileEvents;
import com.seldezo.core.CoreConstants;
import com.seldezo.core.CoreServices;
import com.seldezo.core.ErrorReporter;
import com.seldezo.core.LocationPermissions;
import com.seldezo.core.SelectionSource;
import com.seldezo.core.icons.IconColor;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.core.signin.SignInInfo;
import com.seldezo.platform.AppHost;
import com.seldezo.platform.AppMode;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ContactSearchHandler;
import com.seldezo.platform.ExternalLauncher;
import com.seldezo.platform.PlatformInfo;
import com.seldezo.platform.Strings;
import com.seldezo.core.UiRunner;
import com.seldezo.client.core.PttButton;
import com.seldezo.platform.plugins.PluginRegistry;
import com.seldezo.platform.ptt.ButtonSource;
import com.seldezo.ui.favorites.FavoritesManager;
import com.seldezo.ui.features.UiFlags;
import com.seldezo.ui.locationtracking.LocationTrackingActivity;
import com.seldezo.ui.messages.AppMessage;
import com.seldezo.ui.messages.AppMessageKind;
import com.seldezo.ui.notifications.PersistentNotificationBar;
import com.seldezo.ui.overlay.OverlayControllerHolder;
import com.seldezo.ui.settings.root.SettingsRootActivity;
import com.seldezo.ui.status.StatusHelper;

import app.contacts.AdhocConversation;
import app.contacts.ChannelInvite;
import app.contacts.ChannelUser;
import app.contacts.Contact;
import app.contacts.ContactList;
import app.contacts.User;
import com.seldezo.ui.fontscale.FontScaleHelper;
import com.seldezo.client.core.messages.VoiceMessage;
import app.chatitems.ChatItem;
import app.accounts.state.ContactDisplay;
import com.seldezo.ui.SignInReason;
import com.seldezo.client.accounts.Account;
import lib.core.events.AppEvent;
import com.seldezo.client.core.events.AccountCodeEvent;
import shared.notifications.NotificationCounter;
import com.seldezo.client.core.SettingsProvider;
import base.client.state.UiState;
import lib.core.strings.LocalizedStrings;
import lib.core.util.AppStartup;
import common.core.util.BooleanHolder;
import common.core.util.StringHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The activity is also the app host and the listener for view actions and application events:
 * SeldezoBaseApplication.addListener registers it in finishCreate, and onDestroy removes it.
 * onAction, onInitialized and postToUi are the entry points those roles add.
 */
@SuppressLint("InflateParams")
public class MainActivity extends SeldezoActivity implements AppHost, ViewActionListener, EventListener {
    public static final int defaultValue = 0;

    /**
     * Set in onCreate after any older instance has been finished. onDestroy clears it only while
     * it still refers to that same instance. Because it is weak, getInstance can return null once
     * the activity is collected, and the static openers then fall back to launching an intent.
     */
    private static WeakReference<MainActivity> currentActivity;
    /**
     * Two flags from a view model, bound to the layout in finishCreate. Expanded is raised while a
     * permission request or the location screen is pending. Together with muted, it stops
     * updateForeground from asking again. Both are cleared 500 ms after the activity returns to
     * the foreground, and both survive recreation through onSaveInstanceState under the
     * skipAllPermissionsOnResume and deferStandardPermissionsOnResume keys.
     */
    private ToggleStateViewModel permissionState;

    /**
     * Notification-count subscription, alive only between onResume and onPause; each side disposes
     * the previous one before replacing or dropping it.
     */
    private Disposable updateSubscription;
    /**
     * Holds the menu badge and toolbar change subscriptions made in finishCreate; a later
     * finishCreate disposes the old set first, and onDestroy disposes it.
     */
    private CompositeDisposable subscriptions;

    /**
     * True from onCreate until finishCreate starts building the UI. While it is set,
     * buildMenuItems returns nothing, updateVisibility hides the flipper, onResume skips
     * resumeSession, onPostResume retries finishCreate, back finishes the activity, and finish
     * launches the plugin startup intents.
     */
    private boolean isCreating;
    /**
     * Copied from the pending flag of the events handled as codes 0 and 21, and cleared on codes
     * 1, 2 and 22. While set, updateFlipper neither falls back to the accounts page nor clears the
     * contact selection during sign-in.
     */
    private boolean awaitingSignIn;
    /**
     * Bundle passed to onCreate. Null means a fresh start, and only then does finishCreate show
     * the slave-mode about screen, replay the launch intent through handleIntent and auto sign in
     * for invitations.
     */
    private Bundle savedState;
    /**
     * Makes the first page switch in updateFlipper run even when the flipper already shows the
     * target child, so that page still gets setShown, onBeforeShow and onShown once.
     */
    private boolean initialFlip;
    // Main UI
    private LinearLayoutEx rootLayout;
    private TextView errorText;
    private ViewFlipper flipper;
    /**
     * Indexed like the flipper's children: 0 accounts, 1 contacts, 2 talk. Code throughout tests
     * displayed child 2 to mean the talk page, so this order and the layout order must stay in
     * step.
     */
    private ScreenPage[] pages;
    private ContactsPage accountsPage;
    private ContactUpdater contactsPage;
    private ChatScreen talkPage;
    // Message
    private SlidingLinearLayout messageBar;
    private ImageView messageIcon;
    private ProgressBar messageProgress;
    private TextView messageName;
    private TextView messageInfo;
    private View cancelButton;
    private View signInButton;
    private PersistentNotificationBar persistentNotification;
    /**
     * Last list built by buildMenuItems; updateMenu compares the new list with it so the options
     * menu is invalidated only when items differ.
     */
    private ArrayList<AppBarItem> menuItems;
    // Misc
    private boolean isActive;
    /**
     * Created and bound in finishCreate when a client exists, unbound in onDestroy; updateFlipper
     * does nothing while it is null.
     */
    private ServiceConnector serviceConnection;
    /**
     * Carries message 1, sent 10 s after finishCreate when the service has not been created yet
     * and leading to checkServiceStart, and message 2, the one-second status refresh tick.
     */
    private ContactSearchHandler handler;
    private BroadcastReceiver receiver;
    /**
     * True while a message-2 tick is queued; scheduleStatusRefresh starts and stops the ticks, and
     * handleMessage requeues them only while this is set.
     */
    private boolean isStatusTimerRunning;
    /**
     * True for about two seconds after a setup, welcome or sign-in screen is launched, keeping the
     * flipper invisible and home-up off so the main screen does not flash behind it.
     */
    private boolean transientState;
    /**
     * Set when the settings screen is launched and cleared by onUserLeaveHint or a failed launch;
     * while set, a forced updateKeyState does not call listenToHotKeys.
     */
    private boolean isSettingsOpen;
    /**
     * Distinguishes a request-code-25 result from the location screen from other code-25 screens,
     * since settings and the problem report use the same code; it is saved and restored with the
     * instance state.
     */
    private boolean isLocationScreenOpen;

    /**
     * Does nothing when the value is unchanged. Turning it on schedules a reset after 2000 ms;
     * that nested call flips the state off and updates visibility itself, and the posted lambda
     * then updates visibility again.
     */
    private void showTransient(boolean value) {
        if (transientState == value) {
            return;
        }

        transientState = value;

        updateVisibility();

        if (value) {
            SeldezoBaseApplication.getInstance().postOnMainThread(() -> {
                showTransient(false);
                updateVisibility();
            }, 2000);
        }
    }

    /**
     * Needs both the contact and a recent that serializes to JSON; otherwise nothing opens.
     * Request code 40 is the same one openLocation uses.
     */
    public static void openLocationRecent(Activity activity, ChatItem recentRef, Contact contact) {
        if ((contact == null) || (recentRef == null)) {
            return;
        }
        JSONObject recent = recentRef.toJson();
        if (recent == null) {
            return;
        }
        Intent intent = new Intent(activity, LocationActivity.class);
        intent.putExtra("recent", recent.toString());
        intent.putExtra("contact", contact.toJson().toString());
        activity.startActivityForResult(intent, 40);
    }

    /**
     * Each active page is deactivated (onActiveChanged only for pages that were active), then
     * every page is paused. Without a client the talk-screen flag and the screen mode are left
     * alone.
     */
    private void pauseAllPages() {
        ScreenPage[] list = pages;
        if (list != null) {
            for (ScreenPage page : list) {
                if (page.isActive) {
                    page.isActive = false;
                    page.onActiveChanged();
                }
                page.pause();
            }
        }

        ClientSession client = AppServices.getClient();
        if (client == null) {
            return;
        }

        AppServices.getStatusBar().setTalkScreenVisible(false);
        client.setScreenMode(null);
    }

    /**
     * When not forced it skips while the talk page is shown. It needs a current transmission and a
     * button: the transmission's own, or the active button unless the source is Emergency. For
     * Screen and Vox buttons, only an unforced call listens to hot keys. Otherwise the
     * transmission contact is compared with the button's values 0 and 1 for this account, and the
     * toggle, disabled and settings checks apply when forced.
     */
    private void updateKeyState(boolean force) {
        ClientSession client = AppServices.getClient();
        if (client == null) {
            return;
        }
        if (!force) {
            android.widget.ViewFlipper view = flipper;
            if ((view != null) && (view.getDisplayedChild() == 2)) {
                return;
            }
        }
        Transmission ts = client.getAudio().getCurrent();
        if (ts == null) {
            return;
        }
        PttButton channel = (PttButton) ts.getButton();
        if ((channel == null) && (ts.getSource() != ButtonSource.Emergency)) {
            channel = AppServices.getButtons().getActiveButton();
        }
        if (channel == null) {
            return;
        }
        // A member contact suppresses the unforced call, while a forced call behaves the same
        // whether or not the contact matched: it listens only when settings are closed and the
        // button is neither toggle nor disabled.
        if ((channel.getHandler() != ButtonSource.Screen) && (channel.getHandler() != ButtonSource.Vox)) {
            ContactList contacts = client.getContacts();
            String accountId = client.getAccount().getId();
            Contact target = ts.getContact();
            boolean member = false;
            Contact user0 = contacts.findById(channel.getValue(0, accountId));
            Contact current = target;
            if (current.sameAs(user0)) {
                member = true;
            } else if (current.sameAs(contacts.findById(channel.getValue(1, accountId)))) {
                member = true;
            }
            if (member) {
                if (force && !isSettingsOpen && !channel.isToggle() && !channel.isDisabled()) {
                    client.listenToHotKeys();
                }
                return;
            }
            if (!force) {
                client.listenToHotKeys();
            } else if (!isSettingsOpen && !channel.isToggle() && !channel.isDisabled()) {
                client.listenToHotKeys();
            }
            return;
        }
        if (!force) {
            client.listenToHotKeys();
        }
    }

    /**
     * Runs on resume and after creation. updateForeground comes first, and if it opened a
     * permission or location screen the rest waits for the next resume. Then come display info and
     * screen mode, a pending channel password, the one-time auto-start note, and setup, welcome or
     * sign-in routing, each of which can stop it early. Finally the page and persistent
     * notification are refreshed.
     */
    private void resumeSession() {
        if (isFinishing()) {
            return;
        }

        BooleanHolder result = new BooleanHolder();
        updateForeground(result);
        if (result.get()) {
            return;
        }

        scheduleStatusRefresh();

        ClientSession client = AppServices.getClient();
        SettingsProvider settings = AppServices.getConfig();
        if (client == null) {
            // The missing client is only logged; the later steps check the client again and skip
            // their own work.
            AppServices.getLogger().error("(APP) Can't finish resume");
        }

        if (client != null) {
            client.setDisplayInfo(ListViewHelper.getWindowState());
            ChatScreen talk = talkPage;
            client.setScreenMode((talk != null) && talk.isShown ? talk.getMode() : null);
        }

        // Marking the event handled keeps the code-47 handler in onEvent from showing the same
        // password dialog a second time.
        ChannelEvent conn = SeldezoBase.getInstance().getPendingChannelEvent();
        if (conn != null) {
            conn.markHandled();
            showChannelPasswordDialog(conn.getChannel().getName(), false);
            return;
        }

        // The note is shown once: the setting is written when the dialog is built. The method
        // still returns when a dialog is already showing, so the routing below waits for a later
        // resume.
        if (!settings.contains("autoRunNoteDisplayed") && SeldezoBase.getInstance().isAutoStarted()) {
            // Show auto run message.
            if (isActivityAlive() && !isFinishing() && !isDialogShowing()) {
                SettingsProvider config = AppServices.getConfig();
                LocalizedStrings sl = AppServices.getStrings();
                String title = sl.get("app_started_automatically");
                String text = sl.get("app_started_automatically_note");
                DialogBuilder dlg = new DialogBuilder(true, true, true);
                dlg.setMessage(text);
                setDialog(dlg.create(this, title, null, false));
                config.setBoolean("autoRunNoteDisplayed", true);
                dlg.setPositiveButton(sl.get("button_ok"), new CloseNoteListener(dlg));
                dlg.setNegativeButton(sl.get("button_settings"), new OpenSettingsListener(this, dlg));
                dlg.show();
                ListViewHelper.applyDialogTheme(dlg.dialog, true);
            }
            return;
        }

        if (client != null) {
            ClientSession session = AppServices.getClient();
            if (session != null) {
                Intent intent = getIntent();
                // Launches carrying com.seldezo.fromAso skip the setup, welcome and sign-in screens,
                // since handleIntent signs in directly.
                if ((intent == null) || !intent.hasExtra("com.seldezo.fromAso")) {
                    ScreenPage page = currentPage();
                    if ((page == null) || page.canShowPopups()) {
                        // Built with the none state only to ask isBlankName, which chooses between
                        // the welcome screen and the sign-in screen below.
                        ContactDisplay tasks = new ContactDisplay(session, app.accounts.state.NoneType.INSTANCE);
                        if (!session.getAppInfo().isSetupComplete()) {
                            // Setup is launched only in standalone mode; its result arrives as
                            // request code 26, and onActivityResult finishes the activity if setup
                            // is still incomplete.
                            if (AppMode.isStandalone()) {
                                // Show initial setup screen.
                                Intent setup = new Intent(this, InitialSetupActivity.class);
                                setup.putExtra("add_account_on_success", true);
                                if (startActivityLegacy(setup, 26)) {
                                    showTransient(true);
                                } else {
                                    // If the setup screen cannot be started, the main UI is
                                    // dropped and the fallback error view replaces it.
                                    rootLayout = null;
                                    showErrorView();
                                }
                            }
                        } else if (!session.isSigningIn() && !session.getAccounts().getDefaultAccount().isValid()
                                && (session.getAccounts().getCount() < 1)) {
                            // Show the welcome or the sign-in screen.
                            if (!tasks.isBlankName() && !((Set<?>) PluginRegistry.get().getRestrictions()
                                    .getValue()).contains(CoreConstants.zwSignIn)) {
                                AppServices.getLogger().info("Show the welcome screen");
                                Intent welcome = SeldezoBaseApplication.getInstance().getWelcomeIntent();
                                if ((welcome != null) && startActivityLegacy(welcome, 1)) {
                                    showTransient(true);
                                }
                            } else if (openSignIn()) {
                                showTransient(true);
                            }
                        }
                    }
                }
            }
        }

        // The page switch animates only when the activity is resumed.
        updateFlipper(isActivityResumed());
        updateNotification();
    }

    /**
     * Null when the flipper or pages are missing or the displayed index lies outside both the
     * child count and the array length.
     */
    private ScreenPage currentPage() {
        android.widget.ViewFlipper view = flipper;
        ScreenPage[] list = pages;
        if ((view == null) || (list == null)) {
            return null;
        }

        int i = view.getDisplayedChild();
        if ((i >= 0) && (i < view.getChildCount()) && (list.length > i)) {
            return list[i];
        } else {
            return null;
        }
    }

    /**
     * Joins the brand name and the page title with " - ", so brand "X" and title "Contacts" give
     * "X - Contacts"; without a title only the brand is used, and without a client the result is
     * empty. It feeds the toolbar title and onCreateDescription.
     */
    private String describeState() {
        ClientSession client = AppServices.getClient();
        if (client == null) {
            return "";
        }

        String text = client.getAppInfo().getBrandName();
        String title = titleText();
        if (!Strings.isEmpty(title)) {
            return text + " - " + title;
        }
        return text;
    }

    /**
     * Null while the UI is blocked. Page 0 uses the accounts title, page 1 the account's
     * credential display name when the UI flag is on and the name is not empty (else the session
     * user name), and page 2 the talk page's own title.
     */
    private String titleText() {
        if (isUiBlocked()) {
            return null;
        }
        android.widget.ViewFlipper view = flipper;
        if (view != null) {
            int page = view.getDisplayedChild();
            if (page == 0) {
                return (accountsPage != null) ? AppServices.getStrings().get("accounts_title") : null;
            } else if (page == 1) {
                ScreenPage contacts = contactsPage;
                if (contacts == null) {
                    return null;
                }
                String displayName = contacts.client.getAccount().getCredentials().getDisplayName();
                return ((Boolean) UiFlags.INSTANCE.enabled().getValue()) && !Strings.isEmpty(displayName)
                        ? contacts.client.getAccount().getCredentials().getDisplayName()
                        : contacts.client.getUserDisplayName();
            } else if (page == 2) {
                return (talkPage != null) ? talkPage.getTitle() : null;
            }
        }
        return null;
    }

    /**
     * The action matches the filter registered for ShowContactReceiver in finishCreate, so this
     * intent is meant for the running activity.
     */
    public static Intent createHistoryIntent(String userId) {
        Intent intent = new Intent(showContactAction());
        intent.putExtra("com.seldezo.openHistoryScreen", true);
        intent.putExtra("com.seldezo.id", userId);
        return intent;
    }

    static String showContactAction() {
        return SeldezoBaseApplication.getInstance().getPackageName() + ".ShowContact";
    }

    /**
     * True when there is no layout, as after showErrorView or finish, when the error reporter
     * holds a fatal error, or when the toolbar helper is not ready; page switching, titles and
     * most menu items wait while it holds.
     */
    private boolean isUiBlocked() {
        ActionBarController dialog = getToolbarHelper();
        ErrorReporter error = AppServices.getErrorReporter();
        // No layout, a fatal error or a modal dialog
        return (rootLayout == null) || ((error != null) && (error.getError() != null)) || ((dialog != null) && !dialog.isReady());
    }

    // Main activity singleton
    public static MainActivity getInstance() {
        WeakReference<MainActivity> ref = currentActivity;
        return ref != null ? ref.get() : null;
    }

    /**
     * Does nothing without a client. If this activity is no longer alive, the extras are copied
     * onto the main intent and relaunched from the UI handler. The checks run in a fixed order and
     * most return at the first match. Invitation or channel-connection extras and the sign-in
     * scope are checked last, and both can apply to one intent.
     */
    private void handleIntent(Intent intent, boolean afterCreate) {
        if (AppServices.getClient() == null) {
            return;
        }

        if (!isActivityAlive() || isFinishing()) {
            Intent main = AppServices.getMainIntent();
            if (main != null) {
                main.putExtras(intent);
                AppServices.getUiHandler().post(new StartActivityRunnable(main));
            }
            return;
        }

        if (intent.getBooleanExtra("com.seldezo.fromUpdate", false)) {
            showUpdateDialog();
            return;
        }

        // Sign in from ASO
        if (intent.getBooleanExtra("com.seldezo.fromAso", false)) {
            startAsoLink(intent.getStringExtra("com.seldezo.networkUrl"), intent.getStringExtra("com.seldezo.key"),
                    (SignInContext) intent.getSerializableExtra("com.seldezo.SignInInfo"));
            return;
        }

        // Notifications
        if (intent.getBooleanExtra("com.seldezo.fromNotification", false)) {
            String name = intent.getStringExtra("com.seldezo.name");
            boolean openHistory = intent.getBooleanExtra("com.seldezo.openHistoryScreen", true);
            boolean isChannel = intent.getBooleanExtra("com.seldezo.channel", false);
            String accountId = intent.getStringExtra("com.seldezo.accountId");
            boolean connect = intent.getBooleanExtra("com.seldezo.connectChannel", false);
            if (name != null) {
                ClientSession client = AppServices.getClient();
                if (client != null) {
                    AppServices.getLogger().info("Clicked on notification for " + (isChannel ? "channel " : "user ") + name);
                    Account account = client.getAccount();
                    // With no account id in the intent the current account's id is used, so a
                    // blank id is treated as this account.
                    if (Strings.isEmpty(accountId)) {
                        accountId = account.getAccountId();
                    }
                    if (!Strings.isEmpty(accountId)) {
                        NotificationHandler list = com.seldezo.platform.ServiceLocator.getNotifications();
                        AppServices.getLogger().info("(NOTIFICATION) Attempting to remove notification for " + (!isChannel ? "user " : "channel ") + name);
                        list.showAlert(name, isChannel, accountId);
                        if (!account.matches(accountId)) {
                            if (afterCreate) {
                                SeldezoBase.getInstance().openAccountSettings();
                            }
                            client.postEvent(new ContactEvent(accountId));
                        } else if (client.isSignedIn() || client.isConnecting()) {
                            ContactList contacts = client.getContacts();
                            Contact contact = isChannel ? contacts.findChannel(name) : contacts.findUser(name);
                            if (contact != null) {
                                AppServices.getLogger().info("Activate contact: " + contact);
                                if (connect) {
                                    client.runOnClientThread(new ConnectChannelTask(client, name, null));
                                }
                                client.activateContact(contact, null, null, openHistory, SelectionSource.None);
                            }
                            if (!client.isSignedIn()) {
                                client.signIn();
                            }
                        }
                    }
                }
            }
            return;
        }

        // Outside the notification branch, the history flag defaults to false; inside it, it
        // defaulted to true.
        if (intent.getBooleanExtra("com.seldezo.openHistoryScreen", false)) {
            openHistory(intent.getStringExtra("com.seldezo.id"));
            return;
        }

        if (intent.getBooleanExtra("com.seldezo.openTalkScreen", false)) {
            SelectionSource selectionSource = (SelectionSource) intent.getSerializableExtra("com.seldezo.contactSelectionSource");
            openTalk(intent.getStringExtra("com.seldezo.id"), intent.getStringExtra("com.seldezo.subchannel"),
                    ChannelUser.create(intent.getStringExtra("com.seldezo.channelUser"), null,
                            intent.getIntExtra("com.seldezo.channelUserRoles", 0)),
                    selectionSource);
            return;
        }

        if (intent.getBooleanExtra("com.seldezo.unlockScreen", false)) {
            ListViewHelper.unlockScreen("showUi");
            return;
        }

        // Both values may be null here; they are handed to the session as they are, and sign-in
        // starts unless it is already under way or done.
        if (intent.hasExtra("com.seldezo.contactInvitation") || intent.hasExtra("com.seldezo.channelConnection")) {
            String ci = intent.getStringExtra("com.seldezo.contactInvitation");
            String cc = intent.getStringExtra("com.seldezo.channelConnection");
            String[] ch = intent.getStringArrayExtra("com.seldezo.channelHashes");
            ClientSession client = AppServices.getClient();
            if (client != null) {
                client.addContactInvitation(ci, ch);
                client.addChannelConnection(cc);
                if (!client.isSigningIn() && !client.isSignedIn()) {
                    client.signIn();
                }
                // Only for intents that arrive later while the activity is hidden is the main
                // intent started to bring it forward.
                if (!afterCreate && !isActivityVisible()) {
                    startActivity(AppServices.getMainIntent());
                }
            }
        }

        if (intent.hasExtra("com.seldezo.SignInScope")) {
            if (accountsPage != null) {
                accountsPage.setSignInScope((SignInContext) intent.getSerializableExtra("com.seldezo.SignInScope"));
            }
        }
    }

    // Initialize.

    private void initViews() {
        ClientSession session = AppServices.getClient();
        if (session == null) {
            throw new RuntimeException("null client");
        }

        flipper = (ViewFlipper) rootLayout.findViewById(net.beltator.R.id.flipper);
        messageBar = (SlidingLinearLayout) rootLayout.findViewById(net.beltator.R.id.message);
        persistentNotification = new PersistentNotificationBar((SlidingLinearLayout) rootLayout.findViewById(net.beltator.R.id.persistent_notification));

        messageIcon = (ImageView) messageBar.findViewById(net.beltator.R.id.message_icon);
        messageProgress = (ProgressBar) messageBar.findViewById(net.beltator.R.id.message_progress);
        messageName = (TextView) messageBar.findViewById(net.beltator.R.id.message_name);
        messageInfo = (TextView) messageBar.findViewById(net.beltator.R.id.message_info);
        cancelButton = messageBar.findViewById(net.beltator.R.id.message_cancel);
        signInButton = messageBar.findViewById(net.beltator.R.id.message_signin);

        if ((flipper == null)
            || (messageBar == null)
            || (messageIcon == null)
            || (messageProgress == null)
            || (messageName == null)
            || (messageInfo == null)
            || (cancelButton == null)
            || (signInButton == null)) {
            throw new RuntimeException("broken layout");
        }

        ViewGroup accountsView;
        ViewGroup contactsView;
        ViewGroup talkView;
        // Any runtime failure while reading the children, including the broken-flipper check, is
        // rethrown with a "broken layout" message.
        try {
            accountsView = (ViewGroup) flipper.getChildAt(0);
            contactsView = (ViewGroup) flipper.getChildAt(1);
            talkView = (ViewGroup) flipper.getChildAt(2);
            if ((accountsView == null) || (contactsView == null) || (talkView == null)) {
                throw new RuntimeException("broken flipper");
            }
        } catch (RuntimeException ex) {
            throw new RuntimeException("broken layout " + ex.getMessage());
        }

        // Link movement lets links in error texts be tapped inside the message bar.
        messageInfo.setLinksClickable(true);
        messageInfo.setMovementMethod(LinkMovementMethod.getInstance());
        messageName.setLinksClickable(true);
        messageName.setMovementMethod(LinkMovementMethod.getInstance());

        accountsPage = new ContactsPage(this, accountsView, session);
        // The contacts and talk pages receive the saved state so they can restore themselves after
        // recreation.
        contactsPage = new ContactUpdater(this, contactsView, session, savedState);
        talkPage = new ChatScreen(this, talkView, session, savedState);

        pages = new ScreenPage[]{
            accountsPage,
            contactsPage,
            talkPage
        };

        flipper.setFocusMemory(true);

        cancelButton.setOnClickListener(new CancelSignInClickListener(session));
        signInButton.setOnClickListener(new SignInClickListener(session));

        ContactViews.setMenuIcon(cancelButton, "ic_cancel");
        ContactViews.setMenuIcon(signInButton, "ic_accept");
    }

    // Open contact.

    public static void openChannelProfile(Activity activity, String channelName, String token) {
        showProfile(activity, channelName, 0, token, ProfileEvents.Source.CHANNEL);
    }

    public static void openChannelAdmin(Activity activity, String channelName, int type) {
        Intent intent = new Intent(activity, ChannelAdminUserListActivity.class);
        intent.putExtra("channel_name", channelName);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Looks the id up in contacts first, then in recents, using the recent's record. When neither
     * has it nothing opens.
     */
    final void openHistory(String userId) {
        ClientSession client = AppServices.getClient();
        if (client == null) {
            return;
        }
        Contact user = client.getContacts().findById(userId);
        if (user == null) {
            ChatItem recent = client.getRecents().findItem(userId);
            if (recent != null) {
                user = recent.getRecord();
            }
        }
        if (user != null) {
            showContact(user, null, null, ChatScreen.Mode.HISTORY);
        }
    }

    /**
     * Returns false when no instance is live so the caller can use another route; otherwise the
     * intent is handed to the UI thread and true is returned.
     */
    public static boolean deliverIntent(Intent intent) {
        Activity activity = getInstance();
        if (activity != null) {
            activity.runOnUiThread(new DeliverIntentRunnable(intent));
            return true;
        }
        return false;
    }

    /**
     * True only when the location tracking screen was started. It is skipped without a session,
     * when tracking is off, when the screen was already shown once, when both location permissions
     * are granted, or for a background check while a permission request is pending. Success raises
     * both flags so updateForeground does not prompt again.
     */
    private boolean checkLocationPermission(boolean background) {
        ClientSession session = AppServices.getClient();
        if ((session == null) || (background && permissionState.getExpanded())) {
            return false;
        }
        if (!session.isLocationTrackingEnabled()) {
            return false;
        }
        if (AppServices.getSettings().getBoolean("backgroundLocationTrackingShown")) {
            AppServices.getLogger().info("(LOCATION) Not asking for access to background location as it was previously declined");
            return false;
        }
        if (LocationPermissions.hasLocation() && LocationPermissions.hasBackgroundLocation()) {
            return false; // already granted
        }
        boolean started = startActivityLegacy(new Intent(this, LocationTrackingActivity.class), 25);
        if (started) {
            isLocationScreenOpen = true;
            permissionState.setExpanded(true);
            permissionState.setMuted(true);
        }
        return started;
    }

    /**
     * Only contacts passing the flag-eight check in the current limited mode receive a location;
     * others get a denial runnable. The result runnables are posted 200 ms later and are dropped
     * while the client shuts down.
     */
    public static void sendLocation(final Contact contact, final double contactLat, final double contactLon,
                                    final String contactDescription, final double myLat, final String myName) {
        ClientSession client = AppServices.getClient();
        if (client == null) {
            return;
        }
        if (contact == null) {
            return;
        }
        if (contact.hasFlagEight(client.isLimitedMode())) {
            client.sendLocation(contact, contactLat, contactLon, contactDescription, myLat, myName, new com.seldezo.client.core.LocationCallback() {

                @Override
                public void onSuccess() {
                    if (client.isShuttingDown()) {
                        return;
                    }

                    AppServices.getUiHandler().postDelayed(LocationToast.INSTANCE, 200);
                }

                @Override
                public void onError() {
                    if (client.isShuttingDown()) {
                        return;
                    }

                    AppServices.getUiHandler().postDelayed(new LocationFailedToast(contact), 200);
                }
            });

        } else {
            AppServices.getUiHandler().postDelayed(new LocationDeniedRunnable(contact), 200);
        }
    }

    // Display an error message.

    private void showErrorView() {
        // If even the fallback layout fails, errorText stays null, and onRefreshEnd then skips
        // filling it in.
        rootLayout = null;
        try {
            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            layout.setGravity(Gravity.CENTER);
            errorText = new TextView(this);
            layout.addView(errorText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            setContentView(layout);
        } catch (Throwable ex) {
            errorText = null;
        }
    }

    /**
     * The main view brought up to date (BooleanStateConsumer, while its state is true): the page
     * the session's state calls for (slid to when transition is set; updateFlipper shows the
     * pages again), then the PTT key state (on the talk page too when force is set).
     */
    void updateMainView(boolean transition, boolean force) {
        updateFlipper(transition);
        updateKeyState(force);
    }

    /**
     * The main screen's contents hidden (BooleanStateConsumer, while its state is false), as
     * updateFlipper hides them without a session; updateMainView shows them again.
     */
    void showEmptyView() {
        LinearLayoutEx root = rootLayout;
        if (root != null) {
            root.setVisibility(View.INVISIBLE);
        }
    }

    /** The talk page's lock-screen flags, as the settings now say (after the settings screen). */
    private void applyWindowFlags() {
        android.widget.ViewFlipper view = flipper;
        setShowOnLockScreen((view != null) && (view.getDisplayedChild() == 2)
                && (Boolean) AppServices.getConfig().disableLockScreen().getValue(), false, false, true);
    }

    // Show the blocking message.

    private void showMessage(String message, boolean indeterminate, boolean cancelable) {
        if (message != null) {
            showProgress(message, indeterminate ? new CancelProgressListener(this) : null);
            BaseDialogController dlg = getProgressDialog();
            if ((dlg != null) && (dlg.dialog != null)) {
                dlg.setCancelable(cancelable);
            }
        } else {
            hideProgress();
        }
    }

    // Open the sign-in screen.

    private boolean openSignIn() {
        Intent intent = new Intent(this, SigninActivity.class);
        intent.putExtra("mesh", true);
        intent.putExtra("context", "accounts_no_accounts");
        intent.putExtra("welcome", true);
        return startActivityLegacy(intent, 1);
    }

    // Create UI.

    private void finishCreate(boolean window) {
        if (!isActivityAlive() || !isCreating || !SeldezoBaseApplication.getInstance().isInitialized()) {
            return;
        }
        ClientSession session = AppServices.getClient();
        ConfigItem settings = AppServices.getConfig();
        if (session == null) {
            AppServices.getLogger().error("(APP) Can't finish creating");
        } else if (((Set<?>) PluginRegistry.get().getRestrictions().getValue()).contains(CoreConstants.lockedOut)) {
            finish();
        } else {
            // Initialize UI.

            isCreating = false;
            long start = SystemClock.elapsedRealtime();

            // Font scale is applied before inflation so the layout is built with it.
            FontScaleHelper.applyFontScale(this);

            try {
                ActivityAppBinding binding = DataBindingUtil.setContentView(this, net.beltator.R.layout.activity_app);
                binding.setModel(permissionState);
                rootLayout = (LinearLayoutEx) findViewById(net.beltator.R.id.root);
            } catch (Throwable ex) {
                AppServices.getLogger().error("Can't load the main screen (" + ex.getClass() + "; " + ex.getMessage() + ")");
                AppStartup.report(ex);
                rootLayout = null;
            }

            if (rootLayout != null) {
                try {
                    initViews();
                } catch (Throwable ex) {
                    AppServices.getLogger().error("Can't init the main screen (" + ex.getClass() + "; " + ex.getMessage() + ")");
                    AppStartup.report(ex);
                    rootLayout = null;
                }
            }

            // Determine the state.

            if (savedState == null && !isUiBlocked() && session.isSlaveMode()) {
                AppServices.getLogger().info("App is in slave mode, launching the about screen");

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setClassName(SeldezoBaseApplication.getInstance().getPackageName(), AboutActivity.class.getName());
                intent.putExtra("hide_back", true);
                if (!window) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("no_animation", true);
                }
                startActivity(intent);
                finish();

            } else {
                if (isUiBlocked()) {
                    showErrorView();
                } else {
                    updateVisibility();
                    Intent intent = getIntent();
                    handler = new ContactSearchHandler(this);
                    // If the service has not been created 10 s from now, message 1 makes
                    // handleMessage ask the client to check the service start.
                    if (!Svc.isServiceCreated()) {
                        Handler timer = handler;
                        timer.sendMessageDelayed(timer.obtainMessage(1), 10000L);
                    }

                    // The launch intent is replayed only on a fresh start, so recreation does not
                    // repeat its actions.
                    if (savedState == null) {
                        handleIntent(intent, true);
                    }

                    if (!session.getTalkContext().isRestored()) {
                        session.setInitialState(false);
                    }

                    receiver = new ShowContactReceiver(this);
                    registerReceiver(receiver, new IntentFilter(showContactAction()));

                    talkPage.setStartupState(false);

                    registerStatusListeners();
                    SeldezoBaseApplication.addListener(this);

                    ClientSession client = AppServices.getClient();
                    if (client != null) {
                        AppServices.getLogger().info("(SVC) Connecting to the service");
                        serviceConnection = new ServiceConnector();
                        serviceConnection.bind(this, false);

                        Intent startIntent = getIntent();
                        String contact = startIntent.getStringExtra("com.seldezo.contactInvitation");
                        String[] hashes = startIntent.getStringArrayExtra("com.seldezo.channelHashes");
                        if (contact != null) {
                            client.addContactInvitation(contact, hashes);
                        }
                        String channel = startIntent.getStringExtra("com.seldezo.channelConnection");
                        if (channel != null) {
                            client.addChannelConnection(channel);
                        }

                        // Sign in.

                        if (savedState == null && !startIntent.getBooleanExtra("com.seldezo.disableAutoSignin", false)
                                && (contact != null || channel != null) && !client.isSignedIn()) {
                            client.signIn();
                        }

                        // A second, animated page update is posted 100 ms later, after the
                        // immediate unanimated one below.
                        SeldezoBaseApplication.getInstance().postOnMainThread(() -> updateFlipper(true), 100);
                    }

                    updateSubtitles();

                    // Pages are created, the first page is shown without animation, and then all
                    // pages are paused; updateForeground resumes them once the activity is really
                    // in the foreground.
                    for (ScreenPage page : pages) {
                        page.onCreated();
                    }

                    updateFlipper(false);

                    pauseAllPages();
                }

                // Runs for the error view as well, which is how the fallback text and icon get
                // filled in.
                onRefreshEnd();
                updateTitle();

                AppServices.getLogger().info("Activity ui update completed in " + (SystemClock.elapsedRealtime() - start) + " ms");

                // Restore state

                restoreDialog(savedState);

                // Report the contact shown on the current page.

                AppServices.setCurrentContactProvider(() -> {
                    Contact contact = null;
                    if (isActivityVisible() && (flipper != null) && (pages != null)) {
                        ClientSession svc = AppServices.getClient();
                        if ((svc != null) && (svc.isSignedIn() || svc.isConnecting())) {
                            int index = flipper.getDisplayedChild();
                            if (index >= 0) {
                                ScreenPage[] list = pages;
                                if (index < list.length) {
                                    contact = list[index].getCurrentContact();
                                }
                            }
                        }
                    }
                    return contact;
                });

                OverlayControllerHolder.Companion.get().start(getApplicationContext());

                // Old subscriptions are disposed before new ones are made, so a repeated build
                // does not double the observers.
                CompositeDisposable old = subscriptions;
                if (old != null) {
                    old.dispose();
                }
                ActionBarController dialog = getToolbarHelper();
                if (dialog != null) {
                    CompositeDisposable disposable = subscriptions = new CompositeDisposable();
                    io.reactivex.rxjava3.core.Observable badgeCount = PluginRegistry.Companion.getHost().getMenuBadgeCount()
                        .observeOn(AndroidSchedulers.mainThread());
                    PluginCountObserver observer = new PluginCountObserver(this);
                    Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
                    Action onComplete = Functions.EMPTY_ACTION;
                    disposable.add(badgeCount.subscribe(observer, onError, onComplete));
                    subscriptions.add(dialog.observeChanges().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ToolbarObserver(this), onError, onComplete));
                }
            }
        }

        // Runs even when no client was found or the activity finished; resumeSession follows only
        // if the activity is visible.
        updateMenu();

        if (isActivityVisible()) {
            resumeSession();
        }
    }

    /**
     * Home-up and the flipper are shown only when neither creation nor a transient launch is under
     * way; during either the flipper is invisible but keeps its layout space.
     */
    private void updateVisibility() {
        ViewFlipper view = flipper;
        if (view == null) {
            return;
        }

        setHomeUp(!isCreating && !transientState);

        view.setVisibility((isCreating || transientState) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Every page gets the current wide-screen layout mode; it runs only once pages and the layout
     * exist.
     */
    private void updateSubtitles() {
        ScreenPage[] list = pages;
        if ((list != null) && (rootLayout != null)) {
            for (ScreenPage page : list) {
                page.setLayoutMode(isWideScreen());
            }
        }
    }

    /**
     * Decides the bar from the session: signed in or no session means no bar. An error code other
     * than -1 shows the error text with a red icon; while reconnecting it adds a countdown and
     * Cancel. Signing in shows progress and Cancel, disabled while cancelling. Connecting shows
     * limits with a blue icon and Sign in. Else no bar.
     */
    private void updateMessageBar() {
        if (messageBar == null) {
            return;
        }

        ClientSession session = AppServices.getClient();
        boolean hasErrorBar = true;
        Drawable icon = null;
        boolean showProgress = false;
        boolean allowCancel = false;
        boolean cancelEnabled = true;
        boolean allowSignIn = false;
        CharSequence errorText = "";
        String errorTitle = "";

        // Connection status bar

        if ((session != null) && !session.isSignedIn()) {
            ErrorState error = session.getErrorState();
            int errorCode = error.getCode();

            LocalizedStrings sl = AppServices.getStrings();
            if (errorCode != -1) {
                errorText = error.getMessage();
                // An empty error message is replaced by the localized text for the code and the
                // account's server configuration.
                if (Strings.isEmpty(errorText)) {
                    errorText = sl.getErrorText(errorCode, session.getAccount().getServerConfig());
                }
                icon = IconFactory.getIcon("ic_error", IconColor.RED);

                // Offline
                if (session.isReconnecting()) {
                    // The delay is multiplied by 1000 before formatting, so a reconnect delay of 5
                    // is formatted as 5000 and rendered by formatDuration.
                    errorTitle = sl.get("reconnecting_in") + " " + sl.formatDuration(session.getReconnectDelay() * 1000) + ".";
                    allowCancel = true;
                }

                // Error
                else if ((errorCode != 18)
                    && (errorCode != 19)
                    && (errorCode != 21)
                    && (errorCode != 20)
                    && (errorCode != 1)
                    && (errorCode != 2)
                    && (errorCode != 12)
                    && (errorCode != 32)
                    && (errorCode != 33)
                    && (errorCode != 42)) {
                    allowSignIn = true;
                }
            } else if (session.isConnecting() && session.isSigningIn()) {
                // Signing in
                boolean cancelling = session.isCancellingSignIn();
                errorText = sl.get(cancelling ? "cancelling_sign_in" : "signing_in");
                cancelEnabled = !cancelling;
                showProgress = true;
                allowCancel = true;
            } else if (session.isConnecting() && !session.isSigningOut()) {
                // Limits
                errorText = sl.formatLimits(0, 0, true, true, true, false, false);
                icon = IconFactory.getIcon("ic_info", IconColor.BLUE);
                allowSignIn = true;
            } else {
                hasErrorBar = false;
            }
        } else {
            hasErrorBar = false;
        }

        if (hasErrorBar) {
            messageName.setText(errorText);
            messageName.scrollTo(0, 0);
            messageName.setVisibility(Strings.isEmpty(errorText) ? View.GONE : View.VISIBLE);
            messageInfo.setText(errorTitle);
            messageInfo.scrollTo(0, 0);
            messageInfo.setVisibility(Strings.isEmpty(errorTitle) ? View.GONE : View.VISIBLE);
            messageIcon.setImageDrawable(icon);
            messageIcon.setVisibility(icon != null ? View.VISIBLE : View.GONE);
            messageProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            cancelButton.setVisibility(allowCancel ? View.VISIBLE : View.GONE);
            cancelButton.setEnabled(cancelEnabled);
            signInButton.setVisibility(allowSignIn ? View.VISIBLE : View.GONE);
        }

        // Persistent notification

        if (hasErrorBar) {
            // While the error bar is up, the persistent notification is hidden so only one bar
            // shows.
            persistentNotification.show(null);
        }

        messageBar.setShown(hasErrorBar, isActivityVisible(), null);
        // Keeps the one-second tick alive while reconnecting so the countdown text stays current.
        scheduleStatusRefresh();
    }

    // "Failed" toast message

    static void showFailedToast(Contact contact, boolean isThrottled) {
        Svc.showToast(ListViewHelper.replaceWithStyledLink(
                AppServices.getStrings().get(isThrottled ? "toast_text_failed_throttled" : "toast_text_failed"), "%user%",
                UiUtils.getDisplayName(contact),
                ((Boolean) AppServices.appearance.darkTheme().getValue())
                        ? net.beltator.R.style.TextStyle_White_Link : net.beltator.R.style.TextStyle_Black_Link), null);
    }

    @SuppressLint("InlinedApi")
    private void updateFlipper(boolean transition) {
        if ((flipper == null) || !isActivityAlive() || isUiBlocked() || (serviceConnection == null)) {
            return;
        }

        updateTitle();

        ClientSession session = AppServices.getClient();
        ErrorReporter error = AppServices.getErrorReporter();

        boolean fatal = (error != null) && (error.getError() != null);
        boolean visible = (session != null) && !fatal;
        // Showing or hiding the whole layout disables the slide animation for this call, so a page
        // appearing with the layout is not animated in.
        if (visible != (rootLayout.getVisibility() == View.VISIBLE)) {
            rootLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            transition = false;
        }
        if (visible) {
            LocalizedStrings sl = AppServices.getStrings();
            int index = flipper.getDisplayedChild();
            String msg;
            boolean cancel;
            boolean progress;

            if (!session.isSigningIn() && !session.isSigningOut()) {
                if (!session.isSignedIn() && !awaitingSignIn && !session.isConnecting()) {
                    // A download message appears on the accounts page only while setup is
                    // downloading.
                    msg = session.isDownloadingSetup() ? sl.get("initial_setup_downloading") : null;
                    cancel = false;
                    index = 0;
                } else if (session.getTalkContext().getContact() != null) {
                    msg = null;
                    cancel = false;
                    index = 2;
                } else {
                    session.selectContact(null, null, null);
                    msg = null;
                    cancel = false;
                    index = 1;
                }
                progress = false;
            } else {

                // Determine the page.

                boolean connecting = session.isConnecting();
                if (connecting) {
                    if (session.getTalkContext().getContact() != null) {
                        index = 2;
                    } else if (index == 2) {
                        index = 1;
                    }
                    // Example while connecting without a talk contact: page 2 becomes 1, page 0 is
                    // lifted to 1 by the max, and page 1 stays.
                    index = Math.max(index, 1);
                }

                // While signing in or out without a connection or a pending sign-in, the selection
                // is cleared.
                if (!awaitingSignIn && !connecting && !session.isSigningOut()) {
                    session.selectContact(null, null, null);
                }

                if (!connecting) {
                    if (session.isSigningIn()) {
                        msg = sl.get(session.isCancellingSignIn() ? "cancelling_sign_in" : "signing_in");
                        cancel = !session.isCancellingSignIn();
                        progress = true;
                    } else {
                        msg = sl.get("signing_out");
                        cancel = false;
                        progress = false;
                    }
                } else {
                    msg = null;
                    cancel = false;
                    progress = false;
                }
            }

            // Update the flipper.

            SettingsProvider settings = AppServices.getConfig();
            // Showing over the lock screen is requested only for the talk page and only when the
            // setting allows it.
            setShowOnLockScreen(index == 2 && (Boolean) settings.disableLockScreen().getValue(), false, false, true);

            boolean animate = transition && isActivityVisible();
            if (AppServices.getClient() != null) {
                android.widget.ViewFlipper view = flipper;
                if ((view != null) && (pages != null)) {
                    int current = view.getDisplayedChild();
                    // Switches when the target differs from the displayed page, or on the first
                    // flip after creation.
                    if ((index >= 0) && (index < flipper.getChildCount()) && ((index != current) || initialFlip)) {

                        // Animation

                        initialFlip = false;
                        long duration = 0;
                        Animation out;
                        Animation in;
                        if (animate && isActivityVisible()) {
                            try {
                                in = AnimationUtils.loadAnimation(this, (index > flipper.getDisplayedChild()) ? net.beltator.R.anim.ani_in_from_right : net.beltator.R.anim.ani_in_from_left);
                                out = AnimationUtils.loadAnimation(this, (index > flipper.getDisplayedChild()) ? net.beltator.R.anim.ani_out_to_left : net.beltator.R.anim.ani_out_to_right);
                                // The 200 ms duration is applied to both animations and to
                                // extendSuppression, and is reused to delay the old page's
                                // onHidden.
                                long length = (int) 200.0F;
                                in.setDuration(length);
                                out.setDuration(length);
                                extendSuppression(length);
                                in.setInterpolator(new DecelerateInterpolator());
                                out.setInterpolator(new DecelerateInterpolator());
                                duration = length;
                            } catch (Throwable ex) {
                                in = null;
                                out = null;
                            }
                        } else {
                            in = null;
                            out = null;
                        }
                        flipper.setInAnimation(in);
                        flipper.setOutAnimation(out);

                        // The new page is marked shown before the flipper switches, and the old
                        // page is hidden after; with an animation its onHidden is posted so it
                        // runs once the out animation has had its duration.
                        pages[index].setShown(true);
                        pages[index].onBeforeShow();

                        // Show page

                        flipper.setDisplayedChild(index);

                        // Hide page

                        if (current != index) {
                            ScreenPage page = pages[current];
                            page.setShown(false);
                            if (duration < 1L) {
                                page.onHidden();
                            } else {
                                SeldezoBaseApplication.getInstance().postOnMainThread(new HidePageRunnable(this, page), (int) duration);
                            }
                        }

                        // Active page

                        pages[index].onShown();
                        updateMenu();
                        updateTitle();
                        AppServices.getStatusBar().setTalkScreenVisible(index == 2);
                    }
                    // Key events are re-evaluated after every page check, even when no switch
                    // happened.
                    updateKeyEvents();
                }
            }

            // Update text.

            showMessage(msg, progress, cancel);
        }
        // The message bar, buttons and menu are refreshed even when the layout is hidden.
        updateMessageBar();
        updateButtons();
        updateMenu();
    }

    // Navigate to specific contact.

    public static void openHistoryExternal(String id) {
        if (Strings.isEmpty(id)) {
            return;
        }

        MainActivity activity = getInstance();
        if ((activity != null) && activity.isActivityVisible()) {
            activity.openHistory(id);
        } else {
            Intent intent = SeldezoBaseApplication.createLaunchIntent();
            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.seldezo.openHistoryScreen", true);
            intent.putExtra("com.seldezo.id", id);
            SeldezoBaseApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * Calls pause(true) on both the primary and secondary endpoints; onEvent runs it on the events
     * for codes 0, 2, 22, 23 and 24.
     */
    private void registerStatusListeners() {
        PrimaryEndpoint.get().pause(true);
        SecondaryEndpoint.get().pause(true);
    }

    public static void openContactProfile(Activity activity, Contact contact) {
        if (contact == null) {
            return;
        }
        showProfile(activity, contact.getName(), contact.getType(), null, null);
    }

    /**
     * The first active persistent-notification message is shown, after each candidate's update;
     * with none the bar is hidden. Returns whether one is shown.
     */
    private boolean updateNotification() {
        if (persistentNotification == null) {
            return false;
        }

        for (AppMessage item : AppServices.getMessages().getByKind(AppMessageKind.PersistentNotification)) {
            item.update();
            if (item.isActive()) {
                persistentNotification.show(item);
                return true;
            }
        }
        persistentNotification.show(null);
        return false;
    }

    public static void openProfile(Activity activity, String name, int type) {
        showProfile(activity, name, type, null, null);
    }

    /**
     * Wants key events when any button's name parses to a non-zero integer, searching hardware
     * buttons, then Bluetooth buttons, then the media button. For names "abc", "0" and "3" the
     * first is skipped on the parse error, "0" keeps the search going and "3" stops it. A null
     * name counts as empty and fails to parse.
     */
    private void updateKeyEvents() {
        boolean needKeyEvents = false;
        updateKeyState(false);
        if (AppServices.getClient() != null) {
            int number = 0; // number key assigned to a button

            List<PttButton> list = AppServices.getButtons().getHardwareButtons();
            if (list != null) {
                for (int i = 0; (i < list.size()) && (number == 0); i++) {
                    PttButton button = list.get(i);
                    try {
                        String value = button.getName();
                        if (value == null) {
                            value = "";
                        }
                        number = Integer.parseInt(value);
                    } catch (Throwable ex) {
                    }
                }
            }
            if (number == 0) {
                List<PttButton> pagers = AppServices.getButtons().getBluetoothButtons();
                if (pagers != null) {
                    for (int i = 0; (i < pagers.size()) && (number == 0); i++) {
                        PttButton button = pagers.get(i);
                        try {
                            String value = button.getName();
                            if (value == null) {
                                value = "";
                            }
                            number = Integer.parseInt(value);
                        } catch (Throwable ex) {
                        }
                    }
                }
                if (number == 0) {
                    PttButton favorite = AppServices.getButtons().getMediaButton();
                    if (favorite != null) {
                        try {
                            String value = favorite.getName();
                            if (value == null) {
                                value = "";
                            }
                            number = Integer.parseInt(value);
                        } catch (Throwable ex) {
                        }
                    }
                    if (number != 0) {
                        needKeyEvents = true;
                    }
                } else {
                    needKeyEvents = true;
                }
            } else {
                needKeyEvents = true;
            }
        }
        takeKeyEvents(needKeyEvents);
    }

    /**
     * When visible, the talk screen opens directly with SelectionSource.None; otherwise the given
     * mode travels in the launch intent, along with the id, subchannel and channel user name and
     * roles when a user is given.
     */
    public static void openTalkExternal(String userId, String channelId, ChannelUser user, SelectionSource mode) {
        if (Strings.isEmpty(userId)) {
            return;
        }

        MainActivity activity = getInstance();
        if ((activity != null) && activity.isActivityVisible()) {
            activity.openTalk(userId, channelId, user, SelectionSource.None);
        } else { // Main activity is not in the foreground
            Intent intent = SeldezoBaseApplication.createLaunchIntent();
            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.seldezo.openTalkScreen", true);
            intent.putExtra("com.seldezo.id", userId);
            intent.putExtra("com.seldezo.subchannel", channelId);
            if (user != null) {
                intent.putExtra("com.seldezo.channelUser", user.getName());
                intent.putExtra("com.seldezo.channelUserRoles", user.getRoles());
            }
            intent.putExtra("com.seldezo.contactSelectionSource", mode);
            SeldezoBaseApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * The tick stops when the bar is missing, the activity is dead, it is neither visible nor
     * started, there is no session, or the session is not reconnecting. Otherwise the first tick
     * is queued 1000 ms out, and handleMessage requeues each next tick.
     */
    private void scheduleStatusRefresh() {
        ClientSession session = AppServices.getClient();
        if ((messageBar == null) || !isActivityAlive() || !isActivityVisible() && !isActivityStarted() || (session == null) || !session.isReconnecting()) {
            if (isStatusTimerRunning) {
                isStatusTimerRunning = false;
                if (handler != null) {
                    handler.removeMessages(2);
                }
            }
        } else if (!isStatusTimerRunning) {
            isStatusTimerRunning = true;
            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(2), 1000L);
            }
        }
    }

    /**
     * Without a recent the location screen opens for the contact alone; with one, its id travels
     * as historyId. Results come back under request code 40.
     */
    public static void openLocation(Activity activity, app.history.HistoryItem recent, Contact contact) {
        if (contact == null) {
            return;
        }
        Intent intent = new Intent(activity, LocationActivity.class);
        if (recent != null) {
            intent.putExtra("historyId", recent.getId());
        }
        intent.putExtra("contact", contact.toJson().toString());
        activity.startActivityForResult(intent, 40);
    }

    /**
     * Updates the foreground state of the activity.
     *
     * @param info null, or the object that is set when a permission screen was opened
     */
    private void updateForeground(BooleanHolder info) {
        scheduleStatusRefresh();

        boolean fg = isActivityVisible() || (isInMultiWindowMode() && (isActivityStarted() || AppServices.getStatusBar().isOverlayShown()));
        if (isActive == fg) {
            return;
        }
        isActive = fg;
        if (AppServices.getClient() == null) {
            return;
        }
        if (fg) {
            ScreenPage[] list = pages;
            if (list != null) {
                for (ScreenPage page : list) {
                    if (!page.isActive) {
                        page.isActive = true;
                        page.onActiveChanged();
                    }
                    page.resume();
                }
            }
            refreshAll();

            // The flags are cleared 500 ms later, and only if the activity is still visible then,
            // so a prompt that just returned is not asked for again at once.
            if (permissionState.getExpanded() || permissionState.getMuted()) {
                AppServices.getUiHandler().postDelayed(() -> {
                    if (isActivityVisible()) {
                        permissionState.setExpanded(false);
                        permissionState.setMuted(false);
                    }
                }, 500);
            }

            // Ask for permissions if not done yet.

            ClientSession svc = AppServices.getClient();
            boolean startWaitForLocationPermission;
            if (svc == null) {
                startWaitForLocationPermission = false;
            } else {
                // Permissions are requested only when an account exists or none is required, and
                // only while both flags are clear.
                if ((svc.getAccounts().getCount() > 0) || !svc.requiresAccount()) {
                    Runnable action = () -> {
                        permissionState.setExpanded(false);
                        checkLocationPermission(true);
                    };
                    if (AppServices.getClient() != null && !permissionState.getExpanded() && !permissionState.getMuted()) {
                        boolean useAuthentication = false;
                        ClientSession current = AppServices.getClient();
                        if (current != null && !AppMode.isStandalone()) {
                            Account account = current.getAccount();
                            if (account.isSignedIn() && !account.isMesh()) {
                                useAuthentication = true;
                            }
                        }

                        // The request flags are 0xe, with 32 added when a non-standalone session
                        // is signed in on a non-mesh account: 0xe | 32 gives 0x2e (46).
                        int flags = (useAuthentication ? 32 : 0) | 0xe;

                        permissionState.setExpanded(true);
                        // Expanded is raised before the request and then set to match whether it
                        // started; the callback clears it and retries the background location
                        // check.
                        startWaitForLocationPermission = requestPermissionsFlags(true, flags, new RunThenRefreshCallback(this, action));
                        if (startWaitForLocationPermission) {
                            permissionState.setExpanded(true);
                        } else {
                            permissionState.setExpanded(false);
                        }
                    } else {
                        startWaitForLocationPermission = false;
                    }
                } else {
                    startWaitForLocationPermission = false;
                }

                // Ask to start location tracking if needed.

                if (!startWaitForLocationPermission) {
                    startWaitForLocationPermission = checkLocationPermission(true);
                }

                // Ask for the overlay permission.

                boolean needOverlay = ((Build.VERSION.SDK_INT >= 29) && ((Boolean) AppServices.getConfig().enableOverlays().getValue()))
                    || ((Boolean) UiFlags.INSTANCE.enabled().getValue())
                    || (svc.getDispatch().isEnabled() && AppServices.getButtons().hasScreenButtons());
                if (needOverlay) {
                    OverlayControllerHolder.Companion overlay = OverlayControllerHolder.Companion;
                    if (!overlay.get().hasPermission() && !AppServices.getSettings().getBoolean("askedForOverlay")) {
                        AppServices.getSettings().setBoolean("askedForOverlay", true);
                        overlay.get().requestPermission(this);
                    }
                }
            }

            // The caller learns that a permission or location screen opened, and resumeSession
            // then stops early.
            if (startWaitForLocationPermission && (info != null)) {
                info.set(true);
            }

            UiState statusBar = AppServices.getStatusBar();
            android.widget.ViewFlipper view = flipper;
            statusBar.setTalkScreenVisible((view != null) && (view.getDisplayedChild() == 2));

            updateFlipper(true);
        } else {
            pauseAllPages();
        }
    }

    /**
     * Only contact requests and channel invites open the profile screen in invite mode; any other
     * event is ignored. Results come back under request code 31, shared with showProfile.
     */
    public static void openInvitation(Activity activity, TimedEvent invitation) {
        if (invitation == null) {
            return;
        }

        boolean contactRequest = invitation instanceof ContactRequest;
        if (!contactRequest && !(invitation instanceof ChannelInvite)) {
            return;
        }

        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("type", ProfileActivity.ProfileMode.INVITE.toString());
        intent.putExtra("notification_id", invitation.getWireText());

        if (contactRequest) {
            ContactRequest request = (ContactRequest) invitation;
            intent.putExtra("contact_name", request.getName());
            intent.putExtra("contact_type", 0);
            intent.putExtra("ga_path", "/ReviewContactRequest");
        } else {
            intent.putExtra("context", ProfileEvents.Source.INVITATION);
            ChannelInvite channel = (ChannelInvite) invitation;
            intent.putExtra("contact_name", channel.getChannelName());
            intent.putExtra("contact_type", 1);
            intent.putExtra("channel_passhash", channel.getPasswordHash());
            intent.putExtra("ga_path", "/ReviewChannelInvite");
        }

        activity.startActivityForResult(intent, 31);
    }

    /**
     * Empty while creating or without a client. The current page adds its items first; the app's
     * own items follow only when the UI is not blocked. Status and sign out need sign-out allowed
     * and a signed-in or connecting session, and replay and clear need sign-in plus a last message
     * or a non-zero count.
     */
    private ArrayList<AppBarItem> buildMenuItems() {
        ArrayList<AppBarItem> list = new ArrayList<>();

        if (isCreating) {
            return list;
        }

        ClientSession session = AppServices.getClient();
        if (session == null) {
            return list;
        }

        ScreenPage page = currentPage();
        if (page != null) {
            page.addMenuItems(list);
        }

        if (!isUiBlocked()) {
            boolean signedIn = session.isSignedIn();
            boolean connecting = session.isConnecting();
            LocalizedStrings sl = AppServices.getStrings();

            // Status
            if (!session.isSignOutDisabled() && (signedIn || connecting)) {
                list.add(new AppBarItem(net.beltator.R.id.menu_change_status, sl.get("menu_change_status"), 0, null, null));
            }

            // Cancel reconnect
            if (session.isReconnecting()) {
                list.add(new AppBarItem(net.beltator.R.id.menu_cancel_reconnect, sl.get("menu_cancel_reconnect"), 0, null, null));
            }

            // Options
            list.add(new AppBarItem(net.beltator.R.id.menu_options, sl.get("menu_options"), 0, null, null));

            // Replay
            if (signedIn && session.getAudio().hasLastMessage()) {
                list.add(new AppBarItem(net.beltator.R.id.menu_replay_last_message, sl.get("menu_replay_last_message"), 0, null, null));
            }

            // Clear notifications
            if (signedIn && (NotificationCounter.getCount() > 0)) {
                list.add(new AppBarItem(net.beltator.R.id.menu_clear_notifications, sl.get("menu_notifications_clear"), 0, null, null));
            }

            // Sign out
            if (!session.isSignOutDisabled() && (signedIn || connecting)) {
                list.add(new AppBarItem(net.beltator.R.id.menu_sign_out, sl.get("menu_sign_out"), 0, null, null));
            }

            // Exit
            list.add(new AppBarItem(net.beltator.R.id.menu_exit, sl.get("menu_exit"), 0, null, null));
        }

        return list;
    }

    /**
     * Nothing opens without an activity or name, without a session or in limited mode; a non-empty
     * channel name travels as the channel_name extra.
     */
    private static void showProfile(Activity activity, String name, int type, String channelName, ProfileEvents.Source context) {
        if ((activity == null) || Strings.isEmpty(name)) {
            return;
        }

        ClientSession session = AppServices.getClient();
        if ((session == null) || session.isLimitedMode()) {
            return;
        }

        Intent profileIntent = new Intent(activity, ProfileActivity.class);
        profileIntent.putExtra("type", ProfileActivity.ProfileMode.CONTACT.toString());
        if (!Strings.isEmpty(channelName)) {
            profileIntent.putExtra("channel_name", channelName);
        }
        profileIntent.putExtra("contact_name", name);
        profileIntent.putExtra("contact_type", type);
        profileIntent.putExtra("context", context);
        activity.startActivityForResult(profileIntent, 31);
    }

    @Override
    protected void onStateChanged(boolean changed) {
        updateTitle();
        ScreenPage[] list = pages;
        if (list != null) {
            for (ScreenPage page : list) {
                page.onDisplayChanged();
            }
        }
    }

    @Override
    protected void onVisibilityChanged() {
        updateForeground(null);
    }

    @Override
    protected void onNightModeChanged() {
        updateSubtitles();
    }

    @Override
    protected void onLocationPermission() {
        Svc.getInstance().onLocationGranted();
    }

    @Override
    public void onSpeakerChanged(boolean muted) {
        EventListeners.onSpeakerChanged(this, muted);
        ScreenPage[] list = pages;
        if (list != null) {
            for (ScreenPage page : list) {
                page.onSpeakerChanged(muted);
            }
        }
    }

    @Override
    protected void onContactsPermission() {
        ClientSession session = AppServices.getClient();
        if ((session != null) && !session.isLimitedMode()) {
            Svc.getInstance().onContactsGranted();
        }
    }

    // Determines whether the back button should be allowed to exit the app
    @Override
    public boolean allowsBack() {
        if (isUiBlocked()) {
            return false;
        }
        android.widget.ViewFlipper view = flipper;
        if (view == null) {
            return false;
        }
        int index = view.getDisplayedChild();
        if (index == 0) {
            return false;
        } else if (index == 1) {
            return false;
        } else if (index == 2) {
            return (talkPage != null) && talkPage.allowsBack();
        } else {
            return true;
        }
    }

    /**
     * Updates the status helper with the platform version and refreshes the session's status on
     * the client thread.
     */
    @Override
    protected void onShowSettings() {
        ClientSession session = AppServices.getClient();
        if (session == null) {
            return;
        }

        StatusHelper.update(PlatformInfo.getInstance().getVersion());
        session.runOnClientThread(() -> ClientSession.refreshStatus(session));
    }

    /**
     * True only when the contact is the one the talk page shows and that page is in history mode.
     */
    public boolean onContactMenu(Contact contact) {
        return (contact != null) && (talkPage != null) && contact.sameAs(talkPage.getContact()) && (talkPage.getMode() == ScreenMode.HISTORY);
    }

    @Override
    protected void enableHomeUp() {
        updateButtons();
    }

    @Override
    public void onAppInitialized() {
        super.onAppInitialized();
        finishCreate(false);
    }

    // Open specific channel by id.

    public void openTalk(String id, String channelId, ChannelUser subchannel, SelectionSource selectionSource) {
        ClientSession client = AppServices.getClient();
        if (client == null) {
            return;
        }
        Contact contact = client.getContacts().findById(id);
        if (contact != null) {
            openContact(contact, channelId, subchannel, ChatScreen.Mode.NORMAL, selectionSource);
        }
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    protected boolean startActivityLegacy(Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT < 21 && requestCode >= 0) {
            return startActivityPreLollipop(intent, requestCode);
        }
        return super.startActivityLegacy(intent, requestCode);
    }

    /**
     * Rejects a null contact, a duplicate action or a missing client with false. Every recognized
     * id returns true even when its checks stop the action, so the caller treats it as consumed;
     * unknown ids return false.
     */
    public boolean onContactMenu(Contact contact, int id, String channel, ChannelUser user) {
        if ((contact == null) || isDuplicateAction(id)) {
            return false;
        }
        ClientSession client = AppServices.getClient();
        if (client == null) {
            return false;
        }

        AppServices.getLogger().info("Acting on: " + contact);
        if (id == net.beltator.R.id.details_menu_favorite) {
            FavoritesManager.INSTANCE.add((app.contacts.ContactItem) contact);
            return true;
        } else if (id == net.beltator.R.id.details_menu_unfavorite) {
            FavoritesManager.INSTANCE.remove((app.contacts.ContactItem) contact);
            return true;
        } else if (id == net.beltator.R.id.menu_open_talk) {
            showContact(contact, null, null, ChatScreen.Mode.NORMAL);
            return true;
        } else if (id == net.beltator.R.id.menu_open_history) {
            showContact(contact, null, null, ChatScreen.Mode.HISTORY);
            return true;
        } else if (id == net.beltator.R.id.menu_show_contact_profile) {
            openContactProfile(this, contact);
            return true;
        } else if (id == net.beltator.R.id.menu_connect_channel) {
            String channelName = contact.getName();
            ClientSession session = AppServices.getClient();
            session.runOnClientThread(new ConnectChannelRunnable(session, channelName, false));
            return true;
        } else if (id == net.beltator.R.id.menu_disconnect_channel) {
            SeldezoActivity.disconnectChannel(contact.getName());
            return true;
        } else if (id == net.beltator.R.id.menu_channel_details) {
            showProfile(this, contact.getName(), contact.getType(), null, null);
            return true;
        } else if (id == net.beltator.R.id.menu_delete_contact) {
            // Deletion is offered for type 4 at any time and for other types outside limited mode.
            // When a confirmation text lacks %name%, it is prefixed: "will be removed" becomes
            // "%name% will be removed", and the contact's styled name then replaces the marker.
            ClientSession session = AppServices.getClient();
            if (session != null) {
                int type = contact.getType();
                if ((type == 4) || !session.isLimitedMode()) {
                    dismissDialog();
                    LocalizedStrings ls = AppServices.getStrings();
                    String title;
                    String text;
                    Drawable icon;
                    if (type == 1) {
                        if (session.getContacts().isOwnChannel(contact.getName())) {
                            title = ls.get("delete_channel_title");
                            text = ls.get("delete_channel_message");
                            icon = getAlertIcon();
                        } else {
                            title = ls.get("menu_delete_channel");
                            text = ls.get("confirm_channel_delete");
                            if (!text.contains("%name%")) {
                                text = "%name% " + text;
                            }
                            icon = null;
                        }
                    } else {
                        if (type == 4) {
                            title = ls.get("menu_leave_adhoc");
                            text = ls.get("confirm_adhoc_delete");
                        } else {
                            title = ls.get("menu_delete_contact");
                            text = ls.get("confirm_contact_delete");
                            if (!text.contains("%name%")) {
                                text = "%name% " + text;
                            }
                        }
                        icon = null;
                    }
                    DialogBuilder dlg = new DialogBuilder(true, true, true);
                    dlg.setIcon(icon);
                    dlg.setMessage(ListViewHelper.replaceWithStyledLink(text, "%name%", UiUtils.getDisplayName(contact),
                            !isLightTheme() ? net.beltator.R.style.TextStyle_White_Link : net.beltator.R.style.TextStyle_Black_Link));
                    setDialog(dlg.create(this, title, null, false));
                    dlg.setPositiveButton(ls.get("button_yes"), new DeleteContactListener(this, dlg, session, type, contact));
                    dlg.setNegativeButton(ls.get("button_no"), new CancelDeleteListener(dlg));
                    dlg.show();
                }
            }
            return true;
        } else if (id == net.beltator.R.id.menu_send_alert) {
            sendAlert(contact);
            return true;
        } else if (id == net.beltator.R.id.menu_send_default_alert) {
            // Default alerts go only to type-0 contacts while no emergency is active; a refused
            // permission check shows its reason, if any, as a toast.
            ClientSession session = AppServices.getClient();
            if ((session != null) && (contact.getType() == 0)) {
                EmergencyManager emergency = session.getEmergencyManager();
                if ((emergency == null) || !emergency.isActive()) {
                    BooleanHolder result = new BooleanHolder();
                    StringHolder reason = new StringHolder();
                    if (SeldezoActivity.checkAlertSendPermission(contact, result, reason, false, false) && result.get()) {
                        session.sendAlert(contact, SeldezoBaseApplication.getInstance(), new DefaultAlertSuccessCallback(this, session, contact), new DefaultAlertErrorCallback(this, contact));
                    } else if (reason.get() != null) {
                        showToast(reason.get());
                    }
                }
            }
            return true;
        } else if (id == net.beltator.R.id.menu_send_camera_photo) {
            sendImageMessage(contact, PhotoSource.CAMERA, channel, user);
            return true;
        } else if (id == net.beltator.R.id.menu_send_library_photo) {
            sendImageMessage(contact, PhotoSource.BROWSE, channel, user);
            return true;
        } else if (id == net.beltator.R.id.menu_send_image) {
            sendImageMessage(contact, PhotoSource.ALL_EXTERNAL_CAMERA, channel, user);
            return true;
        } else if (id == net.beltator.R.id.menu_send_location) {
            sendLocation(contact);
            return true;
        } else if (id == net.beltator.R.id.menu_send_text) {
            showContact(contact, null, null, ChatScreen.Mode.HISTORY_SEND_TEXT);
            return true;
        } else if (id == net.beltator.R.id.menu_set_default_contact) {
            client.setDefaultContact(contact);
            return true;
        } else if (id == net.beltator.R.id.menu_clear_default_contact) {
            client.setDefaultContact(null);
            return true;
        } else if (id == net.beltator.R.id.menu_resend_auth_request) {
            if (contact instanceof User) {
                User request = (User) contact;
                ClientSession session = AppServices.getClient();
                ResultCallback callback = new AuthRequestCallback(this);
                session.runOnClientThread(() -> session.resendAuthRequest(request, callback));
            }
            return true;
        } else if (id == net.beltator.R.id.menu_channel_invite) {
            // Users get a new ad-hoc conversation. Ad-hoc conversations with status 2 open the
            // add-users screen when signed in. Channels, outside limited mode and signed in, first
            // ask for a missing required password, else import users.
            if (contact instanceof User) {
                createAdhoc((User) contact);
            } else if (contact instanceof AdhocConversation) {
                AdhocConversation adhoc = (AdhocConversation) contact;
                ClientSession session = AppServices.getClient();
                if ((session != null) && (adhoc.getStatus() == 2)) {
                    if (!session.isSignedIn()) {
                        showToast(AppServices.getStrings().get("error_not_signed_in"));
                    } else {
                        Intent intent = new Intent(this, AdhocAddUsersActivity.class);
                        intent.putExtra("id", adhoc.getName());
                        startActivityForResult(intent, 19);
                    }
                }
            } else if (contact instanceof app.contacts.Channel) {
                app.contacts.Channel channel2 = (app.contacts.Channel) contact;
                ClientSession session = AppServices.getClient();
                if (!session.isLimitedMode() && session.isSignedIn()) {
                    Log.debug("Show invite: " + channel2);
                    if (channel2.isPasswordRequired() && !channel2.hasPassword()) {
                        showChannelPasswordDialog(channel2.getName(), true);
                    } else {
                        importUsers(channel2);
                    }
                }
            }
            return true;
        } else if (id == net.beltator.R.id.menu_show_talk) {
            // Reactivates the talk context's contact, channel and channel user before switching
            // the talk page to talk view.
            TalkContext tc = client.getTalkContext();
            client.activateContact(tc.getContact(), tc.getChannel(), tc.getChannelUser(), false, SelectionSource.None);
            talkPage.showTalk();
            return true;
        } else if (id == net.beltator.R.id.menu_show_users) {
            talkPage.showUsers();
            return true;
        } else if (id == net.beltator.R.id.menu_show_history) {
            talkPage.showHistory();
            return true;
        } else if (id == net.beltator.R.id.menu_mute) {
            ClientSession session = AppServices.getClient();
            if (session != null) {
                session.runOnClientThread(() -> session.setMuted(contact, true));
            }
            return true;
        } else if (id == net.beltator.R.id.menu_unmute) {
            ClientSession session = AppServices.getClient();
            if (session != null) {
                session.runOnClientThread(() -> session.setMuted(contact, false));
            }
            return true;
        }
        return false;
    }

    /**
     * Acts only on channels with message data. The direction sent is +1 when increasing from a
     * gain of zero or less, -1 when decreasing from zero or more, and 0 otherwise, so increasing
     * from gain 3 sends 0.
     */
    public void changeVolume(Contact contact, VoiceMessage data, boolean increment) {
        ClientSession client = AppServices.getClient();
        if (client == null) {
            return;
        }
        if (!(contact instanceof app.contacts.Channel) || (data == null)) {
            return;
        }

        int direction = 0;
        if (increment) {
            if (data.getGainAdjustment() <= 0) {
                direction = 1; // increase
            }
        } else {
            if (data.getGainAdjustment() >= 0) {
                direction = -1; // decrease
            }
        }
        client.changeVolume((app.contacts.Channel) contact, data, direction);
    }

    @Override
    protected void onRefreshEnd() {
        updateTitle();
        ScreenPage[] list = pages;
        if (list != null) {
            for (ScreenPage page : list) {
                page.refreshTexts();
            }
        }
        updateMenu();
        updateMessageBar();
        LocalizedStrings sl = AppServices.getStrings();

        if (isUiBlocked()) {
            TextView view = errorText;
            if (view != null) {
                try {
                    ContactViews.makeClickable(view);
                    // 10 dp converted to pixels with the display metrics; at density 2.0 the
                    // padding is 20 px.
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, getResources().getDisplayMetrics());

                    ErrorReporter error = AppServices.getErrorReporter();
                    // The system-problem text is used when a fatal error is recorded; otherwise
                    // the reinstall text is used.
                    String text = sl.get((error != null) && (error.getError() != null) ? "error_system_problem" : "error_reinstall_application");
                    errorText.setText(ContactViews.createLink(text, "%submit_feedback%", sl.get("report_a_problem"), this));

                    TextView target = errorText;
                    Drawable icon = IconFactory.getSizedIcon("ic_error", IconColor.RED, ListViewHelper.getDimension(net.beltator.R.dimen.notification_icon_size));
                    if (icon != null) {
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    }
                    target.setCompoundDrawables(null, icon, null, null);

                    errorText.setPadding(padding, padding, padding, padding);
                    errorText.setCompoundDrawablePadding(padding);
                    errorText.setGravity(Gravity.CENTER_HORIZONTAL);
                } catch (Throwable ex) {
                }
            }
        } else {
            ContactViews.setMenuText(cancelButton, sl.get("button_cancel"));
            ContactViews.setMenuText(signInButton, sl.get("login_sign_in"));
        }
    }

    @Override
    public void onEvent(com.seldezo.client.core.events.Event event) {
        super.onEvent(event);

        ClientSession session = AppServices.getClient();
        if (session == null) {
            return;
        }

        int code = event.getCode();
        Object data = event.getData();
        ScreenPage[] list = pages;
        if (list == null) {
            return;
        }
        for (ScreenPage page : list) {
            page.onEvent(event);
        }

        switch (code) {
            case 0: {
                registerStatusListeners();
                awaitingSignIn = ((DisconnectEvent) event).pending;
                if (!awaitingSignIn && !session.isConnecting()) {
                    session.selectContact(null, null, null);
                }
                updateFlipper(true);
                return;
            }
            case 1: {
                // After a sign-up with users to import, the import runs on the client thread here,
                // and the import screen opens at the end of this case under request code 11.
                if (session.hasUsersToImport() && (session.getSignInSource() == SignInReason.SIGNUP)) {
                    session.runOnClientThread(() -> session.importUsers());
                }
                if (awaitingSignIn) {
                    session.clearPendingSignIn();
                }

                updateFlipper(true);

                // Try to launch an auto start message.
                Iterator<AppMessage> iterator = AppServices.getMessages().getByKind(AppMessageKind.AutoLaunch).iterator();
                boolean handled = false;
                while (iterator.hasNext()) {
                    AppMessage item = iterator.next();
                    item.update();
                    if (!item.isActive()) {
                        continue;
                    }
                    Intent intent = item.getIntent();
                    intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    handled = true;
                    break;
                }

                if (!handled) {
                    updateNotification();
                }

                awaitingSignIn = false;

                if (isActivityVisible()) {
                    checkLocationPermission(false);
                }

                if (session.hasUsersToImport() && (session.getSignInSource() == SignInReason.SIGNUP)) {
                    startActivityForResult(ImportUsersActivity.createIntent(this, true, false, null), 11);
                }
                return;
            }
            case 2: {
                AccountCodeEvent signInError = (AccountCodeEvent) event;
                int errorCode = signInError.getCode();
                // Error codes 2, 1 and 42 clear the selection and reopen the sign-in screen with
                // the error code, text, account JSON and mesh flag; the page is updated for every
                // code.
                if ((errorCode == 2) || (errorCode == 1) || (errorCode == 42)) {
                    session.selectContact(null, null, null);
                    Intent intent = new Intent(this, SigninActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("errorCode", errorCode);
                    intent.putExtra("errorText", (String) event.getData());
                    intent.putExtra("context", "error");
                    Account account = (Account) signInError.getAccount();
                    intent.putExtra("account", account.toJson().toString());
                    intent.putExtra("mesh", account.isMesh());
                    startActivity(intent);
                }
                updateFlipper(true);
                awaitingSignIn = false;
                registerStatusListeners();
                return;
            }
            case 6:
            case 61:
            case 62:
                updateMenu();
                return;
            case 7:
                if (session.getTalkContext().getContact() != null) {
                    session.clearPendingSignIn();
                    updateFlipper(true);
                }
                return;
            case 15:
            case 52: {
                int count;
                // The toast needs a count above one. Code 52 takes the count from the subtype,
                // while code 15 always counts one and so never shows it.
                if (52 == code) {
                    count = event.getSubType();
                } else {
                    count = 1;
                }
                if (count > 1) {
                    showToast(AppServices.getStrings().get("add_contact_added_many").replace("%users%", NumberFormat.getInstance().format(count)));
                }
                return;
            }
            case 21: {
                awaitingSignIn = ((SignInStartedEvent) event).pending;
                updateFlipper(true);
                updateNotification();
                return;
            }
            case 22:
                if (!awaitingSignIn && !session.isConnecting()) {
                    session.selectContact(null, null, null);
                }
                updateMessageBar();
                updateFlipper(true);
                awaitingSignIn = false;
                registerStatusListeners();
                return;
            case 23:
                if (!awaitingSignIn && !session.isConnecting()) {
                    session.selectContact(null, null, null);
                }
                updateFlipper(true);
                registerStatusListeners();
                return;
            case 24:
                registerStatusListeners();
                return;
            case 25: {
                ClientSession client = AppServices.getClient();
                if (client != null) {
                    // Window flag 128 is added only while the activity is visible and a
                    // transmission is current, and cleared otherwise; the lock-screen flags are
                    // then reapplied.
                    if (isActivityVisible() && (client.getAudio().getCurrent() != null)) {
                        getWindow().addFlags(128);
                    } else {
                        getWindow().clearFlags(128);
                    }
                }
                applyWindowFlags();
                return;
            }
            case 26:
                if (data instanceof app.contacts.Channel) {
                    importUsers((app.contacts.Channel) data);
                }
                return;
            case 33:
                if (isActivityVisible()) {
                    Contact contact = (Contact) event.getData();
                    showToast(AppServices.getStrings().get("toast_mic_permission_error").replace("%user%", UiUtils.getDisplayName(contact)));
                }
                return;
            case 35:
                updateMessageBar();
                updateMenu();
                return;
            case 38:
                showToast(AppServices.getStrings().get("report_success"));
                return;
            case 47: {
                ChannelEvent state = (ChannelEvent) event;
                // The dialog is shown only once per event and only while visible; a hidden
                // activity leaves it unhandled for resumeSession to pick up.
                if (!state.isHandled() && isActivityVisible()) {
                    state.markHandled();
                    showChannelPasswordDialog(state.getChannel().getName(), false);
                }
                return;
            }
            case 70:
                showToast(AppServices.getStrings().get("add_channel_added_many").replace("%channels%", NumberFormat.getInstance().format(event.getSubType())));
                return;
            case 72:
                updateFlipper(true);
                return;
            case 74:
                if (isActivityVisible()) {
                    showToast(AppServices.getStrings().get("error_unknown"));
                }
                return;
            case 78:
                if (isActivityVisible()) {
                    Contact contact = (Contact) event.getData();
                    showToast(AppServices.getStrings().get("toast_recording_device_error").replace("%user%", UiUtils.getDisplayName(contact)));
                }
                return;
            case 89: {
                int errorId = event.getSubType();
                if (errorId == 1) {
                    showToast(AppServices.getStrings().get("add_channel_error_does_not_exist"));
                    return;
                }
                if (errorId == 2) {
                    showToast(AppServices.getStrings().get("add_channel_error"));
                }
                return;
            }
            case 100:
                updateKeyEvents();
                if (isActivityVisible()) {
                    checkLocationPermission(false);
                }
                updateMenu();
                return;
            case 104:
                if (isActivityVisible()) {
                    Contact contact = (Contact) event.getData();
                    showToast(AppServices.getStrings().get("toast_recording_offline_limit_error").replace("%user%", UiUtils.getDisplayName(contact)));
                }
                return;
            case 105:
                if (isActivityVisible()) {
                    Contact contact = (Contact) event.getData();
                    showToast(AppServices.getStrings().get("toast_recording_inbox_limit_error").replace("%user%", UiUtils.getDisplayName(contact)));
                }
                return;
            case 123: {
                PromptEvent prompt = (PromptEvent) event;
                // The prompt is marked handled and passed to the client only while the activity is
                // visible.
                if (isActivityVisible()) {
                    prompt.markHandled();
                    ClientSession client = AppServices.getClient();
                    if (client != null) {
                        client.handlePrompt();
                    }
                }
                return;
            }
            case 153: {
                if (!isActivityVisible()) {
                    return;
                }
                ServiceHandleEvent handle = (ServiceHandleEvent) event;
                ExternalLauncher.launch(this, ExitMethod.OTHER, handle.getAction(), handle.getTitle(), handle.getMessage(), handle.getUrl());
                return;
            }
            case 169:
                updateNotification();
                return;
            default:
                return;
        }
    }

    /**
     * Refused in limited mode or without a session; when not signed in a toast explains. The
     * channel creation screen reports under request code 13.
     */
    void addChannel() {
        ClientSession session = AppServices.getClient();
        if ((session == null) || session.isLimitedMode()) {
            return;
        }

        if (!session.isSignedIn()) {
            showToast(AppServices.getStrings().get("error_not_signed_in"));
            return;
        }

        // Open the channel creation screen.

        startActivityForResult(new Intent(this, AddChannelActivity.class), 13);
    }

    /**
     * Forwards the contact and mode to openContact; channel, subchannel and selection source are
     * passed as null there.
     */
    public void showContact(Contact contact, String messageId, ChannelUser subchannel, ChatScreen.Mode reason) {
        openContact(contact, null, null, reason, null);
    }

    @Override
    public void refreshAll() {
        onRefresh();

        if (!isActivityAlive()) {
            return;
        }
        ClientSession session = AppServices.getClient();
        if (session == null) {
            return;
        }
        Contact contact = session.getTalkContext().getContact();

        if (talkPage != null) {
            talkPage.setContact(contact);
        }

        updateFlipper(isActivityVisible());
    }

    @Override
    public void onLanguageChanged() {
        onRefreshEnd();
    }

    // Open specific contact.

    public void openContact(Contact user, String channel, ChannelUser subchannel, ChatScreen.Mode reason, SelectionSource selectionSource) {
        ChatScreen.Mode sendTextMode = ChatScreen.Mode.HISTORY_SEND_TEXT;
        if (getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            runOnUiThread(() -> openContact(user, channel, subchannel, reason, selectionSource));
            return;
        }
        ClientSession client = AppServices.getClient();
        if ((client == null) || !isActivityAlive()) {
            return;
        }

        ContactList contacts = client.getContacts();
        Contact target = contacts.find(user);
        if (target == null) {
            target = user;
        }

        ChannelUser subUser;
        if ((target == null) || (target.getType() != 1) || (subchannel == null)
                || ((subUser = ((app.contacts.Channel) target).getSession(subchannel.getName())) == null)) {
            subUser = subchannel;
        }

        boolean sameContact = (reason == ChatScreen.Mode.HISTORY) || (reason == sendTextMode);
        if (client.getSelection().matches((app.contacts.ContactItem) target, channel, subUser)) {
            client.selectContact(target, channel, subUser, SelectionSource.None);
            if (sameContact && (talkPage != null)) {
                talkPage.showHistory();
            }
            if (!sameContact && (talkPage != null)) {
                talkPage.showTalk();
            }
        } else {
            if (talkPage != null) {
                talkPage.prepare(sameContact ? target : null, reason == sendTextMode);
            }
            client.activateContact(target, channel, subUser, false, selectionSource);
            if (talkPage != null) {
                updateFlipper(true);
            }
        }
    }

    @Override
    public void finish() {
        rootLayout = null;
        super.finish();

        if (isCreating) {
            Intent[] handlers = PluginRegistry.get().getStartupIntents();
            if (handlers.length > 0) {
                AppServices.getLogger().info("(APP) Closing to show a custom screen");
                for (Intent intent : handlers) {
                    ComponentName name = intent.getComponent();
                    AppServices.getLogger().info("(APP) Opening " +
                        (name != null ? name.getPackageName() + "/" + name.getClassName() : intent.getAction()));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void finishAfterTransition() {
        if (getInstance() == null) {
            currentActivity = null;
        }
        super.finishAfterTransition();
        AppServices.mainThread.postDelayed(this::finish, 1000);
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what != 1) {
            if (what == 2) { // from scheduleStatusRefresh
                if (isStatusTimerRunning) {
                    Handler timer = handler;
                    if (timer != null) {
                        timer.sendMessageDelayed(timer.obtainMessage(2), 1000L);
                    }
                }
                updateMessageBar();
            }
        } else if (isActivityAlive()) {
            ClientSession session = AppServices.getClient();
            if (session == null) {
                return;
            }
            session.runOnClientThread(() -> ClientSession.checkServiceStart(session));
        }
    }

    // Start a request to create a new ad-hoc channel.

    void createAdhoc(User contact) {
        ClientSession session = AppServices.getClient();
        if (session == null) {
            return;
        }

        if (!session.isSignedIn()) {
            showToast(AppServices.getStrings().get("error_not_signed_in"));
            return;
        }

        Intent intent = new Intent(this, AdhocCreateNewActivity.class);
        if (contact != null) {
            intent.putExtra("user", contact.getName());
        }
        startActivityForResult(intent, 17);
    }

    @SuppressLint("InflateParams")
    public void sendAlert(Contact contact) {
        ClientSession client = AppServices.getClient();
        if (client == null) {
            return;
        }
        if (contact instanceof User) {
            EmergencyManager emergency = client.getEmergencyManager();
            if ((emergency != null) && emergency.isActive()) {
                return;
            }
            dismissDialog();
            BooleanHolder result = new BooleanHolder();
            StringHolder reason = new StringHolder();
            if (SeldezoActivity.checkAlertSendPermission(contact, result, reason, false, false) && result.get()) {
                client.sendAlert(contact, SeldezoBaseApplication.getInstance(), new AlertSuccessCallback(this, contact), new AlertErrorCallback(this, contact));
            } else if (reason.get() != null) {
                showToast(reason.get());
            }
        } else if (contact instanceof app.contacts.Channel) {
            Intent intent = new Intent(this, SendAlertActivity.class);
            intent.putExtra("com.seldezo.id", contact.getId());
            startActivity(intent);
        }
    }

    @Override
    void openSettings() {
        isSettingsOpen = true;
        if (!startActivityLegacy(new Intent(this, SettingsRootActivity.class), 25)) {
            isSettingsOpen = false;
        }
    }

    /**
     * Uses list equality, so the menu is invalidated only when the items differ from the last list
     * built.
     */
    public void updateMenu() {
        ArrayList<AppBarItem> items = buildMenuItems();
        ArrayList<AppBarItem> current = menuItems;
        if ((current != null) && current.equals(items)) {
            return;
        }
        menuItems = items;
        supportInvalidateOptionsMenu();
    }

    /**
     * Back and up come from the current page only while the layout is visible; up is dropped when
     * back is shown. The badge shows only with back and a positive plugin badge count.
     */
    public void updateButtons() {
        boolean back;
        boolean up;

        ScreenPage page = currentPage();
        LinearLayout root;
        if ((page != null) && (flipper != null) && ((root = rootLayout) != null) && (root.getVisibility() == View.VISIBLE)) {
            back = page.hasBack();
            up = !back && page.hasUp();
        } else {
            up = false;
            back = false;
        }

        setHomeUp(up);
        setToolbarActive(back);
        setBadgeVisible(back && PluginRegistry.Companion.getHost().getMenuBadgeCount().getValue() > 0, back);
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CoreServices.getLogger().info("(BASE) Got result " + resultCode + " from " + requestCode);
        ClientSession client = AppServices.getClient();
        if (client == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Results for request 25 from the location screen are handled here and return early, so
        // pages never receive them. A cancel only collapses the permission state. Any other result
        // marks the location screen as shown, even when access was declined.
        if ((requestCode == 25) && isLocationScreenOpen) {
            isLocationScreenOpen = false;
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_CANCELED) {
                permissionState.setExpanded(false);
            } else {
                if (!LocationPermissions.hasLocation()) {
                    AppServices.getLogger().info("(LOCATION) The user has declined access to location");
                } else if (!LocationPermissions.hasBackgroundLocation()) {
                    AppServices.getLogger().info("(LOCATION) The user has declined access to background location");
                }
                AppServices.getSettings().setBoolean("backgroundLocationTrackingShown", true);
            }
            return;
        }

        ScreenPage page = currentPage();
        if ((page == null) || !page.onActivityResult(requestCode, resultCode, data)) {
            if (resultCode == 14) {
                if (data != null) {
                    String name = data.getStringExtra("com.seldezo.name");
                    ProfileEvents.Source source = (ProfileEvents.Source) data.getSerializableExtra("context");
                    if (source == null) {
                        source = ProfileEvents.Source.UNKNOWN;
                    }
                    if (!Strings.isEmpty(name)) {
                        client.addContact(name, "", false, source);
                    }
                }
                return;
            }
            if (requestCode == 26) {
                if (!client.getAppInfo().isSetupComplete()) {
                    finish();
                    return;
                }
                onRefreshEnd();
            } else if (requestCode == 1) {
                if (client.requiresAccount() && (client.getAccounts().getCount() < 1)) {
                    CoreServices.getLogger().error("(BASE) Got result from welcome screen but no accounts are present, closing activity");
                    finish();
                    return;
                }
                if (client.requiresAccount()) {
                    com.seldezo.client.accounts.AccountRecord account = client.getAccounts().getActiveAccount();
                    if (account != null) {
                        client.signInAccount(account, null);
                    }
                }
            } else if (requestCode == 25) {
                updateKeyEvents();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppServices.getLogger().info("Device configuration changed");
        super.onConfigurationChanged(newConfig);

        Handler timer = handler;
        if (timer != null) {
            timer.post(this::updateMenu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ScreenPage page = currentPage();
        if ((page != null) && page.onContextItemSelected(item)) {
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        long start_time = SystemClock.elapsedRealtime();

        permissionState = new ViewModelProvider(this).get(ToggleStateViewModel.class);

        isCreating = true;
        initialFlip = true;

        MainActivity old = getInstance();
        if (old != null) {
            old.finish();
        }

        currentActivity = new WeakReference<>(this);

        super.onCreate(savedInstanceState);

        setHomeUp(false);

        updateTitle();
        savedState = savedInstanceState;
        finishCreate(true);

        AppServices.getLogger().info("(PERF) App screen onCreate done in " + (SystemClock.elapsedRealtime() - start_time));
    }

    @Override
    public CharSequence onCreateDescription() {
        return describeState();
    }

    @Override
    public void onDestroy() {
        boolean recycle = getInstance() == this;
        if (recycle) {
            currentActivity = null;
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        SeldezoBaseApplication.removeListener(this);

        AppServices.setCurrentContactProvider(null);

        if (subscriptions != null) {
            subscriptions.dispose();
        }

        if (pages != null) {
            for (ScreenPage page : pages) {
                page.destroy();
            }
            pages = null;
        }

        rootLayout = null;
        errorText = null;
        flipper = null;
        messageBar = null;
        messageName = null;
        messageInfo = null;
        messageIcon = null;
        messageProgress = null;
        cancelButton = null;
        signInButton = null;
        accountsPage = null;
        contactsPage = null;
        talkPage = null;
        if (handler != null) {
            handler.removeMessages(1);
        }
        dismissDialog();
        if (recycle) {
            ClientSession client = AppServices.getClient();
            if (client != null) {
                updateKeyState(true);
                PrimaryEndpoint.get().stop(true);
                SecondaryEndpoint.get().stop(true);
                client.getAccounts().deleteAllAccounts();
            }
        }
        super.onDestroy();
        scheduleStatusRefresh();
        if (serviceConnection != null) {
            serviceConnection.unbind(this);
        }
        serviceConnection = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCreating) {
                finish();
                return true;
            }
            ScreenPage page = currentPage();
            if ((page != null) && page.goBack()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (pages != null) {
            for (ScreenPage page : pages) {
                page.onLowMemory();
            }
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            ScreenPage page = currentPage();
            if (page != null) {
                page.onMenuOpened();
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        updateForeground(null);
    }

    /**
     * Intents for a running activity go through handleIntent as later deliveries, so account
     * settings are not reopened for notifications.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (PluginRegistry.Companion.getMenuHost().handleMenuItem(item)) {
            return true;
        }

        ClientSession session = AppServices.getClient();
        if (session != null) {
            ScreenPage page = currentPage();
            if ((page == null) || !page.onOptionsItemSelected(item)) {
                int id = item.getItemId();
                if (id == android.R.id.home) {
                    ScreenPage current = currentPage();
                    if (current != null) {
                        current.goBack();
                    }
                    return true;
                } else if (id == net.beltator.R.id.menu_options) {
                    openSettings();
                    return true;
                } else if (id == net.beltator.R.id.menu_change_status) {
                    ClientSession client = AppServices.getClient();
                    if ((client != null) && !isUiBlocked()) {
                        dismissDialog();
                        SeldezoBaseApplication.getInstance().postOnMainThread(new ChangeStatusRunnable(this, client), 0);
                    }
                    return true;
                } else if (id == net.beltator.R.id.menu_cancel_reconnect) {
                    AppServices.getLogger().info("Menu > Cancel reconnect");
                    session.cancelReconnect();
                    return true;
                } else if (id == net.beltator.R.id.menu_sign_out) {
                    AppServices.getLogger().info("Menu > Sign Out");

                    // Sign-out turns off auto sign-in, signs out, resets state and clears the
                    // pending account before the bar is redrawn; with no accounts left the sign-in
                    // screen opens instead of a page update.
                    if (!session.isSignOutDisabled()) {
                        session.setAutoSignIn(false);
                        session.signOut();
                        session.resetState();
                        session.setPendingAccount(null);

                        updateMessageBar();

                        if (session.getAccounts().getCount() < 1) {
                            openSignIn();
                            return true;
                        }
                        updateFlipper(true);
                    }
                    return true;
                } else if (id == net.beltator.R.id.menu_replay_last_message) {
                    session.replayLastMessage();
                    return true;
                } else if (id == net.beltator.R.id.menu_clear_notifications) {
                    NotificationCounter.clear();
                    return true;
                }
            }
        }
        return handleMenuItem(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        ScreenPage page = currentPage();
        if (page != null) {
            page.onMenuClosed();
        }
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        ScreenPage page = currentPage();
        if (page != null) {
            page.onMenuClosed();
        }
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateForeground(null);
        Disposable subscription = updateSubscription;
        if (subscription != null) {
            subscription.dispose();
            updateSubscription = null;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (isCreating) {
            SeldezoBaseApplication.getInstance().post(() -> finishCreate(true));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (menuItems == null) {
            menuItems = buildMenuItems();
        }
        for (AppBarItem item : menuItems) {
            MenuItem mi = menu.add(Menu.NONE, item.getId(), menu.size(), item.getTitle());
            mi.setShowAsAction(item.getShowAsAction());
            if (item.getIcon() != null) {
                createActionBarButton(mi, false, true, item.getIcon(), IconStyle.APPBAR, item.getIconOptions());
            }
        }
        PluginRegistry.Companion.getMenuHost().addMenuItems(menu);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey("com.seldezo.skipAllPermissionsOnResume")) {
            permissionState.setExpanded(savedInstanceState.getBoolean("com.seldezo.skipAllPermissionsOnResume"));
        }

        if (savedInstanceState.containsKey("com.seldezo.deferStandardPermissionsOnResume")) {
            permissionState.setMuted(savedInstanceState.getBoolean("com.seldezo.deferStandardPermissionsOnResume"));
        }
        isLocationScreenOpen = savedInstanceState.getBoolean("com.seldezo.locationScreenOpen");
    }

    /**
     * As an application listener (EventListener), initialization reaches onAppInitComplete only:
     * onResume here is the activity's lifecycle call, which the application must not make.
     */
    @Override
    public void onInitialized() {
        onAppInitComplete();
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onResume() {
        super.onResume();

        long start_time = SystemClock.elapsedRealtime();

        if (!isCreating) {
            resumeSession();
        }

        AppServices.getLogger().info("(PERF) App screen onResume done in " + (SystemClock.elapsedRealtime() - start_time));

        if (updateSubscription != null) {
            updateSubscription.dispose();
        }
        updateSubscription = NotificationCounter.observe().debounce(15L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new NotificationCountObserver(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ScreenPage[] list = pages;
        if (list == null) {
            return;
        }
        for (ScreenPage page : list) {
            page.saveState(outState);
        }

        saveDialogState(outState);

        outState.putBoolean("com.seldezo.skipAllPermissionsOnResume", permissionState.getExpanded());
        outState.putBoolean("com.seldezo.deferStandardPermissionsOnResume", permissionState.getMuted());
        outState.putBoolean("com.seldezo.locationScreenOpen", isLocationScreenOpen);
    }

    @Override
    protected void onUserLeaveHint() {
        AppServices.getLogger().info("User leaves the app");
        ClientSession session = AppServices.getClient();
        if (session != null) {
            updateKeyState(true);
            session.setScreenMode(null);
        }
        isSettingsOpen = false;
    }

    // Refresh

    void updateTitle() {
        setTitle(titleText());
        setToolbarTitle(describeState());
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    public void startActivityForResult(Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT < 21 && requestCode >= 0) {
            startActivityPreLollipop(intent, requestCode);
            return;
        }
        startActivityForResult(intent, requestCode, null);
    }

    @Override
    public void onAction(String url, View widget) {
        if ((url != null) && url.equals("%submit_feedback%")) {
            startActivityForResult(new Intent(this, ReportProblemActivity.class), 25);
        }
    }

    @Override
    protected boolean usesToolbar() {
        return true;
    }

    @Override
    protected boolean hasSideMenu() {
        return true;
    }

    @Override
    public void postToUi(Runnable runnable) {
        UiRunner.run(this, runnable);
    }

    @Override
    protected boolean isTablet() {
        return false;
    }
}
