package shared.app.control;

/**
 * Runs a PTT channel's release action (the proxy screen calls it when a voice-search intent ends
 * a push on a channel that has one).
 */
public interface ButtonController {
    void onReleaseAction();
}
