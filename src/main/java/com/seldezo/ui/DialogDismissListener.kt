/*
 * Dialog button handler that only dismisses the owning confirm dialog, whichever button was
 * pressed.
 */
package com.seldezo.ui

import android.content.DialogInterface

internal class DialogDismissListener constructor(
    private val owner: ConfirmDialogCallback
) : DialogInterface.OnClickListener {

    public override fun onClick(dialog: DialogInterface, which: Int) {
        this.owner.dismiss()
    }

}
