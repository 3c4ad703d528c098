package com.seldezo.client.core;

/**
 * Schedules tasks, either immediately or after a delay.
 */
public interface Dispatcher {

  // Posts the task to the dispatcher, or runs it inline when there is none.
  static void dispatch(Runnable task, Dispatcher dispatcher) {
    if (task != null) {
      if (dispatcher != null) {
        dispatcher.post(task);
      } else {
        task.run();
      }
    }

  }

  /**
   * Runs the task after the given delay instead of at once.
   */
  void schedule(Runnable task, int delay);

  void post(Runnable task);
}
