/*
 * Invisible-themed screen that obtains a location for one contact and sends it once the user has
 * confirmed. A LocationSession holds the contact, an activity reference and two flags: ready is
 * set by onSendConfirmed, and cancelled is set by the progress cancel action or by teardown while
 * finishing. A fix that arrives before confirmation is parked in pendingLocation and sent from
 * onSendConfirmed, while a fix after confirmation is sent directly from onLocation. A 20 second
 * LocationTimer reports timeouts through onTime, and the static pendingSessions map carries the
 * session across recreation, keyed by the instance hash code saved in the bundle.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.BuildInfo;
import com.seldezo.platform.LocationListener;
import com.seldezo.platform.LocationTimer;

import framework.common.permissions.ErrorMessage;
import framework.common.permissions.PermissionCheck;
import lib.core.strings.LocalizedStrings;

import app.contacts.Contact;
import app.contacts.ContactItem;

import java.util.HashMap;
import java.util.Map;

import net.beltator.R;

public class SendLocationActivity extends SeldezoActivityBase implements LocationListener {

    public static final int			NO_REQUEST_CODE = 0;
    /**
     * Shared by all instances; entries are put in by onSaveInstanceState and taken out by onCreate
     * of the recreated instance or by removePendingSession.
     */
    private static Map<Integer, LocationSession> pendingSessions;
    private LocationSession             session;
    private LocationTimer				locationTimer;
    private PendingLocation             pendingLocation;

    @Override
    public void onUpdate(long fixTime, long lastUpdate) {

    }

    /**
     * Takes out only the entry keyed by this instance's own hash code, and returns null when the
     * map was never created.
     */
    private LocationSession removePendingSession() {
        return pendingSessions == null ? null : pendingSessions.remove(hashCode());
    }

    /**
     * Acts only after confirmation. It shows the acquiring progress, whose cancel action marks the
     * session cancelled so later fixes are dropped, and then finishes.
     */
    private void cancelAcquiring() {
        if (null != session && session.isReady()) {
            showProgress(
                AppServices.getStrings().get("send_location_acquiring_signal"), () -> {
                    if (session != null) {
                        session.cancel();
                    }

                    finish();
                }
            );
        }
    }

    /**
     * Stops the timer only when both objects exist and the user has already confirmed.
     */
    private void stopTimerIfReady() {
        if ((null != locationTimer) && (null != session)) {
            if (session.isReady()) {
                locationTimer.stop();
            }
        }
    }

    @Override
    public void onError(int error) {
        if (isFinishing() || !isAlive()) {
            return;
        }

        LocalizedStrings strings = AppServices.getStrings();
        // A disabled location service gets its own message; any error while location is enabled
        // gets the generic one.
        String messageCode = BuildInfo.isLocationEnabled() ?
            "send_location_unknown_error" :
            "send_location_disabled_error";

        Svc.showToast(strings.get(messageCode), null);
        finish();
    }

    @Override
    public void onLocation(ContactItem contact, double latitude, double longitude, String address, double accuracy) {
        if (isFinishing()) {
            return;
        }
		// When the field is empty, this falls back to the map entry saved under this instance's
		// hash code.
		LocationSession current = session;
		if (null == current) {
            current = removePendingSession();
        }

        if ((null == current) || current.isCancelled()) {
            // the user has already cancelled or terminated
            return;
        }

        if (!current.isReady()) {
            // remember this location and wait for the user to confirm
            // the dialog to proceed, then see
            // SendLocationActivity.onSendConfirmed()
            pendingLocation = new PendingLocation(contact, latitude, longitude, address, accuracy);
            return;
        }

        // if the user has already confirmed the dialog, send immediatly
        MainActivity.sendLocation(
            contact,
            latitude,
            longitude,
            address,
            accuracy,
            null
        );

        // Closing here also drops any leftover map entry through the overridden finish.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Removing the entry after super.finish keeps a finished instance from leaving its session
        // in the static map.
        removePendingSession();
    }

    /**
     * Marks the session ready first, so a fix that arrives later in onLocation is sent at once
     * instead of being parked.
     */
    public void onSendConfirmed(DialogInterface dialog, int whichButton) {
        hideProgress();

        if (null == session) {
            return;
        }

        // if there is a location received already, send immediately,
        // and finish the activity
        session.markReady();
        cancelAcquiring();
        if (pendingLocation == null) {
            // With no fix yet the timer is stopped, since the session is now ready, and onLocation
            // will send and finish when a fix arrives.
            stopTimerIfReady();
            return;
        }

        MainActivity.sendLocation(
            pendingLocation.contact,
            pendingLocation.latitude,
            pendingLocation.longitude,
            pendingLocation.text,
            pendingLocation.accuracy,
            null
        );

        finish();
    }

    @Override
    public void onTime(long delay) {
        if (isFinishing()) {
            return;
        }
        LocationSession current = session;
        if (null == current) {
            current = removePendingSession();
        }
        if (null == current) {
            return;
        }
        // A null timer means onDestroy has already released it, so no timeout toast is shown.
        if (null == locationTimer) {
            return;
        }

        LocalizedStrings strings = AppServices.getStrings();
        Svc.showToast(strings.get("send_location_timeout_error"), null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)   {
        // The theme is set before super.onCreate so it applies to the window: light when the dark
        // setting is off.
        setLightTheme(!(Boolean) AppServices.getSettings().getDarkTheme().getValue());
        setTheme(isDarkTheme() ? R.style.Invisible_White : R.style.Invisible_Black);
        super.onCreate(savedInstanceState);

        // Paired with enableAutoHide in onDestroy.
        SeldezoBaseApplication.getInstance().disableAutoHide();

        getWindow().setBackgroundDrawable(null);
        getWindow().getDecorView().setBackgroundDrawable(null);

        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }

        Contact contact = ClientProvider.getClient().getContacts().findById(intent.getStringExtra("contactId"));
        if (null == contact) {
            finish();
            return;
        }

        // After recreation the session is taken from the static map under the saved id; if the map
        // or the entry is missing, session stays null and the screen closes.
        if (savedInstanceState != null)  {
            // look for previously saved session
            if (pendingSessions != null) {
                session = pendingSessions.remove(savedInstanceState.getInt("id"));
            }
        }
        else {
            session = new LocationSession(EventHub.create(), contact);
        }

		if (null == session) {
            finish();
            return;
        }

        // 20000 ms gives the fix 20 seconds before onTime reports a timeout.
        locationTimer = new LocationTimer(session.getContact(), this, 20000L);
		if ((null != session) && (null != locationTimer)) {
            locationTimer.setRunning(false);
        }

        // A restored session that is already confirmed skips the permission check and only shows
        // the acquiring progress.
        if (session.isReady()) {
            stopTimerIfReady();
            cancelAcquiring();
        } else {
            PermissionCheck permissionCheck = new PermissionCheck();
            ErrorMessage errorMessage = new ErrorMessage();
            Contact destination = session.getContact();

            if (null == destination)  {
                finish();
                return;
            }

            // This local ClientSession named session hides the field for the rest of the block, so
            // the startLocation calls below go to the client.
            ClientSession session = AppServices.getClient();
            // Group-like contact items use the location permission check and all others use the
            // alert check. In both cases the check's return value and permissionCheck.isGranted()
            // must both be true.
            boolean groupCall = (destination instanceof ContactItem) && ((ContactItem) destination).isGroupLike();
            boolean granted = false;

            if( groupCall ) {
                granted = SeldezoActivity.checkLocationSendPermission(destination, permissionCheck, errorMessage, false) && permissionCheck.isGranted();
            } else {
                granted = SeldezoActivity.checkAlertSendPermission(destination, permissionCheck, errorMessage, false, true) && permissionCheck.isGranted();
            }

            // Without permission, the error is shown if there is one and the activity stays open
            // with nothing started.
            if (!granted) {
                if (null != errorMessage.getMessage()) {
                    showError(errorMessage.getMessage());
                }
                return;
            }

            SendLocationReadyRunnable ready = new SendLocationReadyRunnable(this, destination);
            SendLocationSignInRunnable signIn = new SendLocationSignInRunnable(this, destination);
            SeldezoBaseApplication app = SeldezoBaseApplication.getInstance();

            // Group-like destinations use startLocation and others use startLocationLegacy; each
            // receives the ready and sign-in runnables built for this activity.
            if( groupCall ) {
                session.startLocation(destination, app, ready, signIn);
            } else {
                session.startLocationLegacy(destination, app, ready, signIn);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling marks the session so late onLocationReceived calls return early; a session
        // saved for a recreated instance (not finishing) is left as it is. Releasing the timer
        // stops further timeouts.
        super.onDestroy();

        if (null != session && isFinishing()) {
            session.cancel();
        }

        // Paired with disableAutoHide in onCreate.
        hideProgress();
        SeldezoBaseApplication.getInstance().enableAutoHide();

        if (null != locationTimer) {
            locationTimer.release();
            locationTimer = null;
        }

        session = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null == session) {
            return;
        }
        // Re-activates the referenced activity 20 ms later on the main thread. The reference must
        // point at a SeldezoActivity or the cast fails.
        SeldezoActivity activity = (SeldezoActivity) session.getActivityRef().get();
        if (null == activity) {
            return;
        }
        SeldezoBaseApplication.getInstance().postOnMainThread(new OverlayReleaseTask(activity), 20);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null == session) {
            return;
        }
        // Sets the referenced activity's overlay active again on each resume; onPause posts an
        // OverlayReleaseTask for the same activity.
        SeldezoActivity activity = (SeldezoActivity) session.getActivityRef().get();
        if (null != activity) {
            activity.setOverlayActive(true);
        }
    }

    @Override
    @SuppressLint("UseSparseArrays")
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (null == session) {
            return;
        }

        // The map is created lazily. The key is this instance's hash code, which is also stored as
        // id for onCreate to read.
        if (null == pendingSessions) {
            pendingSessions = new HashMap<>();
        }

        pendingSessions.put(hashCode(), session);
        outState.putInt("id", hashCode());
    }

    /**
     * Both flags start false and are only ever set to true; nothing resets them.
     */
    private static class LocationSession {
        // state of one location request for a contact
        private boolean cancelled;
        private boolean ready;
        private final Contact contact;
        private final EventHub.ActivityRef activityRef;

        public LocationSession(
            EventHub.ActivityRef activityRef,
            Contact contact
        ) {
            this.activityRef = activityRef;
            this.contact = contact;
        }

        public void cancel() {
            this.cancelled = true;
        }

        public void markReady() {
            this.ready = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isReady() {
            return ready;
        }

        public Contact getContact() {
            return contact;
        }

        public EventHub.ActivityRef getActivityRef() {
            return activityRef;
        }
    }

    /**
     * The text field carries the address string received in onLocation.
     */
    private static class PendingLocation {
        // a location received before the user confirmed sending
        Contact contact;
        double latitude;
        double longitude;
        String text;
        double accuracy;

        PendingLocation(Contact contact, double latitude, double longitude, String text, double accuracy) {
            this.contact = contact;
            this.latitude = latitude;
            this.longitude = longitude;
            this.text = text;
            this.accuracy = accuracy;
        }
    }
}
