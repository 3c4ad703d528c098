/*
 * Builds a label for a TextView from its text, an optional lock icon and an optional second line.
 * The lock icon is sized from the view's text size and tinted from its text colors. buildLabel
 * asks createLockIcon for the icon and attaches it to a placeholder character through an
 * ImageSpan. When the view has text colors, a second line is joined through
 * ListViewHelper.buildTextAndDescription in the non-enabled color. If no icon can be made, a
 * locked label falls back to the plain content and drops the second line.
 */
package com.seldezo.ui

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.TextView
import com.seldezo.core.icons.IconFactory

object LockedIconTextBuilder {

    /**
     * Returns null when IconFactory gives no icon. Otherwise it returns an InsetDrawable whose
     * bounds are set here, because ImageSpan uses those bounds to size the image.
     */
    private fun createLockIcon(view: TextView, resName: String, isCompositeIcon: Boolean): Drawable? {
        val textSize = view.textSize.toInt()
        val textColors: ColorStateList? = view.textColors
        val icon: Drawable?
        if (textColors == null) {
            icon = IconFactory.getIcon(resName, textSize)
        } else {
            val stateEnabled = intArrayOf(android.R.attr.state_enabled)
            // This state set has no state_enabled, so it picks the color for the non-enabled
            // state. The 0 passed beside it is the fallback color.
            val stateDisabled = intArrayOf(0)
            val baseColor = textColors.getColorForState(stateEnabled, 0)
            val baseColorDisabled = textColors.getColorForState(stateDisabled, 0)
            icon = IconFactory.getColoredIcon(
                    resName, baseColor, 0, 0, 0, 0, baseColorDisabled, textSize)
        }
        icon ?: return null

        // Composite icons lose a twelfth of their height at the bottom through a negative inset.
        // For a 48×48 icon, textHeight is 4, each side gets a 12 px inset, and the bounds come to
        // 72×44.
        val textHeight = if (isCompositeIcon) icon.intrinsicHeight / 12 else 0
        val horizontalOffset = icon.intrinsicWidth / 4
        val drawable = InsetDrawable(icon, horizontalOffset, 0, horizontalOffset, -textHeight)
        drawable.setBounds(0, 0, horizontalOffset * 2 + icon.intrinsicWidth, icon.intrinsicHeight - textHeight)
        return drawable
    }

    @JvmStatic
    fun getLockIcon(view: TextView): Drawable? = createLockIcon(view, "ic_locked", false)

    fun buildLabel(view: TextView, content: CharSequence, isLocked: Boolean, secondaryText: CharSequence?): CharSequence {
        val display: CharSequence
        if (isLocked) {
            val lock = createLockIcon(view, "ic_locked", true)
            display = lock?.let {
                val sb = SpannableStringBuilder()
                sb.append(content)
                // The non-breaking space keeps the icon on the same line as the last word. The "x"
                // is only the character the image span draws over.
                sb.append("\u00A0").append("x")
                // The span covers just the last character, the "x".
                sb.setSpan(ImageSpan(lock, ImageSpan.ALIGN_BASELINE), sb.length - 1, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                if (secondaryText == null) {
                    sb.subSequence(0, sb.length)
                } else {
                    val colors = view.textColors
                    if (colors == null) {
                        sb.append("\n").append(secondaryText)
                        sb.subSequence(0, sb.length)
                    } else {
                        // The locked text, icon span included, becomes the first line, and the
                        // secondary text follows after a newline.
                        ListViewHelper.buildTextAndDescription(sb.subSequence(0, sb.length), secondaryText, "\n", 1f, colors.getColorForState(intArrayOf(0), 0))
                    }
                }
            } ?: content
        } else if (secondaryText != null) {
            // Unlocked labels with secondary text get the same two-line layout, without an icon.
            val colors = view.textColors
            if (colors == null) {
                val sb = SpannableStringBuilder()
                sb.append(content)
                sb.append("\n")
                sb.append(secondaryText)
                display = sb.subSequence(0, sb.length)
            } else {
                display = ListViewHelper.buildTextAndDescription(content, secondaryText, "\n", 1f, colors.getColorForState(intArrayOf(0), 0))
            }
        } else {
            display = content
        }
        return display
    }
}
