package com.seldezo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A frame over a list that keeps the header of the first visible row pinned at the top. The
 * provider names the header for a list position; the header view shows it and fades in and out
 * as the header comes and goes. A show asked for while the header is still fading out waits as
 * the pending animation (HeaderHideAnimationListener starts it).
 */
public class StickyHeaderLayout extends FrameLayout {

    public enum HeaderState {
        HIDDEN,
        SHOWING,
        SHOWN,
        HIDING
    }

    /**
     * Names the header of a list position, or null when the position has none.
     */
    public interface HeaderProvider {
        Object getHeaderForPosition(int position);
    }

    private static final long ANIMATION_DURATION = 150;

    private HeaderProvider provider;
    private AbsListView list;
    private View headerView;
    private HeaderState headerState = HeaderState.HIDDEN;
    private Animation pendingAnimation;
    private Object header;

    public StickyHeaderLayout(Context context) {
        super(context);
    }

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderProvider(HeaderProvider provider) {
        this.provider = provider;
    }

    public void setList(AbsListView list) {
        this.list = list;
    }

    /**
     * The view pinned at the top; it starts hidden.
     */
    public void setHeaderView(View view) {
        headerView = view;
        headerState = HeaderState.HIDDEN;
        header = null;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts a header refresh, for callers off the layout pass.
     */
    public void scheduleUpdate() {
        post(new StickyHeaderUpdateRunnable(this));
    }

    // Accessors for the animation listeners and runnables

    static void setHeaderState(StickyHeaderLayout layout, HeaderState state) {
        layout.headerState = state;
        View view = layout.headerView;
        if (view != null) {
            // A show waiting behind the hide keeps the view visible for its fade-in.
            boolean hidden = (state == HeaderState.HIDDEN) && (layout.pendingAnimation == null);
            view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    static Animation getPendingAnimation(StickyHeaderLayout layout) {
        return layout.pendingAnimation;
    }

    static void setPendingAnimation(StickyHeaderLayout layout, Animation animation) {
        layout.pendingAnimation = animation;
    }

    static View getHeaderView(StickyHeaderLayout layout) {
        return layout.headerView;
    }

    /**
     * Shows the header of the list's first visible row, or hides the header when that row has
     * none.
     */
    static void updateHeader(StickyHeaderLayout layout) {
        View view = layout.headerView;
        AbsListView list = layout.list;
        if ((view == null) || (list == null) || (layout.provider == null)) {
            return;
        }
        int first = list.getFirstVisiblePosition();
        Object next = (list.getCount() > 0) ? layout.provider.getHeaderForPosition(first) : null;
        if (next == null) {
            layout.header = null;
            layout.hide();
            return;
        }
        if (!next.equals(layout.header) && (view instanceof TextView)) {
            ((TextView) view).setText(next.toString());
        }
        layout.header = next;
        layout.show();
    }

    private void show() {
        if ((headerState == HeaderState.SHOWN) || (headerState == HeaderState.SHOWING)) {
            return;
        }
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new HeaderShowAnimationListener(this));
        if (headerState == HeaderState.HIDING) {
            // Starts once the header has faded out.
            pendingAnimation = animation;
            return;
        }
        headerState = HeaderState.SHOWING;
        headerView.setVisibility(View.VISIBLE);
        headerView.startAnimation(animation);
    }

    private void hide() {
        pendingAnimation = null;
        if ((headerState == HeaderState.HIDDEN) || (headerState == HeaderState.HIDING)) {
            return;
        }
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new HeaderHideAnimationListener(this));
        headerState = HeaderState.HIDING;
        headerView.startAnimation(animation);
    }
}
