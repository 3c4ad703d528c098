/*
 * An adapter row that shows one footer line of text, built through ContactViews.createLink when a
 * link is set. The row is enabled only when the link is non-blank and the build is not restricted.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.seldezo.platform.BuildInfo
import com.seldezo.platform.TextUtils
import net.beltator.R

/**
 * adapter item for displaying footer text
 */
class FooterTextItem(text: String?, link: String?) : ContactListAdapter.Item {

    private val text: String? = text

    private val link: String? = link

    @SuppressLint("InflateParams")
    override fun getView(view: View?, parent: ViewGroup): View {
        val resultView: TextView
        // Reuses the recycled view only if it is a TextView; otherwise it inflates footer_text
        // without a parent.
        if (view == null || view !is TextView) {
            resultView = LayoutInflater.from(parent.context).inflate(R.layout.footer_text, null) as TextView
        } else {
            resultView = view as TextView
        }

        // A link made only of spaces passes this check and takes the createLink branch, yet
        // isEnabled returns false for it.
        if (TextUtils.isEmpty(link)) {
            resultView.setText(text)
        } else {
            resultView.setText(ContactViews.createLink(text, text, text, null))
        }

        return resultView
    }

    override fun getViewType(): Int {
        // Every footer row reports this same fixed view type, so the adapter can recycle footer
        // rows among themselves.
        return -2
    }

    override fun isEnabled(): Boolean {
        return !link.isNullOrBlank() && !BuildInfo.isRestricted()
    }

    fun getLink(): String? {
        return link
    }
}
