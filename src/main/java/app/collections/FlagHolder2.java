package app.collections;

/**
 * Immutable boolean box, set only in the constructor.
 */
public class FlagHolder2 {
    private boolean flag;

    public FlagHolder2(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
