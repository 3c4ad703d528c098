/*
 * Shows a screen of third-party license notices. onCreate sets the layout before calling
 * updateLocalization, so the text view exists when updateLocalization writes to it. The text is a
 * localized introduction, followed for each library entry by a bold name heading and that
 * library's license text read from assets.
 */
package com.seldezo.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MenuItem
import com.seldezo.client.core.Analytics
import com.seldezo.platform.AppGlobals
import kotlinx.android.synthetic.main.activity_third_party_info.thirdPartyInfoText
import net.beltator.R

class ThirdPartyInfoActivity : SeldezoActivity() {

    companion object {
        /**
         * Each entry pairs a display name with an asset path, which is read by
         * ListUtils.readAsset.
         */
        private val licenses = arrayOf(
            arrayOf<String>("Speex", "lic/speex"),
            arrayOf<String>("Opus", "lic/opus"),
            arrayOf<String>("OpenSSL", "lic/openssl"),
            arrayOf<String>("ZXing and android-quick-response-code", "lic/qrcode"),
            arrayOf<String>("SoundTouch", "lic/soundtouch"),
            arrayOf<String>("WebRTC", "lic/webrtc"),
            arrayOf<String>("RNNoise", "lic/rnnlib"),
            arrayOf<String>("SpeexDSP", "lic/speexdsp")
        )
    }

    fun updateLocalization() {
        val strs = AppGlobals.getDeviceInfo()
        title = strs.formatName("options_third_party_info")
        val builder = SpannableStringBuilder()
        builder.append(strs.formatName("third_party_info_text"))
        for (text in licenses) {
            val pos = builder.length
            builder.append("\n\n\n").append(text[0]).append("\n")
            // The span runs from pos, before the blank lines, to just after the name's newline, so
            // only the heading block is bold. INCLUSIVE_EXCLUSIVE keeps the license text appended
            // at its end unbolded.
            builder.setSpan(StyleSpan(Typeface.BOLD), pos, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val lic = ListUtils.readAsset(text[1])
            // If a license asset cannot be read, only its heading is shown.
            if (lic != null) builder.append(lic)
        }
        thirdPartyInfoText.text = builder.subSequence(0, builder.length)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_party_info)
        updateLocalization()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The home button closes the screen, and any other item is left to the default
            // handling.
            android.R.id.home -> {
                finish()
                true
            }
            else -> false
        }

    override fun onResume() {
        super.onResume()
        Analytics.getTracker().trackScreenView("/Acknowledgements")
    }
}
