package com.seldezo.ui;

/**
 * A channel search that failed to connect is sent once more to the standard search address, on
 * the main thread, if the screen still waits for it.
 */
final class RetryStandardRunnable implements Runnable {
    private final SearchRetryRequest request;
    private final String url;

    RetryStandardRunnable(SearchRetryRequest request, String url) {
        this.request = request;
        this.url = url;
    }

    @Override
    public void run() {
        if (request.activity.pendingSearch != request) {
            return;
        }
        request.start(url);
    }
}
