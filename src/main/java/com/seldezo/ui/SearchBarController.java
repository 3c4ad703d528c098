/*
 * Dialog around a search field whose positive button follows the session's connection state.
 * Showing the dialog registers an application event listener. Dismissing it unregisters that
 * listener and re-enables auto-hide, so each onShow should be paired with an onDismiss. While the
 * dialog is shown, connection-related events enable or disable the positive button, and a shutdown
 * event closes the dialog after hiding the keyboard.
 */
package com.seldezo.ui;

import lib.core.events.AppEvent;

import com.seldezo.client.core.ClientSession;

class SearchBarController extends DialogBuilder {
    /**
     * This is non-null only between onShow and onDismiss.
     */
    private EventListener listener;
    final ClientSession session;
    final ClearButtonEditText searchField;

    SearchBarController(MainActivity activity, boolean defaultFlag, boolean strictFlag, boolean reloadFlag, ClientSession session, ClearButtonEditText searchEdit) {
        super(defaultFlag, strictFlag, reloadFlag);
        this.session = session;
        this.searchField = searchEdit;
    }

    @Override
    public void onDismiss() {
        SeldezoBaseApplication.getInstance().enableAutoHide();
        // Removing the listener and then clearing the field stops events from reaching a dismissed
        // dialog.
        SeldezoBaseApplication.removeListener(this.listener);
        this.listener = null;
    }

    @Override
    public void onShow() {
        this.listener = new EventListener() {
            @Override
            public void onEvent(AppEvent evt) {
                boolean enabled = true;
                int message = evt.getType();
                // Types 0, 1, 54 and 21 to 24 fall through to the button update, and 100 is
                // handled on its own; every other type is ignored.
                if (message != 0 && message != 1 && message != 54) {
                    if (message == 100) {
                        // Only a shutting-down session closes the dialog; the keyboard is hidden
                        // before the dismiss.
                        if (SearchBarController.this.session.isShuttingDown()) {
                            KeyboardUtils.hideEditKeyboard(SearchBarController.this.searchField);
                            SearchBarController.this.dismiss();
                        }
                        return;
                    } else {
                        switch (message) {
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                                break;
                            default:
                                return;
                        }
                    }
                }
                SearchBarController searchBarController = SearchBarController.this;
                // Example: a disconnected session makes enabled false and disables the positive
                // button, while a connected one enables it.
                if (!SearchBarController.this.session.isConnected()) {
                    enabled = false;
                }
                searchBarController.setPositiveEnabled(enabled);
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
            public void onSettingsChanged(String settings) {
                EventListeners.onSettingsChanged(this, settings);
            }
        };
        // Each show registers a fresh listener, which the next onDismiss removes.
        SeldezoBaseApplication.addListener(this.listener);
    }
}
