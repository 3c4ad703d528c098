/*
 * A one-item menu dialog for deletion: its only row shows a delete icon with the given text, and
 * tapping it calls confirmDelete on the file's view model, if one is set.
 */
package com.seldezo.ui.settings.notifications

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.seldezo.ui.ImageLoaderFacade
import com.seldezo.ui.MenuDialog
import net.beltator.R

class InfoMenu internal constructor(
    private val text: CharSequence?,
    private val owner: CustomSoundFileViewModel?,
    dismissOnClick: Boolean,
    cancelable: Boolean
) : MenuDialog(dismissOnClick, cancelable) {
    override fun onItemClick(view: View?, position: Int) {
        owner?.confirmDelete()
    }

    override fun onItemBind(view: View?, position: Int) {
        val imageView = view?.findViewById<ImageView>(R.id.info_icon)
        val textView = view?.findViewById<TextView>(R.id.name_text)

        // Binding needs the row view and its text view; the image view may still be null here.
        if (view == null || textView == null) {
            return
        }

        ImageLoaderFacade.helper.setViewImage(imageView, "ic_delete")
        textView.text = text
    }

    override fun getItemCount(): Int {
        return 1
    }
}
