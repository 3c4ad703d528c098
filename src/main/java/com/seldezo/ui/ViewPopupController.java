/*
 * Runs two popups for an anchor view: the menu popup dismissPopups_, whose container and items
 * come from the ContactItemFactory, and a full-screen preview popup whose one FrameLayout child
 * shows the preview of the focused or highlighted item. A touch-down schedules a long-press task;
 * if it fires, showMenu opens the menu in drag mode, moves re-run the hit test and the release
 * picks the highlighted item, while a tap opens the menu through the click listener. closePopups
 * resets touch, selection and flag state on each close, and global layout callbacks keep the menu
 * bottom-aligned with the anchor.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import net.beltator.R;

/**
 * Shows a popup menu for an anchor view on click or long press, together with
 * a full-screen preview window. While the finger stays down after a long
 * press, the item under it is highlighted and picked on release.
 */
public class ViewPopupController implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Creates the context menu controller and initializes the controlling
	 * "anchor" view.
	 * 
	 * @param anchorView
	 *            The "anchor" view, a "context" source view.
	 * @param listener
	 *            The menu item listener, a generator for menu items.
	 */
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	public ViewPopupController(View anchorView, ContactItemFactory listener) {
		// With a null anchor or factory no listeners are attached, and later calls return early.
		if ((anchorView == null) || (listener == null))
			return;
		anchorView_ = anchorView;
		listener_ = listener;
		anchorView_.setOnTouchListener((View v, MotionEvent event) -> {
            if ((anchorView_ != null) && anchorView_.isEnabled()) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Each touch-down clears suppressClick_; only one long-press task is
                        // pending at a time, and its raw point seeds touchX_ and touchY_.
                        suppressClick_ = false;
                        if (longPressTask_ == null) {
                            touchX_ = event.getRawX();
                            touchY_ = event.getRawY();
                            longPressTask_ = () -> {
                                // Clearing the task first lets the later ACTION_UP take the
                                // closing branch instead of cancelling.
                                longPressTask_ = null;
                                if (showMenu(true))
                                    dragging_ = true;
                            };
                            // Runs 200 ms later unless UP, CANCEL or a move past the touch slop
                            // removes it.
                            anchorView_.postDelayed(longPressTask_, 200);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (longPressTask_ != null) {
                            anchorView_.removeCallbacks(longPressTask_);
                            longPressTask_ = null;
                        } else {
                            // A drag release reports the highlighted item through bindView with
                            // false; onClick reports a tap with true.
                            if (dragging_ && (listener_ != null) && (selectedView_ != null))
								listener_.bindView(this, selectedView_, false);
							closePopups();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (longPressTask_ != null) {
                            anchorView_.removeCallbacks(longPressTask_);
                            longPressTask_ = null;
                        } else
							closePopups();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Returns updateHighlight's result, true while the menu popup exists, so
                        // the move is consumed during a drag.
                        if (dragging_)
							return updateHighlight(event.getRawX(), event.getRawY());
						else if (longPressTask_ != null) {
                            // getX and getY are relative to the anchor, whose bounds are widened
                            // by the slop. Example: slop 8 on a 100-pixel-wide anchor keeps the
                            // task for x from -8 to 108.
                            int slop = ViewConfiguration.get(anchorView_.getContext()).getScaledTouchSlop();
                            float x = event.getX();
                            float y = event.getY();
                            if ((x < -slop) || (y < -slop) || (x > (anchorView_.getWidth() + slop)) || (y > (anchorView_.getHeight() + slop))) {
                                anchorView_.removeCallbacks(longPressTask_);
                                longPressTask_ = null;
                            }
                        }
                        break;
                }
            }
            return false;
        });
		anchorView_.setOnClickListener(v -> {
            // suppressClick_ is set when a menu opens and cleared by each touch-down and by
            // closePopups.
            if (!suppressClick_)
				showMenu(false);
        });
		anchorView_.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@SuppressLint("NewApi")
	private boolean closePopups() {
		if (previewPopup_ != null) {
			try {
				previewPopup_.dismiss();
			} catch (Throwable t) {
			}
			previewPopup_ = null;
		}
		if (dismissPopups_ != null) {
			View v = dismissPopups_.getContentView();
			if (v != null) {
				// Detaches the layout listener and child click listeners that showMenu and refresh
				// attached; the casts rely on the content being the factory's ViewGroup.
				v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					((ViewGroup) v).getChildAt(i).setOnClickListener(null);
			}
			try {
				dismissPopups_.dismiss();
			} catch (Throwable t) {
			}
			// closePopups is also the menu's dismiss listener, so a system dismissal such as an
			// outside touch resets this state as well.
			dismissPopups_ = null;
			selectedView_ = null;
			touchX_ = Float.NaN;
			touchY_ = Float.NaN;
			dragging_ = false;
			suppressClick_ = false;
			return true;
		}
		selectedView_ = null;
		touchX_ = Float.NaN;
		touchY_ = Float.NaN;
		dragging_ = false;
		suppressClick_ = false;
		return false;
	}

	@SuppressLint("NewApi")
	public void release() {
		closePopups();
		if (anchorView_ == null)
			return;
		anchorView_.setOnTouchListener(null);
		anchorView_.setOnClickListener(null);
		anchorView_.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		anchorView_ = null;
	}

	public boolean isShowing() {
		return dismissPopups_ != null;
	}

	public void refresh() {
		// Rebinds an open menu through bindContainer with the current drag flag, then attaches
		// click and focus listeners as showMenu does and updates the popup.
		if ((dismissPopups_ == null) || (anchorView_ == null) || (listener_ == null))
			return;
		ViewGroup vg = (ViewGroup) dismissPopups_.getContentView();
		listener_.bindContainer(vg, this, dragging_);
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);

			// Skip disabled children and children without an ID.
			if (!v.isEnabled() || (v.getId() == -1))
				continue;

			v.setOnClickListener(this);
			v.setOnFocusChangeListener(this);
		}
		dismissPopups_.update();
	}

	@Override
	public void onClick(View v) {
		// Only a direct child of the menu's content view is reported to bindView, with true
		// marking a tap; any click closes the popups.
		if ((v != null) || (dismissPopups_ != null)) {
			View cv = dismissPopups_.getContentView();
			if ((v != null) && (v.getParent() == cv) && (listener_ != null))
				listener_.bindView(this, v, true);
		}
		closePopups();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && !dragging_ && (v != null))
			showPreview(v);
	}

	@Override
	public void onGlobalLayout() {
		if (anchorView_ != null)
			if (dismissPopups_ != null) {
				View v = dismissPopups_.getContentView();
				if (v != null) {
					// Example: anchor top at y 500, height 60 and menu height 200 give a menu top
					// of 360, so both bottoms sit at 560; width and height -1 keep the popup's
					// size.
					int h = v.getMeasuredHeight();
					int[] loc = new int[2];
					anchorView_.getLocationOnScreen(loc);
					try {
						dismissPopups_.update(loc[0], loc[1] - h + anchorView_.getHeight(), -1, -1, true);
					} catch (Throwable t) {
					}
				}
				if (dragging_)
					updateHighlight(touchX_, touchY_);
			}
	}

	private void showPreview(View v) {
		// Needs both popups; the host's first child is the FrameLayout made in showMenu, emptied
		// before each new preview so it holds at most one, and left empty if the factory returns
		// null.
		if ((v == null) || (dismissPopups_ == null) || (previewPopup_ == null))
			return;
		ViewGroup previewHost = (ViewGroup) previewPopup_.getContentView();
		if (previewHost.getChildCount() <= 0)
			return;
		FrameLayout previewContainer = (FrameLayout) previewHost.getChildAt(0);
		previewContainer.removeAllViews();
		if (listener_ == null)
			return;
		View preview = listener_.createView(this, v);
		if (preview == null)
			return;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
		lp.gravity = Gravity.CENTER;
		previewContainer.addView(preview, lp);
	}

	public void dismiss() {
		closePopups();
	}

	private boolean updateHighlight(float x, float y) {
		// Hit-tests menu children in screen coordinates and takes the first whose rectangle
		// contains the point. Example: a child at (100, 300) sized 200x50 matches x 100..299 and y
		// 300..349.
		if ((dismissPopups_ == null) || (x == Float.NaN))
			return false;
		ViewGroup vg = (ViewGroup) dismissPopups_.getContentView();
		if (vg == null)
			return true;
		touchX_ = x;
		touchY_ = y;
		View newSelectedView = null;
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			locationBuffer_[0] = locationBuffer_[1] = 0;
			try {
				v.getLocationOnScreen(locationBuffer_);
			} catch (Throwable t) {
				continue;
			}
			if ((locationBuffer_[0] <= x) && (locationBuffer_[1] <= y) && (x < (locationBuffer_[0] + v.getWidth())) && (y < (locationBuffer_[1] + v.getHeight()))) {
				newSelectedView = v;
				break;
			}
		}
		// Preview and pressed states change only when the hit child changes; a point over no child
		// clears the selection and unpresses the items but leaves the preview.
		if (newSelectedView != selectedView_) {
			selectedView_ = newSelectedView;
			showPreview(selectedView_);

			// Mark only the selected item as pressed.
			for (int i = 0; i < vg.getChildCount(); i++) {
				View v = vg.getChildAt(i);
				if (v.getId() != -1)
					v.setPressed(v == selectedView_);
			}
		}
		return true;
	}

	@SuppressLint("RtlHardcoded")
	private boolean showMenu(boolean forDrag) {
		// Returns false if a menu is already open, the anchor was released, the factory gives no
		// container or a popup fails to show; true once the menu is shown.
		if ((dismissPopups_ != null) || (anchorView_ == null))
			return false;
		anchorView_.setPressed(false);
		if (listener_ == null)
			return false;
		ViewGroup host = listener_.createContainer(this, forDrag);
		if (host == null)
			return false;
		host.getViewTreeObserver().addOnGlobalLayoutListener(this);
		Drawable background = listener_.createIcon(this);

        Activity activity = ListUtils.getActivity(anchorView_);
        View contentView = (activity != null) ? activity.getWindow().peekDecorView() : null;
        if (contentView != null)
            contentView = contentView.findViewById(android.R.id.content);
        if (contentView != null) {
			// create and show preview window
			FrameLayout previewHost = new FrameLayout(anchorView_.getContext());
			previewHost.setBackgroundDrawable(background);
			previewHost.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
			FrameLayout previewContainer = new FrameLayout(anchorView_.getContext());
			previewHost.addView(previewContainer, new FrameLayout.LayoutParams(-1, -1));
			previewPopup_ = new PopupWindow(previewHost, -1, -1);
			previewPopup_.setAnimationStyle(R.style.AnimationFade);
			try {
				previewPopup_.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
			} catch (Throwable e) {
				// A preview that cannot be shown aborts the whole menu.
				closePopups();
				return false;
			}
        }

		for (int i = 0; i < host.getChildCount(); i++) {
			View v = host.getChildAt(i);

			// Skip disabled children and children without an ID.
			if (!v.isEnabled() || (v.getId() == -1))
				continue;

			v.setOnClickListener(this);
			v.setOnFocusChangeListener(this);
		}
		dismissPopups_ = new PopupWindow(host, -2, -2);
		dismissPopups_.setAnimationStyle(R.style.AnimationFade);
		// A drag menu stays unfocusable; a tap menu takes focus, so focus changes among its items
		// drive previews.
		dismissPopups_.setFocusable(!forDrag);
		dismissPopups_.setOutsideTouchable(true);
		dismissPopups_.setBackgroundDrawable(new BitmapDrawable());
		try {
			dismissPopups_.showAtLocation(anchorView_, Gravity.TOP | Gravity.LEFT, 0, 0);
		} catch (Throwable e) {
			closePopups();
			return false;
		}
		dismissPopups_.setOnDismissListener(this::closePopups);
		suppressClick_ = true;
		return true;
	}

	private Runnable longPressTask_;
	private PopupWindow dismissPopups_;
	private PopupWindow previewPopup_;
	private View anchorView_;
	private float touchX_ = Float.NaN;
	private float touchY_ = Float.NaN;
	private boolean dragging_;
	private View selectedView_;
	private boolean suppressClick_;
	private ContactItemFactory listener_;
	private final int[] locationBuffer_ = new int[2];
}
