package app.history;

import app.model.markers.HistoryPosition;
import com.seldezo.platform.AppStorage;

/**
 * A contact's timeline: the position of the newest history item it has reached. Read markers are
 * compared with it; save keeps it under the contact's name.
 */
public class History implements HistoryPosition {

    private long position;

    @Override
    public synchronized long getPosition() {
        return position;
    }

    public synchronized void reset() {
        position = 0;
    }

    /** Moves to the tracker's position when that is newer; true when the position changed. */
    public synchronized boolean update(HistoryPosition tracker) {
        if ((tracker == null) || (tracker.getPosition() <= position)) {
            return false;
        }
        position = tracker.getPosition();
        return true;
    }

    /** Stores the position under the contact's name. */
    public void save(String name) {
        if (name == null) {
            return;
        }
        AppStorage.getInstance().putString("timeline-" + name, Long.toString(getPosition()));
    }
}
