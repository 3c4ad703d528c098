package common.core.util;

/**
 * An out-parameter for a boolean: the callee sets it, the caller reads it (false until set).
 */
public class BooleanHolder {
    private boolean value;

    public BooleanHolder() {
    }

    public void set(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    /** Same as get: whether the callee set the flag. */
    public boolean isSet() {
        return value;
    }
}
