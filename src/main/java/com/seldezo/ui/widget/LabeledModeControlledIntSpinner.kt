/*
 * Shows an Int choice as a spinner in edit mode and, in display mode, as its label plus its hint
 * when one exists. spinnerCb maps values to positions and supplies labels and hints. Setting it
 * builds the spinner adapter. setEditableValue and formatValue have no effect until it is set.
 */
package com.seldezo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.seldezo.platform.TextUtils
import com.seldezo.ui.EventHub
import com.seldezo.ui.OptionsSpinnerAdapter
import com.seldezo.ui.SpinnerEx
import com.seldezo.ui.profile.ProfileOptions
import net.beltator.R

class LabeledModeControlledIntSpinner : LabeledModeControlledView<Int?, Spinner> {
    /**
     * Null drops the adapter. If an OptionsSpinnerAdapter already exists, it is only notified, so
     * its items are not rebuilt from the new options; only a set with no such adapter fills one.
     */
    var spinnerCb: ProfileOptions? = null
        set(value) {
            field = value
            if (value == null) {
                getEditableView().adapter = null
            } else {
                val adapter = getEditableView().adapter
                if (adapter is OptionsSpinnerAdapter) {
                    adapter.notifyDataSetChanged()
                } else {
                    val newAdapter = OptionsSpinnerAdapter(context, R.layout.spinner_view_item)
                    // Items are added for positions 0 to count-1 in order, so adapter positions
                    // match getPosition results.
                    for (i in 0 until value.count) {
                        newAdapter.add(value.getLabel(i), value.getHint(i))
                    }
                    newAdapter.setDropDownViewResource(R.layout.spinner_drop_item)
                    newAdapter.detailsVisible = true
                    getEditableView().adapter = newAdapter
                }
            }
        }

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.labeled_mode_controlled_int_spinner, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.labeled_mode_controlled_int_spinner, this)
    }

    override fun getDisplayText(): TextView {
        return findViewById(R.id.displayText)
    }

    override fun getClickTarget(): View {
        return findViewById<SpinnerEx>(R.id.adapterView)
    }

    override fun getLabel(): TextView {
        return findViewById(R.id.label)
    }

    override fun getEditableView(): Spinner {
        return findViewById<SpinnerEx>(R.id.adapterView)
    }

    public override fun setEditableValue(value: Int?) {
        val cb = spinnerCb
        // With no options or a null value the spinner keeps its current selection.
        if (cb == null || value == null) return
        getEditableView().setSelection(cb.getPosition(value))
    }

    /**
     * Example: a value at position 2 with label L and an empty hint gives L; with a non-empty
     * hint, label and hint go to EventHub.combine.
     */
    override fun formatValue(value: Int?): CharSequence? {
        var v = value
        val cb = spinnerCb
        // Null here makes the base isEmpty treat the value as empty, so display mode hides the
        // view.
        if (cb == null || v == null) return null
        val i = cb.getPosition(v)
        val name = cb.getLabel(i)
        val detail = cb.getHint(i)
        return if (TextUtils.isEmpty(detail)) name else EventHub.combine(null, name, detail)
    }
}
