package app.mda.client.impl;

import android.os.Handler;
import android.os.Looper;

/**
 * This class is used to run code on the Main Thread.
 */
public final class MainThreadDispatcher {

    /**
     * Handler bound to the main looper.
     */
    private Handler handler;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected.
     */
    private MdaServiceConnection connection;

    /**
     * The token is never read and the holder passes null. The package-private parameter only
     * limits who can construct this class.
     */
    MainThreadDispatcher(final SingletonToken input) {
        // Bound to the main looper, so posted tasks run on the UI thread whichever thread posts
        // them.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Get singleton instance of {@link MainThreadDispatcher}
     *
     * @return the instance
     */
    public static MainThreadDispatcher getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Set the serviceConnection to be managed
     *
     * @param connection an instance of {@link MdaServiceConnection} to be handled
     */
    void setConnection(final MdaServiceConnection connection) {
        if (connection == null) {
            return;
        }
        this.connection = connection;
    }

    /**
     * Clear the saved connection if the input param is equal to the current one
     *
     * @param connection an instance of {@link MdaServiceConnection} to be compared to the managed serviceConnection
     */
    void clearConnection(final MdaServiceConnection connection) {
        // Identity comparison, so an older connection's disconnect cannot clear a newer
        // connection's registration.
        if (this.connection == connection) {
            this.connection = null;
        }
    }

    /**
     * Send a {@link Runnable} to be run by the Main Thread.
     *
     * @param task any kind of object inherited from {@link Runnable}
     * @see Handler#post(Runnable)
     */
    public void post(Runnable task) {
        handler.post(task);
    }

    /**
     * Send a {@link Runnable} to be run by the Main Thread after a delay.
     *
     * @param task  any kind of object inherited from {@link Runnable} to be posted for execution by the Main Thread
     * @param delay delay time in ms before executing
     *
     * @see Handler#postDelayed(Runnable, long)
     */
    public void postDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

}
