package app.collections;

/**
 * Both callbacks receive the task that produced them as first argument.
 */
public interface ResultListener {
    void onResult(ClipPlayer task, Object data);
    void onResultWithFlag(ClipPlayer task, boolean flag, Object options);
}
