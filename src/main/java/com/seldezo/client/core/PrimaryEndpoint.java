package com.seldezo.client.core;

/**
 * The network core that runs the session's control requests (sign-in, status, messages). One per
 * process; RequestLoop uses it unless a request names another core.
 */
public class PrimaryEndpoint extends NetworkCore {
    private static final PrimaryEndpoint instance = new PrimaryEndpoint();

    public static PrimaryEndpoint get() {
        return instance;
    }

    /** The core that RequestLoop tasks are added to by default. */
    public static NetworkCore runTasks() {
        return instance;
    }

    /** Holds the tasks (true) while the app is paused; false lets them run again. */
    public void pause(boolean value) {
        if (value) {
            setPaused(true);
        } else {
            clearPaused(true);
        }
    }

    /** Cancels every running request; true also keeps new ones from running until resumed. */
    public void stop(boolean hold) {
        cancelAll();
        if (hold) {
            setPaused(false);
        }
    }

    @Override
    protected String getName() {
        return "primary";
    }
}
