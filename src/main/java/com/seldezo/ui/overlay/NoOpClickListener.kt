/*
 * Dialog click listener whose onClick ignores both the dialog and the button pressed.
 */
package com.seldezo.ui.overlay

import android.content.DialogInterface

/** Do nothing **/
internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
