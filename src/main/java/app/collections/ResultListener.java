package app.collections;

/**
 * Both callbacks receive the player that produced them as first argument, and its tag as last.
 */
public interface ResultListener {
    void onClipStarted(ClipPlayer clipPlayer, Object tag);
    void onClipFinished(ClipPlayer clipPlayer, boolean completed, Object tag);
}
