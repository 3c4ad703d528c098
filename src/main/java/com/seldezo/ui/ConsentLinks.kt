package com.seldezo.ui

import com.seldezo.platform.UtmLinks

/**
 * The links of the sign-up consent text: the parts between '#' markers, in order, are the terms
 * of service (0) and the privacy policy (1). Each gives its label and the page it opens, tagged as
 * opened from the sign-up screen; any further part stays plain text (null).
 */
object ConsentLinks : (Int, String) -> Pair<CharSequence, String>? {

    private val pages = arrayOf("http://messenger.example/tos.htm", "http://messenger.example/privacy.htm")

    override fun invoke(index: Int, label: String): Pair<CharSequence, String>? {
        if (index < 0 || index >= pages.size) return null
        return Pair(label, UtmLinks.addUtmParams(pages[index], "signup_consent"))
    }
}
