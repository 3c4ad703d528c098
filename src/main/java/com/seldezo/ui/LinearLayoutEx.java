/*
 * Extends LinearLayout to cap its measured width, draw optional corner images and a horizontal
 * strip over its children, and pass layout, size and attach events on to listeners set from
 * outside. When its parent is a ListViewEx and a visibility listener is set, it registers with
 * that parent. It then reports each time its vertical middle moves into the parent's bounds.
 * Attach and visibility listeners are held weakly and size and layout listeners strongly;
 * detaching drops every listener except the attach one. Each draw either retries the parent
 * registration or rechecks the in-view state, so redraws during scrolling drive the visibility
 * callback.
 */
package com.seldezo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import app.resources.Styleables;

import com.seldezo.ui.viewevents.ViewAttachListener;
import com.seldezo.ui.viewevents.ViewEventRegistry;
import com.seldezo.ui.viewevents.ViewLayoutListener;
import com.seldezo.ui.viewevents.ViewSizeListener;
import com.seldezo.ui.viewevents.ViewVisibilityListener;

import java.lang.ref.WeakReference;

public class LinearLayoutEx extends LinearLayout implements ViewEventRegistry {

    /**
     * Weak reference, so this layout does not keep the listener alive; unlike the other listeners
     * it survives a detach.
     */
    private WeakReference<ViewAttachListener> attachEvents;

    /**
     * Strong reference, cleared in onDetachedFromWindow, so it has to be set again after the view
     * is reattached.
     */
    private ViewSizeListener sizeEvents;

    private ViewLayoutListener layoutEvents;

    /**
     * Weak reference; a non-null value is also what updateListRegistration needs before it
     * registers with a ListViewEx parent.
     */
    private WeakReference<ViewVisibilityListener> visibilityEvents;

    private boolean attached;

    /**
     * True while this layout is registered with a ListViewEx parent; only updateListRegistration
     * changes it, and only when the parent really is a ListViewEx.
     */
    private boolean registered;

    /**
     * Last result of updateVisibility. It is reset to false on attach, on detach and on a listener
     * change, so the next in-view result fires the callback again.
     */
    private boolean inView;

    /**
     * Width cap in pixels; zero or negative (default -1) means no cap.
     */
    protected int maxWidth = -1;

    private Drawable topLeftDrawable;

    private float topLeftPadding = 0f;

    /**
     * When above zero, the longer side of the top-left image is scaled to this size; zero keeps
     * the intrinsic size.
     */
    private float topLeftMaxSize;

    private Drawable topRightDrawable;

    private float topRightPadding = 0f;

    private float topRightMaxSize;

    private Drawable bottomLeftDrawable;

    private float bottomLeftPadding = 0f;

    private float bottomLeftMaxSize;

    private Drawable bottomDrawable;
    /**
     * Height in pixels of the strip; the strip is drawn only when this is above zero and
     * bottomDrawable is set.
     */
    private int bottomDrawableHeight;

    /**
     * Consulted before normal touch dispatch and cleared on detach.
     */
    private android.view.View.OnTouchListener touchListener;

    public LinearLayoutEx(Context context) {
        super(context);
        // Without an AttributeSet loadAttributes returns at once, so every drawable stays null
        // until a setter is called.
        loadAttributes(context, null, 0);
    }

    public LinearLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    public LinearLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs == null)
            return;
        // Values are read by index from the Styleables.LinearLayoutEx array; a missing attribute
        // gives null for drawables, 0 for sizes and -1 for maxWidth.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.LinearLayoutEx, defStyle, 0);
        topLeftDrawable = a.getDrawable(6);
        topRightDrawable = a.getDrawable(9);
        bottomLeftDrawable = a.getDrawable(0);
        topLeftMaxSize = a.getDimension(8, 0.0f);
        topRightMaxSize = a.getDimension(11, 0.0f);
        bottomLeftMaxSize = a.getDimension(2, 0.0f);
        topLeftPadding = a.getDimension(7, 0.0f);
        topRightPadding = a.getDimension(10, 0.0f);
        bottomLeftPadding = a.getDimension(1, 0.0f);
        maxWidth = a.getDimensionPixelSize(3, -1);
        bottomDrawable = a.getDrawable(4);
        bottomDrawableHeight = a.getDimensionPixelSize(5, 0);
        a.recycle();
        // ViewGroups default to willNotDraw, and the flag is cleared only when something will
        // actually be painted.
        if (topLeftDrawable != null || topRightDrawable != null || bottomLeftDrawable != null) {
            setWillNotDraw(false);
        }
        else if (bottomDrawable != null && bottomDrawableHeight > 0) {
            setWillNotDraw(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid out first, so the listener sees final bounds.
        super.onLayout(changed, l, t, r, b);

        ViewLayoutListener ll = layoutEvents;
        if (ll == null)
            return;

        ll.onLayoutChanged(this, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Example: maxWidth 400 with an AT_MOST 600 spec gives AT_MOST 400, and an EXACTLY 600
        // spec gives EXACTLY 400 because the mode is kept. A 300 spec, or an UNSPECIFIED spec of
        // size 0, is left as it is.
        if (maxWidth > 0 && maxWidth < w) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        ViewSizeListener sl = sizeEvents;
        if (sl == null)
            return;

        sl.onSizeChanged(this, w, h);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Resetting here lets the first in-view check after attach report again.
        inView = false;
        updateListRegistration();
        WeakReference<ViewAttachListener> ref = attachEvents;
        if (ref == null)
            return;
        ViewAttachListener l = ref.get();
        if (l != null)
            l.onViewAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // attached is cleared before updateListRegistration, so the call sees no wanted
        // registration and unregisters from a ListViewEx parent.
        attached = false;
        updateListRegistration();

        inView = false;
        touchListener = null;

        WeakReference<ViewAttachListener> ref = attachEvents;
        if (ref != null) {
            ViewAttachListener l = ref.get();
            if (l != null)
                l.onViewDetached(this);
        }

        // Listeners are dropped only after unregistering and notifying, so the owner must set them
        // again after reattaching.
        sizeEvents = null;
        layoutEvents = null;
        visibilityEvents = null;
    }

    @Override
    public void setAttachEvents(ViewAttachListener value) {
        if (value == null)
            attachEvents = null;
        else
            attachEvents = new WeakReference<>(value);
    }

    @Override
    public void setSizeEvents(ViewSizeListener value) {
        sizeEvents = value;
    }

    @Override
    public void setLayoutEvents(ViewLayoutListener value) {
        layoutEvents = value;
    }

    @Override
    public void setVisibilityEvents(ViewVisibilityListener value) {
        visibilityEvents = value != null ? new WeakReference<>(value) : null;
        // Clearing inView makes a view already on screen report again with the new listener.
        inView = false;
        if (value != null) {
            // Lets draw() run each frame, and draw() is what drives updateVisibility.
            setWillNotDraw(false);
        }
        updateListRegistration();
    }

    /**
     * Registration is wanted only while attached and while a visibility listener is set. Nothing
     * changes when the state already matches or the parent is not a ListViewEx; in that last case
     * registered stays false and draw() retries each frame.
     */
    private void updateListRegistration() {
        boolean b = attached && (visibilityEvents != null);
        if (b == registered)
            return;
        ViewParent parentView = this.getParent();
        if (!(parentView instanceof ListViewEx))
            return;
        registered = b;
        if (b) {
            ((ListViewEx)parentView).registerLayout(this);
            // Computed at once so a row that is already on screen reports without waiting for a
            // redraw.
            updateVisibility();
        }
        else {
            ((ListViewEx)parentView).unregisterLayout(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        }
        catch (Throwable ignored) {
        }

        // Corners are drawn after the children, so they overlay them.
        drawCorner(topLeftDrawable, ScreenCorner.TOP_LEFT, canvas, topLeftPadding, topLeftMaxSize);
        drawCorner(topRightDrawable, ScreenCorner.TOP_RIGHT, canvas, topRightPadding, topRightMaxSize);
        drawCorner(bottomLeftDrawable, ScreenCorner.BOTTOM_LEFT, canvas, bottomLeftPadding, bottomLeftMaxSize);

        if (bottomDrawableHeight > 0 && bottomDrawable != null) {
            // The strip spans the full width starting at the top edge, height
            // bottomDrawableHeight.
            bottomDrawable.setBounds(0, 0, getWidth(), bottomDrawableHeight);
            bottomDrawable.draw(canvas);
        }
    }

    /**
     * Example: an intrinsic size of 48x24 with maxSize 32 scales to 32x16. In the top-right corner
     * with padding 8 on a 200 px wide canvas, it is drawn at x = 200 - 32 - 8 = 160, y = 8.
     */
    private void drawCorner(Drawable drawable, ScreenCorner corner, Canvas canvas, float padding, float maxSize) {
        if (drawable == null)
            return;
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // With no intrinsic size the drawable is stretched over the whole canvas, ignoring corner
        // and padding.
        if (dw <= 0 || dh <= 0) {
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return;
        }
        float w = dw;
        float h = dh;
        if (maxSize > 0) {
            // Scale so that the longer side equals maxSize
            float max = Math.max(dw, dh);
            w = w * maxSize / max;
            h = h * maxSize / max;
        }

        // save/restore keep the translation from affecting later corners and the strip.
        canvas.save();
        if (corner != null) {
            switch (corner.ordinal()) {
                case 0: // top left
                    canvas.translate(padding, padding);
                    break;
                case 1: // top right
                    canvas.translate(canvas.getWidth() - w - padding, padding);
                    break;
                case 2: // bottom left
                    canvas.translate(padding, canvas.getHeight() - h - padding);
                    break;
                case 3: // bottom right
                    canvas.translate(canvas.getWidth() - w - padding, canvas.getHeight() - h - padding);
                    break;
            }
        }

        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable)drawable).getBitmap();
        }

        // Bitmaps are drawn from their full intrinsic rectangle into the scaled w x h rectangle
        // with filtering, so downscaling stays smooth.
        if (bmp != null) {
            Paint p = new Paint();
            p.setFilterBitmap(true);
            p.setDither(true);
            p.setAntiAlias(true);
            canvas.drawBitmap(bmp, new Rect(0, 0, dw, dh), new RectF(0, 0, w, h), p);
        }
        else {
            // Other drawables are bounded to the scaled size, truncated to whole pixels.
            drawable.setBounds(0, 0, (int)w, (int)h);
            drawable.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * Each setter only stores the value and invalidates, so the change shows on the next draw.
     */
    public void setTopLeftDrawable(Drawable drawable) {
        topLeftDrawable = drawable;
        invalidate();
    }

    public void setTopRightDrawable(Drawable drawable) {
        topRightDrawable = drawable;
        invalidate();
    }

    public void setBottomLeftDrawable(Drawable drawable) {
        bottomLeftDrawable = drawable;
        invalidate();
    }

    public void setTopLeftPadding(float padding) {
        topLeftPadding = padding;
        invalidate();
    }

    public void setTopRightPadding(float padding) {
        topRightPadding = padding;
        invalidate();
    }

    public void setBottomLeftPadding(float padding) {
        bottomLeftPadding = padding;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled state is pushed down the child tree as well as set on this view.
        setChildrenEnabled(this, enabled);
    }

    /**
     * Recurses depth first, and each child is enabled or disabled. The recursion stops below a
     * FrameLayoutEx, so that child is set but its own descendants are left to it.
     */
    private void setChildrenEnabled(View parent, boolean enabled) {
        if (!(parent instanceof ViewGroup))
            return;
        for (int i = 0; i < ((ViewGroup)parent).getChildCount(); i++) {
            View child = ((ViewGroup)parent).getChildAt(i);
            child.setEnabled(enabled);
            if (!(child instanceof FrameLayoutEx))
                setChildrenEnabled(child, enabled);
        }
    }

    /**
     * Works only with a visibility listener and a ListViewEx parent, and fires only on the change
     * into view; leaving view just records false. Example: a parent at screen y 100 with height
     * 500 covers up to 600. A 60 px child at y 580 has its middle at 610 and is out; the same
     * child at y 560 has its middle at 590 and is in.
     */
    public void updateVisibility() {
        WeakReference<ViewVisibilityListener> ref = visibilityEvents;
        if (ref == null)
            return;
        ViewParent parentView = this.getParent();
        if (!(parentView instanceof ListViewEx))
            return;
        boolean newInView = false;
        if (((ListViewEx)parentView).getVisibility() == VISIBLE) {
            int[] thisLocation = new int[2];
            int[] parentLocation = new int[2];
            getLocationOnScreen(thisLocation);
            ((View)parentView).getLocationOnScreen(parentLocation);
            int parentHeight = ((View)parentView).getHeight();
            int half = getHeight() / 2;
            // In view when the vertical middle of this layout lies within the parent
            if (parentHeight > 0 && half > 0) {
                newInView = (parentLocation[1] + parentHeight >= thisLocation[1] + half) && (thisLocation[1] + half >= parentLocation[1]);
            }
        }
        if (inView == newInView)
            return;
        inView = newInView;
        if (newInView) {
            ViewVisibilityListener vel = ref.get();
            if (vel != null)
                vel.onVisibilityChanged(this);
        }
    }

    public void setDispatchTouchEventListener(android.view.View.OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        android.view.View.OnTouchListener l = touchListener;
        if (l != null) {
            // A listener returning true consumes the event, so children never receive it.
            if (l.onTouch(this, ev))
                return true;
        }
        try {
            // A Throwable from normal dispatch is reported as an unhandled event.
            return super.dispatchTouchEvent(ev);
        }
        catch (Throwable e) {
            return  false;
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Replaces the default propagation with a loop over direct children that pressed state
        // only reaches children with duplicateParentState enabled.
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child.isDuplicateParentStateEnabled()) {
                child.setPressed(pressed);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Redraws during scrolling retry registration while unregistered, and afterwards recheck
        // whether the row is in view.
        super.draw(canvas);
        if (!registered)
            updateListRegistration();
        else
            updateVisibility();
    }
}
