package com.seldezo.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A list menu dialog (MenuDialog) under the names the menus use: rows are counted by getCount or
 * getItemCount and drawn by bindView, bindItem or bindItemView (a menu overrides one of each);
 * onStart, onShow and registerListener run when it appears, onStop, onDismiss and
 * unregisterListener when it goes.
 */
public abstract class DialogHolder extends MenuDialog {
    private boolean started;

    public DialogHolder(boolean autoHide, boolean canCancel) {
        super(autoHide, canCancel);
    }

    public DialogHolder(boolean autoHide, boolean canCancel, boolean hasPositiveButton, boolean hasNegativeButton) {
        super(autoHide, canCancel, hasPositiveButton, hasNegativeButton);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public int getCount() {
        return 0;
    }

    @Override
    public void onItemBind(View view, int position) {
        bindView(view, position);
    }

    public void bindView(View view, int position) {
        bindItem(view, position);
    }

    public void bindItem(View view, int position) {
        bindItemView(view, position);
    }

    /** Draws the row at position; a menu without its own drawing shows the rows as laid out. */
    public void bindItemView(View view, int position) {
    }

    @Override
    public Dialog createDialog(Context context, CharSequence title, int itemLayout, boolean lightTheme) {
        Dialog d = super.createDialog(context, title, itemLayout, lightTheme);
        if (dialog != null) {
            dialog.setOnCancelListener(di -> {
                releaseDialog();
                if (cancelCallback != null) {
                    cancelCallback.refresh();
                }
                onCancel();
            });
        }
        return d;
    }

    private static boolean lightTheme(Context context) {
        return (context instanceof SeldezoActivityBase) && ((SeldezoActivityBase) context).isLightTheme();
    }

    /** Builds the menu dialog without showing it. */
    public Dialog createMenuDialog(Context context, CharSequence title, int itemLayout) {
        return createDialog(context, title, itemLayout, lightTheme(context));
    }

    public Dialog setupList(Context context, CharSequence title, int itemLayout) {
        return createMenuDialog(context, title, itemLayout);
    }

    /** Shows the dialog built by setupList. */
    public Dialog initialize() {
        Dialog d = show();
        if (d != null) {
            onShown();
        }
        return d;
    }

    /** Builds and shows the menu; null when it has no rows. */
    public Dialog show(Context context, CharSequence title, int itemLayout) {
        Dialog d = showDialog(context, title, itemLayout, lightTheme(context));
        if (d != null) {
            onShown();
        }
        return d;
    }

    public boolean isShowing() {
        return (dialog != null) && dialog.isShowing();
    }

    private void onShown() {
        if (started) {
            return;
        }
        started = true;
        onStart();
        onShow();
        registerListener();
    }

    @Override
    protected void releaseDialog() {
        boolean wasStarted = started && (dialog != null);
        super.releaseDialog();
        if (wasStarted) {
            started = false;
            unregisterListener();
            onDismiss();
            onStop();
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onShow() {
    }

    public void onDismiss() {
    }

    public void registerListener() {
    }

    public void unregisterListener() {
    }

    public void onCancel() {
    }
}
