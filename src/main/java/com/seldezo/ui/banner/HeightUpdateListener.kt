/*
 * Applies each integer frame of a ValueAnimator as the layout height of a View; BannerController
 * passes 1 when opening and 0 when closing.
 */
package com.seldezo.ui.banner

import android.animation.ValueAnimator
import android.view.View

// Both variants resize the target view to the animated height
class HeightUpdateListener(val id: Int, val target: Any) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Only ids 0 and 1 are handled, and any other id throws.
        if (id == 0 || id == 1) {
            val layoutParams = (target as View).layoutParams
            layoutParams.height = animator.animatedValue as Int
            target.requestLayout()
            return
        }
        throw NullPointerException()
    }
}
