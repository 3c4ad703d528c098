package app.collections;

/**
 * setListener takes a ResultListener, whose callbacks receive the ClipPlayer and the tag.
 */
public interface ClipPlayer {

    void setListener(ResultListener listener, Object tag);

    boolean play(String path);

    void stop();
}
