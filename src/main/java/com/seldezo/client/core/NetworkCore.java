/*
 * Runs RequestLoop tasks on one background thread, which addTask starts when none is running and
 * which exits once the task list empties. The task list, the running flag and the wake lock named
 * after getName are all guarded by one WaitSignal. The wake lock is acquired when the list goes
 * from empty to non-empty and released when it empties, through cancelAll or when runTasks drops
 * the last stopped task.
 */
package com.seldezo.client.core;

import app.collections.ItemList;
import app.collections.WaitSignal;

import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.DeviceInfo;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.PowerManagerImpl;

public abstract class NetworkCore {
    private boolean paused;
    private boolean suspended;
    private boolean running;

    /**
     * True marks paused and false marks suspended; the two flags are independent, and this method
     * only sets one.
     */
    public void setPaused(boolean value) {
        if (value) {
            paused = true;
        } else {
            suspended = true;
        }
    }

    public void clearPaused(boolean value) {
        if (value) {
            paused = false;
        } else {
            suspended = false;
        }

        // Only when both flags are clear are all tasks cancelled and waiters woken; clearing one
        // while the other is set does nothing more.
        if (!paused && !suspended) {
            cancelAll();
            lock.wakeAll();
        }
    }

    private final WaitSignal lock = new WaitSignal();
    protected abstract String getName();

    private final ItemList tasks = new ObjectList();

    public WaitSignal getLock() {
        return lock;
    }

    /**
     * Cancels all active requests.
     */
    public void cancelAll() {
        // Tasks are copied and the list reset under the lock, but cancel and close run after the
        // lock is released.
        ItemList list = null;
        synchronized (lock) {
            if (!tasks.empty()) {
                list = new ObjectList();
                for (int i = 0; i < tasks.size(); ++i) {
                    list.add(tasks.get(i));
                }
                tasks.reset();
                PowerManagerImpl.getInstance().release("network core " + getName());
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                RequestLoop o = (RequestLoop)list.get(i);
                o.cancel();
                o.close();
            }
        }
    }

    /**
     * Adds a task to the list of active tasks.
     * @param task A reference to the task.
     */
    public void addTask(RequestLoop task) {
        synchronized (lock) {
            // The wake lock is acquired only on the empty-to-non-empty transition, matching the
            // single release when the list empties.
            boolean first = tasks.empty();
            tasks.add(task);
            if (first) {
                PowerManagerImpl.getInstance().acquire("network core " + getName());
            }
            // A new thread starts only when none is running; otherwise notifyAll on the lock is
            // tried, and any exception from it is ignored.
            if (!running) {
                running = true;
                PowerManagerImpl.getInstance().startThread(this::runTasks, "run network tasks");
            } else {
                try {
                    lock.notifyAll();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /// <summary>
    /// Starts executing active tasks and waits until all tasks are stopped.
    /// </summary>
    private void runTasks() {
        for (;;) {
            int index = 0;
            boolean stopped = false;
            // Each pass walks the list by index. A stopped task is removed and index stays put, so
            // the next task slides into that slot; a live task gets one processRequests call and
            // index advances. An empty list at index 0, for example after cancelAll, makes the
            // thread log, clear running and return.
            for (;;) {
                RequestLoop task;
                boolean remove;
                boolean exit = false;
                synchronized (lock) {
                    if (index >= tasks.size()) {
                        if (index == 0) {
                            AppGlobals.getFileStore().logInfo("Networking thread was started with no work available");
                            running = false;
                            return;
                        }
                        break;
                    }
                    task = (RequestLoop)tasks.get(index);
                    if (task.isStopped()) {
                        remove = true;
                        tasks.remove(index);
                        if (tasks.empty()) {
                            exit = true;
                            running = false;
                            PowerManagerImpl.getInstance().release("network core " + getName());
                        }
                    } else {
                        remove = false;
                        ++index;
                    }
                }

                if (remove) {
                    task.close();
                } else {
                    try {
                        task.processRequests();
                    } catch (Throwable ex) {
                        AppGlobals.getFileStore().logError("Failed to iterate a network task [" + task.getClass().getName() + "]\n" + DeviceInfo.getStackTrace(), ex);
                    }
                    if (task.isStopped()) {
                        stopped = true;
                    }
                }

                if (exit) {
                    return;
                }
            }

            // If a task stopped during this pass, the next pass starts at once so it can be
            // removed; otherwise the thread waits up to 100 ms.
            if (!stopped) {
                // sleep for a moment and iterate again
                lock.awaitSignal(100);
            }
        }
    }
}
