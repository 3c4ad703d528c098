/*
 * Wraps one AlertDialog built by createDialogWithOptions and keeps its title, message, icon and
 * cancel flag in fields, so each setter applies at once when a dialog exists and is otherwise held
 * for the next build. The dialog field is the shared state: it is set on build and nulled by
 * dismiss, dismissSilently or releaseDialog, and every other method checks it first. Closing by
 * the user reaches releaseDialog through the dialog's own listeners, and a cancel also runs
 * onCancelled and then cancelCallback. show returns null until a dialog has been built.
 */
package com.seldezo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.collections.PlaybackController;
import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ServiceLocator;

import net.beltator.R;

/**
 * Controls one AlertDialog at a time. It is registered with SeldezoBase as a listener while in use,
 * and every dismissal path unregisters it.
 */
public class BaseDialogController implements UiEventListener {
    /**
     * Starts true in every constructor and is copied onto each dialog built, as well as onto the
     * current one by setCancelable.
     */
    private boolean cancelable;
    protected boolean cancelOnTouchOutside = false;
    protected boolean hasNegativeButton;
    protected boolean hasPositiveButton;
    protected Drawable icon;
    protected CharSequence message;
    protected Bundle savedState;
    /**
     * Tracks whether this object is currently in SeldezoBase's listener list, so setRegistered
     * adds or removes it only when the state changes.
     */
    private boolean registered;
    /**
     * Optional; when a dialog is cancelled it runs after releaseDialog and onCancelled.
     */
    protected Refreshable cancelCallback;
    protected CharSequence title;
    /**
     * Non-null only from a successful createDialogWithOptions until one of the dismissal or
     * release methods clears it.
     */
    protected AlertDialog dialog;

    @Override
    public void onRefresh() {
        if(this.dialog!=null){
            this.dialog.isShowing();
        }
    }

    public BaseDialogController(boolean cancelOnTouchOutside) {
        this.cancelable = true;
        this.registered = false;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public BaseDialogController(boolean cancelOnTouchOutside, boolean hasPositiveButton, boolean hasNegativeButton) {
        this.cancelable = true;
        this.registered = false;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        this.hasPositiveButton = hasPositiveButton;
        this.hasNegativeButton = hasNegativeButton;
    }

    public BaseDialogController(boolean cancelOnTouchOutside, boolean hasPositiveButton, boolean hasNegativeButton, Refreshable cancelCallback) {
        this.cancelable = true;
        this.registered = false;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        this.hasPositiveButton = hasPositiveButton;
        this.hasNegativeButton = hasNegativeButton;
        this.cancelCallback = cancelCallback;
    }

    /**
     * -1 and -2 are AlertDialog's positive and negative button ids; with no dialog, or when
     * getButton finds no such button, the call does nothing.
     */
    private void setButtonEnabled(boolean positive, boolean enabled) {
        if(this.dialog != null) {
            Button button = this.dialog.getButton(positive?-1:-2);
            if(button != null) {
                button.setEnabled(enabled);
            }

        }
    }

    public void dismiss() {
        if(this.dialog != null) {
            this.setRegistered(false);
            // Removing the dismiss listener first stops dialog.dismiss from also reaching
            // releaseDialog, which would run onDismissed a second time.
            this.dialog.setOnDismissListener(null);

            // Any throwable from dismiss is swallowed, so onDismissed and the reset of the field
            // still run.
            try {
                this.dialog.dismiss();
            } catch (Throwable ignored) {
            }

            this.onDismissed();
            this.dialog = null;
        }

    }

    /**
     * Same steps as dismiss but without onDismissed, so subclass hooks that react to closing are
     * skipped.
     */
    public void dismissSilently() {
        if(this.dialog != null) {
            this.setRegistered(false);
            this.dialog.setOnDismissListener(null);

            try {
                this.dialog.dismiss();
            } catch (Throwable ignored) {
            }

            this.dialog = null;
        }

    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public void onDismissed() {
    }

    /**
     * Called from the dialog's dismiss and cancel listeners; a cancel is followed by a dismiss,
     * and the null check makes the second call a no-op, so onDismissed runs once.
     */
    protected void releaseDialog() {
        if(this.dialog != null) {
            this.setRegistered(false);
            this.onDismissed();
            this.dialog = null;
        }

    }

    public void onCancelled() {
    }

    /**
     * Synchronized so concurrent callers cannot both see the old value and add or remove this
     * listener twice; repeated calls with the same value do nothing.
     */
    public synchronized void setRegistered(boolean registered) {
        if(this.registered != registered) {
            this.registered = registered;
            if(registered) {
                SeldezoBase.addListener(this);
            } else {
                SeldezoBase.removeListener(this);
            }
        }

    }

    /**
     * A null title is shown as an empty string rather than passed on as null.
     */
    protected void updateTitle() {
        if(this.dialog != null) {
            AlertDialog dialog = this.dialog;
            CharSequence text;
            if(this.title != null) {
                text = this.title;
            } else {
                text = "";
            }

            dialog.setTitle(text);
        }

    }

    public Dialog createDialog(Context context, CharSequence title, View view, boolean light) {
        return this.createDialogWithOptions(context, title, view, light, false);
    }

    /**
     * Default reports the key as not handled by returning false.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if(this.dialog != null) {
            this.dialog.setCancelable(cancelable);
        }

    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        if(this.dialog != null) {
            this.dialog.setIcon(icon);
        }

    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if(this.dialog != null) {
            this.dialog.setMessage(message);
        }

    }

    /**
     * Ignored when no dialog exists or the controller was built without a negative button; the
     * text is not stored, so it must be set again on each new dialog.
     */
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if(this.dialog != null && this.hasNegativeButton) {
            this.dialog.setButton(-2, text, listener);
        }

    }

    /**
     * Has no effect unless the controller was built with a negative button.
     */
    public void setNegativeEnabled(boolean enabled) {
        if(this.hasNegativeButton) {
            this.setButtonEnabled(false, enabled);
        }

    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if(this.dialog != null && this.hasPositiveButton) {
            this.dialog.setButton(-1, text, listener);
        }

    }

    public void setPositiveEnabled(boolean enabled) {
        if(this.hasPositiveButton) {
            this.setButtonEnabled(true, enabled);
        }

    }

    /**
     * Returns null when no dialog has been built or when show throws; the failure is logged and
     * the dialog stays in the field.
     */
    public Dialog show() {
        if(this.dialog == null) {
            return null;
        } else {
            try {
                this.dialog.show();
            } catch (Throwable e) {
                AppLog.logError("Failed to show a dialog", "entry", "Failed to show a dialog", e);
                return null;
            }

            return this.dialog;
        }
    }

    /**
     * A null context unregisters this controller and returns null, leaving any existing dialog in
     * place; otherwise a new dialog replaces the field's value.
     */
    public Dialog createDialogWithOptions(Context context, CharSequence title, View view, boolean light, boolean hideTitle) {
        if(context == null) {
            this.setRegistered(false);
            return null;
        } else {
            this.dialog = new KeyAwareDialog(this, context, light?R.style.Dialog_White:R.style.Dialog_Black);
            this.dialog.setView(view);
            this.dialog.setCancelable(this.cancelable);
            View titleView;
            if(hideTitle) {
                // An empty zero-height title replaces the default one
                titleView = new View(context);
                // Width -1 is MATCH_PARENT and height 0, so the title area takes no space.
                titleView.setLayoutParams(new ViewGroup.LayoutParams(-1, 0));
                this.dialog.setCustomTitle(titleView);
                this.dialog.setView(view);
            }

            // The volume stream is only set when the locator returns a controller; otherwise the
            // dialog keeps its default stream.
            PlaybackController controller = ServiceLocator.getRoster();
            if(controller != null) {
                this.dialog.setVolumeControlStream(controller.getRetries());
            }

            this.title = title;
            this.updateTitle();
            if(this.dialog != null) {
                this.dialog.setMessage(this.message);
            }

            // Message and icon come from values stored earlier by setMessage and setIcon, so they
            // can be set before the dialog exists.
            this.dialog.setIcon(this.icon);
            this.dialog.setOnDismissListener(dialogInterface -> this.releaseDialog());
            // Order on cancel is release first, then the onCancelled hook, then the optional
            // callback.
            this.dialog.setOnCancelListener(dialogInterface -> {
                this.releaseDialog();
                this.onCancelled();
                Refreshable callback = this.cancelCallback;
                if(callback != null) {
                    callback.refresh();
                }
            });
            this.dialog.setCanceledOnTouchOutside(this.cancelOnTouchOutside);
            ViewHelper.setRealWearHomeButton(this.dialog.getWindow());
            return this.dialog;
        }
    }
}
