/*
 * Wraps a boolean fixed at construction; getFlag reads it and nothing can change it.
 */
package app.collections;

public class ImmutableFlag {
    private boolean flag;

    public ImmutableFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
