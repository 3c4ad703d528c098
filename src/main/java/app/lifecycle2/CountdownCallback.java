/*
 * Counts results down on a latch sized to count. When the last expected result arrives, it sets
 * the owner's ready flag and passes the owner to the owner's listener. Each error is forwarded at
 * once.
 */
package app.lifecycle2;

import java.util.concurrent.CountDownLatch;

class CountdownCallback implements ResultCallback {

    final LifecycleSupport owner;
    final int count;
    final CountDownLatch latch;

    CountdownCallback(LifecycleSupport owner, int count) {
        this.owner = owner;
        this.count = count;
        this.latch = new CountDownLatch(count);
    }

    @Override
    public void onError(Exception e) {
        this.owner.listener.onError(e);
    }

    @Override
    public void onResult(Object result) {
        // Once the count reaches zero it stays there, so every further result, or every result
        // when count is 0, repeats the notification.
        this.latch.countDown();
        // Once every expected result has arrived, mark the owner ready and notify
        if (this.latch.getCount() == 0L) {
            this.owner.ready.set(true);
            this.owner.listener.onResult(this.owner);
        }
    }

}
