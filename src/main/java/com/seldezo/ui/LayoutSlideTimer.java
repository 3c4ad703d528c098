/*
 * Drives a size animation of a SlidingLinearLayout on CountDownTimer ticks. Each tick writes an
 * eased size, and the finish settles the layout's final state and runs the end action. Both
 * callbacks return early if the layout's countDownTimer is no longer this timer, so a superseded
 * timer cannot touch the layout.
 */
package com.seldezo.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

class LayoutSlideTimer extends CountDownTimer {
    LayoutSlideTimer(SlidingLinearLayout layout, long duration, long step, boolean reverse, Runnable onEnd) {
        super(duration, step);
        this.layout = layout;
        this.reverse = reverse;
        this.onEnd = onEnd;
    }

    final SlidingLinearLayout layout;
    final boolean reverse;
    final Runnable onEnd;
    private final DecelerateInterpolator interpolator = new DecelerateInterpolator(2.0f);

    @Override
    public void onFinish() {
        if (layout.countDownTimer != this) {
            return;
        }
        layout.countDownTimer = null;
        if (!reverse) {
            layout.setVisibilityUnanimated(View.GONE);
        } else {
            int size = layout.vertical ? layout.savedHeight : layout.savedWidth;
            layout.applySize(size);
        }
        layout.targetVisible = false;
        layout.hidePending = false;
        layout.endAction = null;
        if (onEnd != null) {
            onEnd.run();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (layout.countDownTimer != this) {
            return;
        }
        // Progress runs from 0 to 1 over layout.duration and is eased as 1-(1-t)^4. For example, a
        // duration of 300 with 150 ms left gives 0.9375; when hiding, 1-0.9375 = 0.0625 of a 200
        // px size gives 12 px.
        float t = (layout.duration - millisUntilFinished) / (float)layout.duration;
        t = interpolator.getInterpolation(t);
        final int size = layout.vertical ? layout.savedHeight : layout.savedWidth;
        if (!layout.targetVisible) {
            t = 1.0f - t;
        }
        layout.applySize((int)(size * t));
    }
}
