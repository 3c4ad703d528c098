/*
 * Int value guarded by the object's lock, with a dirty flag that increment, decrement and
 * markDirty set and setIfChanged clears.
 */
package app.collections;

public class DirtyCounter {
    protected int value;
    private boolean dirty;

    /**
     * Clears the dirty flag even when the value is unchanged, and returns true only when the
     * stored value differed.
     */
    public boolean setIfChanged(int value) {
        synchronized(this) {
            boolean changed = false;
            this.dirty = false;
            if (this.value != value) {
                this.value = value;
                changed = true;
            }
            return changed;
        }
    }

    public synchronized int getValue() {
        return this.value;
    }

    public void increment() {
        synchronized(this) {
            ++this.value;
            this.dirty = true;
        }
    }

    public void decrement() {
        synchronized(this) {
            // Never goes below zero; at zero neither the value nor the flag changes.
            if (this.value > 0) {
                --this.value;
                this.dirty = true;
            }
        }
    }

    public synchronized void markDirty() {
        this.dirty = true;
    }

    public synchronized boolean isDirty() {
        return this.dirty;
    }

    public String toString() {
        return Integer.toString(this.value);
    }
}
