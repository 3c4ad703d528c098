package com.seldezo.ui.rennotia;

/**
 * Runs one deferred step against a RennoTiaManager held in target. The kind value picks the
 * step, and target must be that manager.
 */
public final class RennoTiaAction implements Runnable {
    public final int kind;
    public final Object target;

    public RennoTiaAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0 and 2 only retry the connection. Kind 1 turns error suppression on before
        // retrying. Any other kind throws NullPointerException.
        switch(this.kind) {
            case 0:
                RennoTiaManager.retryConnect((RennoTiaManager) this.target);
                break;
            case 1:
                RennoTiaManager.setSuppressErrors((RennoTiaManager) this.target, true);
                RennoTiaManager.retryConnect((RennoTiaManager) this.target);
                break;
            case 2:
                RennoTiaManager.retryConnect((RennoTiaManager) this.target);
                break;
            default:
                throw null;
        }
    }
}
