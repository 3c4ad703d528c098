/*
 * Draws and drives a round, or in landscape stadium-shaped, press-to-talk plate. onDraw lays out
 * the plate from the view size, then paints level bars, shadow, face, edge, a ring coloured by the
 * integer state, and either a microphone icon or, during knob tracking, a rotary indicator with a
 * dB readout. Key and touch events set the active flag and report press and release to a
 * RoundButtonPressListener. A touch that is not a press and moves over the plate starts tracking,
 * and becomes a knob feeding a LevelListener when that listener reports itself active. The view is
 * its own Runnable: setState posts it every 20 ms to animate the dashed ring or poll message
 * levels. radius, sideWidth and bounds are written by onDraw and read by hit testing, angle math
 * and dash sizing, so they follow the last drawn frame.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.seldezo.client.core.IncomingMessage;
import com.seldezo.client.core.MessageManager;
import com.seldezo.client.core.OutgoingMessage;
import com.seldezo.client.core.Logger;

import net.beltator.R;

import java.util.Vector;

public class RoundButton extends View implements Runnable {
    private boolean touchEnabled;
    /**
     * Integer status code, 101 at start: 102, 103 and 104 start the 20 ms loop in setState, 103
     * and 104 draw level bars, and 101 and 102 share the ready ring colour.
     */
    private int state;
    private Paint facePaint;
    private Paint shadowPaint;
    private Paint ringPaint;
    private Paint dashPaint;
    private Paint signalPaint;
    private Paint sendingPaint;
    private Paint textPaint;    // Used for drawing knob value
    private Drawable micIcon;
    private Drawable recordingIcon;
    /**
     * Selects the light palette and icon style when true, the dark ones when false; only onDraw
     * reads it.
     */
    private boolean sending;
    /**
     * Plate area set in onDraw: full view width by plate height, shifted down; its centre is the
     * origin for hitTest and angleAt.
     */
    private RectF bounds;
    /**
     * Scratch rectangle reused for shadow, plate, ring and arc within one onDraw pass.
     */
    private RectF roundRect;
    private Rect textBounds;    // Used for measuring text

    private int plateFocusedColor;
    
    private RoundButtonPressListener listener;
    /**
     * True between a press (down on the plate, or centre/enter key down) and its release; while
     * true, knob tracking cannot begin.
     */
    private boolean active;
    private IconStyle theme;

    /**
     * Plate half-height, recomputed each draw; hit testing and dash sizing use the last drawn
     * value.
     */
    private float radius;
    private float ringWidth;    // Inset of the ring from the plate edge
    private float sideWidth;    // 0 for circle only, otherwise /-----------\ for PTT button
    private int maxWidth;

    private DisplayMetrics displayMetrics;
    private Resources resources;

    private float strokeWidth;
    private BlurMaskFilter shadowFilter, pressedShadowFilter;
    private boolean actionDisabled;
    private float barWidth;
    private float barInset;
    private float barGap;

    /**
     * Thirty DashPathEffect objects with shifting phase, built by setState for state 102 and
     * cycled by run().
     */
    private Vector dashEffects;
    private boolean animating;
    private int dashIndex;

    private boolean knobMode;
    private double startAngle;
    /**
     * Angle of the last touch sample from angleAt, or the -3 * PI sentinel after settleKnob or
     * while the finger is in the dead centre.
     */
    private double lastAngle;
    /**
     * Committed value at the start of the current drag segment; knobPosition is this plus the
     * dragged turns, clamped to -2..2.
     */
    private double knobValue;
    private double knobPosition;
    /**
     * Net crossings of the 6 o'clock seam (angle 0 / 2 * PI) during the current segment, added to
     * the angle delta as whole turns.
     */
    private int revolutions;
    /**
     * Display units per turn: with 20, one turn moves the readout by 20 and each unit is 18
     * degrees of indicator travel.
     */
    private int unitsPerRevolution;
    /**
     * Latest raw level, read by the bars as a percentage; smoothedLevel rises with it at once and
     * decays 10% per 20 ms tick.
     */
    private float level;
    private float smoothedLevel;
    private boolean showLevel;
    private Object data;
    private LevelListener knobListener;
    private boolean allowIgnoreTopPadding;
    private boolean movingOutsideCancelsClick;
    /**
     * Set when moving off the plate cancelled a press; blocks knob tracking until up or cancel
     * ends the gesture.
     */
    private boolean touchCancelled;

    /**
     * True from the first qualifying move of a non-press gesture until endKnobTracking runs.
     */
    private boolean tracking = false;

    public RoundButton(Context context) {
        super(context);
        initialize(context);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Shared by both constructors; displayMetrics must be read before the first dpToPx call, which
     * is why resources are fetched before the size fields.
     */
    private void initialize(Context context) {
        state = 101;
        facePaint = new Paint();
        shadowPaint = new Paint();
        ringPaint = new Paint();
        dashPaint = new Paint();
        signalPaint = new Paint();
        sendingPaint = new Paint();
        textPaint = new Paint();
        sending = false;
        bounds = new RectF();
        roundRect = new RectF();
        textBounds = new Rect();
        active = false;
        radius = 1.0f;
        ringWidth = 1.0f;
        sideWidth = 0;
        maxWidth = 0;
        strokeWidth = 0;
        dashEffects = new Vector();
        startAngle = lastAngle = 0;
        knobValue = knobPosition = 0;
        revolutions = 0;
        unitsPerRevolution = 20;
        level = smoothedLevel = 0;
        showLevel = true;
        touchEnabled = true;
        allowIgnoreTopPadding = true;
        movingOutsideCancelsClick = false;
        touchCancelled = false;

        setFocusable(true);
        // Software layer so the BlurMaskFilter shadows render, since hardware-accelerated canvases
        // ignore mask filters on older API levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        resources = context.getResources();
        displayMetrics = resources.getDisplayMetrics();
        
        plateFocusedColor = resources.getColor(R.color.ptt_button_face_focused);
        // Bar sizes are rounded to whole pixels with a 1 px floor; at density 1 they are 20, 6 and
        // 3 px.
        barWidth = Math.max(1.0f, Math.round(dpToPx(20.0f)));
        barInset = Math.max(1.0f, Math.round(dpToPx(6.0f)));
        barGap = Math.max(1.0f, Math.round(dpToPx(3.0f)));
        
        // Truncated to whole pixels; onDraw also uses it to decide whether the icon fits inside
        // the ring.
        strokeWidth = (int)dpToPx(4.0f);
        maxWidth = (int)dpToPx(600.0f);
        facePaint.setColor(resources.getColor(R.color.ptt_button_face_dark));
        facePaint.setStyle(Paint.Style.FILL);
        facePaint.setAntiAlias(true);
        facePaint.setStrokeWidth(dpToPx(0.5f));
        shadowFilter = new BlurMaskFilter(dpToPx(6.0f), BlurMaskFilter.Blur.OUTER);
        pressedShadowFilter = new BlurMaskFilter(dpToPx(16.0f), BlurMaskFilter.Blur.OUTER);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);
        ringPaint.setFilterBitmap(true);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dpToPx(40.0f));

        // The dash paint copies the ring's stroke settings so the dashes lie exactly on the ring;
        // signal and sending paints start as fill copies of the face and get colours only in
        // onDraw.
        dashPaint.set(ringPaint);
        signalPaint.set(facePaint);
        sendingPaint.set(facePaint);

        sending = false;
        invalidate();
    }

    // Returns -3 * PI when the point is too close to the center
    private double angleAt(float x, float y) {
        // Moves the origin to the plate centre. The result lies in 0..2 * PI, measured from 6
        // o'clock and growing through 3, 12 and 9 o'clock (0, PI/2, PI, 3 * PI/2); the dead zone
        // is 0.3 of the radius, as 0.09 is 0.3 squared.
        x -= bounds.width() / 2;
        x -= bounds.left;
        y -= bounds.height() / 2;
        y -= bounds.top;
        if (x * x + y * y <= 0.09f * radius * radius)
            return -3 * Math.PI;
        // Divides by the larger coordinate so atan never gets a zero divisor; e.g. a point
        // straight above gives atan(0) + PI = PI, one straight below gives 0.
        if (Math.abs(y) > Math.abs(x)) {
            double a = Math.atan(x / y);
            if (y > 0) {
                if (a < 0)
                    a = 2 * Math.PI + a;
            }
            else
                a += Math.PI;
            return a;
        }
        else {
            // Near-horizontal case: the right half falls in PI/4..3 * PI/4 and the left half adds
            // PI.
            double a = Math.PI / 2 - Math.atan(y / x);
            if (x > 0)
                return a;
            else
                return a + Math.PI;
        }
    }

    /**
     * Commits the knob drag before telling the listener to stop; once tracking is false, further
     * calls do nothing.
     */
    private void endKnobTracking() {
        if (!tracking)
            return;
        tracking = false;
        if (knobMode) {
            settleKnob();
            if (knobListener != null)
                knobListener.stop();
            knobMode = false;
            invalidate();
        }
    }

    public Object getData() {
        return data;
    }

    /**
     * Reports a press when the view is clickable and enabled, or whenever actionDisabled is set;
     * the redraw shows the pressed look either way.
     */
    private void notifyPress() {
        boolean enabled = (isClickable() && isEnabled()) || actionDisabled;
        if ((listener != null) && enabled)
            listener.onPressed(this);
        invalidate();
    }

    /**
     * Same gate as notifyPress; cancelled is true for ACTION_CANCEL and for a press dropped by
     * moving off the plate.
     */
    private void notifyRelease(boolean cancelled) {
        boolean enabled = (isClickable() && isEnabled()) || actionDisabled;
        if ((listener != null) && enabled)
            listener.onToggled(this, cancelled);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the 20 ms loop and drops the dash effect; with animating false, only a later
        // setState with a different value restarts the loop.
        if (animating) {
            animating = false;
            removeCallbacks(this);
            dashPaint.setPathEffect(null);
        }
        removeCallbacks(this);
        
        // Cleanup
        theme = null;
        recordingIcon = null;
        micIcon = null;
        listener = null;
        knobListener = null;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        int fullWidth = this.getWidth();
        int fullHeight = this.getHeight();
        int dipMinBottomPadding = (int)dpToPx(24);
        int dipMinTopPadding = (int)dpToPx(24);

        // Plate height leaves 24 dp on each side and above and below, capped at 600 dp; at density
        // 1 a 1000 x 400 view gives min(952, 352) = 352, radius 176.
        int height = Math.min(fullWidth - (int)dpToPx(24) * 2, fullHeight - dipMinBottomPadding - dipMinTopPadding);
        height = Math.min(maxWidth, height);

        radius = height / 2.0f;

        boolean isTablet = ViewHelper.isTablet();
        boolean isPortraitTablet = isTablet && !ViewHelper.isLandscape();

        // In landscape a wide view stretches the plate into a stadium whose straight part is at
        // most one diameter: above, sideWidth = min(952 - 352, 352) = 352. A stretch of at most
        // half the radius is dropped so the plate stays round.
        if (fullWidth - dpToPx(24) * 2 > height - dipMinBottomPadding - dipMinTopPadding && !isPortraitTablet && ViewHelper.isLandscape())
            sideWidth = Math.min(fullWidth - dpToPx(24) * 2 - radius * 2, radius * 2);
        else
            sideWidth = 0;
        if (sideWidth <= radius / 2)
            sideWidth = 0;

        dashPaint.setColor(resources.getColor(sending ? R.color.ptt_button_ring_sending_light : R.color.ptt_button_ring_sending_dark));
        signalPaint.setColor(resources.getColor(sending ? R.color.ptt_button_signal_level_light : R.color.ptt_button_signal_level_dark));
        sendingPaint.setColor(resources.getColor(sending ? R.color.ptt_button_ring_sending_light : R.color.ptt_button_ring_sending_dark));

        // bounds spans the whole width, so the plate centre is at fullWidth / 2.
        bounds.set(0, 0, fullWidth, height);

        // True when the plate, both 24 dp margins and the top padding exceed the view height.
        boolean needPadding = (bounds.height() + dipMinBottomPadding + dipMinTopPadding + this.getPaddingTop()) > fullHeight;

        // If everything fits, or top padding must be honoured, the plate sits below paddingTop
        // plus 24 dp, or is centred on portrait tablets; if it does not fit and padding cannot be
        // ignored, it loses 24 dp and turns round. Otherwise paddingTop is skipped.
        if (!needPadding || !allowIgnoreTopPadding) {
            if (isPortraitTablet) {
                bounds.offset(0, (fullHeight - bounds.height()) / 2);
            }
            else {
                bounds.offset(0, this.getPaddingTop() + dipMinBottomPadding);

                if (needPadding && !allowIgnoreTopPadding) {
                    bounds.bottom -= dipMinBottomPadding;
                    height = (int)bounds.height();
                    radius = height / 2.0f;
                    sideWidth = 0;
                }
            }
        } else {
            bounds.offset(0, dipMinBottomPadding);
        }

        // 104 - receiving, 103 - sending
        if ((state == 104 || state == 103) && showLevel) {
            // Draw levels
            float halfWidth = fullWidth / 2.0f;
            // Bars mirror out from the centre in a strip from fullHeight - barInset to fullHeight
            // - barGap. At density 1 a 400 px view gives 200 / 26 = 7 bars per side, each step
            // (200 - 1.5) / 7 ≈ 28.4 px including its gap.
            int bars = (int)(halfWidth / (barGap * 2 + barWidth));
            float barTop = fullHeight - barInset;
            float barBottom = fullHeight - barGap;
            float step = (halfWidth - barGap / 2) / bars;
            float rightStart = barGap / 2 + halfWidth;
            float leftEnd = halfWidth - barGap / 2;
            for (int i = 0; i < bars; i++) {
                // At smoothedLevel 50 with 7 bars, bars 0 to 3 light up (i < 3.5). The outermost
                // eighth, here only bar 6 since 49 / 8 = 6 in integer math, uses sendingPaint.
                if (i < smoothedLevel * bars / 100.0) {
                    Paint paint = (i < bars * 7 / 8) ? signalPaint : sendingPaint;
                    float offset = step * i;
                    float nextOffset = step * (i + 1);
                    canvas.drawRect(rightStart + offset, barTop, rightStart + nextOffset - barGap, barBottom, paint);
                    // The left bar mirrors the right one around the centre, keeping a half gap on
                    // each side of the centre line.
                    canvas.drawRect(barGap + (leftEnd - nextOffset), barTop, leftEnd - offset, barBottom, paint);
                }
            }
        }

        // The pressed look needs active, enabled and actionDisabled false; disabled or
        // action-disabled plates get no shadow at all.
        boolean useShadow = active && !actionDisabled && isEnabled();

        if (!actionDisabled && isEnabled()) {
            int shadow;
            if (sending)
                shadow = resources.getColor(useShadow ? R.color.ptt_button_shadow_pressed_light : R.color.ptt_button_shadow_normal_light);
            else
                shadow = resources.getColor(useShadow ? R.color.ptt_button_shadow_pressed_dark : R.color.ptt_button_shadow_normal_dark);
            // A zero colour resource turns the shadow off. The shadow rect is inset by half the
            // blur at the sides and the full blur at the top, so the OUTER glow sits lower than
            // the plate.
            if (shadow != 0) {
                float r = dpToPx(useShadow ? 16.0f : 6.0f);
                shadowPaint.setColor(shadow);
                shadowPaint.setMaskFilter(useShadow ? pressedShadowFilter : shadowFilter);
                roundRect.set(fullWidth / 2.0f - sideWidth / 2 - radius + r / 2, bounds.top + r, fullWidth / 2.0f + sideWidth / 2 + radius - r / 2, bounds.top + height);
                canvas.drawRoundRect(roundRect, radius + r / 2, radius + r / 2, shadowPaint);
            }
        }

        // Plate width is 2 * radius + sideWidth; a corner radius of radius makes semicircular
        // ends, or a full circle when sideWidth is 0.
        roundRect.set(fullWidth / 2.0f - sideWidth / 2 - radius, bounds.top, fullWidth / 2.0f + sideWidth / 2 + radius, bounds.top + height);
        if (useShadow) {
            // Focus overrides both pressed and normal face colours.
            if (isFocused())
                facePaint.setColor(plateFocusedColor);
            else
                facePaint.setColor(resources.getColor(sending ? R.color.ptt_button_pressed_light : R.color.ptt_button_pressed_dark));
        } else {
            if (isFocused())
                facePaint.setColor(plateFocusedColor);
            else
                facePaint.setColor(resources.getColor(sending ? R.color.ptt_button_face_light : R.color.ptt_button_face_dark));
        }
        facePaint.setStyle(Paint.Style.FILL);
        facePaint.setShader(null);
        canvas.drawRoundRect(roundRect, radius, radius, facePaint);
        int border = resources.getColor(sending ?
            (useShadow ? R.color.ptt_button_edge_pressed_light : R.color.ptt_button_edge_normal_light) :
            (useShadow ? R.color.ptt_button_edge_pressed_dark : R.color.ptt_button_edge_normal_dark));
        // Border uses facePaint as a stroke; the face drawing resets it to FILL on the next frame.
        if (border != 0) {
            facePaint.setColor(border);
            facePaint.setStyle(Paint.Style.STROKE);
            facePaint.setShader(null);
            canvas.drawRoundRect(roundRect, radius, radius, facePaint);
        }
        // Volume colour while knob tracking, else by state; a state outside 101 to 104 keeps the
        // ring's previous colour.
        if (isEnabled()) {
            if (tracking && knobMode)
                ringPaint.setColor(resources.getColor(sending ? R.color.ptt_button_volume_ring_light : R.color.ptt_button_volume_ring_dark));
            else {
                switch (state) {
                    case 101:
                        ringPaint.setColor(resources.getColor(sending ? R.color.ptt_button_ring_ready_light : R.color.ptt_button_ring_ready_dark));
                        break;

                    case 102:
                        ringPaint.setColor(resources.getColor(sending ? R.color.ptt_button_ring_ready_light : R.color.ptt_button_ring_ready_dark));
                        break;

                    case 103:
                        ringPaint.setColor(resources.getColor(sending ? R.color.ptt_button_ring_sending_light : R.color.ptt_button_ring_sending_dark));
                        break;

                    case 104:
                        ringPaint.setColor(resources.getColor(sending ? R.color.ptt_button_ring_receiving_light : R.color.ptt_button_ring_receiving_dark));
                        break;
                }
            }
        } else {
            ringPaint.setColor(resources.getColor(sending ? R.color.ptt_button_ring_disabled_light : R.color.ptt_button_ring_disabled_dark));
        }
        // Ring inset 20 dp, or 10 dp once radius is at most 60 dp, so small plates keep an inner
        // area; r is the ring's own radius.
        ringWidth = dpToPx(20.0f);
        if (radius <= (int)(ringWidth * 3.0f)) {
            ringWidth = dpToPx(10.0f);
        }
        float r = radius - ringWidth;
        if (tracking && knobMode) {
            // roundRect still holds the plate here, so this skips only a plate shorter than the
            // ring inset.
            if (roundRect.height() >= radius - r) {
                canvas.drawCircle(fullWidth / 2.0f, bounds.top + height / 2.0f, r, ringPaint);
                ringPaint.setColor(resources.getColor(sending ? R.color.ptt_button_volume_indicator_light : R.color.ptt_button_volume_indicator_dark));
                // The shown value is the negated position: a clockwise drag lowers knobPosition
                // and moves the indicator clockwise with the finger. s snaps to whole units; with
                // 20 units and knobPosition -0.25, s = 5 and the 16 degree arc is centred at -90 +
                // 90 = 0 degrees, 3 o'clock.
                double value = -knobPosition;
                float s = Math.round(unitsPerRevolution * value);
                roundRect.set(fullWidth / 2.0f - r, bounds.top + height / 2.0f - r, fullWidth / 2.0f + r, bounds.top + height / 2.0f + r);
                canvas.drawArc(roundRect, -90.0f + 360.0f / unitsPerRevolution * s - 8.0f,
                    16.0f, false, ringPaint);
                textPaint.setColor(resources.getColor(sending ? R.color.ptt_button_volume_text_light : R.color.ptt_button_volume_text_dark));
                textPaint.setTextSize(Math.min(dpToPx(40.0f), height / 6.0f));
                // Readout in whole units, "5 dB" in that example; subtracting textBounds.top and
                // half the text height centres the glyph box on the plate centre.
                String text = String.valueOf((Math.round(value * unitsPerRevolution))) + " dB";
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                canvas.drawText(text, fullWidth / 2.0f, bounds.top + height / 2.0f - textBounds.top - textBounds.height() / 2.0f, textPaint);
            }
        }
        else {
            // The ring follows the plate shape: r from the centre vertically, r + sideWidth / 2
            // horizontally; state 102 draws the animated dashes over the solid ring.
            roundRect.set(fullWidth / 2.0f - r - sideWidth / 2, bounds.top + height / 2.0f - r, fullWidth / 2.0f + r + sideWidth / 2, bounds.top + height / 2.0f + r);
            if (roundRect.height() >= radius - r) {
                canvas.drawRoundRect(roundRect, r, r, ringPaint);
                if (state == 102)
                    canvas.drawRoundRect(roundRect, r, r, dashPaint);
            }
            
            // The icon follows the client's transmit flag, not the state; cached drawables are
            // dropped whenever the style changes and reloaded at 48 dp.
            boolean recording = SeldezoBase.get().getClient().isTransmitting();
            IconStyle style = sending ? IconStyle.LIGHT : IconStyle.DARK;
            if (theme != style) {
                micIcon = null;
                recordingIcon = null;
            }
            theme = style;
            Drawable icon;
            if (recording) {
                if (recordingIcon == null)
                    recordingIcon = ImageLoaderFacade.loadDrawableWithFlags("ic_microphone_recording", style, (int)dpToPx(48.0f));
                icon = recordingIcon;
            }
            else {
                if (micIcon == null)
                    micIcon = ImageLoaderFacade.loadDrawableWithFlags("ic_microphone", style, (int)dpToPx(48.0f));
                icon = micIcon;
            }
            if (icon != null) {
                int iconWidth = icon.getIntrinsicWidth();
                int iconHeight = icon.getIntrinsicHeight();
                if ((iconWidth > 0) && (iconHeight > 0)) {
                    // The icon is drawn only if half its height plus the stroke width fits inside
                    // the ring. restore and save return to the untranslated matrix before
                    // translating; the final restore pairs with this new save.
                    if (r > strokeWidth + iconHeight / 2) {
                        canvas.restore();
                        canvas.save();
                        icon.setBounds(0, 0, iconWidth, iconHeight);
                        canvas.translate(fullWidth / 2.0f - iconWidth / 2.0f, bounds.top + height / 2.0f - iconHeight / 2.0f);
                        icon.draw(canvas);
                    }
                }
            }
        }

        canvas.restore();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First down of centre or enter presses the plate; repeats are ignored, and View's own
        // result is returned unchanged.
        if (((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) && (event.getRepeatCount() == 0)) {
            if (!active) {
                active = true;
                notifyPress();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releases a key press, never as cancelled, and consumes the event; other keys fall
        // through.
        if (((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) && active) {
            active = false;
            notifyRelease(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // View's handling runs for click and focus behaviour, but res alone decides what is
        // consumed.
        super.onTouchEvent(event);
        boolean res = false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down on the plate presses it unless a knob drag is still tracking. A miss is
                // kept when y exceeds a quarter of the plate height, so later moves arrive and can
                // start tracking.
                if (hitTest(x, y, radius, sideWidth)  && !tracking) {
                    if (!active) {
                        active = true;
                        notifyPress();
                    }
                    res = true;
                }
                else {
                    res = (y > bounds.height() / 4);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Tracking continues only while the finger is on the plate or already tracking;
                // leaving the plate, or disabled touch, ends it, and with
                // movingOutsideCancelsClick a held press off the plate is released as cancelled.
                if (!touchEnabled || (!hitTest(x, y, radius, sideWidth) && !tracking)) {
                    endKnobTracking();
                    if (movingOutsideCancelsClick && active && !hitTest(x, y, radius, sideWidth)) {
                        active = false;
                        notifyRelease(true);
                        touchCancelled = true;
                        res = true;
                    }
                    else
                        res = false;
                    break;
                }
                // Only a non-press gesture tracks; since a down on the plate sets active, this
                // needs a down that missed the plate and then moved onto it.
                if (!active && !touchCancelled) {
                    if (!tracking) {
                        tracking = true;
                        startAngle = lastAngle = angleAt(x, y);
                        if (knobListener != null && knobListener.isActive()) {
                            knobMode = true;
                            Logger.logInfo("Enter knob mode at " + startAngle * 180 / Math.PI);
                            invalidate();
                        }
                    }
                    else if (knobMode) {
                        double angle = angleAt(x, y);
                        // Entering the dead centre commits the drag so far; on leaving it,
                        // startAngle restarts at the new angle so the value does not jump.
                        if (angle == -3 * Math.PI) {
                            if (lastAngle != -3 * Math.PI)
                                settleKnob();
                        }
                        else {
                            if (lastAngle != -3 * Math.PI) {
                                // Crossing the seam counterclockwise, from above 3 * PI/2 to below
                                // PI/2, adds a turn: from 6.2 to 0.1 rad the delta would be -0.97
                                // turns, and the extra turn makes it +0.03.
                                if (angle < Math.PI / 2 && lastAngle > Math.PI / 2 * 3)
                                    revolutions++;
                                else if (lastAngle < Math.PI / 2 && angle > Math.PI / 2 * 3)
                                    revolutions--;
                            }
                            else
                                startAngle = angle;
                            lastAngle = angle;
                        }
                        // Committed value plus dragged turns, clamped to -2..2; the listener hears
                        // only changes above 0.005 turns, 0.1 unit at 20 units per turn.
                        double knob = knobValue + (lastAngle - startAngle) / (Math.PI * 2.0) + revolutions;
                        if (knob > 2)
                            knob = 2;
                        else if (knob < -2)
                            knob = -2;
                        if (Math.abs(knob - knobPosition) > 0.005) {
                            knobPosition = knob;
                            if (knobListener != null)
                                knobListener.setLevel(knobPosition);
                        }
                        invalidate();
                    }
                }
                // Moves on the plate return false; the gesture was claimed on down.
                res = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A press is released, cancelled only for ACTION_CANCEL; a non-press gesture
                // instead ends tracking and clears touchCancelled for the next touch.
                boolean cancel = (event.getAction() == MotionEvent.ACTION_CANCEL);
                if (active) {
                    active = false;
                    notifyRelease(cancel);
                    res = true;
                }
                else {
                    endKnobTracking();
                    touchCancelled = false;
                }
                break;
        }
        return res;
    }

    public void run() {
        // State 102 advances the dash phase: 30 phases at 20 ms shift the dashes one dash-plus-gap
        // every 600 ms. In states other than 102, 103 and 104, run returns without reposting,
        // which ends the loop.
        if (state == 102) {
            dashIndex++;
            if (dashIndex >= dashEffects.size())
                dashIndex = 0;
            if (!dashEffects.isEmpty())
                dashPaint.setPathEffect((PathEffect)dashEffects.get(dashIndex));
            invalidate();
            removeCallbacks(this);
            postDelayed(this, 20);
        }
        else if ((state == 104) || (state == 103)) {
            MessageManager mmr = SeldezoBase.get().getClient().getMessageManager();
            IncomingMessage m = mmr.getActiveMessage();
            OutgoingMessage o = mmr.getSendingMessage();
            // Level comes from the active incoming message's decoder latency, else the outgoing
            // message's recorder depth, else the last level decays 10% per tick.
            if (m != null)
                level = m.getDecoderLatency();
            else if (o != null)
                level = o.getRecorderDepth();
            else {
                level *= 0.9;
            }
            // Peak hold: rises at once, falls 10% per 20 ms, so a peak of 100 drops to about 12
            // after 20 ticks.
            if (level > smoothedLevel)
                smoothedLevel = level;
            else
                smoothedLevel *= 0.9;
            int height = getHeight();
            // Only the bottom bar strip is redrawn each tick.
            invalidate(0, height - (int)barInset, getWidth(), height);
            removeCallbacks(this);
            postDelayed(this, 20);
        }
    }

    /**
     * Hides the shadow and pressed face yet still lets press and release reach the listener; no
     * redraw is requested.
     */
    public void setActionDisabled(boolean actionDisabled) {
        this.actionDisabled = actionDisabled;
    }

    public void setAllowToIgnoreTopPadding(boolean value) {
        // Layout and redraw happen only when the value changes.
        if (allowIgnoreTopPadding == value)
            return;
        allowIgnoreTopPadding = value;
        requestLayout();
        invalidate();
    }

    public void setData(Object data) {
        // Opaque caller data handed back by getData; the view never reads it.
        this.data = data;
    }

    public void setKnobListener(LevelListener knobListener) {
        this.knobListener = knobListener;
    }

    // The knob position is clamped to the range from -2 to +2; 0 points the hand to 12 o'clock.
    // The displayed value is scaled by the unitsPerRevolution field.
    public void setKnobPosition(double knobPosition) {
        // Mid-drag, the current angle becomes the new start and turns reset, so the new value
        // replaces the committed base instead of adding to the drag already made.
        if (tracking && lastAngle != -3 * Math.PI) {
            this.startAngle = lastAngle;
            this.revolutions = 0;
        }
        if (knobPosition > 2)
            knobPosition = 2;
        else if (knobPosition < -2)
            knobPosition = -2;
        this.knobValue = knobPosition;
        this.knobPosition = knobPosition;
        // Redraws only while tracking, as the value is drawn only in knob mode.
        if (tracking)
            invalidate();
    }

    public void setListener(RoundButtonPressListener listener) {
        this.listener = listener;
    }

    public void setMovingOutsideBoundsCancelsClick(boolean value) {
        // When true, dragging a press off the plate releases it as cancelled.
        movingOutsideCancelsClick = value;
    }

    public void setPlateFocusedColor(int color) {
        // Used for the face whenever the view has focus, pressed or not.
        plateFocusedColor = color;
    }
    
    public void setState(int value) {
        // A repeated value does nothing. Any change stops a running loop; states 102, and 103 or
        // 104 with showLevel on, restart it at 20 ms with levels reset to 0.
        if (value == state)
            return;
        state = value;
        
        if (animating) {
            animating = false;
            removeCallbacks(this);
            dashPaint.setPathEffect(null);
        }
        
        if (((state == 102) ||
            (state == 104) ||
            (state == 103)) && !animating) {
            if ((state == 102) ||
                (((state == 104) || (state == 103)) && showLevel)) {
                animating = true;
                dashIndex = 0;
                level = smoothedLevel = 0;
                if (state == 102) {
                    // Dash length splits the ring perimeter into an even number of dashes about 40
                    // dp long, at least 5 dp; at density 1 a ring radius of 100 px gives len ≈
                    // 628, steps 7, s ≈ 44.9. Before the first draw radius and ringWidth are both
                    // 1, len is 0 and s falls back to 5 dp.
                    float len = (float)((radius - ringWidth) * (Math.PI * 2)) + sideWidth * 2;
                    int steps = Math.max(1, (int)(len / (dpToPx(40.0f) * 2)));
                    float s = len / (steps * 2.0f);
                    s = Math.max(s, dpToPx(5.0f));
                    dashEffects.clear();
                    dashEffects.ensureCapacity(30);
                    for (int i = 0; i < 30; i++)
                        dashEffects.add(new DashPathEffect(new float[] { s, s }, -s * i * 2 / 30));
                    if (!dashEffects.isEmpty())
                        dashPaint.setPathEffect((PathEffect)dashEffects.get(dashIndex % dashEffects.size()));
                }
                removeCallbacks(this);
                postDelayed(this, 20);
            }
        }

        invalidate();
    }

    public void setSending(boolean sending) {
        // Switches between light and dark palettes and redraws.
        this.sending = sending;
        invalidate();
    }

    private void settleKnob() {
        // Same clamp as onTouchEvent; setting both angles to the -3 * PI sentinel makes the next
        // valid angle a fresh start.
        double knob = knobValue + (lastAngle - startAngle) / (Math.PI * 2.0) + revolutions;
        if (knob > 2)
            knob = 2;
        else if (knob < -2)
            knob = -2;
        knobValue = knob;
        startAngle = lastAngle = -3 * Math.PI;
        revolutions = 0;
    }

    public void setShowLevel(boolean value) {
        // onDraw reads it each frame, but whether the level loop runs is decided only at the next
        // setState.
        showLevel = value;
    }

    public void setTouchEnabled(boolean value) {
        // When false, moves end knob tracking and are not consumed; downs and ups still press and
        // release.
        touchEnabled = value;
    }

    public void setUnitsPerRevolution(int unitsPerRevolution) {
        // Scales only the indicator step and the readout; the listener still receives turns.
        this.unitsPerRevolution = unitsPerRevolution;
    }

    public double getKnobPosition() {
        return knobPosition;
    }

    private boolean hitTest(float x, float y, float radius, float sideWidth) {
        x -= bounds.width() / 2;
        x -= bounds.left;
        y -= bounds.height() / 2;
        y -= bounds.top;
        // Stadium test: within the plate's height and either inside the straight middle or within
        // radius of the nearer end centre. With radius 100 and sideWidth 200, a point at (180, 50)
        // from the centre gives 50² + 80² = 8900 < 10000, a hit.
        if (sideWidth > 0)
            return Math.abs(y) < radius && Math.abs(x) < (radius + sideWidth / 2) &&
                (Math.abs(x) <= sideWidth / 2 || (y * y + (Math.abs(x) - sideWidth / 2) * (Math.abs(x) - sideWidth / 2) < radius * radius));
        else
            return y * y + x * x < radius * radius;
    }

    private float dpToPx(float dp) {
        // Converts density-independent pixels with the metrics read in initialize.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
