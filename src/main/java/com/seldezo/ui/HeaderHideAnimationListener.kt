/*
 * When a hide animation ends, marks the StickyHeaderLayout header as hidden. It then starts any
 * animation queued on the layout.
 */
package com.seldezo.ui

import android.view.animation.Animation

/**
 * An animation listener listening for animation of hiding a view.
 */
class HeaderHideAnimationListener(layout: StickyHeaderLayout) : Animation.AnimationListener {

    private val layout = layout

    override fun onAnimationEnd(animation: Animation) {
        StickyHeaderLayout.setHeaderState(layout, StickyHeaderLayout.HeaderState.HIDDEN)
        // The queued animation starts only after the hide finishes and is then cleared so it runs
        // once. If the header view is null, the queued animation is cleared without running.
        if (StickyHeaderLayout.getPendingAnimation(layout) != null) {
            val view = StickyHeaderLayout.getHeaderView(layout)
            view?.startAnimation(StickyHeaderLayout.getPendingAnimation(layout))
            StickyHeaderLayout.setPendingAnimation(layout, null)
        }
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
