/*
 * Declares the operations a playback controller exposes, with no behaviour of its own. These are
 * lifecycle calls such as connect, start, stop, suspend, resume and close; add and remove calls
 * for SortableItem listeners, StatusLogger filters and ItemList queues; status queries; and
 * posting Runnable tasks.
 */
package app.collections;

import app.sortkeys.SortableItem;
import com.seldezo.platform.AudioDeviceDescriptor;
import com.seldezo.platform.StatusLogger;

public interface PlaybackController {
    void setQueue(ItemList queue);

    void connect();

    void setEnabled(boolean enabled);

    void setFilter(StatusLogger logger);

    void setPaused(boolean paused);

    boolean isActive();

    String getLabel(int index);

    int getState();

    int getCount();

    void setMuted(boolean muted);

    void clearAll();

    void setListener(SortableItem listener);

    boolean containsTag(String tag);

    boolean isOpen();

    void suspend();

    void removeListener(SortableItem listener);

    Session getSession();

    void refresh();

    boolean isReady();

    boolean isBusy();

    void setTitle(String title);

    void resume();

    String getTitle();

    int getPriority();

    void close();

    void removeFilter(StatusLogger logger);

    void flush();

    void rebuild();

    void removeQueue(ItemList queue);

    void restart();

    void setIndex(int index);

    void addListener(SortableItem listener);

    int getTimeout();

    AudioDeviceDescriptor[] getItems(boolean all);

    int getRetries();

    void release();

    void attachQueue(ItemList queue);

    void post(Runnable task);

    void disconnect();

    /**
     * cancelPost takes the task itself rather than an id, so cancelling needs the same Runnable
     * reference that was passed to post.
     */
    void cancelPost(Runnable task);

    SortableItem getListener();

    void start();

    void stop();
}
