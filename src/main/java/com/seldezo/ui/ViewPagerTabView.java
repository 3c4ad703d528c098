package com.seldezo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.beltator.R;

/**
 * Tab view for a ViewPager strip. Its checked state is exposed to the background drawable as
 * android state_checked, so a selector background can style the selected tab.
 */
public class ViewPagerTabView extends FrameLayout implements Checkable {
    /**
     * The current checked state.
     */
    private boolean checked;

    /**
     * Widget background.
     */
    private Drawable background;

    /**
     * Whether the flag view is shown.
     */
    private boolean flagged;

    public ViewPagerTabView(Context context) {
        super(context);
        init();
    }

    public ViewPagerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPagerTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Applies the current drawable state to the background.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (background != null) {
            int[] state = getDrawableState();
            background.setState(state);
            invalidate();
        }
    }

    /**
     * @return The current checked state of the view.
     */
    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Creates drawable state for this view, adding the checked state when checked.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserve one extra slot so mergeDrawableStates has room for STATE_CHECKED; without the +1
        // the merge has no space for the checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, STATE_CHECKED);
        }
        return drawableState;
    }

    /**
     * Makes a "regular" click, but also plays the click sound effect if no listener
     * handled the click.
     */
    @Override
    public boolean performClick() {
        final boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }

    /**
     * Sets the background drawable and keeps it in sync with the view's drawable state.
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        if (d != null) {
            // Detach the previous background so it no longer invalidates this view or keeps
            // scheduled frames running.
            if (background != null) {
                background.setCallback(null);
                unscheduleDrawable(background);
            }
            d.setCallback(this);
            d.setState(getDrawableState());
            d.setVisible(getVisibility() == VISIBLE, false);
            background = d;
            d.setState(null);
        }
        refreshDrawableState();
    }

    /**
     * Sets the checked state of this view.
     */
    @Override
    public void setChecked(boolean newCheckState) {
        // Rebuild the drawable state only on a real change, so repeated calls with the same value
        // cost nothing.
        if (checked != newCheckState) {
            checked = newCheckState;
            refreshDrawableState();
        }
    }

    /**
     * A null icon or null text hides the matching child with GONE. Children missing from the
     * layout are skipped.
     */
    public void setIconAndText(Drawable icon, CharSequence text) {
        ImageView iconView = ((ImageView) findViewById(R.id.icon));
        TextView textView = ((TextView) findViewById(R.id.text));
        if (iconView != null) {
            iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
            iconView.setImageDrawable(icon);
        }
        if (textView != null) {
            textView.setVisibility(text != null ? View.VISIBLE : View.GONE);
            textView.setText(text);
        }
    }

    /**
     * Toggles the checked state.
     */
    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Accepts the background drawable in addition to the default ones.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The background's callback is this view, so without this check its invalidate and
        // schedule requests would be ignored.
        return super.verifyDrawable(who) || (who == background);
    }

    public void setFlag(boolean flag, boolean animate) {
        // Returns early on an unchanged value, so a repeated call does not restart the fade.
        if (flagged == flag)
            return;
        flagged = flag;
        Animation anim = null;
        if (animate) {
            // Fades in or out over 500 ms. When animate is false, anim stays null, which clears
            // any earlier animation on the flag.
            anim = flagged ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500L);
        }
        // Requires a child with id flag; unlike setIconAndText, there is no null check here.
        View flagView = findViewById(R.id.flag);
        flagView.setAnimation(anim);
        // INVISIBLE rather than GONE keeps the flag's space, so the tab layout does not shift when
        // it toggles.
        flagView.setVisibility(flagged ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Clickable and focusable, so the tab takes taps and keyboard focus and performClick can play
     * its sound.
     */
    private void init() {
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Checked state array.
     */
    private static final int[] STATE_CHECKED = { android.R.attr.state_checked };
}
