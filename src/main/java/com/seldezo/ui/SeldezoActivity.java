/*
 * Base activity for the app's screens. It keeps static state that all instances share: a weak
 * reference to the last resumed instance, the time of the last user interaction, and a map from
 * instance id to an InstanceState bag. The instance id is saved in the instance-state bundle, so
 * in-flight sign-in callbacks outlive recreation of the activity. The static check methods decide
 * whether a text, image, location or alert can go to a contact; each returns one flag and may fill
 * a BooleanHolder and an error StringHolder. Link and QR sign-in runs from startAsoLink or
 * handleSignInResult through QrSignInCallback, then showSignInConfirm, startSignIn and
 * AsoSignInProgress. The dialogs tagged "shown_dialog" are kept by saveDialogState and rebuilt by
 * restoreDialog.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.seldezo.client.accounts.AccountValidator;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.CredentialsFetcher;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Log;
import com.seldezo.client.core.SetupCallback;
import com.seldezo.client.core.messages.MessageEnvironment;
import com.seldezo.client.core.events.ChannelNameEvent;
import com.seldezo.client.core.events.ChannelUserEvent;
import com.seldezo.client.core.events.PendingEvent;
import com.seldezo.client.core.events.UpdateInfo;
import com.seldezo.core.LocationPermissions;
import com.seldezo.core.Network;
import com.seldezo.client.core.analytics.SignInContext;
import com.seldezo.client.core.analytics.SignInMethod;
import com.seldezo.core.icons.IconColor;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppMode;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.BuildInfo;
import com.seldezo.platform.LockScreenHelper;
import com.seldezo.platform.TextUtils;
import com.seldezo.ui.overlay.OverlayControllerHolder;
import com.seldezo.ui.settings.root.SettingsRootActivity;

import com.seldezo.client.accounts.AccountManagerImpl;
import com.seldezo.client.core.metrics.AnalyticsTracker;
import lib.core.events.AppEvent;
import lib.core.strings.LocalizedStrings;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.Contact;
import app.contacts.MessageType;
import app.contacts.User;
import common.core.model.links.LinkDetector;
import common.core.model.links.LinkItem;
import app.picture.cache.ChannelInfo;
import common.core.model.session.SignOutReason;
import com.seldezo.client.core.ConfigObserver;
import common.core.util.BooleanHolder;
import common.core.util.CountdownTimer;
import lib.core.util.StringCompare;
import common.core.util.StringHolder;

import net.beltator.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public abstract class SeldezoActivity extends SeldezoActivityBase {

    /**
     * Source of a sign-in. The ordinal goes into the confirm dialog's saved bundle and
     * restoreDialog maps it back. The value also selects which failure toast AsoSignInProgress
     * shows.
     */
    public enum SignInType
    {
        TRANSFORMERS_ASO,
        ASO,
        QR
    }

    public static final int STATE_NONE       = 0;

    /**
     * Gives ids to instances created without saved state. getAndIncrement makes the first id 0.
     */
    private static final AtomicLong instanceCounter = new AtomicLong();
    /**
     * Maps an instance id to its InstanceState. onCreate adds an entry only on a fresh start, and
     * a recreated instance finds it again through the saved "instance_id". onDestroy removes it
     * only when the activity is finishing. If the process restarts, a restored id has no entry
     * here, so getInstanceState returns null for it.
     */
    private static final Map<Long, InstanceState> instanceStates = new ArrayMap<>();
    /**
     * elapsedRealtime in ms of the last resume or user interaction in any instance. isInactive
     * measures from it.
     */
    private static long lastInteractionTime;

    /**
     * Weak, so holding it does not keep a destroyed screen in memory. onResume sets it, and
     * onDestroy clears it only while it still points at the instance being destroyed.
     */
    private static WeakReference<SeldezoActivity> currentRef;

    /**
     * Set by setTheme when the intent asks for no animation. onResume then restores the animations
     * 500 ms later. onPause and onDestroy reset it so a later resume does not post again.
     */
    private boolean animationPending;
    /**
     * The badge state setBadgeVisible last applied. A call with the same value does nothing.
     */
    private boolean badgeVisible;
    private ActionBarController toolbarHelper;
    /**
     * True while the update dialog is up. That dialog's onDismiss clears it, and showUpdateDialog
     * returns early while it is set.
     */
    boolean updateDialogShown;
    /**
     * Key into instanceStates, saved and restored as "instance_id".
     */
    private long instanceId;
    /**
     * lastActionId and lastActionTime hold the last action isDuplicateAction accepted, with the
     * time it accepted it.
     */
    private int lastActionId;
    private long lastActionTime;
    /**
     * Observer of the fixed-orientation setting. onCreate adds it once and onDestroy removes it.
     */
    private ConfigObserver settingsListener;
    /**
     * Set at the end of setTheme. The password, list and update dialogs refuse to show before it
     * is true.
     */
    private boolean themeApplied;
    /**
     * elapsedRealtime deadline set by extendSuppression. It starts at 0, so getRemainingSuppressMs
     * reads 0 until it is first extended.
     */
    private long suppressUntil;

    /**
     * Bag of objects kept per instance id. It lives in the static map rather than in the activity,
     * so a recreated activity with the same id still reaches the objects its old instance stored.
     */
    private static class InstanceState {
        private final Map<String, Object> values = new ArrayMap<>();

        private InstanceState() {

        }

        void clear() {
            values.clear();
        }

        /**
         * A null value removes the key. Both paths return the previous value, so putValue(key,
         * null) takes the stored object out and hands it back.
         */
        Object putValue(String key, Object o) {
            if (o == null) {
                return values.remove(key);
            }

            return values.put(key, o);
        }
    }

    /**
     * Stores value under key for this instance and returns what was there before. With a null
     * value it removes and returns the stored object, which is how restoreDialog takes a callback
     * back. It returns null when this instance id has no InstanceState.
     */
    private Object getInstanceState(String key, Object value) {
        InstanceState st = instanceStates.get(instanceId);
        return st == null ? null : st.putValue(key, value);
    }

    /**
     * Returns whether image sending applies to the contact at all, and sets result to whether an
     * image can be sent now. error gets the first reason found: the sign-in message is written
     * unconditionally, and later checks write only while error is still empty. With no session or
     * no contact, result is true but the method returns false, so callers that need both get
     * false.
     */
    public static boolean checkImageSendPermission(Contact contact, BooleanHolder result, StringHolder error, boolean reconnect) {
        ClientSession app = AppServices.getSession();
        boolean allowed = false;
        boolean r = true;
        if (app != null && contact != null) {
            boolean connected = app.isConnected();
            // Connected means true. When offline, it is true only if the session can auto-connect,
            // the contact is not a disconnected channel, and either the caller asked to reconnect
            // or the session allows a reconnect for images.
            boolean signInCheckOK;
            if (!connected) {
                if (app.canAutoConnect()) {
                    if ((!(contact instanceof Channel) || ((Channel) contact).isConnected()) && (reconnect || app.canReconnectForImage(contact, false))) {
                        signInCheckOK = true;
                    }
                    else {
                        if (error != null) {
                            error.set(AppServices.getStrings().get("toast_image_send_sign_in").replace("%name%", UiUtils.getContactName(contact)));
                        }
                        signInCheckOK = false;
                    }
                }
                else {
                    signInCheckOK = false;
                }
            }
            else {
                signInCheckOK = true;
            }

            // For users, mode 1 blocks images from the sender's side. For channels, modes 2, 3 and
            // 4 choose the policy branches near the end.
            int mode = contact.getImagesMode();
            // For a user, the return value becomes whether the user is a valid peer: not blocked,
            // authorized and not the signed-in name. result becomes the sign-in state. Example:
            // with mode 1 the method returns true but result is false, and the toast names the
            // user.
            if (contact instanceof User) {
                User user = (User)contact;
                if (!user.isBlocked() && user.isAuthorized() && !Contact.namesEqual(user.getName(), app.getUsername())) {
                    if (mode == 1) {
                        if (error != null && error.get() == null) {
                            error.set(AppServices.getStrings().get("toast_user_images_disabled").replace("%user%", UiUtils.getContactName(user)));
                        }
                        allowed = true;
                        signInCheckOK = false;
                    }
                    else {
                        allowed = true;
                    }
                }
                r = allowed;
                allowed = signInCheckOK;
            }
            else if (contact instanceof Channel) {
                Channel channel = (Channel)contact;
                if (!channel.isImagesAllowed()) {
                    if (error != null && error.get() == null) {
                        error.set(AppServices.getStrings().get("toast_channel_images_blocked").replace("%channel%", UiUtils.getContactName(channel)));
                    }
                }
                else if (channel.isRestricted()) {
                    if (error != null && error.get() == null) {
                        // The message is built from the channel and its remaining block time.
                        error.set(AppServices.getStrings().formatRequest(39, channel, null, null, channel.getBlockedTimeRemaining()));
                    }
                }
                else if (!connected) {
                    // Offline with a managed account, a read-only channel refuses. Any other
                    // channel follows the sign-in state.
                    if (app.isManagedAccount()) {
                        if (channel.isReadOnly()) {
                            if (error != null && error.get() == null) {
                                error.set(AppServices.getStrings().get("toast_channel_cant_send_images").replace("%channel%", UiUtils.getContactName(channel)));
                            }
                        }
                        else {
                            allowed = signInCheckOK;
                        }
                    }
                    else {
                        // Offline and not managed, the image type comes from the channel's cached
                        // history info. Only types 1 and 2 allow sending. Missing info counts as 0
                        // and gives the sign-in message.
                        app.picture.cache.Contact role = channel.getHistory();
                        int userLevel;
                        if (role instanceof ChannelInfo) {
                            userLevel = ((ChannelInfo) role).getImageType();
                        }
                        else {
                            userLevel = 0;
                        }
                        if (userLevel != 1 && userLevel != 2) {
                            if (error != null && error.get() == null) {
                                error.set(AppServices.getStrings().get("toast_image_send_sign_in").replace("%name%", UiUtils.getContactName(contact)));
                            }
                        }
                        else {
                            allowed = signInCheckOK;
                        }
                    }
                }
                else if (contact.getStatus() != 2) {
                    if (channel.isConnected() && (reconnect || app.canReconnectForImage(contact, false))) {
                        allowed = signInCheckOK;
                    }
                    else if (error != null && error.get() == null) {
                        error.set(AppServices.getStrings().get("toast_image_send_connect_channel").replace("%name%", UiUtils.getContactName(contact)));
                    }
                }
                else if (app.isManagedAccount() && channel.isReadOnly()) {
                    if (error != null && error.get() == null) {
                        error.set(AppServices.getStrings().get("toast_channel_cant_send_images").replace("%channel%", UiUtils.getContactName(channel)));
                    }
                }
                else if (mode != 2 && mode != 3) {
                    if (mode != 4) {
                        allowed = signInCheckOK;
                        r = false;
                    }
                    else {
                        r = channel.isModerator();
                        allowed = true;
                    }
                }
                else if (channel.isPersonal()) {
                    r = channel.isModerator();
                    allowed = true;
                }
                else if (channel.isRestrictedType()) {
                    if (channel.isModerator() || channel.isRecordingAllowed()) {
                        allowed = true;
                    }
                    else if (channel.isRestricted()) {
                        if (error != null && error.get() == null) {
                            error.set(AppServices.getStrings().get("toast_channel_images_prohibited").replace("%channel%", UiUtils.getContactName(channel)));
                        }
                        allowed = signInCheckOK;
                    }
                    else if (channel.isRecordingAllowed()) {
                        allowed = true;
                    }
                    else {
                        if (error != null && error.get() == null) {
                            error.set(AppServices.getStrings().get("toast_channel_images_untrusted").replace("%channel%", UiUtils.getContactName(channel)));
                        }
                        allowed = signInCheckOK;
                    }
                }
                else if (channel.isModerator() || !channel.isRestricted()) {
                    allowed = true;
                }
                else {
                    if (error != null && error.get() == null) {
                        error.set(AppServices.getStrings().get("toast_channel_images_prohibited").replace("%channel%", UiUtils.getContactName(channel)));
                    }
                    allowed = signInCheckOK;
                }
            }
            else {
                allowed = signInCheckOK;
                r = false;
            }
        }
        else {
            allowed = true;
            r = false;
        }

        if (result != null) {
            result.set(allowed);
        }
        return r;
    }

    /**
     * Unlike the image and text checks, the return value is whether location sending is allowed,
     * and result receives only the sign-in state. A null contact returns false and leaves result
     * and error unset.
     */
    public static boolean checkLocationSendPermission(Contact contact, BooleanHolder result, StringHolder error, boolean reconnect) {
        if (contact == null) {
            return false;
        }
        ClientSession app = SeldezoApp.getClient();
        boolean allowed = false;
        boolean signInCheckOK = true;

        // A channel qualifies when hasFlagEight for the account kind and location sharing are both
        // true, unless a managed account faces a read-only channel. The sign-in state stays true
        // for channels.
        if (contact instanceof Channel) {
            boolean isAdmin = app.isManagedAccount();
            Channel channel = (Channel)contact;
            boolean serverCapable = (isAdmin && channel.isReadOnly());
            if (contact.hasFlagEight(isAdmin) && channel.isLocationEnabled() && !serverCapable) {
                allowed = true;
            }
        }
        else if (contact instanceof User) {
            User user = (User)contact;
            // Offline, the sign-in state is false when there is no account, or when no reconnect
            // was asked for and the session refuses one for location. The error is then
            // overwritten with the sign-in message.
            if (!app.isConnected()) {
                if (app.getAccount() == null || (!reconnect && !app.canReconnectForLocation(contact, false))) {
                    signInCheckOK = false;
                }
            }

            if (!signInCheckOK) {
                if (error != null) {
                    error.set(AppServices.getStrings().get("toast_location_send_sign_in").replace("%name%", contact.getDisplayName()));
                }
            }

            // userValid is true for users that cannot receive, so the send is allowed only when it
            // is false: not blocked, authorized and not the signed-in name.
            boolean userValid = user.isBlocked() || !user.isAuthorized() || user.matchesName(app.getUsername());
            if (!userValid) {
                allowed = true;
            }
        }

        if (result != null) {
            result.set(signInCheckOK);
        }
        return allowed;
    }

    /**
     * Same contract as checkImageSendPermission: the return value says texts apply to the contact,
     * result says one can be sent now, and error holds the first reason. The early returns leave
     * result and error unset: no contact, no session, text messages off in config, or a contact
     * that is silent, not direct-only, or refused by the message environment.
     */
    public static boolean checkTextSendPermission(Contact contact, BooleanHolder result, StringHolder error, boolean reconnect) {
        if (contact == null) {
            return false;
        }
        ClientSession app = AppServices.getSession();
        if (app == null) {
            return false;
        }

        if (!(Boolean) AppServices.getConfig().allowTextMessage().getValue()) {
            return false;
        }

        boolean sendTextPttAvailable = true;
        MessageEnvironment rtc = AppServices.getMessageEnvironment();
        if (contact.isSilent() || !contact.isDirectOnly() || (rtc != null && rtc.setEnabled(false))) {
            sendTextPttAvailable = false;
        }
        if (!sendTextPttAvailable) {
            return false;
        }

        // Same sign-in rule as for images, with a reconnect for text instead.
        boolean connected = app.isConnected();
        boolean r = true;
        boolean allowed = false;
        boolean signInCheckOK;
        if (!connected) {
            if (app.canAutoConnect()) {
                if ((!(contact instanceof Channel) || ((Channel) contact).isConnected()) && (reconnect || app.canReconnectForText(contact, false))) {
                    signInCheckOK = true;
                }
                else {
                    if (error != null) {
                        error.set(AppServices.getStrings().get("toast_text_send_sign_in").replace("%name%", UiUtils.getContactName(contact)));
                    }
                    signInCheckOK = false;
                }
            }
            else {
                signInCheckOK = false;
            }
        }
        else {
            signInCheckOK = true;
        }

        // A user works as for images: the return value is whether the user is a valid peer, and
        // result is the sign-in state.
        if (contact instanceof User) {
            User user = (User)contact;
            if (!user.isBlocked() && user.isAuthorized() && !Contact.namesEqual(user.getName(), app.getUsername())) {
                allowed = true;
            }
            r = allowed;
            allowed = signInCheckOK;
        }
        else if (contact instanceof Channel) {
            // channelUserLevel comes from the cached history's text setting for channels of type
            // 1. Type 4 counts as 1 and any other type as 0. It is used only once the channel is
            // connected with status 2 and the account is not managed.
            Channel channel = (Channel)contact;
            int channelUserLevel;
            if (channel.getType() == 1) {
                app.picture.cache.Contact role = channel.getHistory();
                if (role instanceof ChannelInfo) {
                    channelUserLevel = ((ChannelInfo) role).getAllowTextMessages();
                }
                else {
                    channelUserLevel = 0;
                }
            }
            else if (channel.getType() == 4) {
                channelUserLevel = 1;
            }
            else {
                channelUserLevel = 0;
            }

            if (!channel.getAllowTextMessages()) {
                if (error != null && error.get() == null) {
                    error.set(AppServices.getStrings().get("toast_channel_texts_blocked").replace("%channel%", UiUtils.getContactName(channel)));
                }
            }
            else if (channel.isRestricted()) {
                if (error != null && error.get() == null) {
                    error.set(AppServices.getStrings().formatRequest(38, channel, null, null, channel.getBlockedTimeRemaining()));
                }
            }
            else if (!connected) {
                if (app.isManagedAccount()) {
                    if (channel.isReadOnly()) {
                        if (error != null && error.get() == null) {
                            error.set(AppServices.getStrings().get("toast_channel_cant_send_texts").replace("%channel%", UiUtils.getContactName(channel)));
                        }
                    }
                    else {
                        r = true;
                        allowed = signInCheckOK;
                    }
                }
                else {
                    app.picture.cache.Contact role = channel.getHistory();
                    if ((role instanceof ChannelInfo ? ((ChannelInfo) role).getAllowTextMessages() : 0) != 1) {
                        if (error != null && error.get() == null) {
                            error.set(AppServices.getStrings().get("toast_text_send_sign_in").replace("%name%", UiUtils.getContactName(contact)));
                        }
                    }
                    else {
                        r = true;
                        allowed = signInCheckOK;
                    }
                }
            }
            else if (contact.getStatus() != 2) {
                if (channel.isConnected() && (reconnect || app.canReconnectForText(contact, false))) {
                    r = true;
                    allowed = signInCheckOK;
                }
                else if (error != null && error.get() == null) {
                    error.set(AppServices.getStrings().get("toast_text_send_connect_channel").replace("%name%", UiUtils.getContactName(contact)));
                }
            }
            else if (app.isManagedAccount()) {
                r = channel.isPrivate();
                allowed = !channel.isReadOnly();
                if (error != null && error.get() == null && r && !allowed) {
                    error.set(AppServices.getStrings().get("toast_channel_cant_send_texts").replace("%channel%", UiUtils.getContactName(channel)));
                }
            }
            else if (channelUserLevel == 1) {
                if (channel.isPersonal()) {
                    r = channel.isModerator();
                    allowed = true;
                }
                else if (channel.isRestrictedType()) {
                    if (!channel.isModerator() && !channel.isRecordingAllowed()) {
                        if (channel.isRestricted()) {
                            if (error != null && error.get() == null) {
                                error.set(AppServices.getStrings().get("toast_channel_texts_prohibited").replace("%channel%", UiUtils.getContactName(channel)));
                            }
                            r = true;
                            allowed = signInCheckOK;
                        }
                        else if (channel.isRecordingAllowed()) {
                            r = true;
                            allowed = true;
                        }
                        else {
                            if (error != null && error.get() == null) {
                                error.set(AppServices.getStrings().get("toast_channel_texts_untrusted").replace("%channel%", UiUtils.getContactName(channel)));
                            }
                            r = true;
                            allowed = signInCheckOK;
                        }
                    }
                    else {
                        r = true;
                        allowed = true;
                    }
                }
                else if (!channel.isModerator() && channel.isRestricted()) {
                    if (error != null && error.get() == null) {
                        error.set(AppServices.getStrings().get("toast_channel_texts_prohibited").replace("%channel%", UiUtils.getContactName(channel)));
                    }
                    r = true;
                    allowed = signInCheckOK;
                }
                else {
                    r = true;
                    allowed = true;
                }
            }
            else if (channelUserLevel != 2) {
                allowed = signInCheckOK;
                r = false;
            }
            else {
                r = channel.isModerator();
                allowed = true;
            }
        }
        else {
            allowed = signInCheckOK;
            r = false;
        }

        if (result != null) {
            result.set(allowed);
        }
        return r;
    }

    /**
     * Null before any resume, and after the last resumed instance is destroyed or collected.
     */
    public static SeldezoActivity getCurrent() {
        return (currentRef != null) ? currentRef.get() : null;
    }

    /**
     * True once 10000 ms have passed since the last interaction. Example: interaction at 50000 and
     * now at 60000 gives 60000 <= 60000, which is true.
     */
    public static boolean isInactive() {
        long time = (lastInteractionTime + 10000);
        long now = SystemClock.elapsedRealtime();
        return time <= now;
    }

    public static long getLastInteractionTime() {
        return lastInteractionTime;
    }

    /**
     * The profile picture dimension capped by the shorter screen side. Example: a 400 px dimension
     * on a 360x640 screen gives 360.
     */
    public static int getProfilePictureSize() {
        SeldezoBaseApplication app = SeldezoBaseApplication.getInstance();
        int imagesSize = ListViewHelper.getDimension(R.dimen.profile_picture_size);
        imagesSize = Math.min(imagesSize, Math.min(TextUtils.getScreenWidth(app), TextUtils.getScreenHeight(app)));
        return imagesSize;
    }

    /**
     * Same cap as getProfilePictureSize, minus a small padding on each side. Example: 360 - 2 * 8
     * = 344 px.
     */
    public static int getProfilePictureSizeWithPadding() {
        SeldezoBaseApplication app = SeldezoBaseApplication.getInstance();
        int imagesSize = ListViewHelper.getDimension(R.dimen.profile_picture_size);
        imagesSize = Math.min(imagesSize, Math.min(TextUtils.getScreenWidth(app), TextUtils.getScreenHeight(app)));
        imagesSize -= 2 * ListViewHelper.getDimension(R.dimen.small_padding);

        return imagesSize;
    }

    public static SeldezoActivity getVisibleActivity() {
        SeldezoActivity activity   = getCurrent();
        // check "stopped" state to support picture-in-picture
        if (activity != null && (activity.isActivityResumed() || (activity.isStarted() && activity.isInPictureInPictureMode()))) {
            return activity;
        }
        return null;
    }

    /**
     * Receives the credentials fetch result for a link or QR sign-in. The result may arrive before
     * attach or while the activity is being recreated, so the outcome is stored in fields and
     * finishSignIn runs both from the callbacks and from showLinkProgress. Weak references keep
     * the callback from holding a dead activity or dialog.
     */
    private static class QrSignInCallback implements CredentialsFetcher.Listener
    {
        private WeakReference<SeldezoActivity> activityRef;
        private WeakReference<BaseDialogController> dialogRef;
        private int errorCode;
        /**
         * Stays PROGRESS until onSuccess or onError sets a final state.
         */
        private ProgressState state = ProgressState.PROGRESS;
        private String token;
        private String password;
        private String url;
        private final SignInType signInType;
        /**
         * The domain given at construction. It is used as the network for the account lookup and
         * the sign-in.
         */
        private final String channel;
        private final SignInContext analytics;

        QrSignInCallback(SignInType signInType, String channel, SignInContext analytics) {
            this.signInType = signInType;
            this.channel = channel;
            this.analytics = analytics;
        }

        @Override
        public void onSuccess(String url, String user, String password)
        {
            this.state = ProgressState.SUCCEEDED;
            this.token = user;
            this.password = password;
            this.url = url;
            finishSignIn();
        }

        @Override
        public void onError(int error)
        {
            this.state = ProgressState.FAILED;
            errorCode = error;
            finishSignIn();
        }

        /**
         * Returns false while still in progress, which tells showLinkProgress to put up a progress
         * dialog. Otherwise it returns true, even when no live activity is attached and the result
         * is dropped. Error code 1 selects the invalid-sign-in toast, and the toast appears only
         * on a resumed screen.
         */
        boolean finishSignIn()
        {
            if ((state != ProgressState.SUCCEEDED) && (state != ProgressState.FAILED)) {
                return false;
            }

            SeldezoActivity activity = (activityRef != null) ? activityRef.get() : null;
            if ((activity == null) || !activity.isAlive()) {
                return true;
            }

            activity.dismissDialogIfCurrent((dialogRef != null ? dialogRef.get() : null));

            if  (state == ProgressState.FAILED) {
                if (activity.isActivityResumed()) {
                    if (errorCode == 1)
                        activity.showToast(AppServices.getStrings().get("qr_capture_invalid_signin"));
                    else
                    activity.showToast(AppServices.getStrings().get("qr_capture_failed_signin"));
                }
                return true;
            }

            // s is true when a stored account matches the token. In single-network mode, the
            // lookup runs only if the domain is on the session's network, and it ignores the
            // network. Otherwise the lookup is by token and domain.
            boolean s = false;
            ClientSession client = SeldezoApp.getClient();

            ClientSession sip = SeldezoApp.getClient();
            AccountManagerImpl p = sip.getAccounts();
            boolean h = p.getCount() > 0;
            if (h) {
                if (AppMode.isSingleNetwork()) {
                    if (AccountValidator.sameNetwork(sip.getNetworkInfo().getUrl(), channel)) {
                        s = p.get(token, null) != null;
                    }
                } else {
                    s = p.get(token, channel) != null;
                }
            }
            // A known account signs in directly unless already signed in. A preconfigured client
            // without cached credentials signs in without asking. Every other case asks for
            // confirmation.
            if (s) {
                if (!client.isSignedIn()) {
                    activity.startSignIn(signInType, token, password, channel, analytics);
                }
            }
            else if (client.isPreconfigured() && !client.hasCachedCredentials()) {
                activity.startSignIn(signInType, token, password, channel, analytics);
            }
            else {
                activity.showSignInConfirm(signInType, token, password, channel, url, analytics);
            }
            return true;
        }

        /**
         * Replaces both references. It is called each time the progress dialog is shown, including
         * after recreation, so the result reaches the newest activity.
         */
        void attach(SeldezoActivity activity, BaseDialogController dlg)
        {
            activityRef = new WeakReference<>(activity);
            dialogRef = new WeakReference<>(dlg);
        }
    }

    /**
     * Callback of client.signIn from startSignIn. It follows the same stored-state pattern as
     * QrSignInCallback, so a result arriving during recreation is applied once the new activity
     * attaches.
     */
    private static class AsoSignInProgress extends SetupCallback
    {
        private WeakReference<SeldezoActivity> activityRef;
        private WeakReference<BaseDialogController> dialogRef;
        private SetupCallback.SigninError failure;
        private ProgressState state = ProgressState.PROGRESS;
        final private SignInType signInType;
        final private String signInName;

        AsoSignInProgress(SignInType signInType, String name)
        {
            this.signInType = signInType;
            this.signInName = name;
        }

        @Override
        public void onFailure(SetupCallback.SigninError error)
        {
            this.state = ProgressState.FAILED;
            this.failure = error;
            finishIfReady();
        }

        /**
         * Gives the sign-in the network name passed at construction.
         */
        @Override
        public String getNetworkUrl()
        {
            return signInName;
        }

        @Override
        public void onSuccess()
        {
            this.state = ProgressState.SUCCEEDED;
            finishIfReady();
        }

        /**
         * Same contract as finishSignIn. On success, an activity that is no longer the current one
         * finishes itself, while the resumed screen stays.
         */
        boolean finishIfReady()
        {
            if ((state != ProgressState.SUCCEEDED) && (state != ProgressState.FAILED)) {
                return false;
            }

            SeldezoActivity activity = (activityRef != null) ? activityRef.get() : null;
            if ((activity == null) || !activity.isAlive()) {
                return true;
            }

            activity.dismissDialogIfCurrent((dialogRef != null ? dialogRef.get() : null));

            if  (state == ProgressState.FAILED) {
                if (activity.isActivityResumed()) {
                    // Failure code 3 picks the network-error messages. TRANSFORMERS_ASO has no
                    // case in either switch, so it shows no toast.
                    if (failure.getCode() == 3) {
                        switch(signInType)
                        {
                            case ASO:
                                activity.showToast(AppServices.getStrings().get("aso_network_error"));
                                break;

                            case QR:
                                activity.showToast(AppServices.getStrings().get("qr_capture_network_error"));
                                break;
                        }
                    }
                    else {
                        switch(signInType)
                        {
                            case ASO:
                                activity.showToast(AppServices.getStrings().get("aso_invalid_link"));
                                break;

                            case QR:
                                activity.showToast(AppServices.getStrings().get("qr_capture_invalid_signin"));
                                break;
                        }
                    }
                }
                return true;
            }

            if (!SeldezoActivity.isCurrent(activity)) {
                activity.finish();
            }

            return true;
        }

        void attach(SeldezoActivity activity, BaseDialogController dlg)
        {
            activityRef = new WeakReference<>(activity);
            dialogRef = new WeakReference<>(dlg);
        }
    }

    /**
     * Controller of the dialog from showProgress. It is null when none is up.
     */
    private ProgressDialogController progressDialog;

    /**
     * Shows a progress dialog with the text in place of the current dialog; hideProgress closes it.
     */
    public void showProgress(CharSequence text)
    {
        dismissDialog();
        ProgressDialogController dlg = new ProgressDialogController();
        progressDialog = dlg;
        setDialog(dlg.show(this, text, false));
    }

    /**
     * Clears the field before dismissing, so isProgressShown already reads false. The
     * current-dialog slot is cleared only if it still holds this dialog.
     */
    public void hideProgress()
    {
        super.hideProgress();
        ProgressDialogController dlg = progressDialog;
        progressDialog = null;
        if (dlg != null) {
            clearDialogIfCurrent(dlg.getDialog());
            dlg.dismiss();
        }
    }

    BaseDialogController getProgressDialog()
    {
        return progressDialog;
    }

    /** True while the progress dialog of showProgress is up. */
    public boolean isProgressShown()
    {
        return progressDialog != null;
    }

    /**
     * One handle per activity. Its clear() hides whatever progress is up.
     */
    private final ProgressHandle progressHandle = new ProgressHandle();

    /** The progress of showProgress as a handle: clear() closes it. */
    public ProgressHandle getProgressHandle()
    {
        return progressHandle;
    }

    public final class ProgressHandle
    {
        public void clear()
        {
            hideProgress();
        }
    }

    /** Gives a menu item the named icon, and shows/enables it as told. */
    public void setMenuIcon(MenuItem item, boolean visible, boolean enabled, String icon)
    {
        if (item == null) {
            return;
        }
        item.setIcon(IconFactory.getIcon(icon));
        item.setVisible(visible);
        item.setEnabled(enabled);
    }

    /**
     * When the callback already has its result, finishSignIn has acted and no dialog is shown, so
     * the method returns false. Otherwise it shows the progress dialog tagged "aso_link_progress",
     * so saveDialogState keeps it. It also stores the callback under that key, so restoreDialog
     * can take it back after recreation.
     */
    private boolean showLinkProgress(QrSignInCallback callback)
    {
        if ((callback == null) || callback.finishSignIn()) {
            return false;
        }

        Bundle state = new Bundle();
        state.putString("shown_dialog", "aso_link_progress");

        showProgress(AppServices.getStrings().get("aso_preparing"));
        BaseDialogController dlg = getProgressDialog();
        if (dlg != null) {
            dlg.savedState = state;
        }
        callback.attach(this, dlg);
        getInstanceState("aso_link_progress", callback);
        return true;
    }

    /**
     * Same as showLinkProgress for the sign-in step, under the "aso_signin_progress" tag and key.
     */
    private boolean showSignInProgress(AsoSignInProgress callback)
    {
        if ((callback == null) || callback.finishIfReady()) {
            return false;
        }

        Bundle state = new Bundle();
        state.putString("shown_dialog", "aso_signin_progress");

        showProgress(AppServices.getStrings().get("initial_setup_downloading"));
        BaseDialogController dlg = getProgressDialog();
        if (dlg != null) {
            dlg.savedState = state;
        }
        callback.attach(this, dlg);
        getInstanceState("aso_signin_progress", callback);
        return true;
    }

    /**
     * Every argument goes into the dialog's saved bundle, so restoreDialog can rebuild the same
     * confirmation after recreation. A null networkName picks the message without a network. The
     * networkUrl parameter is what startSignIn receives as the network.
     */
    @SuppressLint("InflateParams")
    private boolean showSignInConfirm(final SignInType signInType, final String username, final String password, final String com_seldezo_networkUrl, final String networkName,
                                      final SignInContext analytics)
    {
        dismissDialog();
        closeOptionsMenu();

        LocalizedStrings ls = AppServices.getStrings();

        String subhead = ls.get("login_sign_in");
        String msg = (networkName == null)
                ? ls.get("login_sign_in_as")
                : ls.get("login_sign_in_as_with_network");
        msg = StringCompare.replace(msg, "%username%", username);
        if (networkName != null) {
            msg = StringCompare.replace(msg, "%network%", networkName);
        }

        Bundle state = new Bundle();
        state.putString("shown_dialog", "aso_signin_confirm");
        state.putInt("signin_type", signInType.ordinal());
        state.putSerializable("signin_analytics", analytics);
        state.putString("username", username);
        state.putString("password", password);
        state.putString("com.seldezo.networkUrl", com_seldezo_networkUrl);
        state.putString("networkName", networkName);

        DialogBuilder dlg = new DialogBuilder(true, true, true);
        dlg.savedState = state;
        dlg.setMessage(msg);

        // this.dialog first holds the created dialog while the buttons attach, and is then
        // replaced by the shown one.
        final Dialog dialog = dlg.create(this, subhead, null, false);
        this.dialog = dialog;

        String btnCancel = ls.get("button_cancel");
        dlg.setFirstButton(btnCancel, new SignInCancelListener(this, dlg));

        String btnOK = ls.get("button_ok");
        // Dismisses only if this dialog is still the current one, then starts the sign-in with the
        // values captured when the dialog was built.
        dlg.setSecondButton(btnOK, (di, i1) -> {
            dismissDialogIfCurrent(dlg);
            startSignIn(signInType, username, password, com_seldezo_networkUrl, analytics);
        });

        Dialog shownDialog = dlg.show();
        ListViewHelper.setupDialog(shownDialog, true);

        this.dialog = shownDialog;
        return true;
    }

    static boolean isCurrent(SeldezoActivity activity)
    {
        return (currentRef != null) && (activity == currentRef.get());
    }

    /** Error 2 reports a duplicate contact, 3 not signed in, any other value an unknown error. */
    static String getErrorMessage(int error)
    {
        return AppServices.getStrings().get(error == 2 ? "add_contact_duplicate" : error == 3 ? "error_not_signed_in" : "error_unknown");
    }

    /**
     * The callback is stored before the call so that recreation during the sign-in finds it.
     * signIn delivers its result through the UI runner to that callback.
     */
    private void startSignIn(SignInType signInType, String username, String password, String channel, SignInContext analytics)
    {
        final AsoSignInProgress callback = new AsoSignInProgress(signInType, channel);
        getInstanceState("aso_signin_progress", callback);
        showSignInProgress(callback);
        ClientSession session = SeldezoApp.getClient();
        ClientSession client = session;
        client.signIn(channel, username, password, false, false, false, AppServices.getUiRunner(), callback, null, analytics);
    }

    static void selectContact(final String name)
    {
        ClientSession client = SeldezoApp.getClient();
        Contact contact = client.getContacts().findUserOrChannel(name);
        client.selectContact(contact, false);
    }

    /**
     * Returns whether an alert applies to a user or channel and sets result to the sign-in state.
     * Other contact kinds return false with result unset. isLocation picks which sign-in message
     * goes into error. Alerts need the call-alert config flag in every case.
     */
    public static boolean checkAlertSendPermission(Contact contact, BooleanHolder result, StringHolder error, boolean reconnect, boolean isLocation)
    {
        if ((contact instanceof User) || (contact instanceof Channel)) {
            boolean emergencyMessageAllowed = ((Boolean) AppServices.getConfig().allowCallAlertMessage().getValue()).booleanValue();
            ClientSession client = SeldezoApp.getClient();
            boolean signInCheckOK = true;
            if (!client.isConnected())
            {
                if ((client.getAccount() == null) || (!reconnect && !client.canReconnectForAlert(contact, false))) {
                    signInCheckOK = false;
                }
            }

            if (!signInCheckOK)
            {
                if (error != null)
                {
                    if (isLocation) {
                        error.set(AppServices.getStrings().get("toast_location_send_sign_in").replace("%name%", UiUtils.getContactName(contact)));
                    } else {
                        error.set(AppServices.getStrings().get("toast_alert_send_sign_in").replace("%name%", UiUtils.getContactName(contact)));
                    }
                }
            }

            // A user needs to be not blocked, authorized, not the signed-in name, and without the
            // DIRECT_NON_VOICE_MESSAGE message type.
            if (contact instanceof User)
            {
                User user = (User)contact;
                boolean userValid = user.matchesName(client.getUsername());
                boolean messageTypeAllowed = !user.isBlocked() && !user.getMessageTypes().contains(MessageType.DIRECT_NON_VOICE_MESSAGE);
                boolean r = emergencyMessageAllowed && messageTypeAllowed && user.isAuthorized() && !(userValid);
                if (result != null) {
                    result.set(signInCheckOK);
                }
                return r;
            }

            // A channel must be in a call and also hidden when the account is managed, or selected
            // when it is not.
            boolean allowed;
            boolean isAdmin = client.isManagedAccount();
            Channel channel = (Channel)contact;
            if (isAdmin) {
                allowed = channel.isHidden();
            } else {
                allowed = channel.isSelected();
            }

            boolean r = emergencyMessageAllowed && channel.isInCall() && allowed;
            if (result != null) {
                result.set(signInCheckOK);
            }
            return r;
        }
        return false;
    }

    /**
     * Milliseconds left before suppressUntil, never negative.
     */
    public int getRemainingSuppressMs()
    {
        long v = SystemClock.elapsedRealtime();
        return Math.max(0, (int)(this.suppressUntil - v));
    }

    /**
     * A zero rect when the window manager is unavailable.
     */
    protected Rect getScreenRect()
    {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return new Rect(0, 0, 0, 0);
        }
        Display display = wm.getDefaultDisplay();
        return new Rect(0, 0, display.getWidth(), display.getHeight());
    }

    public int getThemeResId()
    {
        return isLightTheme() ? R.style.White_NoActionBar : R.style.Black_NoActionBar;
    }

    public ActionBarController getToolbarHelper()
    {
        return toolbarHelper;
    }

    /**
     * A Drawable has empty bounds until they are set. Sizing it to its intrinsic size lets it be
     * drawn directly.
     */
    protected Drawable getAlertIcon()
    {
        Drawable alertIcon = IconFactory.getIcon("ic_alert", IconColor.ORANGE);
        if (alertIcon != null) {
            alertIcon.setBounds(0, 0, alertIcon.getIntrinsicWidth(), alertIcon.getIntrinsicHeight());
        }
        return alertIcon;
    }

    protected void startAsoLink(String domain, String link, SignInContext analytics)
    {
        dismissDialog();
        closeContextMenu();
        final QrSignInCallback callback = new QrSignInCallback(SignInType.ASO, domain, analytics);
        CredentialsFetcher manager = new CredentialsFetcher(SeldezoBaseApplication.getInstance(), callback);
        showLinkProgress(callback);
        String url = "https://" + domain + "/app/aso" + "/" + link + "/credentials";
        manager.fetch(url);
    }

    /** Whether the screen shows Up navigation in its toolbar (see enableHomeUp). */
    protected boolean isHomeEnabled()
    {
        return true;
    }

    protected void enableHomeUp()
    {
        setHomeUp(isHomeEnabled());
    }

    /**
     * Reads the nested bundle that saveDialogState wrote under "shown_dialog" and its name tag.
     * For the progress dialogs, the stored callback is taken back; if none exists, nothing is
     * shown and the method returns false. An unknown sign-in ordinal falls back to ASO.
     */
    boolean restoreDialog(Bundle savedInstanceState)
    {
        if (savedInstanceState == null) {
            return false;
        }

        Bundle dialogState = savedInstanceState.getBundle("shown_dialog");
        if (dialogState == null) {
            return false;
        }

        String name = dialogState.getString("shown_dialog");
        if (StringCompare.compare(name, "aso_link_progress") == 0) {
            return showLinkProgress((QrSignInCallback)getInstanceState("aso_link_progress", null));
        }
        else if (StringCompare.compare(name, "aso_signin_confirm") == 0) {
            int ordinal = dialogState.getInt("signin_type");
            SignInType signInType = (ordinal == SignInType.QR.ordinal())
                    ? SignInType.QR
                    : (ordinal == SignInType.TRANSFORMERS_ASO.ordinal())
                        ? SignInType.TRANSFORMERS_ASO
                        : SignInType.ASO;

            return showSignInConfirm(
                    signInType,
                    dialogState.getString("username"),
                    dialogState.getString("password"),
                    dialogState.getString("com.seldezo.networkUrl"),
                    dialogState.getString("networkName"),
                    (SignInContext)dialogState.getSerializable("signin_analytics"));
        }
        else if (StringCompare.compare(name, "aso_signin_progress") == 0) {
            return showSignInProgress((AsoSignInProgress)getInstanceState("aso_signin_progress", null));
        }

        return false;
    }

    /**
     * Keeps only the three sign-in dialogs, whose saved bundles carry a "shown_dialog" tag. Any
     * other dialog is not restored.
     */
    void saveDialogState(Bundle savedInstanceState)
    {
        if (savedInstanceState == null) {
            return;
        }
        Dialog dialog = this.dialog;
        if (dialog == null) {
            return;
        }
        Bundle state = dialog.onSaveInstanceState();
        String name = state.getString("shown_dialog");
        if ((StringCompare.compare(name, "aso_link_progress") == 0) ||
                (StringCompare.compare(name, "aso_signin_confirm") == 0) ||
                StringCompare.compare(name, "aso_signin_progress") == 0) {
            savedInstanceState.putBundle("shown_dialog", state);
        }
    }

    boolean handleMenuItem(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.menu_options) {
            openSettings();
            return true;
        }
        else if (id == R.id.menu_exit) {
            exitApp();
            return true;
        }
        return false;
    }

    /**
     * Clears first so repeated calls do not stack items. If inflation fails, the error is logged
     * and the menu stays empty.
     */
    protected void inflateMenu(Menu menu)
    {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        try {
            inflater.inflate(R.menu.signup, menu);
        } catch (Throwable err) {
            Log.exception("Can't inflate base options menu", err);
            return;
        }
        LocalizedStrings ls = AppServices.getStrings();
        MenuItem mi = ListViewHelper.findMenuItem(menu, R.id.menu_options);
        if (mi != null) {
            mi.setVisible(true);
            mi.setTitle(ls.get("menu_options"));
        }
        mi = ListViewHelper.findMenuItem(menu, R.id.menu_exit);
        if (mi != null) {
            mi.setVisible(true);
            mi.setTitle(ls.get("menu_exit"));
        }
    }

    /**
     * Only result code 16 counts. A missing password becomes "", and the confirmation shows no
     * network name. The result is ignored on a dying screen.
     */
    boolean handleSignInResult(int resultCode, Intent data)
    {
        if (resultCode != 16) {
            return false;
        }
        if (isAlive() && !isFinishing()) {
            final String linkName = data.getStringExtra("username");
            String linkKey = data.getStringExtra("password");
            linkKey = TextUtils.emptyIfNull(linkKey);
            final String com_seldezo_networkUrl = data.getStringExtra("com.seldezo.networkUrl");

            SignInContext analytics = new SignInContext(SignInMethod.QR);
            showSignInConfirm(SignInType.QR, linkName, linkKey, com_seldezo_networkUrl, null, analytics);
            return true;
        }
        return false;
    }

    void setToolbarTitle(CharSequence s)
    {
        if (toolbarHelper != null) {
            toolbarHelper.setTitleDescription(s);
        }
    }

    /**
     * Managed accounts get nothing. Users who are not signed in get a toast. The add-user screen
     * uses request code 11, as importUsers does.
     */
    public void startAddUser()
    {
        ClientSession client = SeldezoApp.getClient();
        if (client.isManagedAccount()) {
            return;
        }
        client = SeldezoApp.getClient();
        if (!client.isSignedIn()) {
            showToast(AppServices.getStrings().get("error_not_signed_in"));
            return;
        }
        Intent intent = new Intent(this, AddUserActivity.class);
        startActivityForResult(intent, 11);
    }

    @Override
    public void onEvent(com.seldezo.client.core.events.Event e)
    {
        super.onEvent(e);
        switch (e.getType()) {
            case 7:
            case 25:
                refreshToolbar();
                break;
            case 69:
                refreshToolbar();
                break;
            case 92:
                finish();
                break;
        }
    }

    @Override
    protected void onDisplaySettingsChanged()
    {
        refreshToolbar();
    }

    /**
     * Refreshes the toolbar, then lets the screen redraw its texts.
     */
    @Override
    public void onRefresh()
    {
        refreshToolbar();
        onLanguageChanged();
    }

    /** The localized strings were (re)loaded: a screen redraws its texts. */
    protected void onLanguageChanged()
    {
    }

    /**
     * No menu is shown for the signed-in user's own name or a missing channel. The items are block
     * durations, and the choice calls blockUserFor and then ch_cb.
     */
    void showBlockUserMenu(final Channel channel, final String name, String short_name, final Runnable ch_cb)
    {
        if ((channel == null) || TextUtils.isEmpty(name))
        {
            return;
        }
        ClientSession client = SeldezoApp.getClient();
        if (!Contact.namesEqual(name, client.getUsername()))
        {
            dismissDialog();

            String subhead = AppServices.getStrings().get("block_title").replace("%user%", short_name);
            final ArrayList<CountdownTimer> items = new ArrayList<>();

            DialogHolder dh = new DialogHolder(true, true)
            {
                private EventListener listener;

                @Override
                public void onItemClick(View v, int which)
                {
                    ClientSession client = SeldezoApp.getClient();
                    if (!client.isSignedIn()) {
                        return;
                    }
                    // Index into the list that getItemCount last built.
                    if ((which < 0) || (which >= items.size())) {
                        return;
                    }
                    CountdownTimer timer = items.get(which);
                    blockUserFor(channel, name, timer.getDuration(), ch_cb);
                }

                // Rebuilds the list on every call, so refreshItems reflects the current state.
                // Only a moderator gets items, and only for a user who is neither banned nor
                // muted. The durations are 5 min, 1 h, 5 h and 24 h, and 0 means forever.
                @Override
                public int getItemCount()
                {
                    items.clear();

                    if (channel.isModerator()) {
                        boolean isBlocked = channel.isBannedUser(name);
                        boolean isGagged = channel.isMuted(name);
                        if (!isGagged && !isBlocked) {
                            items.add(new CountdownTimer(300000L));
                            items.add(new CountdownTimer(3600000L));
                            items.add(new CountdownTimer(18000000L));
                            items.add(new CountdownTimer(86400000L));
                            items.add(new CountdownTimer(0L));
                        }
                    }

                    return items.size();
                }

                @Override
                public void bindItem(View v, int which)
                {
                    LocalizedStrings ls = AppServices.getStrings();
                    ImageView icon = (ImageView) v.findViewById(R.id.info_icon);
                    TextView name = (TextView) v.findViewById(R.id.name_text);

                    String title = null;
                    String image = null;
                    // A positive duration shows its formatted length with a clock icon. A duration
                    // of 0 shows the forever entry.
                    if (which >= 0 && which < items.size()) {
                        CountdownTimer timer = items.get(which);
                        if (timer.getDuration() > 0L) {
                            title = ls.formatDuration(timer.getDuration(), 1, false, true, false);
                            image = "ic_clock";
                        } else {
                            title = ls.get("menu_block_user_forever");
                            image = "ic_block_user";
                        }
                    }

                    name.setText(title);
                    // 0 is View.VISIBLE and 8 is View.GONE.
                    icon.setVisibility(((image != null) ? 0 : 8));
                    IconFactory.setIcon(icon, image);
                    icon.setEnabled(true);
                    v.setEnabled(true);
                }

                // Removes the listener added in onShow, so a dismissed menu no longer reacts to
                // events.
                @Override
                public void onDismiss()
                {
                    SeldezoActivity.this.clearDialogIfCurrent(dialog);
                    SeldezoBaseApplication.removeListener(listener);
                    listener = null;
                }

                @Override
                public void onShow()
                {
                    listener = new EventListener()
                    {
                        @Override
                        public void onEvent(AppEvent e)
                        {
                            // Type 7 refreshes only for this channel, 50 for this channel's name,
                            // and 85 for this user in this channel. The listed generic types
                            // always refresh.
                            switch (e.getType()) {
                                case 7: {
                                    PendingEvent pe = (PendingEvent)e;
                                    if (pe.isFor(channel)) {
                                        refreshItems();
                                    }
                                    break;
                                }
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 0:
                                case 1:
                                case 2:
                                case 54:
                                    refreshItems();
                                    break;
                                case 50: {
                                    ChannelNameEvent channelEvent = (ChannelNameEvent)e;
                                    if (channel.matchesName(channelEvent.getChannelName())) {
                                        refreshItems();
                                    }
                                    break;
                                }
                                case 85: {
                                    ChannelUserEvent userEvent = (ChannelUserEvent)e;
                                    if (channel.matchesName(userEvent.getChannelName()) && Contact.namesEqual(name, userEvent.getUserName())) {
                                        refreshItems();
                                    }
                                    break;
                                }
                            }
                        }
                    };
                    SeldezoBaseApplication.addListener(listener);
                }
            };
            this.dialog = dh.show(this, subhead, R.layout.menu_check);
        }
    }

    /**
     * Does nothing for managed accounts, when not signed in, or with no channel. The import screen
     * gets the channel name and request code 11.
     */
    void importUsers(Channel channel) {
        ClientSession client = SeldezoApp.getClient();
        if (client.isManagedAccount() || !client.isSignedIn() || (channel == null))
        {
            return;
        }
        Intent intent = ImportUsersActivity.createIntent(this, false, false, channel.getName());
        startActivityForResult(intent, 11);
    }

    /**
     * Must run on the main thread, which it checks by thread id. It also needs the theme applied,
     * a connected session and a live screen. The field is prefilled with the session's channel
     * password and capped at 40 characters.
     */
    @SuppressLint("InflateParams")
    void showChannelPasswordDialog(final String channelName, final boolean onConnect)
    {
        if (getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            Log.error("Can't show channel password dialog from non-ui thread");
            return;
        }
        if (!themeApplied) {
            return;
        }
        ClientSession client = SeldezoApp.getClient();
        if (!client.isConnected() || !isAlive() || isFinishing()) {
            return;
        }
        dismissDialog();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_password, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit);

        client = SeldezoApp.getClient();
        editText.setText(client.getChannelPassword());
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(40);
        editText.setFilters(filterArray);

        LocalizedStrings ls = AppServices.getStrings();
        DialogBuilder dlg = new DialogBuilder(false, true, true);
        final Dialog dialog = dlg.create(this, ls.get("enter_channel_password"), view, false);
        if (dialog == null) {
            return;
        }

        ChannelPasswordListener okListener = new ChannelPasswordListener(this, editText, onConnect, channelName, dialog, dlg);

        // The keyboard action and the OK button share one listener, so both submit the same way.
        editText.setOnEditorActionListener(new EditorActionListener(okListener));
        dlg.setFirstButton(ls.get("button_ok"), okListener);
        dlg.setSecondButton(ls.get("button_cancel"), new HideKeyboardClickListener(editText, dlg));

        editText.selectAll();
        dialog.show();
        ShowKeyboardRunnable sw = new ShowKeyboardRunnable(editText);
        // Shows the keyboard 50 ms after the dialog, not in the same step.
        SeldezoBaseApplication.getInstance().runDelayed(sw, 50);
    }

    /**
     * Same dialog as showBlockUserMenu, with gag titles and icons, and a choice that calls
     * gagUserFor. isItemEnabled returns true for every row.
     */
    void showGagUserMenu(final Channel channel, final String name, String short_name, final Runnable ch_cb)
    {
        if ((channel == null) || TextUtils.isEmpty(name))
        {
            return;
        }
        ClientSession client = SeldezoApp.getClient();
        if (!Contact.namesEqual(name, client.getUsername()))
        {
            dismissDialog();
            String subhead = AppServices.getStrings().get("gag_title").replace("%user%", short_name);
            final ArrayList<CountdownTimer> items = new ArrayList<>();
            DialogHolder dh = new DialogHolder(true, true)
            {
                private EventListener listener;

                @Override
                public void onItemClick(View v, int which)
                {
                    ClientSession client = SeldezoApp.getClient();
                    if (!client.isSignedIn()) {
                        return;
                    }
                    if ((which < 0) || (which >= items.size())) {
                        return;
                    }

                    CountdownTimer timer = items.get(which);
                    gagUserFor(channel, name, timer.getDuration(), ch_cb);
                }

                @Override
                public boolean isItemEnabled(int which)
                {
                    return true;
                }

                @Override
                public int getItemCount()
                {
                    // Rebuilt on each call, with the same rule as the block menu: a moderator
                    // only, a user neither banned nor muted, and 0 meaning forever.
                    items.clear();

                    if (channel.isModerator()) {
                        boolean isBlocked = channel.isBannedUser(name);
                        boolean isGagged = channel.isMuted(name);

                        if (!isGagged && !isBlocked) {
                            items.add(new CountdownTimer(300000L));
                            items.add(new CountdownTimer(3600000L));
                            items.add(new CountdownTimer(18000000L));
                            items.add(new CountdownTimer(86400000L));

                            items.add(new CountdownTimer(0L));
                        }
                    }

                    return items.size();
                }

                @Override
                public void bindItem(View v, int which)
                {
                    LocalizedStrings ls = AppServices.getStrings();

                    ImageView icon = (ImageView) v.findViewById(R.id.info_icon);
                    TextView name = (TextView) v.findViewById(R.id.name_text);
                    String title = null;
                    String image = null;
                    if (which >= 0 && which < items.size()) {
                        CountdownTimer timer = items.get(which);
                        if (timer.getDuration() > 0L) {
                            title = ls.formatDuration(timer.getDuration(), 1, false, true, false);
                            image = "ic_clock";
                        } else {
                            title = ls.get("menu_gag_user_forever");
                            image = "ic_gag_user";
                        }
                    }

                    name.setText(title);
                    icon.setVisibility(((image != null) ? 0 : 8));
                    IconFactory.setIcon(icon, image);
                    icon.setEnabled(true);
                    v.setEnabled(true);
                }

                @Override
                public void onDismiss()
                {
                    SeldezoActivity.this.clearDialogIfCurrent(dialog);
                    SeldezoBaseApplication.removeListener(listener);
                    listener = null;
                }

                @Override
                public void onShow()
                {
                    listener = new EventListener()
                    {
                        @Override
                        public void onEvent(AppEvent e)
                        {
                            // Same event filter as in the block menu.
                            switch (e.getType()) {
                                case 7:
                                    PendingEvent pe = (PendingEvent) e;
                                    if (pe.isFor(channel)) {
                                        refreshItems();
                                    }
                                    return;
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 0:
                                case 1:
                                case 2:
                                case 54:
                                    refreshItems();
                                    return;
                                case 50:
                                    ChannelNameEvent channelEvent = (ChannelNameEvent)e;
                                    if (channel.matchesName(channelEvent.getChannelName())) {
                                        refreshItems();
                                    }
                                    return;
                                case 85:
                                    ChannelUserEvent userEvent = (ChannelUserEvent)e;
                                    if (channel.matchesName(userEvent.getChannelName()) && Contact.namesEqual(name, userEvent.getUserName())) {
                                        refreshItems();
                                    }
                                    return;
                            }
                        }
                    };

                    SeldezoBaseApplication.addListener(listener);
                }
            };

            this.dialog = dh.show(this, subhead, R.layout.menu_check);
        }
    }

    /**
     * A null or empty list shows nothing, as does a screen that is themeless, dead or finishing.
     * The menu's dialog becomes the current dialog, or null if none was created.
     */
    public void showListDialog(final Context context, final List<LinkItem> values)
    {
        if ((values != null) && !values.isEmpty())
        {
            if (!themeApplied || !isAlive()) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            dismissDialog();
            closeContextMenu();

            PopupMenuHelper adapter = new PopupMenuHelper(this, values)
            {
            };
            BaseDialogController dlg = adapter.createMenu(context);
            this.dialog = (dlg != null) ? dlg.dialog : null;
        }
    }

    /**
     * The Up arrow and the toolbar's overlay state change together with the same flag.
     */
    public void setHomeUp(boolean enabled)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
        if (toolbarHelper != null) {
            toolbarHelper.setOverlayActive(enabled);
        }
    }

    /**
     * Marks the screen as covered by an overlay (the image picker opened over it, see
     * ImagePickActivity and OverlayReleaseTask); the toolbar hides its title space while it is.
     */
    public void setOverlayActive(boolean active)
    {
        if (toolbarHelper != null) {
            toolbarHelper.setOverlayActive(active);
        }
    }

    //region UI events

    void openSettings()
    {
        onShowSettings();
        Intent intent = new Intent(this, SettingsRootActivity.class);
        startActivityForResult(intent, 25);
    }

    /** Called as the settings screen is opened. */
    protected void onShowSettings()
    {
    }

    /** Starts an activity for a result; false (the failure shown) when none could be started. */
    protected boolean startActivityLegacy(Intent intent, int requestCode)
    {
        return startActivityForResultWithFlag(intent, requestCode, null, false);
    }

    /** The start path of API levels below 21. */
    protected boolean startActivityPreLollipop(Intent intent, int requestCode)
    {
        return startActivityForResultWithFlag(intent, requestCode, null, false);
    }

    /**
     * Ignored when not resumed, and then badgeVisible is not updated, so the same call later still
     * applies. With animate set, the badge fades in or out over 500 ms.
     */
    public void setBadgeVisible(boolean visible, boolean animate)
    {
        if ((badgeVisible == visible) || !isActivityResumed())
        {
            return;
        }
        badgeVisible = visible;
        Animation animation = null;
        if (animate) {
            if (visible) {
                animation = new AlphaAnimation(0.0F, 1.0F);
            } else {
                animation = new AlphaAnimation(1.0F, 0.0F);
            }
            animation.setDuration(500L);
        }

        View badge   = findViewById(R.id.toolbar_badge);
        badge.setAnimation(animation);
        badge.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * Stops when the message environment reports true for setEnabled(true). Location unavailable
     * in this build gives a toast, and a pending prompt is shown first. Otherwise permission is
     * requested with flag 0x80, and the callback learns whether the permission was already granted
     * before the request.
     */
    @SuppressLint("InflateParams")
    void sendLocation(Contact contact)
    {
        MessageEnvironment rtc = AppServices.getMessageEnvironment();
        if (rtc != null && rtc.setEnabled(true)) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        if (!BuildInfo.isLocationAvailable()) {
            showToastWithIcon(AppServices.getStrings().get("send_location_disabled_error"), null);
            return;
        }
        if (LocationPermissions.shouldShowPrompt()) {
            ListViewHelper.showLocationPrompt(this, contact, new LocationPromptListener(this));
            return;
        }
        if (LocationPermissions.shouldShowPrompt()) {
            ListViewHelper.showLocationPrompt(this, contact, new LocationFallbackListener(this));
            return;
        }
        boolean granted = LocationPermissions.isGranted(this);
        requestPermissionsFlags(false, 0x80, new LocationPermissionCallback(this, contact, granted));
    }

    /** Whether the screen uses the tablet layout; a screen with one layout only answers false. */
    protected boolean isTablet()
    {
        return ListUtils.isTablet();
    }

    /** Whether the pages are laid out side by side (the tablet layout). */
    protected boolean isWideScreen()
    {
        return isTablet();
    }

    /** The title of the screen's task in the recent apps list. */
    protected void setTaskTitle(String title)
    {
        setTaskDescription(new android.app.ActivityManager.TaskDescription(title));
    }

    /** Disconnects the named channel (it stays in the contacts), as its menu's disconnect item asks. */
    static void disconnectChannel(String name)
    {
        ClientSession client = AppServices.getClient();
        if (client == null) {
            return;
        }
        Channel channel = client.getContactList().findChannel(name);
        if (channel != null) {
            client.disconnectChannel(channel, false);
        }
    }

    /**
     * Shows or hides the toolbar's home element.
     */
    public void setToolbarActive(boolean active)
    {
        if (toolbarHelper == null) {
            return;
        }
        toolbarHelper.setHomeVisible(active);
    }

    /**
     * Sending needs both the return value and result of checkImageSendPermission. Example: a user
     * who disabled images gives true and false, so the toast is shown instead. The send itself is
     * requested from the session with separate success and error callbacks.
     */
    void sendImageMessage(final Contact contact, final PhotoSource source, final String caption, final ChannelUser cu)
    {
        if (contact == null) {
            return;
        }
        ClientSession client = AppServices.getSession();
        if (client == null) {
            return;
        }
        MessageEnvironment rtc = AppServices.getMessageEnvironment();
        if (rtc != null && rtc.setEnabled(true)) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        BooleanHolder result = new BooleanHolder();
        StringHolder error = new StringHolder();
        if (checkImageSendPermission(contact, result, error, false) && (result.get())) {
            client.requestImageSend(
                    contact,
                    AppServices.getUiRunner(),
                    new ImageSendCallback(this, client, contact, source, caption, cu),
                    new ImageSendErrorCallback(this, contact));
        } else {
            if (error.get() != null) {
                showToast(error.get());
            }
        }
    }

    /** The busy state is the toolbar's progress, as setToolbarVisible shows it. */
    @Override
    public void setBusy(boolean busy)
    {
        setToolbarVisible(busy);
    }

    protected void setToolbarVisible(boolean visible)
    {
        if (toolbarHelper != null) {
            toolbarHelper.setProgressVisible(visible);
        }
    }

    /**
     * Returns false only when the screen cannot show a dialog. It returns true when the dialog is
     * already shown, when no update is available, or once it is built. updateDialogShown becomes
     * true only if show returned a dialog.
     */
    @SuppressLint("InflateParams")
    boolean showUpdateDialog()
    {
        if (!themeApplied || !isAlive() || isFinishing())
        {
            return false;
        }
        if (updateDialogShown) {
            return true;
        }
        ClientSession client = SeldezoApp.getClient();
        UpdateInfo d = client.getUpdateChecker().getAvailableUpdate();
        if (d == null) {
            return true;
        }
        dismissDialog();
        closeContextMenu();

        Network n = client.getNetwork();
        LocalizedStrings ls = AppServices.getStrings();
        String subHead = ls.formatUpdateTitle(n.getName(), d.getVersion());
        DialogBuilder dlg = new DialogBuilder(true, true, true)
        {
            @Override
            public void onDismiss()
            {
                updateDialogShown = false;
            }
        };
        String message = d.getNotes();
        // Puts each "- " item on its own line. Example: "Fixes; - faster: - new" becomes
        // "Fixes;\n- faster:\n- new".
        message = StringCompare.replace(message, "; - ", ";\n- ");
        message = StringCompare.replace(message, ": - ", ":\n- ");

        // Detected links in the notes become spans in the message.
        CharSequence spannedMessage = ContactViews.applyLinkSpans(message, LinkDetector.detect(message, 3));
        dlg.setMessage(spannedMessage);

        Drawable icon = IconFactory.getIcon("ic_flag", IconColor.BLUE);
        dlg.setIcon(icon);
        this.dialog = dlg.create(this, subHead, null, false);
        dlg.setFirstButton(ls.get("update_now"), new UpdateNowListener(this, dlg, d));
        dlg.setSecondButton(ls.get("remind_later"), new RemindLaterListener(dlg, d));
        if (dlg.show() != null) {
            updateDialogShown = true;
        }

        ListViewHelper.setupDialog(dlg.dialog, true);
        return true;
    }

    //endregion

    //region Base events

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        setupToolbar();
        enableHomeUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A restored id reuses the InstanceState kept in the static map, so saved sign-in
        // callbacks are found again. A fresh instance gets a new id and an empty state.
        if (savedInstanceState != null) {
            instanceId = savedInstanceState.getLong("instance_id");
        }
        else {
            instanceId = instanceCounter.getAndIncrement();
            instanceStates.put(instanceId, new InstanceState());
        }

        // Views and orientation are set up before super.onCreate.
        setupViews();
        applyOrientation();

        if (settingsListener == null) {
            // Reapplies the orientation whenever the fixed-orientation setting changes.
            settingsListener = this::applyOrientation;
            AppServices.settings.fixedOrientation().addObserver(settingsListener);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // Clears currentRef only if it still points here, so a newer resumed instance stays
        // current.
        boolean s = ((currentRef != null) && (this == currentRef.get()));
        if (s) {
            currentRef = null;
        }

        if (settingsListener != null) {
            AppServices.settings.fixedOrientation().removeObserver(settingsListener);
            settingsListener = null;
        }

        dismissDialog();
        if (toolbarHelper != null) {
            toolbarHelper.clear();
            toolbarHelper = null;
        }
        super.onDestroy();
        animationPending = false;
        ListViewHelper.releaseActivity(this);
        // The state entry is dropped only when finishing. A recreated activity after a
        // configuration change still needs it.
        if (isFinishing()) {
            InstanceState state = instanceStates.remove(instanceId);
            if (state != null) {
                state.clear();
            }
        }
    }

    /**
     * Key events on a dead screen are consumed. An exception from the default handling is
     * swallowed and the key counts as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (isAlive()) {
            try {
                return super.onKeyDown(keyCode, event);
            }
            catch (Throwable error) {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        animationPending = false;
    }

    @Override
    protected void onResume()
    {
        // Becomes the current activity and counts as an interaction.
        super.onResume();

        // replace transition with no animation
        if (getIntent().getBooleanExtra("no_animation", false)) {
            overridePendingTransition(0, 0);
        }

        currentRef = new WeakReference<>(this);
        lastInteractionTime = SystemClock.elapsedRealtime();

        // After a no-animation start, the default animations are restored 500 ms later by a posted
        // runnable. Otherwise they are set at once.
        if (animationPending) {
            RestoreAnimationsRunnable r = new RestoreAnimationsRunnable(this);

            SeldezoBaseApplication.getInstance().postDelayed(r, 500L);
            animationPending = false;
        }
        else {
            getWindow().setWindowAnimations(R.style.AnimationDefault);
        }
        // Screens without a side menu run the service's battery-optimization and
        // overlay-permission checks.
        if (!hasSideMenu()) {
            stopService();
        }

        // Attaches the overlay controller, and applies the lock-screen setup when the session's UI
        // config enables it.
        OverlayControllerHolder.Companion.get().attach(this);
        ClientSession client = AppServices.getSession();
        if ((client != null) && client.getUiConfig().isLockScreenEnabled()) {
            LockScreenHelper.apply(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong("instance_id", instanceId);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        lastInteractionTime = SystemClock.elapsedRealtime();
    }

    //endregion

    void blockUserFor(Channel channel, String name, long howLongMinutes, Runnable ch_cb)
    {
        if ((channel == null) || TextUtils.isEmpty(name))
        {
            return;
        }
        ClientSession client = SeldezoApp.getClient();
        client.blockUser(channel.getName(), name, howLongMinutes);
        if (ch_cb != null) {
            ch_cb.run();
        }
    }

    void refreshToolbar()
    {
        if (isAlive() && (toolbarHelper != null)) {
            toolbarHelper.refresh();
        }
    }

    /**
     * Unlike the block, the gag is posted to the client, so ch_cb may run before it is sent.
     */
    void gagUserFor(Channel channel, String name, long howLongMillis, Runnable ch_cb)
    {
        if ((channel == null) || TextUtils.isEmpty(name))
        {
            return;
        }
        ClientSession client = SeldezoApp.getClient();
        String channel_name = channel.getName();
        client.post(() -> client.gagUser(channel_name, name, howLongMillis));
        if (ch_cb != null) {
            ch_cb.run();
        }
    }

    /**
     * The channel name is passed only for a connected channel of type 1 found in the contacts.
     */
    void openReputation(String userName, String channel_name, int mode)
    {
        Intent intent = new Intent(this, ReputationActivity.class);
        intent.putExtra("contact_name", userName);

        if (!TextUtils.isEmpty(channel_name)) {
            ClientSession client = SeldezoApp.getClient();
            Channel channel = (Channel)client.getContacts().findByNameAndType(channel_name, 1);
            if ((channel != null) && channel.isConnected()) {
                intent.putExtra("channel_name", channel_name);
            }
        }

        intent.putExtra("rep", mode);
        startActivity(intent);
    }

    /**
     * Moves the deadline only forward, with 50 ms added. Example: at 1000 with ms 200 the deadline
     * is 1250; at 1100 with ms 10 it would be 1160, so 1250 stays. A value below 1 is ignored.
     */
    public void extendSuppression(long ms)
    {
        if (ms < 1L) {
            return;
        }
        long v = SystemClock.elapsedRealtime();
        long until = v + ms + 50L;
        if (until > suppressUntil) {
            suppressUntil = until;
        }
    }

    /**
     * Only the four fixed orientations pass through; any other setting becomes
     * SCREEN_ORIENTATION_USER. A failure to set it is ignored.
     */
    protected void applyOrientation()
    {
        int orientation = (Integer) AppServices.getConfig().fixedOrientation().getValue();
        if ((orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) && (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) &&
                (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) && (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        }

        try {
            setRequestedOrientation(orientation);
        } catch (Throwable err) {
        }
    }

    /**
     * The resid argument is not used; the theme comes from the light-theme setting. If the
     * background drawable fails to load, a plain white or black color is used. themeApplied is set
     * here, and a no-animation intent turns window animations off until onResume restores them.
     */
    @Override
    public void setTheme(int resid)
    {
        setLightTheme((Boolean)AppServices.settings.lightTheme().getValue());

        Window w = getWindow();
        Drawable bg = null;
        try {
            bg = ContextCompat.getDrawable(this,
                    (isLightTheme() ? R.drawable.screen_background_light : R.drawable.screen_background_dark));
        } catch (Throwable err) {
            bg = new ColorDrawable(isLightTheme() ? 0xffffffff : 0xff000000);
        }
        w.setBackgroundDrawable(bg);
        int themeResId = getThemeResId();
        super.setTheme(themeResId);
        themeApplied = true;

        // replace transition with no animation
        if (getIntent().getBooleanExtra("no_animation", false)) {
            getWindow().setWindowAnimations(R.style.AnimationNone);
            animationPending = true;
        }
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Exceptions from the platform title update are swallowed so the toolbar title is still
        // set.
        try {
            super.setTitle(title);
        }
        catch (Throwable err) {
        }
        if (toolbarHelper != null) {
            toolbarHelper.setTitle(title);
        }
    }

    @Override
    public void takeKeyEvents(boolean b)
    {
        try {
            super.takeKeyEvents(b);
        }
        catch (Throwable error) {
            Log.exception("Can't set up ptt key in the main activity", error);
        }
    }

    /**
     * Needs both a session and a running Svc. It then runs the service's battery-optimization and
     * overlay-permission checks.
     */
    protected void stopService()
    {
        ClientSession client = AppServices.getSession();
        if (client == null) {
            return;
        }
        Svc host = Svc.getInstance();
        if (host == null) {
            return;
        }
        host.checkBatteryOptimization();
        host.checkOverlayPermission();
    }

    /**
     * Closes the screen first, then tears down the session: disconnect, pending work, account,
     * audio, resources and contacts. With end-shift-on-exit set, auto sign-in is turned off before
     * disconnecting, and the last account is cleared at the end. Analytics are flushed if a
     * tracker exists.
     */
    public void exitApp()
    {
        Log.info("Menu > Exit");
        sendFinishBroadcast();
        finish();
        ClientSession client = SeldezoApp.getClient();
        boolean logOut = (Boolean)AppServices.getSettings().endShiftOnAppExit().getValue();
        if (logOut) {
            client.setAutoSignIn(false);
        }
        client.disconnect(null, SignOutReason.Exit.INSTANCE);
        client.cancelPending();
        client.resetAccount(null, null, null);
        client.releaseAudio();
        client.releaseResources();
        client.getContacts().clear();

        AnalyticsTracker analytics = Analytics.getTracker();
        if (analytics != null) {
            analytics.flush();
        }

        if (logOut) {
            client.setLastAccount(null);
        }
    }

    /**
     * The support action bar is set on each call, but the helper is created only once, on a live
     * screen that uses the toolbar.
     */
    protected void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        if (toolbarHelper == null && isAlive()) {
            if (usesToolbar()) {
                toolbarHelper = new ActionBarController(this);
                toolbarHelper.refresh();
            }
        }
    }

    protected void setupViews()
    {
    }

    /**
     * Same id within 500 ms of the last accepted call counts as duplicate, and the time is not
     * updated. Example: id 5 accepted at 1000, rejected at 1400, and accepted again at 1600
     * because 1500 <= 1600. A different id is always accepted.
     */
    public boolean isDuplicateAction(int action)
    {
        long now = SystemClock.elapsedRealtime();
        if (action == lastActionId && lastActionTime + 500L > now) {
            return true;
        }
        lastActionTime = now;
        lastActionId = action;
        return false;
    }

    protected boolean usesToolbar()
    {
        return shouldShowToolbar();
    }

    /**
     * Whether this screen shows the toolbar (true unless a screen overrides it).
     */
    protected boolean shouldShowToolbar()
    {
        return true;
    }

    /**
     * Fills the options menu with the base items (see inflateMenu).
     */
    protected void populateMenu(Menu menu)
    {
        inflateMenu(menu);
    }

    /**
     * Keeps the app awake for ms more (see extendSuppression).
     */
    public void extendKeepAlive(long ms)
    {
        extendSuppression(ms);
    }

    /**
     * Shows or hides the toolbar's progress indicator (busy screens such as the gallery).
     */
    protected void setActionBarEnabled(boolean enabled)
    {
        if (toolbarHelper != null) {
            toolbarHelper.setProgressVisible(enabled);
        }
    }

    /**
     * Whether texts to the contact apply, with success set when one can be sent now and summary
     * set to the reason when not (see SendChecks).
     */
    public static boolean canSendText(app.contacts.ContactItem contact, app.collections.FlagHolder success, app.collections.NameHolder summary, boolean minimal)
    {
        return SendChecks.canSendText(contact, success, summary, minimal);
    }

    /**
     * Delegates to SendChecks with the same contract as canSendText.
     */
    public static boolean canSendLocation(app.contacts.ContactItem contact, app.collections.FlagHolder success, app.collections.NameHolder summary, boolean minimal)
    {
        return SendChecks.canSendLocation(contact, success, summary, minimal);
    }

    public static boolean canSendImage(app.contacts.ContactItem contact, app.collections.FlagHolder success, app.collections.NameHolder summary, boolean minimal)
    {
        return SendChecks.canSendImage(contact, success, summary, minimal);
    }

    public static boolean canSendAlert(app.contacts.ContactItem contact, app.collections.FlagHolder success, app.collections.NameHolder summary, boolean minimal, boolean location)
    {
        return SendChecks.canSendAlert(contact, success, summary, minimal, location);
    }

    @Override
    protected boolean isServiceRequired()
    {
        return true;
    }

    public boolean allowsBack()
    {
        return true;
    }

    boolean hasSideMenu()
    {
        return false;
    }

    /**
     * PROGRESS until a callback reports. The finish methods act only on FAILED or SUCCEEDED.
     */
    enum ProgressState
    {
        PROGRESS,
        FAILED,
        SUCCEEDED
    }
}
