package com.seldezo.ui

import android.view.animation.Animation

/**
 * An animation listener listening for animation of showing a view.
 */
class HeaderShowAnimationListener(layout: StickyHeaderLayout) : Animation.AnimationListener {

    private val layout = layout

    /**
     * Marks the header SHOWN at the end of the animation. Unlike hiding, no pending animation is
     * started.
     */
    override fun onAnimationEnd(animation: Animation) {
        StickyHeaderLayout.setHeaderState(layout, StickyHeaderLayout.HeaderState.SHOWN)
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
