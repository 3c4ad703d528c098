package lib.base.util;

/**
 * Lets a failed search be retried once: open at the start, closed by the first retry (the failure
 * callback runs on another thread, hence volatile).
 */
public class SearchGate extends lib.core.util.CancelFlag {
    private volatile boolean open;

    public SearchGate(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    // The CancelFlag a retrying search request reads (SearchRetryRequest): set while open.
    @Override
    public boolean get() {
        return open;
    }

    @Override
    public void set(boolean value) {
        open = value;
    }

    @Override
    public boolean isSet() {
        return open;
    }
}
