/*
 * Holds one object reference behind the instance lock, so exchange, setIfAbsent and getValue each
 * act atomically against each other.
 */
package app.collections;

public class AtomicHolder {
    private Object value;

    public synchronized Object exchange(Object value) {
        Object oldValue = this.value;
        this.value = value;
        return oldValue;
    }

    /**
     * Stores only while the slot is still null, returning whether this call stored it.
     */
    public synchronized boolean setIfAbsent(Object value) {
        if (this.value == null) {
            this.value = value;
            return true;
        }
        return false;
    }

    public synchronized Object getValue() {
        return this.value;
    }
}
