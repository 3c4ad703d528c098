package app.collections;

/**
 * A boolean shared between threads: one thread waits until another (a response listener) sets it.
 */
public class BooleanFlag {
    private volatile boolean value;

    public BooleanFlag(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
