/*
 * Shows a string array as comma-joined text and, in edit mode, offers a button whose clicks the
 * caller handles. Each constructor inflates the layout, and every view getter finds its child by
 * id, so the getters work only after inflation. setEditableValue does nothing, so the button holds
 * no value; formatValue turns each item into text, through checkCb when one is set.
 */
package com.seldezo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.seldezo.platform.TextUtils
import com.seldezo.ui.profile.ProfileTextSource
import net.beltator.R

class LabeledModeControlledButton : LabeledModeControlledView<Array<String>, Button> {
    /**
     * Supplies display names and the not-set text; when null, items are shown as given and a null
     * or all-blank value formats to null.
     */
    var checkCb: ProfileTextSource? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.labeled_mode_controlled_button, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.labeled_mode_controlled_button, this)
    }

    override fun getDisplayText(): TextView {
        return findViewById(R.id.displayText)
    }

    override fun getClickTarget(): View {
        return findViewById<Button>(R.id.button)
    }

    override fun getLabel(): TextView {
        return findViewById(R.id.label)
    }

    override fun getEditableView(): Button {
        return findViewById(R.id.button)
    }

    public override fun setEditableValue(value: Array<String>?) {}

    /**
     * Does not call super, so only the button's visibility changes and the display text stays
     * visible in edit mode as well.
     */
    override fun applyMode(mode: Mode) {
        when (mode) {
            Mode.EDIT -> getEditableView().visibility = View.VISIBLE
            Mode.DISPLAY -> getEditableView().visibility = View.GONE
        }
    }

    override fun isEmpty(value: Array<String>): Boolean {
        return value.isEmpty()
    }

    /**
     * Blank labels are skipped without a stray separator: items a, b, c where b maps to an empty
     * name give "A, C". If nothing remains, the not-set text is returned, or null without checkCb.
     */
    override fun formatValue(value: Array<String>?): CharSequence? {
        val cb = checkCb
        if (value == null) {
            return if (cb == null) null else cb.notSetText
        }
        val b = StringBuilder()
        for (item in value) {
            var label: String? = item
            if (cb != null) {
                label = cb.getDisplayName(item)
            }
            if (!TextUtils.isEmpty(label)) {
                if (b.length > 0) {
                    b.append(", ")
                }
                b.append(label)
            }
        }
        return if (b.toString().isEmpty()) {
            return if (cb == null) null else cb.notSetText
        } else b.toString()
    }

    public override fun applyValue(value: Array<String>?) {
        super.applyValue(value)
    }

    /**
     * Clicks go to the inner button, not to this layout.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        getEditableView().setOnClickListener(l)
    }
}
