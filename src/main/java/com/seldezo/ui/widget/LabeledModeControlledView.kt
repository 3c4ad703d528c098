/*
 * Base for a labelled field that switches between read-only text and an editable widget. setValue
 * passes a value to formatValue for the display text, to setEditableValue for the widget, then to
 * applyValue for visibility. setMode stores the mode and lets applyMode toggle the views.
 * Subclasses supply the views and may override formatting and both apply hooks. Only the mode is
 * kept across instance-state saving, not the value.
 */
package com.seldezo.ui.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

@Suppress("LeakingThis")
abstract class LabeledModeControlledView<T, V : View> : LinearLayout, ValueDisplay<T> {
    enum class Mode {
        EDIT, DISPLAY
    }

    /**
     * Starts in display mode; change it only through setMode so applyMode runs.
     */
    private var mode: Mode = Mode.DISPLAY

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    abstract fun getDisplayText(): TextView
    protected abstract fun getClickTarget(): View
    abstract fun getLabel(): TextView
    abstract fun getEditableView(): V

    protected abstract fun setEditableValue(value: T?)

    fun getMode() : Mode {
        return mode
    }

    fun setLabelText(text: CharSequence?) {
        getLabel().text = text
    }

    /**
     * The display text is filled even in edit mode, so a later switch to display mode shows the
     * current value.
     */
    fun setValue(value: T?) {
        getDisplayText().text = formatValue(value)
        setEditableValue(value)
        applyValue(value)
    }

    /**
     * Stored before applyMode so overrides that call getMode see the new mode.
     */
    fun setMode(value: Mode) {
        mode = value
        applyMode(value)
    }

    /**
     * Display mode hides only the click target, not the editable view, so the editable view must
     * be the target or sit inside it to disappear.
     */
    protected open fun applyMode(mode: Mode) {
        when (mode) {
            Mode.EDIT -> {
                getEditableView().visibility = View.VISIBLE
                getClickTarget().visibility = View.VISIBLE
                getDisplayText().visibility = View.GONE
            }
            Mode.DISPLAY -> {
                getDisplayText().visibility = View.VISIBLE
                getClickTarget().visibility = View.GONE
            }
        }
    }

    // In display mode the whole view is hidden when there is nothing to show
    protected open fun applyValue(value: T?) {
        // Uses the mode at call time; a later setMode does not recompute this visibility.
        if (mode == Mode.DISPLAY && (value == null || isEmpty(value))) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
    }

    /**
     * Example: a non-null value whose toString is empty formats to empty text and counts as empty.
     */
    override fun isEmpty(value: T) : Boolean {
        val text = formatValue(value)
        return text == null || text.isEmpty()
    }

    /**
     * CharSequence values are returned as is and other values through toString; subclasses
     * override this for labels.
     */
    override fun formatValue(value: T?): CharSequence? {
        return if (value == null) {
            null
        } else if (value is CharSequence) {
            value
        } else {
            value.toString()
        }
    }

    /**
     * Only the mode is saved alongside the parent state.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val s = SavedState(superState)
        s.mode = mode
        return s
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.getSuperState())
        // Goes through setMode so view visibility is reapplied, not just the field set.
        setMode(state.mode)
    }

    class SavedState : BaseSavedState {
        var mode: Mode = Mode.DISPLAY

        constructor(superState: Parcelable?) : super(superState)
        @Suppress("DEPRECATION")
        constructor(parcel: Parcel) : super(parcel) {
            // Reads in the order writeToParcel writes: parent state, then the mode.
            mode = parcel.readSerializable() as Mode
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeSerializable(mode)
        }

        private class SavedStateCreator : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which the Parcelable machinery looks up
             * by name.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = SavedStateCreator()
        }
    }
}
