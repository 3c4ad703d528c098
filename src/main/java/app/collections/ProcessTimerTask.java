/*
 * Moves a timer callback onto a dispatcher. onUpdate takes a power lock tagged "process timer",
 * records the timer id and posts this task. run then calls onTimer with that id and releases the
 * lock.
 */
package app.collections;

import com.seldezo.client.core.Dispatcher;
import com.seldezo.platform.PowerManagerImpl;

public abstract class ProcessTimerTask implements Runnable, ProgressCallback {
    private Dispatcher scheduler;
    private long firedTimerId;

    public ProcessTimerTask(Dispatcher scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onUpdate(long timerId) {
        PowerManagerImpl.get().acquire("process timer");
        this.firedTimerId = timerId;
        scheduler.post(this);
    }

    @Override
    public void run() {
        this.onTimer(this.firedTimerId);
        PowerManagerImpl.get().release("process timer");
    }

    protected abstract void onTimer(long timerId);
}
