package app.collections;

/**
 * execute takes a ResultListener, whose callbacks receive a ClipPlayer.
 */
public interface ClipPlayer {

    void execute(ResultListener listener, Object options);

    boolean isQueued(String key);

    void stop();
}
