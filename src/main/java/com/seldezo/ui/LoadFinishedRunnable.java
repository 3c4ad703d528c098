package com.seldezo.ui;

/**
 * Posted once a contact details view has finished loading: UI task 2 redraws its history panel
 * on the UI thread.
 */
final class LoadFinishedRunnable implements Runnable {
    final ContactDetailsView owner;

    LoadFinishedRunnable(ContactDetailsView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.historyPanel.getHostActivity().runOnUiThread(new UiTaskRunnable(2, this));
    }
}
