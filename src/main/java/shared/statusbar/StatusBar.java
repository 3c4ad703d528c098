package shared.statusbar;

/**
 * The main screen's state as the rest of the app reads it: whether the talk screen is the page
 * in front (MainActivity sets it as pages flip, and clears it when the screen pauses).
 */
public final class StatusBar {
    private volatile boolean talkScreenShown;

    public void setTalkScreenShown(boolean shown) {
        talkScreenShown = shown;
    }

    /** True while the main screen shows its talk screen. */
    public boolean isShowing() {
        return talkScreenShown;
    }
}
