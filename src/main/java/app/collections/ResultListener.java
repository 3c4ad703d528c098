package app.collections;

/**
 * Both callbacks receive the player that produced them as first argument, and its tag as last.
 */
public interface ResultListener {
    void onResult(ClipPlayer clipPlayer, Object tag);
    void onResultWithFlag(ClipPlayer clipPlayer, boolean completed, Object tag);
}
