/*
 * Dialog button listener that dismisses its own DialogBuilder, whichever dialog and button were
 * clicked.
 */
package com.seldezo.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
	public final DialogBuilder dialog;
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DialogBuilder d = this.dialog;
		d.dismiss();
	}
	public DismissDialogListener(DialogBuilder dialog) {
		this.dialog = dialog;
	}
}
