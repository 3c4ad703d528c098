package com.seldezo.ui

import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView

/** [TextView] helper for drawing lock icons and coloring text. */
object LockIconHelper {
    /**
     * Returns the text, followed by a lock icon when locked, with the status on a new line.
     *
     * @param view The view being used as a display (used for its text size and colors).
     * @param value The base value to display.
     * @param locked `true` to append a lock icon; `false` to leave it out.
     * @param status The status text to display, or `null` if no status should be displayed.
     */
    @JvmStatic
    fun buildLockedText(view: TextView, value: CharSequence, locked: Boolean, status: CharSequence?): CharSequence {
        if (!locked) {
            // No lock symbol; return the text, possibly with the formatted status.
            val statusText = status ?: return value
            val colors = view.textColors
            // With no color state list, the status is appended uncolored after a newline.
            if (colors == null) {
                val sb = SpannableStringBuilder()
                sb.append(value, "\n", statusText)
                // subSequence returns a new SpannableStringBuilder, so the returned text is
                // independent of sb.
                return sb.subSequence(0, sb.length)
            }
            return ListViewHelper.buildTextAndDescription(
                value,
                statusText,
                "\n",
                1.0f,
                colors.getColorForState(intArrayOf(0), 0)
            )
        }
        // If the lock icon cannot be loaded, just return the base text.
        val lockIcon = createLockIcon(view, "ic_locked", true) ?: return value
        // Append a non-breaking space followed by a placeholder character
        // that is replaced with the lock drawable.
        val me = SpannableStringBuilder()
        me.append(value, "\u00a0x")
        // The span covers only the trailing placeholder character.
        me.setSpan(ImageSpan(lockIcon, ImageSpan.ALIGN_BASELINE), me.length - 1, me.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without status text, return just the locked text.
        val statusText = status ?: return me.subSequence(0, me.length)
        val colors = view.textColors
        if (colors == null) {
            me.append("\n").append(statusText)
            return me.subSequence(0, me.length)
        }
        return ListViewHelper.buildTextAndDescription(
            me.subSequence(0, me.length),
            statusText,
            "\n",
            1.0f,
            colors.getColorForState(intArrayOf(0), 0)
        )
    }

    /**
     * Returns a lock icon drawable for the given view.
     *
     * @param view The view requesting the drawable (used for its text size and color).
     */
    @JvmStatic
    fun getLockIcon(view: TextView): Drawable? = createLockIcon(view, "ic_locked")

    /**
     * Returns a drawable for the given resource name at the text size of the specified view.
     *
     * @param view The view to get the text size and color state list from.
     * @param resourceName The name of the resource to return.
     * @param invert `true` to shift the icon up by a twelfth of its height.
     */
    private fun createLockIcon(view: TextView, resourceName: String, invert: Boolean = false): Drawable? {
        // The text size in pixels, truncated, sets the icon size.
        val textSize = view.textSize.toInt()

        val colors = view.textColors
        val icon = if (colors == null) {
            ImageLoader.helper.getDrawable(resourceName, textSize)
        } else {
            // Color the drawable with the view's enabled and default text colors.
            ImageLoader.helper.getDrawable(resourceName, colors.getColorForState(intArrayOf(android.R.attr.state_enabled), 0), 0, 0, 0, 0,
                colors.getColorForState(intArrayOf(0), 0), textSize
            )
        }

        return icon?.let { drawable ->
            // The icon is inset horizontally by a quarter of its width on each side.
            val hInset = drawable.intrinsicWidth / 4
            // For example, an intrinsic height of 24 gives vInset 2 and bounds 22 high.
            val vInset = if (invert) drawable.intrinsicHeight / 12 else 0
            // A negative `bottom` inset moves the icon up.
            InsetDrawable(drawable, hInset, 0, hInset, -vInset).apply {
                // Bounds are set explicitly because ImageSpan sizes and places the drawable by its
                // bounds.
                setBounds(0, 0, drawable.intrinsicWidth + hInset * 2, drawable.intrinsicHeight - vInset)
            }
        }
    }
}
