package common.core.util;

/**
 * An out-parameter for a text: the callee sets it, the caller reads it (null until set).
 */
public class StringHolder {
    private String value;

    public StringHolder() {
    }

    public void set(String value) {
        this.value = value;
    }

    public String get() {
        return value;
    }
}
