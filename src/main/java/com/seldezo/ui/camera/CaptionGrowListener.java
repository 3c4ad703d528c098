/*
 * One-shot layout listener that runs after a caption gains lines and lifts the caption by the
 * height it grew.
 */
package com.seldezo.ui.camera;

import android.view.View;
import android.view.ViewTreeObserver;

class CaptionGrowListener implements ViewTreeObserver.OnGlobalLayoutListener {
    CaptionGrowListener(CaptionTextWatcher onGlobalLayoutListener, View view)
    {
        this.owner = onGlobalLayoutListener;
        this.view = view;
    }
    
    @Override
    public void onGlobalLayout() {
        // It removes itself first, so it acts on exactly one layout pass.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // If the layout height already differs from the height before the edit, nothing moves.
        // Otherwise the hidden copy's extra height is stored and the caption rises by it: 120
        // against 80 moves it up 40.
        if (this.owner.heightBeforeChange != this.owner.activity.captionLayout.getHeight()) {
            return;
        }
        int heightDelta = this.owner.activity.invisibleCaptionView.getHeight() - this.owner.activity.captionLayout.getHeight();
        if (heightDelta <= 0) {
            return;
        }
        this.owner.heightDelta = heightDelta;
        this.owner.activity.moveCaption(this.owner.activity.captionTop - this.owner.heightDelta, false);
    }

    final CaptionTextWatcher owner;
    final View view;
}
