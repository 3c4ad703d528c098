package com.seldezo.ui

/**
 * Runnable that is invoked when we need to update state in the sticky header.
 */
class StickyHeaderUpdateRunnable(layout: StickyHeaderLayout) : Runnable {

    private val layout = layout

    /**
     * Each run refreshes the header of the given layout from its current state.
     */
    override fun run() {
        StickyHeaderLayout.updateHeader(layout)
    }
}
