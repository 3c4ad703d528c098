/*
 * Shows a dialog holding a message view inflated from a progress layout, with an optional positive
 * button. The message can be updated later while the dialog is up. Pressing the positive button
 * calls onCancel, which does nothing here so subclasses can override it.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.beltator.R;

public class ProgressDialogController extends SignalDialog
{
	public ProgressDialogController()
	{
		// All three base flags are false.
		super(false, false, false);
	}

	public Dialog show(Context parent, CharSequence message, boolean cancelable)
	{
		return showWithProgress(parent, message, null, false, false, cancelable);
	}

	@SuppressLint("InflateParams")
	public Dialog showWithProgress(Context parent, final CharSequence message, CharSequence positiveButtonTitle, boolean positiveButtonVisible, boolean positiveButtonEnabled, boolean cancelable)
	{
		// Recorded before the dialog is built so the base class knows whether a positive button is
		// expected.
		this.hasPositiveButton = positiveButtonVisible;
		try
		{
			// The controller's own cancelable flag is always false, while the caller's cancelable
			// value goes to createDialog.
			setCancelable(false);

			LayoutInflater inflater = LayoutInflater.from(parent);
			View v = inflater.inflate(R.layout.dialog_progress, null);
			TextView messageView = (TextView)v.findViewById(R.id.message);
			if (messageView != null)
			{
				messageView.setText(message);
			}
			Dialog dlg = super.createDialog(parent, null, v, cancelable);
			if (dlg != null)
			{
				if (positiveButtonVisible)
				{
					// The button is attached after the dialog is created and before it is shown.
					setPositiveButton(positiveButtonTitle, (d, which) ->
					{
						onCancel();
					});
				}
				dlg.show();
			}
			// The enabled state is applied after show, even when createDialog returned null.
			if (positiveButtonVisible)
			{
				setPositiveEnabled(positiveButtonEnabled);
			}
			return dlg;
		}
		catch (Throwable ignored)
		{
		}
		return null;
	}

	@Override
	public void setMessage(CharSequence message)
	{
		Dialog dialog = this.dialog;
		if (dialog == null)
		{
			return;
		}
		Window window = dialog.getWindow();
		if (window == null)
		{
			return;
		}
		// peekDecorView returns null if the window's decor view was not created yet, so updates
		// before the dialog exists are ignored.
		View v = window.peekDecorView();
		if (v == null)
		{
			return;
		}
		TextView messageView = (TextView)v.findViewById(R.id.message);
		if (messageView != null)
		{
			messageView.setText(message);
		}
	}

	public void onCancel()
	{
		// Do nothing.
	}
}
