package com.seldezo.ui.viewpager;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import androidx.core.os.ParcelableCompat;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A pager that shows one page of a VerticalPagerAdapter at a time and pages horizontally, or vertically
 * once setVertical(true) is called. Pages within the offscreen limit around the current one are
 * kept instantiated; the user drags or flings to the neighbouring page, and a child that can
 * still scroll in the paging direction keeps the gesture (see canScroll).
 */
public class ViewPagerVertical extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int POSITION_NONE = -2;
    private static final int MAX_SETTLE_DURATION = 600;
    private static final int MIN_DISTANCE_FOR_FLING = 25;

    private final ArrayList<ItemInfo> items = new ArrayList<>();
    private VerticalPagerAdapter adapter;
    private PagerDataObserver observer;
    private int curItem;
    private int restoredCurItem = -1;
    private int offscreenPageLimit = 1;
    private boolean vertical;
    private PageChangeListener pageChangeListener;
    private int scrollState = SCROLL_STATE_IDLE;

    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minimumVelocity;
    private int maximumVelocity;
    private int flingDistance;
    private boolean isBeingDragged;
    private boolean isUnableToDrag;
    private float initialMotion;
    private float lastMotion;
    private float lastMotionOther;
    private int activePointerId = -1;

    public ViewPagerVertical(Context context) {
        super(context);
        init(context);
    }

    public ViewPagerVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(true);
        setFocusable(true);
        scroller = new OverScroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (MIN_DISTANCE_FOR_FLING * context.getResources().getDisplayMetrics().density);
    }

    //region Properties

    public void setVertical(boolean value) {
        if (vertical == value) {
            return;
        }
        vertical = value;
        completeScroll();
        int dest = curItem * pageSize();
        scrollTo(vertical ? 0 : dest, vertical ? dest : 0);
        requestLayout();
    }

    public boolean isVertical() {
        return vertical;
    }

    public VerticalPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * A new adapter drops every page of the old one and starts at its first page (or the page
     * saved with the state).
     */
    public void setAdapter(VerticalPagerAdapter value) {
        if (adapter != null) {
            adapter.unregisterObserver(observer);
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position, ii.object);
            }
            items.clear();
            removeNonDecorViews();
            curItem = 0;
            scrollTo(0, 0);
        }
        adapter = value;
        if (adapter != null) {
            if (observer == null) {
                observer = new PagerDataObserver(this, new PagerPlaceholder());
            }
            adapter.registerObserver(observer);
            if (restoredCurItem >= 0) {
                setCurrentItemInternal(restoredCurItem, false, true);
                restoredCurItem = -1;
            } else {
                populate();
            }
        }
        requestLayout();
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    /**
     * How many pages on each side of the current one stay instantiated (at least 1).
     */
    public void setOffscreenPageLimit(int limit) {
        if (limit < 1) {
            limit = 1;
        }
        if (limit != offscreenPageLimit) {
            offscreenPageLimit = limit;
            populate();
        }
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, true, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }

    //endregion Properties

    //region Pages

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (item < 0) {
            item = 0;
        } else if (item >= adapter.getCount()) {
            item = adapter.getCount() - 1;
        }
        if (!always && curItem == item && !items.isEmpty()) {
            return;
        }
        boolean changed = curItem != item;
        curItem = item;
        if (smoothScroll) {
            setScrollState(SCROLL_STATE_SETTLING);
        }
        populate();
        scrollToItem(item, smoothScroll, changed);
    }

    /**
     * Brings the instantiated pages in line with the adapter and the current page: pages the
     * adapter dropped or that are beyond the offscreen limit are destroyed, missing ones inside it
     * are instantiated.
     */
    public void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (curItem >= count) {
            curItem = Math.max(0, count - 1);
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            int position = adapter.getItemPosition(ii.object);
            if (position == POSITION_NONE) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            } else if (position >= 0) {
                ii.position = position;
            }
        }
        int start = Math.max(0, curItem - offscreenPageLimit);
        int end = Math.min(count - 1, curItem + offscreenPageLimit);
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < start || ii.position > end) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                Object object = adapter.instantiateItem(this, position);
                if (object == null) {
                    continue;
                }
                ItemInfo ii = new ItemInfo();
                ii.object = object;
                ii.position = position;
                ii.widthFactor = adapter.getPageWidth(position);
                items.add(ii);
            }
        }
        Collections.sort(items, (a, b) -> a.position - b.position);
        for (ItemInfo ii : items) {
            ii.offset = ii.position;
        }
        if (scrollState == SCROLL_STATE_IDLE && !isBeingDragged) {
            int dest = curItem * pageSize();
            scrollTo(vertical ? 0 : dest, vertical ? dest : 0);
        }
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private void removeNonDecorViews() {
        removeAllViews();
    }

    //endregion Pages

    //region Layout

    private int pageSize() {
        return vertical ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int scrollPosition() {
        return vertical ? getScrollY() : getScrollX();
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Adapters add their pages without layout params; a page fills the pager.
        if (params == null || !checkLayoutParams(params)) {
            params = generateDefaultLayoutParams();
        }
        super.addView(child, index, params);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        completeScroll();
        int dest = curItem * pageSize();
        scrollTo(vertical ? 0 : dest, vertical ? dest : 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = pageSize();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = adapter != null ? infoForChild(child) : null;
            if (ii == null) {
                continue;
            }
            int offset = (int) (ii.offset * size);
            int left = getPaddingLeft() + (vertical ? 0 : offset);
            int top = getPaddingTop() + (vertical ? offset : 0);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    //endregion Layout

    //region Scrolling

    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        PageChangeListener l = pageChangeListener;
        if (l != null) {
            l.onPageScrollStateChanged(state);
        }
    }

    private void scrollToItem(int item, boolean smoothScroll, boolean dispatchSelected) {
        int dest = item * pageSize();
        if (smoothScroll) {
            smoothScrollTo(dest, 0);
        } else {
            completeScroll();
            scrollTo(vertical ? 0 : dest, vertical ? dest : 0);
            pageScrolled();
        }
        if (dispatchSelected) {
            PageChangeListener l = pageChangeListener;
            if (l != null) {
                l.onPageSelected(item);
            }
        }
    }

    private void smoothScrollTo(int dest, int velocity) {
        int start = scrollPosition();
        int distance = dest - start;
        if (distance == 0) {
            completeScroll();
            pageScrolled();
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        int size = Math.max(1, pageSize());
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs((float) distance / velocity));
        } else {
            duration = (int) ((Math.abs((float) distance) / size + 1) * 100);
        }
        duration = Math.min(duration, MAX_SETTLE_DURATION);
        scroller.startScroll(vertical ? 0 : start, vertical ? start : 0, vertical ? 0 : distance, vertical ? distance : 0, duration);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            pageScrolled();
            postInvalidateOnAnimation();
            return;
        }
        if (scrollState == SCROLL_STATE_SETTLING) {
            completeScroll();
        }
    }

    private void completeScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollTo(scroller.getFinalX(), scroller.getFinalY());
        }
        if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
            populate();
        }
    }

    private void pageScrolled() {
        int size = pageSize();
        PageChangeListener l = pageChangeListener;
        if (size <= 0 || l == null) {
            return;
        }
        int scroll = scrollPosition();
        int position = scroll / size;
        int offsetPixels = scroll - position * size;
        l.onPageScrolled(position, (float) offsetPixels / size, offsetPixels);
    }

    /**
     * Whether v, or one of its children under (x, y), can scroll against a drag of dx pixels in
     * the paging direction; checkV includes v itself.
     */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (canScrollChildren(v, checkV, dx, x, y)) {
            return true;
        }
        return checkV && (vertical ? v.canScrollVertically(-dx) : v.canScrollHorizontally(-dx));
    }

    /**
     * Whether a child of v under (x, y) can scroll against a drag of dx pixels.
     */
    protected boolean canScrollChildren(View v, boolean checkV, int dx, int x, int y) {
        if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) v;
        int scrollX = v.getScrollX();
        int scrollY = v.getScrollY();
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                    && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                    && canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                return true;
            }
        }
        return false;
    }

    //endregion Scrolling

    //region Touch

    private float primary(MotionEvent ev, int index) {
        return vertical ? ev.getY(index) : ev.getX(index);
    }

    private float other(MotionEvent ev, int index) {
        return vertical ? ev.getX(index) : ev.getY(index);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            resetTouch();
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            if (isBeingDragged) {
                return true;
            }
            if (isUnableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(0);
                initialMotion = lastMotion = primary(ev, 0);
                lastMotionOther = other(ev, 0);
                isUnableToDrag = false;
                if (scrollState == SCROLL_STATE_SETTLING) {
                    scroller.abortAnimation();
                    isBeingDragged = true;
                    requestParentDisallowInterceptTouchEvent();
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    completeScroll();
                    isBeingDragged = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float p = primary(ev, index);
                float o = other(ev, index);
                float d = p - lastMotion;
                float od = Math.abs(o - lastMotionOther);
                if (d != 0 && canScroll(this, false, (int) d, (int) ev.getX(index), (int) ev.getY(index))) {
                    lastMotion = p;
                    lastMotionOther = o;
                    isUnableToDrag = true;
                    return false;
                }
                if (Math.abs(d) > touchSlop && Math.abs(d) * 0.5f > od) {
                    isBeingDragged = true;
                    requestParentDisallowInterceptTouchEvent();
                    setScrollState(SCROLL_STATE_DRAGGING);
                    lastMotion = d > 0 ? initialMotion + touchSlop : initialMotion - touchSlop;
                } else if (od > touchSlop) {
                    isUnableToDrag = true;
                }
                break;
            }
            default:
                break;
        }
        trackVelocity(ev);
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                scroller.abortAnimation();
                activePointerId = ev.getPointerId(0);
                initialMotion = lastMotion = primary(ev, 0);
                lastMotionOther = other(ev, 0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float p = primary(ev, index);
                if (!isBeingDragged) {
                    float d = Math.abs(p - lastMotion);
                    float od = Math.abs(other(ev, index) - lastMotionOther);
                    if (d > touchSlop && d > od) {
                        isBeingDragged = true;
                        requestParentDisallowInterceptTouchEvent();
                        lastMotion = p - initialMotion > 0 ? initialMotion + touchSlop : initialMotion - touchSlop;
                        setScrollState(SCROLL_STATE_DRAGGING);
                    }
                }
                if (isBeingDragged) {
                    performDrag(p);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isBeingDragged) {
                    VelocityTracker tracker = velocityTracker;
                    tracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocity = (int) (vertical ? tracker.getYVelocity(activePointerId) : tracker.getXVelocity(activePointerId));
                    int index = ev.findPointerIndex(activePointerId);
                    float p = index >= 0 ? primary(ev, index) : lastMotion;
                    int target = determineTargetPage(velocity, (int) (p - initialMotion));
                    boolean changed = target != curItem;
                    curItem = target;
                    populate();
                    smoothScrollTo(target * pageSize(), velocity);
                    if (changed && pageChangeListener != null) {
                        pageChangeListener.onPageSelected(target);
                    }
                }
                resetTouch();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (isBeingDragged) {
                    smoothScrollTo(curItem * pageSize(), 0);
                }
                resetTouch();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                lastMotion = primary(ev, index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == activePointerId) {
                    int newIndex = index == 0 ? 1 : 0;
                    lastMotion = primary(ev, newIndex);
                    activePointerId = ev.getPointerId(newIndex);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void performDrag(float p) {
        float delta = lastMotion - p;
        lastMotion = p;
        int size = pageSize();
        float scroll = scrollPosition() + delta;
        float first = Math.max(0, curItem - 1) * size;
        float last = Math.min(adapter.getCount() - 1, curItem + 1) * size;
        if (scroll < first) {
            scroll = first;
        } else if (scroll > last) {
            scroll = last;
        }
        scrollTo(vertical ? 0 : (int) scroll, vertical ? (int) scroll : 0);
        pageScrolled();
    }

    /**
     * A fling goes one page in its direction; a slow drag goes to the page that shows most.
     */
    private int determineTargetPage(int velocity, int deltaMotion) {
        int size = Math.max(1, pageSize());
        int target;
        if (Math.abs(deltaMotion) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            target = velocity > 0 ? curItem - 1 : curItem + 1;
        } else {
            target = Math.round((float) scrollPosition() / size);
        }
        return Math.max(0, Math.min(adapter.getCount() - 1, target));
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void resetTouch() {
        isBeingDragged = false;
        isUnableToDrag = false;
        activePointerId = -1;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void requestParentDisallowInterceptTouchEvent() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    //endregion Touch

    //region State

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.position = curItem;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        if (adapter != null) {
            setCurrentItemInternal(saved.position, false, true);
        } else {
            restoredCurItem = saved.position;
        }
    }

    /**
     * The current page, kept across a configuration change.
     */
    public static class SavedState extends BaseSavedState {
        int position;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());
    }

    //endregion State
}
