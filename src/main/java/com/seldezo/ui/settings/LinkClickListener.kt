package com.seldezo.ui.settings

import android.view.View
import com.seldezo.ui.ViewActionListener

/**
 * Processes clicks on text that contains a link.
 */
internal class LinkClickListener(
    private val presenter: LinkTextObserver,
    private val text: String) : ViewActionListener {

    override fun onAction(value: String?, view: View?) {
        // The action's own value and view are ignored. The observer's view and the captured text
        // are passed on instead.
        presenter.onClick.invoke(presenter.view, text)
    }
}
