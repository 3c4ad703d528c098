/*
 * Keeps a hidden copy of the caption text in sync and tracks the caption's line count.
 * beforeTextChanged records the layout height. onTextChanged mirrors the text and, when the line
 * count rises or falls, attaches a one-shot grow or shrink listener to the content view, which
 * moves the caption after the next layout. heightBeforeChange and heightDelta are shared with
 * those listeners.
 */
package com.seldezo.ui.camera;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;

class CaptionTextWatcher
  implements TextWatcher
{
  private boolean shrinking;
  private boolean growing;
  /**
   * Starts at 1, so a single-line caption does not register as a change.
   */
  private int lastLineCount;
  int heightBeforeChange;
  int heightDelta;
  
  CaptionTextWatcher(CameraPreviewActivity activity)
  {
    this.activity = activity;
    this.lastLineCount = 1;
    this.heightBeforeChange = 0;
    this.heightDelta = 0;
  }
  
  @Override
  public void afterTextChanged(Editable e)
  {
    this.growing = false;
    this.shrinking = false;
  }
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
    // Captured before the edit so CaptionGrowListener can tell whether the following layout
    // already changed the height.
    this.heightBeforeChange = this.activity.captionLayout.getHeight();
  }
  
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    this.activity.invisibleCaptionView.setText(this.activity.captionView.getText() == null ? "" : this.activity.captionView.getText().toString());
    
    int lineCount = this.activity.captionView.getLineCount();
    // A count of zero, such as before the first layout, is ignored and leaves lastLineCount
    // unchanged.
    if (lineCount <= 0) {
      return;
    }
    if (this.lastLineCount == lineCount) {
      return;
    }
    this.shrinking = (this.lastLineCount > lineCount);
    this.growing = (this.lastLineCount < lineCount);
    this.lastLineCount = lineCount;
    if (this.growing)
    {
      // The listener goes on the view found by this numeric id and removes itself from there after
      // one pass.
      View contentView = this.activity.findViewById(16908290);
      ViewTreeObserver obs = contentView.getViewTreeObserver();
      obs.addOnGlobalLayoutListener(new CaptionGrowListener(this, contentView));
    }
    if (this.shrinking)
    {
      View contentView = this.activity.findViewById(16908290);
      ViewTreeObserver obs = contentView.getViewTreeObserver();
      obs.addOnGlobalLayoutListener(new CaptionShrinkListener(this, contentView));
    }
  }

  final CameraPreviewActivity activity;
}
