/*
 * Animator listener that hides one view once its animation stops. Ending and cancelling both hide
 * the view, so an interrupted animation still leaves it hidden.
 */
package com.seldezo.ui;

import android.animation.Animator;
import android.view.View;

final class ViewHideListener implements Animator.AnimatorListener {
    final View view;

    ViewHideListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // INVISIBLE, unlike GONE, keeps the view's layout space.
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Not used
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Not used
    }
}
