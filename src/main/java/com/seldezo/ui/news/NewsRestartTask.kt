/*
 * Re-runs the controller's news start check after stopping the retry timer that fired it.
 */
package com.seldezo.ui.news

internal class NewsRestartTask(private val owner: NewsController) : Runnable {

	override fun run() {
		owner.retryTask?.stop()
		owner.updateNewsState()
	}
}
