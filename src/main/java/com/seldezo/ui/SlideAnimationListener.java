/*
 * Animation listener that runs a given Runnable when an animation ends and does nothing on start
 * or repeat.
 */
package com.seldezo.ui;

import android.view.animation.Animation;

class SlideAnimationListener implements Animation.AnimationListener {

    final Runnable onEnd;

    SlideAnimationListener(SlidingFrameLayout layout, Runnable onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        this.onEnd.run();
    }
}
