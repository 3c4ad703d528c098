/*
 * Mutable holder for one boolean, false unless given to the constructor or setValue.
 */
package app.collections;

public class FlagHolder {
    private boolean value;

    public FlagHolder() {
    }

    public FlagHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return this.value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
