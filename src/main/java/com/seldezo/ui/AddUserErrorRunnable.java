package com.seldezo.ui;

import com.seldezo.platform.ServiceLocator;

/**
 * The add-user lookup failed: the progress is hidden and the invitation service error shows, as
 * for AddUserSearch.
 */
final class AddUserErrorRunnable implements Runnable {
    private final AddUserCallbacks owner;

    AddUserErrorRunnable(AddUserCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.hideProgress();
        owner.activity.showToast(ServiceLocator.getDeviceInfo().formatName("invite_friends_invitation_service_error"));
    }
}
