/*
 * First-in first-out holder of QueuedOperation objects, backed by a ConcurrentLinkedQueue, so
 * callers on different threads can add and remove without extra locking. The enqueue variants
 * differ only in which optional fields they fill.
 */
package com.rennotia.blueparrottsdk;

import java.util.concurrent.ConcurrentLinkedQueue;

class OperationQueue {

    private ConcurrentLinkedQueue operations = new ConcurrentLinkedQueue();

    public OperationQueue() {
    }

    public void enqueue(int type) {
        this.operations.add(new QueuedOperation(this, type));
    }
    /**
     * poll returns null on an empty queue, so callers must treat null as nothing left to run.
     */
    public QueuedOperation dequeue() {
        return (QueuedOperation) this.operations.poll();
    }
    public void enqueueWithPayload(int type, String payload) {
        this.operations.add(new QueuedOperation(this, type, payload));
    }
    public void enqueueWithExtra(int type, String payload, String extra) {
        this.operations.add(new QueuedOperation(this, type, payload, extra));
    }
    public void enqueueWithValue(int type, String payload, Integer value) {
        this.operations.add(new QueuedOperation(this, type, payload, value));
    }

    /**
     * Discards every pending operation; an operation already dequeued is unaffected.
     */
    public void clear() {
        this.operations.clear();
    }

}
