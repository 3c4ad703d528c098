package com.seldezo.ui.banner

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * The banner is shown (at height 0) when its expand animation starts, and keeps its natural
 * height (wrap content) once the animation ends.
 */
class ShowAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        view.requestLayout()
    }

    override fun onAnimationEnd(animation: Animator) {
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.requestLayout()
    }
}
