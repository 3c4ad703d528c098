package com.seldezo.ui.concurrent;

/**
 * Where a background job posts its result: post runs the task on the owner's thread, and
 * isActive says whether the owner still wants results (a job stops once it is false).
 */
public interface Dispatcher {
    boolean isActive();

    void post(Runnable task);
}
