package app.collections;

import com.seldezo.platform.gps.GpsFix;

/**
 * submitWithOptions adds a FlagHolder2 to the plain submit. Both return a long.
 */
public interface DownloadQueue {

    void close();

    GpsFix getSession();

    long submit(ProgressListener callback);

    long submitWithOptions(ProgressListener callback, FlagHolder2 delayHolder);

    void release(long wakeLockId);
}
