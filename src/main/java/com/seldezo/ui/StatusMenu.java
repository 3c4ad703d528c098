/*
 * Dialog for picking a presence status, with four fixed rows: available, solo, busy and offline.
 * Each bind works out the checked row from the session's sign-in state, status and solo flag. A
 * click either sets a status, signing in if needed, or signs out. Showing the dialog registers an
 * event listener that refreshes the rows and the negative button, updates the activity title, or
 * closes the dialog on shutdown; dismissing unregisters it.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import lib.core.events.AppEvent;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.analytics.SignInEvent;
import com.seldezo.core.icons.IconColor;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppServices;

import net.beltator.R;

class StatusMenu extends DialogHolder {
    /**
     * Used here only to update the title when the title event arrives.
     */
    final MainActivity activity;
    private EventListener listener;
    final ClientSession session;
    /**
     * Codes sent for the first three rows, indexed by row position; the array needs at least three
     * entries.
     */
    final int[] statusCodes;

    StatusMenu(MainActivity activity, boolean title, boolean positiveButton, boolean negativeButton, boolean checkedRow, ClientSession session, int[] statusCodes) {
        super(title, positiveButton, negativeButton, checkedRow);
        this.activity = activity;
        this.session = session;
        this.statusCodes = statusCodes;
    }

    @Override
    public int getItemCount() {
        // A fixed count of rows; bindItem and onItemClick treat position 3 and above as the
        // offline row.
        return 4;
    }

    @Override
    public void bindItem(View view, int position) {
        if (position >= 0) {
            int selected;
            ImageView imgView = (ImageView) view.findViewById(R.id.info_icon);
            TextView txtView = (TextView) view.findViewById(R.id.name_text);
            View radioParent = view.findViewById(R.id.radio_parent);
            RadioButton radioButton = (RadioButton) radioParent.findViewById(R.id.radio);
            // While signing out, or when neither signing in nor signed in, the session counts as 0
            // whatever status it last held, so only the offline row is checked.
            if (this.session.isSigningOut() || (!this.session.isSigningIn() && !this.session.isSignedIn())) {
                selected = 0;
            } else {
                selected = this.session.getStatus();
            }
            // Status values: 0 offline, 2 available or solo, 3 busy
            String text;
            if (position == 0) {
                text = AppServices.getStrings().get("status_available");
                // Available and solo share status 2 and are told apart by the solo flag. Example:
                // status 2 with solo set checks row 1 and leaves row 0 unchecked.
                boolean selectedOnline = selected == 2 && !this.session.isSolo();
                IconFactory.setIcon(imgView, "ic_status_user_online", IconColor.GREEN);
                imgView.setVisibility(0);
                radioButton.setChecked(selectedOnline);
                radioParent.setVisibility(0);
            } else if (position == 1) {
                text = AppServices.getStrings().get("details_solo");
                boolean selectedSolo = selected == 2 && this.session.isSolo();
                IconFactory.setIcon(imgView, "ic_status_user_solo", IconColor.TEAL);
                imgView.setVisibility(0);
                radioButton.setChecked(selectedSolo);
                radioParent.setVisibility(0);
            } else if (position == 2) {
                text = AppServices.getStrings().get("status_busy");
                boolean selectedBusy = selected == 3;
                IconFactory.setIcon(imgView, "ic_status_user_busy", IconColor.ORANGE);
                imgView.setVisibility(0);
                radioButton.setChecked(selectedBusy);
                radioParent.setVisibility(0);
            } else {
                text = AppServices.getStrings().get("status_offline");
                // A status other than 0, 2 or 3 leaves every row unchecked.
                boolean selectedOffline = selected == 0;
                IconFactory.setIcon(imgView, "ic_status_user_offline", IconColor.GREY);
                imgView.setVisibility(0);
                radioButton.setChecked(selectedOffline);
                radioParent.setVisibility(0);
            }
            // Each branch sets the icon, radio state and visibility on every bind, so a row never
            // keeps another row's look.
            txtView.setText(text);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position >= 0) {
            if (position < 3) {
                // The row index picks the code, and only row 1 sets the solo flag. Example:
                // tapping solo calls setStatus(statusCodes[1], true) and tracks the same pair.
                this.session.setStatus(this.statusCodes[position], position == 1);
                Analytics.get().track(SignInEvent.FACTORY.create(this.statusCodes[position], position == 1));
                ClientSession current = this.session;
                // A signed-in session only needs the new status; otherwise it is signed in here.
                if (current.isSignedIn()) {
                    return;
                }
                current.signIn();
                return;
            }
            // The offline analytics are recorded even when the session is already signed out.
            Analytics.get().track("Menu > Status > Offline");
            Analytics.get().track(SignInEvent.FACTORY.create(0, false));
            // Sign-out, the reconnect reset and the offline-by-user flag all apply only to a
            // signed-in session, in this order.
            if (this.session.isSignedIn()) {
                ClientSession current = this.session;
                current.signOut();
                current.resetReconnect();
                current.setOfflineByUser(true);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Unregistering stops a dismissed menu from reacting to events.
        SeldezoBaseApplication.removeListener(this.listener);
        this.listener = null;
    }

    @Override
    public void onShow() {
        this.listener = new EventListener() {
            @Override
            public void onEvent(AppEvent evt) {
                int message = evt.getType();
                // Types 0, 1, 54 and 21 to 24 refresh the rows and the negative button. 100 closes
                // the menu only for a shutting-down session, and 164 only updates the activity
                // title. All other types are ignored.
                if (!(message == 0 || message == 1)) {
                    if (message != 54) {
                        if (message == 100) {
                            if (StatusMenu.this.session.isShuttingDown()) {
                                StatusMenu.this.dismiss();
                            }
                            return;
                        } else if (message != 164) {
                            switch (message) {
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                    break;
                                default:
                                    return;
                            }
                        } else {
                            StatusMenu.this.activity.updateTitle();
                            return;
                        }
                    }
                }
                StatusMenu.this.refreshItems();
                StatusMenu statusMenu = StatusMenu.this;
                // Example: a connected session that is not signing out enables the negative
                // button; a disconnected or signing-out session disables it.
                boolean active = (!StatusMenu.this.session.isConnected() || StatusMenu.this.session.isSigningOut()) ? false : true;
                statusMenu.setNegativeEnabled(active);
            }

            @Override
            public void onSpeakerChanged(boolean speakerSelected) {
                // The remaining callbacks forward to the shared EventListeners helpers, passing
                // this listener.
                EventListeners.onSpeakerChanged(this, speakerSelected);
            }

            @Override
            public void onResumeAfter() {
                EventListeners.onResumeAfter(this);
            }

            @Override
            public void onPttReleaseDelayed() {
                EventListeners.onPttReleaseDelayed(this);
            }

            @Override
            public void refreshView() {
                EventListeners.refreshView(this);
            }

            @Override
            public void refreshAll() {
                EventListeners.refreshAll(this);
            }

            @Override
            public void onSettingsChanged(String s) {
                EventListeners.onSettingsChanged(this, s);
            }
        };
        // Each show registers a fresh listener, which the next onDismiss removes.
        SeldezoBaseApplication.addListener(this.listener);
    }
}
