package app.core.services;

/**
 * Told once the service it waits for is ready (the foreground service then updates the app
 * state).
 */
public interface ReadyListener {
    void onReady();
}
