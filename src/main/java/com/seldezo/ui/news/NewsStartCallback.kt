/*
 * Starts the controller's current news bot when run, if there is one.
 */
package com.seldezo.ui.news

import app.collections.Action

internal class NewsStartCallback(private val controller: NewsController) : Action {
	override fun run() {
		controller.newsBot?.start()
	}
}
