/*
 * Draws a wrapped drawable centered in its bounds and rotated by a current angle, stepping that
 * angle on a schedule of frames that it posts to itself as a Runnable. A finite animation runs
 * frameCount steps from startAngle to endAngle, then rests at endAngle and notifies the listener;
 * an infinite one keeps wrapping back to the start. start only sets the running flag, and the
 * first draw while running begins the frame loop, so frames are scheduled only once the drawable
 * has been drawn.
 */
package com.seldezo.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements optionally infinite rotation animation.
 * An optional overlay is drawn below the rotated drawable.
 */
@SuppressWarnings("deprecation")
public class RotatingDrawable extends AnimationDrawable implements Drawable.Callback, Runnable {
    private boolean infinite;
    private Drawable drawable;
    private float startAngle;
    private float endAngle;
    private float angleStep;
    private float angle;
    private int frameCount;
    private int iteration;
    private int alpha = 255;
    private long frameDelay;
    private boolean started;
    private boolean running;
    private boolean mutated;
    private Drawable overlay;
    private AnimationListener listener;

    public RotatingDrawable(Drawable drawable, float startAngle, float endAngle, int frameCount, long duration, AnimationListener listener) {
        this.drawable = drawable;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.frameCount = frameCount;
        // Integer division spreads the duration over the frames, so 1000 ms and 12 frames give 83
        // ms per frame; zero frames give no delay, which leaves the angle at endAngle.
        this.frameDelay = (frameCount > 0) ? (duration / frameCount) : 0;
        this.listener = listener;
        computeStep();
    }

    public RotatingDrawable(Drawable drawable, float startAngle, float endAngle, int frameCount, long duration) {
        this.drawable = drawable;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.frameCount = frameCount;
        this.frameDelay = (frameCount > 0) ? (duration / frameCount) : 0;
        computeStep();
    }

    public RotatingDrawable(Drawable drawable, int frameCount, long duration) {
        this.drawable = drawable;
        this.startAngle = 0;
        this.endAngle = 360;
        this.frameCount = frameCount;
        this.frameDelay = (frameCount > 0) ? (duration / frameCount) : 0;
        this.infinite = true;
        computeStep();
    }

    private void computeStep() {
        iteration = 0;
        if ((drawable != null) && (frameDelay > 0) && (frameCount > 0)) {
            // The step is the arc per frame, so 0 to 360 over 12 frames is 30 degrees. An infinite
            // rotation starts one step early so that its first advance lands on startAngle.
            angleStep = frameCount > 0 ? ((endAngle - startAngle) / frameCount) : 0;
            angle = infinite ? (startAngle - angleStep) : startAngle;
            drawable.setFilterBitmap(true);
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable)drawable).setAntiAlias(true);
            }
        } else {
            // Without a drawable, a delay or frames there is nothing to animate, so the angle is
            // fixed at endAngle.
            angle = endAngle;
        }
    }

    private void advance() {
        // Any pending frame is cancelled first, so each call leaves at most one frame scheduled.
        unscheduleSelf(this);
        // Finite runs count iterations up to frameCount. Infinite runs add steps until within 0.01
        // degree of endAngle, a margin for float rounding in the repeated additions.
        if ((frameDelay > 0) && (((!infinite) && (iteration < frameCount)) || ((infinite) && (angle < (endAngle - 0.01f)))))  {
            angle += angleStep;
            if (!infinite) {
                ++iteration;
            }
            scheduleSelf(this, SystemClock.uptimeMillis() + frameDelay);
        } else if (infinite) {
            // Infinite runs wrap to the first step after startAngle and keep scheduling frames.
            angle = startAngle + angleStep;
            scheduleSelf(this, SystemClock.uptimeMillis() + frameDelay);
        } else {
            // A finished finite run rests at endAngle, clears running and notifies the listener.
            angle = endAngle;
            running = false;
            AnimationListener l = listener;
            if (l != null) {
                l.onAnimationEnd();
            }
        }
    }

    /**
     * Replaces the range and timing, and computeStep resets the angle and iteration count; a
     * pending frame continues with the new values.
     */
    public void setRange(float startAngle, float endAngle, int frameCount, long duration) {
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.frameCount = frameCount;
        this.frameDelay = (frameCount > 0) ? (duration / frameCount) : 0;
        computeStep();
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        Drawable d = drawable;
        Drawable o = overlay;
        if ((d != null) || (o != null)) {
            // The first draw while running starts the frame loop; later draws only paint the
            // current angle.
            if ((running) && (!started)) {
                started = true;
                advance();
            }
            Rect b = getBounds();
            if (b != null) {
                int dw = 0;
                int dh = 0;
                int w = b.width() + dw + dw;
                int h  = b.height() + dh + dh;
                if ((w > 0) && (h > 0)) {
                    int saved = canvas.save();
                    // Draw overlay.
                    if (o != null) {
                        try {
                            o.draw(canvas);
                        } catch (Throwable e) {
                            // Overlay drawing failures are ignored.
                        }
                    }
                    if ((d != null) && (d != this)) {
                        // Draw drawable.
                        b = d.getBounds();
                        if (b != null) {
                            int drawableWidth = b.width();
                            int drawableHeight = b.height();
                            // Centers the drawable in this drawable's size, then rotates about the
                            // drawable's own center. For example, 100x100 bounds and a 40x40
                            // drawable at 0,0 translate by 30,30 and rotate about 20,20.
                            canvas.translate((w - drawableWidth) / 2 + dw, (h - drawableHeight) / 2 + dh);
                            canvas.rotate(angle, (float)drawableWidth * 0.5f + b.left, (float)drawableHeight * 0.5f + b.top);
                            d.setAlpha(alpha);
                            d.draw(canvas);
                            // Alpha is set only for this draw and put back to 255, so this
                            // drawable's alpha does not stay on the wrapped drawable.
                            d.setAlpha(255);
                        }
                    }
                    // restoreToCount undoes the translate and rotate so they don't affect later
                    // drawing on the canvas.
                    canvas.restoreToCount(saved);
                }
            }
        }
    }

    @Override
    public int getIntrinsicHeight()
    {
        Drawable d = drawable;
        if (d != null) {
            return d.getIntrinsicHeight();
        }
        return 0;
    }

    @Override
    public int getIntrinsicWidth()
    {
        Drawable d = drawable;
        if (d != null) {
            return d.getIntrinsicWidth();
        }
        return 0;
    }

    @Override
    public int getOpacity() {
        Drawable d = drawable;
        if (d != null) {
            return d.getOpacity();
        }
        return 0;
    }

    @Override
    public boolean getPadding(Rect padding) {
        Drawable d = drawable;
        if (d != null) {
            return d.getPadding(padding);
        }
        return false;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isStateful() {
        Drawable d = drawable;
        if (d != null) {
            return d.isStateful();
        }
        return false;
    }

    @Override
    public Drawable mutate() {
        Drawable d = drawable;
        // Mutates the wrapped drawable once, and only when the base mutate returns this same
        // instance.
        if ((d != null) && (!mutated) && (super.mutate() == this)) {
            d.mutate();
            mutated = true;
        }
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Only the overlay follows these bounds; the wrapped drawable keeps its own bounds, which
        // draw uses for centering.
        Drawable o = overlay;
        if (o != null) {
            o.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    /**
     * Each scheduled frame repaints and schedules the next; a frame that finds no drawable stops
     * the animation.
     */
    @Override
    public void run() {
        Drawable d = drawable;
        if (d != null) {
            invalidateSelf();
            advance();
        } else {
            stop();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Requests from the wrapped drawable become a scheduling of this drawable's own frame
        // runnable at the requested time.
        scheduleSelf(this, when);
    }

    @Override
    public Drawable.ConstantState getConstantState()
    {
        return null;
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs)
    {
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored here and applied to the wrapped drawable only while it draws.
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        Drawable d = drawable;
        if (d != null) {
            d.setColorFilter(cf);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            // On becoming visible, the animation resumes only if it is running and visibility
            // changed or a restart was asked for. Hiding cancels the pending frame.
            if (running && (changed || restart)) {
                advance();
            }
        } else {
            unscheduleSelf(this);
        }
        return changed;
    }

    @Override
    public void start() {
        // Before the first draw only the flag is set, and that draw starts the loop; after it,
        // start resumes stepping at once.
        if (!running) {
            running = true;
            if (started) {
                advance();
            }
        }
    }

    @Override
    public void stop() {
        // The listener is told on each stop call, so it hears of an end both here and when a
        // finite run completes in advance.
        running = false;
        AnimationListener l = listener;
        if (l != null) {
            l.onAnimationEnd();
        }
        unscheduleSelf(this);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(this);
    }

    public void release() {
        // Stops the animation, then drops the overlay and the wrapped drawable, repainting after
        // each so the removed image is not left on screen.
        stop();
        if (overlay != null) {
            overlay = null;
            invalidateSelf();
        }
        if (drawable != null) {
            drawable = null;
            invalidateSelf();
            if (drawable == null) {
                stop();
            } else {
                start();
            }
        }
    }
}
