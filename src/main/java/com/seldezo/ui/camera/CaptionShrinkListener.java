/*
 * One-shot layout listener that, after the caption loses lines, moves it back down by the
 * heightDelta stored by the grow listener.
 */
package com.seldezo.ui.camera;

import android.view.View;
import android.view.ViewTreeObserver;

class CaptionShrinkListener implements ViewTreeObserver.OnGlobalLayoutListener {
    CaptionShrinkListener(CaptionTextWatcher onGlobalLayoutListener, View view)
    {
        this.owner = onGlobalLayoutListener;
        this.view = view;
    }
    
    @Override
    public void onGlobalLayout() {
        // Unregistering first keeps the downward move from repeating on later layout passes.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.owner.activity.moveCaption(this.owner.activity.captionTop + this.owner.heightDelta, false);
    }

    final CaptionTextWatcher owner;
    final View view;
}
