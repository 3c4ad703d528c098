package app.collections;

import com.seldezo.platform.gps.GpsFix;

/**
 * Receives location error statuses and each new GPS fix.
 */
public interface ProgressListener {
    void notifyFix(GpsFix fix);

    void notifyError(int status);
}
