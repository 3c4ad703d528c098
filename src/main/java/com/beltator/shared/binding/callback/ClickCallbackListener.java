package com.beltator.shared.binding.callback;

import android.view.View;

/**
 * The click listener a binding class sets on a view whose layout binds android:onClick to a
 * lambda: it hands the click back to the binding with the id of the bound expression.
 */
public final class ClickCallbackListener implements View.OnClickListener {
    final ClickCallback mListener;
    final int mSourceId;

    public ClickCallbackListener(ClickCallback listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }

    /** Implemented by the binding class; sourceId tells which bound expression was clicked. */
    public interface ClickCallback {
        void _internalCallbackOnClick(int sourceId, View callbackArg_0);
    }
}
