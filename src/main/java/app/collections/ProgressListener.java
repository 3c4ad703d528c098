package app.collections;

import com.seldezo.platform.gps.GpsFix;

/**
 * Receives progress counts and, when finished, a single GPS fix.
 */
public interface ProgressListener {
    void notifyComplete(GpsFix result);

    void notifyProgress(int current);
}
