/*
 * Dialog button listener that dismisses the wrapped ButtonAction on any click, whichever button
 * was pressed.
 */
package com.seldezo.ui

import android.content.DialogInterface

private class ConfirmClickListener constructor(private val dialog: ButtonAction) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        dialog.dismiss()
    }

}
