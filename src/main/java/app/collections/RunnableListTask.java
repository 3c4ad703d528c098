/*
 * Runs each Runnable of the list in list order on the task's thread; an exception from one skips
 * the rest.
 */
package app.collections;

import java.util.List;

class RunnableListTask extends BackgroundTask {
    final List tasks;

    RunnableListTask(TriggerList owner, String name, List tasks) {
        super(name);
        this.tasks = tasks;
    }

    protected void execute() {
        for (Runnable r : (List<Runnable>) this.tasks) {
            r.run();
        }

    }
}
