package app.lifecycle2;

/**
 * Receives the outcome of an operation: onResult with its value, or onError with the failure.
 */
public interface ResultCallback {
    void onResult(Object result);

    void onError(Exception e);
}
