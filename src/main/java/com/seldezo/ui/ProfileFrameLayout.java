/*
 * Frame layout whose child profile_toolbar is shown or hidden by taps when the layout is
 * collapsible, and hidden again 3000 ms after being shown when autoHide is also set. At most one
 * delayed change is pending: any new change cancels it first, and so does detaching. The caller's
 * click listener is held weakly. When collapsible, the layout registers itself as the click
 * listener and forwards to the caller's listener after toggling; otherwise it registers the
 * caller's listener directly. Attaching shows the toolbar and restores the listener that detaching
 * removed.
 */
package com.seldezo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import net.beltator.R;

public class ProfileFrameLayout extends RoundedFrameLayout implements View.OnClickListener {

  private boolean collapsible;
  private boolean autoHide;
  private boolean toolbarVisible;
  private Runnable hideRunnable = null;
  /**
   * Weak, so the layout does not keep the listener alive; get() may return null and callers check
   * for it.
   */
  private WeakReference<OnClickListener> clickListener;

  public ProfileFrameLayout(Context context) {
    super(context);
  }

  public ProfileFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ProfileFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void cancelHide() {
    if (hideRunnable != null) {
      removeCallbacks(hideRunnable);
      hideRunnable = null;
    }
  }

  /**
   * A positive delay schedules the same call with delay 0; toolbarVisible changes only when the
   * toolbar child is actually found.
   */
  private void setToolbarVisible(final boolean visible, long delay) {
    cancelHide();
    if (delay > 0) {
      hideRunnable = () -> setToolbarVisible(visible, 0);
      this.postDelayed(hideRunnable, delay);
    } else {
      SlidingLinearLayout toolbar = (SlidingLinearLayout)findViewById(R.id.profile_toolbar);
      if (toolbar != null) {
        toolbarVisible = visible;
        toolbar.setShown(visible, true, null);
      }
    }
  }

  public void setCollapsible(boolean value, boolean autoHide) {
    boolean prevAutoHide = this.autoHide;
    boolean prevCollapsible = collapsible;
    // No-op when neither flag changes.
    if ((prevCollapsible == value) && (prevAutoHide == autoHide)) {
      return;
    }
    if (prevCollapsible != value) {
      collapsible = value;
      OnClickListener l;
      if (value) {
        l = this;
      } else {
        l = clickListener != null ? clickListener.get() : null;
      }
      super.setOnClickListener(l);
    }
    this.autoHide = autoHide;
    cancelHide();
    // Turning collapsibility off forces the toolbar visible; collapsible with autoHide schedules a
    // hide after 3000 ms.
    if (!collapsible) {
      setToolbarVisible(true, 0);
    }
    if (collapsible && autoHide) {
      setToolbarVisible(false, 3000L);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    setToolbarVisible(true, 0);
    if (collapsible && autoHide) {
      setToolbarVisible(false, 3000L);
    }
    OnClickListener l;
    if (collapsible) {
      l = this;
    } else {
      l = clickListener != null ? clickListener.get() : null;
    }
    super.setOnClickListener(l);
  }

  @Override
  public void onClick(View view) {
    if (collapsible) {
      cancelHide();
      // Toggles the toolbar, e.g. a tap while hidden shows it, and with autoHide a hide is
      // scheduled 3000 ms later.
      setToolbarVisible(!toolbarVisible, 0);
      if (toolbarVisible && autoHide) {
        setToolbarVisible(false, 3000L);
      }
      OnClickListener l = clickListener != null ? clickListener.get() : null;
      if (l != null) {
        l.onClick(view);
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Removed on detach and registered again in onAttachedToWindow.
    super.setOnClickListener(null);
    cancelHide();
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    clickListener = l != null ? new WeakReference<>(l) : null;
    // While collapsible the layout stays registered, and the new listener is reached only through
    // onClick.
    super.setOnClickListener(collapsible ? this : l);
  }
}
