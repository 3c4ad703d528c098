package com.seldezo.client.core.news

import androidx.annotation.WorkerThread

/**
 * A null result means nothing was fetched; the caller then stores nothing and sends no events.
 */
interface NewsApi {

    /**
     * Fetches news.
     *
     * @return Fetched News
     */
    @WorkerThread
    fun fetch(request: NewsRequest?): NewsList?
}
