/*
 * Shows text in a TextView in display mode and in an editable field in edit mode, with an optional
 * prefix. The field is built in code from the layout attributes and added to the inflated
 * container. Focusing the field brings up the keyboard only in edit mode, and leaving edit mode
 * hides it. In display mode an empty value hides the whole view.
 */
package com.seldezo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.seldezo.ui.KeyboardUtils
import net.beltator.R

class LabeledModeControlledEditText : LabeledModeControlledView<CharSequence?, EditText> {
    private lateinit var editText: EditText

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.labeled_mode_controlled_edittext, this)
        // The XML attributes go to the field with the editTextStyle default, so text attributes in
        // the layout style the field.
        editText = AppCompatEditText(context, attrs, R.attr.editTextStyle)
        editText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (getMode() == Mode.EDIT) {
                    KeyboardUtils.showKeyboard(v)
                }
            }
        }
        // A fixed id lets the field be found by id, and Android saves a view's state only if it
        // has an id.
        editText.setId(R.id.dynamic_edit)
        // Zero width with weight 1 lets the field take the remaining width of the container.
        val layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT)
        layoutParams.weight = 1f
        findViewById<LinearLayout>(R.id.editableContainer).addView(editText, layoutParams)
    }

    override fun getDisplayText(): TextView {
        return findViewById(R.id.text)
    }

    override fun getClickTarget(): View {
        return findViewById<LinearLayout>(R.id.editableContainer)
    }

    override fun getLabel(): TextView {
        return findViewById(R.id.label)
    }

    override fun getEditableView(): EditText {
        return editText
    }

    /**
     * Reads the view that matches the current mode: the field's text while editing, otherwise the
     * display text.
     */
    val editedText: CharSequence?
        get() = when (getMode()) {
            Mode.EDIT -> getEditableView().text
            Mode.DISPLAY -> findViewById<TextView>(R.id.text).text
        }

    /**
     * Null hides the prefix; an empty string keeps it visible.
     */
    fun setOptionalPrefixText(value: CharSequence?) {
        findViewById<TextView>(R.id.optionalPrefix).text = value
        if (value == null) {
            findViewById<TextView>(R.id.optionalPrefix).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.optionalPrefix).visibility = View.VISIBLE
        }
    }

    public override fun setEditableValue(value: CharSequence?) {
        getEditableView().setText(value)
    }

    override fun applyMode(mode: Mode) {
        super.applyMode(mode)
        if (mode != Mode.EDIT) {
            KeyboardUtils.hideKeyboard(this)
        }
    }

    public override fun applyValue(value: CharSequence?) {
        super.applyValue(value)
        // Same condition the base applies through isEmpty, since formatValue returns a
        // CharSequence unchanged.
        if ((value == null || value.isEmpty()) && getMode() == Mode.DISPLAY) {
            visibility = View.GONE
        }
    }
}
