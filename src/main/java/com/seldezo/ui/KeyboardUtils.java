package com.seldezo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view, an activity or a dialog.
 */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    private static InputMethodManager manager(Context context) {
        return context != null ? (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE) : null;
    }

    private static void hideFromToken(Context context, IBinder token) {
        InputMethodManager imm = manager(context);
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    private static void hideFromWindow(Context context, Window window) {
        if (window == null) {
            return;
        }
        View focus = window.getCurrentFocus();
        View view = focus != null ? focus : window.getDecorView();
        if (view != null) {
            hideFromToken(context, view.getWindowToken());
        }
    }

    /** Hides the keyboard of the activity's window, whichever view has the focus. */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            hideFromWindow(activity, activity.getWindow());
        }
    }

    public static void hide(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            hideFromToken(view.getContext(), view.getWindowToken());
        }
    }

    public static void hideKeyboard(Dialog dialog) {
        if (dialog != null) {
            hideFromWindow(dialog.getContext(), dialog.getWindow());
        }
    }

    public static void hideDialogKeyboard(Dialog dialog) {
        hideKeyboard(dialog);
    }

    public static void hideKeyboardFromView(View view) {
        hideKeyboard(view);
    }

    public static void hideEditKeyboard(View view) {
        hideKeyboard(view);
    }

    /** Gives the view the focus and opens the keyboard for it. */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = manager(view.getContext());
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Takes the focus away from the view and closes its keyboard. */
    public static void clearFocus(View view) {
        if (view == null) {
            return;
        }
        hideKeyboard(view);
        view.clearFocus();
    }
}
