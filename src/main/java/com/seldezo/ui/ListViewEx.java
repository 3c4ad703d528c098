/*
 * Extends ListView with a padding-based overscroll area, a header container, overrides for
 * selection and layout, and forwarding of visibility and scroll changes to registered
 * LinearLayoutEx views. When overscroll is enabled, setAdapter wraps the list in a vertical header
 * LinearLayout and a footer LinearLayout. Their padding supplies the extra top and bottom space.
 * Header views added while no header container exists wait in pendingHeaderViews until the next
 * non-null adapter. Visibility, scroll and size changes call updateVisibility on each registered
 * layout. The list registers itself as its own scroll listener while attached and forwards events
 * to the listener set by callers.
 */
package com.seldezo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.resources.Styleables;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"ForLoopReplaceableByForEach"})
public class ListViewEx extends ListView implements AbsListView.OnScrollListener {

	public ListViewEx(Context context) {
		super(context, null);
		readAttributes(context, null, 0);
	}
	
	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}
	
	public ListViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The header and footer containers are built or removed only when overscroll is enabled at
		// the time setAdapter runs; changing setOverscroll later does not add or remove them.
		if (overscrollEnabled) {
			if (adapter == null) {
				// Clearing the adapter moves the header's children back to the pending list, so
				// the next non-null adapter gets them in the same order. The footer holds no child
				// views, so it is simply dropped.
				if (headerLayout != null) {
					for (int i = 0; i < headerLayout.getChildCount(); i++) {
						pendingHeaderViews.add(headerLayout.getChildAt(i));
					}
					headerLayout.removeAllViews();
					removeHeaderView(headerLayout);
					headerLayout = null;
				}
				if (footerLayout != null) {
					removeFooterView(footerLayout);
				    footerLayout = null;
				}
			}
			else {
				if (headerLayout == null) {
					headerLayout = new LinearLayout(getContext());
					headerLayout.setOrientation(LinearLayout.VERTICAL);
					headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
					// Padding rule: a nonzero overscrollTop wins; otherwise the base value applies
					// if enabled, else 0. With base 40 and enabled, top 0 gives 40 and top 15
					// gives 15; with the base disabled, top 0 gives 0.
					headerLayout.setPadding(0, 0, 0, overscrollTop == 0 ? (enableBaseTopOverscroll ? baseTopOverscroll : 0) : overscrollTop);
					for (View view : pendingHeaderViews) {
						headerLayout.addView(view);
					}
					pendingHeaderViews.clear();
					// The container is added as a non-selectable header, so it takes up adapter
					// position 0 and shifts data positions; toAdjustedPosition accounts for that.
					addHeaderView(headerLayout, null, false);
				}
				if (footerLayout == null) {
					footerLayout = new LinearLayout(getContext());
					footerLayout.setOrientation(LinearLayout.VERTICAL);
					footerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
					footerLayout.setPadding(0, overscrollBottom == 0 ? (enableBaseBottomOverscroll ? baseBottomOverscroll : 0) : overscrollBottom, 0, 0);
					addFooterView(footerLayout, null, false);
				}
			}
		}
		super.setAdapter(adapter);
	}	

	public void clearHeader() {
		pendingHeaderViews.clear();
		if (headerLayout != null) {
			headerLayout.removeAllViews();
		}
	}

	public void setOverscroll(boolean value) {
		overscrollEnabled = value;
	}
	
	public void setBaseTopOverscroll(int value) {
		// Negative values are clamped to 0 because applyTopOverscroll treats -1 as "keep current
		// value".
		applyTopOverscroll(value < 0 ? 0 : value, enableBaseTopOverscroll, -1);
	}
	
	public void setBaseBottomOverscroll(int value) {
		applyBottomOverscroll(value < 0 ? 0 : value, enableBaseBottomOverscroll, -1);
	}

	public void setEnableBaseTopOverscroll(boolean value) {
		applyTopOverscroll(-1, value, -1);
	}
	
	public void setEnableBaseBottomOverscroll(boolean value) {
		applyBottomOverscroll(-1, value, -1);
	}
	
	public void setOverscrollTop(final int pixels) {
		// Posted to the view's message queue, so the padding changes on a later loop pass, not
		// during this call.
		post(new Runnable() {
			@Override
			public void run() {
				applyTopOverscroll(-1, enableBaseTopOverscroll, pixels < 0 ? 0 : pixels);
			}
		});
	}
	
	public void setOverscrollBottom(final int pixels) {
		post(new Runnable() {
			@Override
			public void run() {
				applyBottomOverscroll(-1, enableBaseBottomOverscroll, pixels < 0 ? 0 : pixels);
			}
		});
	}
	
	public void setKeepLastItemVisible(boolean keep) {
		keepLastItemVisible = keep;
	}

	public void setCheaterSelectedItemPosition(int position) {
		cheaterSelectedPosition = position;
	}
	
	public void clearCheaterSelectedPosition() {
		cheaterSelectedPosition = -1;
	}
	
	// A cheaterSelectedPosition of -1 means none is set, and the real ListView selection is
	// returned.
	@Override
	public int getSelectedItemPosition() {
		return cheaterSelectedPosition == -1 ? super.getSelectedItemPosition() : cheaterSelectedPosition;
	}

	public void setCheaterSelectedItemId(long id) {
		cheaterSelectedId = id;
	}
	
	public void clearCheaterSelectedId() {
		cheaterSelectedId = Long.MIN_VALUE;
	}
	
	@Override
	public long getSelectedItemId() {
		// Long.MIN_VALUE marks "no override", so that id itself can never be forced as the
		// selection.
		return cheaterSelectedId == Long.MIN_VALUE ? super.getSelectedItemId() : cheaterSelectedId;
	}
	
	// One-shot restore: savedFirstPosition goes back to -1, so a second call does nothing until
	// saveScrollPosition stores a new position.
	public void restoreScrollPosition() {
		if (savedFirstPosition >= 0) {
			setSelectionFromTop(savedFirstPosition, savedTop);
			savedFirstPosition = -1;
		}
	}
	
	public void saveScrollPosition() {
		// Does nothing when no child views are shown, such as before the first layout, and keeps
		// any earlier saved position.
		View view = getChildAt(0);
		if (view == null) {
			return;
		}
		savedFirstPosition = getFirstVisiblePosition();
		savedTop = view.getTop();
	}

	public void removeFromHeader(View view) {
		pendingHeaderViews.remove(view);
		if (headerLayout != null) {
			headerLayout.removeView(view);
		}
	}

	public void prependToHeader(View view) {
		if (view == null) {
			return;
		}
		if (headerLayout != null) {
			headerLayout.addView(view, 0);
		}
		else {
			pendingHeaderViews.add(0, view);
		}
	}

	public void appendToHeader(View view) {
		if (view == null) {
			return;
		}
		if (headerLayout != null) {
			headerLayout.addView(view);
		}
		else {
			pendingHeaderViews.add(view);
		}
	}
	
	public void unregisterLayout(LinearLayoutEx layout) {
		if (layout != null && layouts != null) {
			layouts.remove(layout);
			// The set is released when it becomes empty, and notifyLayouts treats null as having
			// no listeners.
			if (layouts.isEmpty()) {
				layouts = null;
			}
		}
	}

	public void registerLayout(LinearLayoutEx layout) {
		if (layout == null) {
			return;
		}
		if (layouts == null) {
			layouts = new HashSet<LinearLayoutEx>();
		}
		layouts.add(layout);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// The caller's listener is stored here rather than handed to ListView, because the list
		// itself stays the real listener while attached.
		scrollListener = listener;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		super.setOnScrollListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching drops every registration, so layouts must register again after the list is
		// reattached.
		if (layouts != null) {
			layouts.clear();
			layouts = null;
		}
		super.setOnScrollListener(null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		OnScrollListener listener = scrollListener;
		if (listener == null) {
			return;
		}
		listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		OnScrollListener listener = scrollListener;
		// Copied to a local first so that a listener replaced during the call does not change
		// which one receives the event.
		if (listener == null) {
			return;
		}
		listener.onScrollStateChanged(view, scrollState);
	}

	public void smoothScrollAdjusted(int position) {
		position = toAdjustedPosition(position, true);
		if (position >= 0) {
			smoothScrollToPosition(position);
		}
	}
	
	public void selectAdjusted(int position) {
		position = toAdjustedPosition(position, true);
		if (position >= 0) {
			setSelection(position);
		}
	}

	public void setSelectionFromTopAdjusted(int position, int y) {
		position = toAdjustedPosition(position, false);
		if (position >= 0) {
			setSelectionFromTop(position, y);
		}
	}

	@Override
	public void requestLayout() {
		// While ignoreLayoutCount is above zero, layout requests are dropped rather than queued,
		// so nothing re-lays out when the count returns to zero.
		if (ignoreLayoutCount > 0) {
			return;
		}
		super.requestLayout();
	}

	public void setIgnoreRequestLayout(boolean ignore) {
		// Calls nest as a counter: two true calls followed by one false leave the count at 1, so
		// requests are still ignored; only balanced pairs restore normal layout.
		if (ignore) {
			ignoreLayoutCount++;
		}
		else {
			ignoreLayoutCount--;
		}
	}

	@Override
	protected void dispatchDraw(android.graphics.Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		}
		catch (IndexOutOfBoundsException ex) {
		}
	}

	@Override
	protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
		// The vertical scrollbar is turned off while a child is reattached and turned back on
		// afterwards, so it always ends enabled whatever it was before.
		setVerticalScrollBarEnabled(false);
		super.attachViewToParent(child, index, params);
		setVerticalScrollBarEnabled(true);
	}

	@Override
	public void clearFocus() {
		try  {
			super.clearFocus();
		}
		catch (IllegalStateException ex) {	
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Drawn after the list, so the drawable covers a full-width band of
		// overscrollDrawableHeight pixels at the top of the view.
		if (overscrollDrawableHeight > 0 && overscrollDrawable != null) {
			overscrollDrawable.setBounds(0, 0, getWidth(), overscrollDrawableHeight);
			overscrollDrawable.draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Before layout, records whether the list was at its end: either it is empty or the last
		// attached child is the adapter's last item.
		lastItemVisible = keepLastItemVisible;
		if (lastItemVisible) {
			int itemCount = getCount();
			lastItemVisible = itemCount < 1 || getFirstVisiblePosition() + getChildCount() == itemCount;
		}
		
		try {
			super.onLayout(changed, l, t, r, b);
		}
		catch (Throwable e) {
			return;
		}
		
		if (!keepLastItemVisible || !lastItemVisible) {
			return;
		}
		
		// Re-anchoring happens only when the list was at its end before layout and is scrolled
		// down now. It selects the last item, then runs the layout again so the selection takes
		// effect in this pass.
		if (getScrollY() <= 0) {
			return;
		}
		
		setSelection(getCount() - 1); 
		
		try {
			super.onLayout(changed, l, t, r, b);
		}
		catch (Throwable e) {
			return;	
		}
	}
	
	private boolean overscrollEnabled;
	private int baseTopOverscroll;
	private int baseBottomOverscroll;
	private int overscrollTop;
	private int overscrollBottom;
	
	private boolean keepLastItemVisible;
	private boolean lastItemVisible;
	private boolean enableBaseTopOverscroll = true;
	private boolean enableBaseBottomOverscroll = true;
	private int cheaterSelectedPosition = -1;
	private long cheaterSelectedId = Long.MIN_VALUE;
	private LinearLayout headerLayout;
	private final ArrayList<View> pendingHeaderViews = new ArrayList<View>();
	private LinearLayout footerLayout;
	private int savedFirstPosition = -1;
	private int savedTop = 0;
	private Set layouts;
	private AbsListView.OnScrollListener scrollListener;
	private int ignoreLayoutCount;
	private Drawable overscrollDrawable;
	private int overscrollDrawableHeight;

	@SuppressWarnings("deprecation")
	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Values are read from the Styleables.ListViewEx array by index; the TypedArray is
        // recycled afterwards, so it must not be used past this method.
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.ListViewEx, defStyle, 0);

        overscrollEnabled = attributes.getBoolean(4, false);
        baseTopOverscroll = attributes.getDimensionPixelSize(1, 0);
        baseBottomOverscroll = attributes.getDimensionPixelSize(0, 0);
        overscrollDrawable = attributes.getDrawable(2);
	    overscrollDrawableHeight = attributes.getDimensionPixelSize(3, 0);

        attributes.recycle();
        
	}

	private void applyTopOverscroll(int baseTopPixels, boolean enableBaseTopPixels, int topPixels) {
		// While overscroll is off, nothing is stored, so values passed before setOverscroll(true)
		// are lost.
		if (!overscrollEnabled) {
			return;
		}
		if (baseTopPixels < 0) {
			baseTopPixels = baseTopOverscroll;
		}
		if (topPixels < 0) {
			topPixels = overscrollTop;
		}
		// When nothing changes, setPadding is skipped. Changes made before the header exists are
		// stored and used when setAdapter builds it.
		if (baseTopOverscroll == baseTopPixels && enableBaseTopOverscroll == enableBaseTopPixels && overscrollTop == topPixels) {
			return;
		}
		baseTopOverscroll = baseTopPixels;
		enableBaseTopOverscroll = enableBaseTopPixels;
		overscrollTop = topPixels;
		if (headerLayout == null) {
			return;
		}
		headerLayout.setPadding(0, 0, 0, topPixels == 0 ? (enableBaseTopOverscroll ? baseTopOverscroll : 0) : topPixels);
	}
	
	private void applyBottomOverscroll(int baseBottomPixels, boolean enableBaseBottomPixels, int bottomPixels) {
		if (!overscrollEnabled) {
			return;
		}
		if (baseBottomPixels < 0) {
			baseBottomPixels = baseBottomOverscroll;
		}
		if (bottomPixels < 0) {
			bottomPixels = overscrollBottom;
		}
		if (baseBottomOverscroll == baseBottomPixels && enableBaseBottomOverscroll == enableBaseBottomPixels && overscrollBottom == bottomPixels) {
			return;
		}
		baseBottomOverscroll = baseBottomPixels;
		enableBaseBottomOverscroll = enableBaseBottomPixels;
		overscrollBottom = bottomPixels;
		if (footerLayout == null) {
			return;
		}
		footerLayout.setPadding(0, bottomPixels == 0 ? (enableBaseBottomOverscroll ? baseBottomOverscroll : 0) : bottomPixels, 0, 0);
	}

	// Converts a data position to a list position by adding the header count. With shiftPrev, the
	// last data item maps onto the last footer. Example: adapter count 12 with one header and one
	// footer gives 10 data items. Position 9 becomes 9+1+1 = 11 with shiftPrev and 10 without.
	// Returns -1 when there is no adapter, and callers then do nothing.
	private int toAdjustedPosition(int position, boolean shiftPrev) {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return -1;
		}
		int headerCount = getHeaderViewsCount();
		int footerCount = getFooterViewsCount();
		int count = adapter.getCount();
		if (shiftPrev && position == count - headerCount - footerCount - 1) {
			position += footerCount;
		}
		return position + headerCount;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		notifyLayouts();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		notifyLayouts();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		lastItemVisible = keepLastItemVisible;
		if (lastItemVisible) {
			int itemCount = getCount();
			// Same end-of-list check as onLayout, taken before the size change so the next layout
			// sees the state from before the resize.
			lastItemVisible = itemCount < 1 || getFirstVisiblePosition() + getChildCount() == itemCount;
		}
		super.onSizeChanged(w, h, oldw, oldh);
		notifyLayouts();
	}
	
	private void notifyLayouts() {
		if (layouts == null) {
			return;
		}
		
		// The raw Set is cast back here; registerLayout only ever adds LinearLayoutEx instances.
		for (LinearLayoutEx layoutEx : (Set<LinearLayoutEx>)layouts) {
			layoutEx.updateVisibility();
		}
	}
}
