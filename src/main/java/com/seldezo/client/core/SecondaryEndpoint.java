package com.seldezo.client.core;

/**
 * The network core for bulk transfers (image upload and download, profiles), so they never hold up
 * the control requests that run on PrimaryEndpoint.
 */
public class SecondaryEndpoint extends NetworkCore {
    private static final SecondaryEndpoint instance = new SecondaryEndpoint();

    public static SecondaryEndpoint get() {
        return instance;
    }

    public static SecondaryEndpoint getDefault() {
        return instance;
    }

    public static SecondaryEndpoint getInstance() {
        return instance;
    }

    public static SecondaryEndpoint current() {
        return instance;
    }

    public static SecondaryEndpoint create() {
        return instance;
    }

    /** Holds the transfers (true) while the app is paused; false lets them run again. */
    public void pause(boolean value) {
        if (value) {
            setPaused(true);
        } else {
            clearPaused(true);
        }
    }

    /** Cancels every running transfer; true also keeps new ones from running until resumed. */
    public void stop(boolean hold) {
        cancelAll();
        if (hold) {
            setPaused(false);
        }
    }

    @Override
    protected String getName() {
        return "secondary";
    }
}
