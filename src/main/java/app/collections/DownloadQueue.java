package app.collections;

import com.seldezo.platform.gps.GpsFix;

/**
 * submitWithOptions adds an ImmutableFlag to the plain submit. Both return a long.
 */
public interface DownloadQueue {

    void close();

    GpsFix getSession();

    long submit(ProgressListener callback);

    long submitWithOptions(ProgressListener callback, ImmutableFlag delayHolder);

    void release(long wakeLockId);
}
