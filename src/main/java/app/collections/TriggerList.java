/*
 * Queues Runnables until trigger is called, then runs the queued list on a new background thread.
 */
package app.collections;

import java.util.ArrayList;
import java.util.List;

public class TriggerList {
    private boolean triggered;
    private List pending;

    public TriggerList() {
    }

    public synchronized boolean isTriggered() {
        return this.triggered;
    }

    /**
     * The list is detached under the lock but run outside it; the triggered flag does not stop
     * later additions, which queue in a fresh list that waits for the next trigger.
     */
    public void trigger() {
        final List tasks;
        synchronized (this) {
            this.triggered = true;
            tasks = this.pending;
            this.pending = null;
        }

        if (tasks != null) {
            (new RunnableListTask(this, "async trigger set", tasks)).start();
        }

    }

    public synchronized void addRunnable(Runnable runnable) {
        if (runnable != null) {
            if (this.pending == null) {
                this.pending = new ArrayList();
            }

            this.pending.add(runnable);
        }
    }

    /**
     * Only affects Runnables not yet handed to a trigger.
     */
    public synchronized void removeRunnable(Runnable sub) {
        if (sub != null && this.pending != null) {
            this.pending.remove(sub);
        }

    }
}
