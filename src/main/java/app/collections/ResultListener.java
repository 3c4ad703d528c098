package app.collections;

/**
 * Both callbacks receive the task that produced them as first argument.
 */
public interface ResultListener {
    void onResult(BackgroundTask2 task, Object data);
    void onResultWithFlag(BackgroundTask2 task, boolean flag, Object options);
}
