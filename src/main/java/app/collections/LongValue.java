/*
 * A mutable holder for a long that starts at 0 unless given a value, and prints as its decimal
 * form.
 */
package app.collections;

public class LongValue {
    private long value = 0;

    public LongValue(long value) {
        this.value = value;
    }

    public LongValue() {
    }

    public long getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Long.toString(this.value);
    }

    public void setValue(long value) {
        this.value = value;
    }
}
