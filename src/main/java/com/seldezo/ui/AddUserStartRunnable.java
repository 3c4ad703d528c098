package com.seldezo.ui;

/** The add-user lookup started: the inviting progress shows, as for AddUserSearch. */
final class AddUserStartRunnable implements Runnable {
    private final AddUserCallbacks owner;

    AddUserStartRunnable(AddUserCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AddUserActivity.showInvitingProgress(owner.activity);
    }
}
