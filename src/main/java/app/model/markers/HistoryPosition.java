package app.model.markers;

/**
 * A position in a contact's history (its timeline): read markers are compared with it. Positions
 * above 1 are real item positions; 0 and 1 mean nothing read or everything read.
 */
public interface HistoryPosition {
    long getPosition();
}
