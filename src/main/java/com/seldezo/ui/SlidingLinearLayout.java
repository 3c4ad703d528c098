/*
 * A linear layout that shows and hides itself by animating its own height, or its width when
 * horizontal, between 0 and its measured size, driven by a CountDownTimer that ticks every 10 ms.
 * The layout-param size seen at first attach or first setLayoutParams is remembered and put back
 * when an animation finishes showing, is cancelled, or visibility is set without animation. Calls
 * from other threads are reposted to the thread that built the view. Any outside setVisibility
 * cancels a running animation, while internal changes go through setVisibilityUnanimated to bypass
 * that hook.
 */
package com.seldezo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.beltator.shared.R;

public class SlidingLinearLayout extends LinearLayout {

    /**
     * Makes sure the saved size is captured once, by whichever of onAttachedToWindow or
     * setLayoutParams runs first; with no params both values fall back to -2, Android's
     * WRAP_CONTENT.
     */
    private boolean sizeSaved;
    int savedWidth;
    int savedHeight;
    /**
     * Measured size taken just before an animation; the full extent each tick scales from.
     */
    private int cachedWidth;
    private int cachedHeight;
    CountDownTimer countDownTimer;
    /**
     * targetVisible is true while a show runs and hidePending while a hide runs; both false means
     * nothing is animating.
     */
    boolean targetVisible;
    boolean hidePending;
    private boolean suppressVisibilityHook;
    boolean vertical = true;
    int duration = 250;
    private boolean animateVisibility = true;
    /**
     * Id of the constructing thread; the public entry points repost calls from any other thread.
     */
    private long uiThreadId;
    /**
     * Callback of the running animation; cancelAnimation runs it, so a cut-short animation still
     * reports that it has ended.
     */
    Runnable endAction;

    public SlidingLinearLayout(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!sizeSaved) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            savedWidth = (lp == null) ? -2 : lp.width;
            savedHeight = (lp == null) ? -2 : lp.height;
            sizeSaved = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    public void setVertical(boolean value) {
        vertical = value;
    }
    
    public void setDuration(int value) {
        duration = (value < 0) ? 0 : value;
    }
    
    public void setViewHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null)
            return;
        if (lp.height == height)
            return;
        lp.height = height;
        requestLayout();
    }

    public void setViewWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null)
            return;
        if (lp.width == width)
            return;
        lp.width = width;
        requestLayout();
    }
    
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (!sizeSaved) {
            savedWidth = (params == null) ? -2 : params.width;
            savedHeight = (params == null) ? -2 : params.height;
            sizeSaved = true;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        uiThreadId = Thread.currentThread().getId();
        if (attrs == null)
            return;
        // Styleable indexes as read here: 1 turns animation on or off, 2 selects horizontal when
        // true (stored inverted in vertical), and 0 is the duration, clamped to at least 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingLinearLayout, defStyle, 0);
        if (a == null)
            return;
        animateVisibility = a.getBoolean(1, true);
        vertical = !a.getBoolean(2, false);
        duration = a.getInteger(0, 250);
        if (duration < 0)
            duration = 0;
        a.recycle();
    }

    /**
     * After EventHub.measureView(this), the measured width and height are kept as the full size
     * for the next animation.
     */
    private void captureMeasuredSize() {
        EventHub.measureView(this);
        cachedWidth = getMeasuredWidth();
        cachedHeight = getMeasuredHeight();
    }
    
    /**
     * Stops the timer, snaps the size back to the saved layout value, clears both state flags and
     * runs the pending end callback once; visibility is left as it is.
     */
    private void cancelAnimation() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        applySize(vertical ? savedHeight : savedWidth);
        targetVisible = false;
        hidePending = false;
        Runnable action = endAction;
        if (action != null)
            action.run();
        endAction = null;
    }

    /**
     * Example with a duration of 250 and a cached height of 300 px when showing: the height is set
     * to 0 and the view made VISIBLE, each tick sets 300 times the eased progress, and onFinish
     * restores the saved height, which may be WRAP_CONTENT rather than 300.
     */
    public void setShown(final boolean visible, boolean animated, final Runnable action) {
        if (uiThreadId != Thread.currentThread().getId()) {
            post(() -> setShown(visible, animated, action));
            return;
        }
        // Animates only when both the call and the animateVisibility attribute allow it; otherwise
        // the immediate path at the end is taken.
        if (animated && animateVisibility) {
            if (!targetVisible && !hidePending) {
                // Nothing is animating and the view is already in the requested state
                if ((super.getVisibility() == VISIBLE) == visible) {
                    // Showing an already visible view re-measures it and restores the saved size
                    // before running the callback.
                    if (visible) {
                        captureMeasuredSize();
                        applySize(vertical ? savedHeight : savedWidth);
                    }
                    if (action != null)
                        action.run();
                    return;
                }
            } else if (visible == targetVisible) {
                // The running animation already leads to the requested state
                if (visible)
                    captureMeasuredSize();
                if (action != null)
                    action.run();
                return;
            }
            // A new animation replaces any running one; cancelAnimation runs the old callback
            // before the new one is stored.
            cancelAnimation();
            captureMeasuredSize();
            endAction = action;
            if (visible) {
                // Starts from size 0 so the show begins collapsed; the unanimated setter keeps the
                // visibility hook from calling cancelAnimation, which would reset the size and run
                // the new callback at once.
                applySize(0);
                setVisibilityUnanimated(VISIBLE);
            }
            targetVisible = visible;
            hidePending = !visible;
            countDownTimer = new CountDownTimer(duration, 10) {
                private final DecelerateInterpolator interpolator = new DecelerateInterpolator(2);

                @Override
                public void onTick(long millisUntilFinished) {
                    // Ignores callbacks from a timer that is no longer the current one.
                    if (countDownTimer != this)
                        return;
                    // Progress is elapsed time over duration, eased as 1-(1-t)^4; at 125 of 250
                    // ms, t = 0.5 gives 0.9375, so with 300 px a show sets 281 px and a hide 18
                    // px.
                    float multiplier = interpolator.getInterpolation((float)(duration - millisUntilFinished) / duration);
                    int fullSize = vertical ? cachedHeight : cachedWidth;
                    int size = (int)(fullSize * (targetVisible ? multiplier : 1.0f - multiplier));
                    applySize(size);
                }

                @Override
                public void onFinish() {
                    if (countDownTimer != this)
                        return;
                    countDownTimer = null;
                    // A hide ends as GONE; a show ends at the saved layout size.
                    if (!visible) {
                        setVisibilityUnanimated(GONE);
                    }
                    else {
                        int fullSize = vertical ? savedHeight : savedWidth;
                        applySize(fullSize);
                    }
                    targetVisible = false;
                    hidePending = false;
                    endAction = null;
                    if (action != null)
                        action.run();
                }
            }.start();
            return;
        }
        // Immediate path: any timer is stopped, both flags are cleared, the saved size is restored
        // and the visibility is set directly.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        hidePending = false;
        targetVisible = false;
        applySize(vertical ? savedHeight : savedWidth);
        setVisibilityUnanimated(visible ? VISIBLE : GONE);
        if (action != null)
            action.run();
    }
    
    /**
     * Writes the size into the layout param along the sliding axis; setViewHeight and setViewWidth
     * skip the relayout when there are no params or the value is unchanged.
     */
    void applySize(int size) {
        if (vertical)
            setViewHeight(size);
        else
            setViewWidth(size);
    }
    
    @Override
    public void setVisibility(final int visibility) {
        if (uiThreadId != Thread.currentThread().getId()) {
            post(() -> setVisibility(visibility));
            return;
        }
        if (suppressVisibilityHook) {
            super.setVisibility(visibility);
            return;
        }
        // Outside callers cancel any running animation, which restores the saved size and runs its
        // end callback before the change.
        cancelAnimation();
        super.setVisibility(visibility);
    }

    /**
     * Sets the flag only around the call so the hook above goes straight to the base class; this
     * must run on the UI thread, since a reposted call would run after the flag is cleared.
     */
    void setVisibilityUnanimated(int visibility) {
        suppressVisibilityHook = true;
        setVisibility(visibility);
        suppressVisibilityHook = false;
    }
}
