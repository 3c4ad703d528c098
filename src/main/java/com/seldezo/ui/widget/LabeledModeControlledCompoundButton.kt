/*
 * Presents a Boolean as a checkbox in edit mode and as yes/no text in display mode, with an
 * optional info icon. applyValue caches the last value in checked. getChecked answers from that
 * cache outside edit mode and from the checkbox while editing, so user changes are read only in
 * edit mode. The android:checked layout attribute can set the checkbox's starting state.
 */
package com.seldezo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.seldezo.core.icons.IconColor
import com.seldezo.core.icons.IconFactory
import com.seldezo.platform.AppServices
import net.beltator.R

class LabeledModeControlledCompoundButton : LabeledModeControlledView<Boolean?, CompoundButton> {
    /**
     * Last applied value, with null stored as false; getChecked reads it only outside edit mode.
     */
    private var checked: Boolean = false

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.labeled_mode_controlled_compound_button, this)
        // Without attributes the checkbox keeps its layout default.
        if (attrs == null) return

        // Initial state comes from android:checked in the layout
        findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked =
            attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false)
    }

    override fun getDisplayText(): TextView {
        return findViewById(R.id.displayText)
    }

    override fun getClickTarget(): View {
        return findViewById<LinearLayout>(R.id.checkboxContainer)
    }

    override fun getLabel(): TextView {
        return findViewById(R.id.label)
    }

    override fun getEditableView(): CompoundButton {
        return findViewById<AppCompatCheckBox>(R.id.checkbox)
    }

    /**
     * A null value leaves the checkbox as it was rather than clearing it.
     */
    public override fun setEditableValue(value: Boolean?) {
        if (value != null) {
            findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = value
        }
    }

    /**
     * On top of the base switch, the label shows only in display mode.
     */
    override fun applyMode(mode: Mode) {
        super.applyMode(mode)
        when (mode) {
            Mode.EDIT -> findViewById<TextView>(R.id.label).visibility = View.GONE
            Mode.DISPLAY -> findViewById<TextView>(R.id.label).visibility = View.VISIBLE
        }
    }

    /**
     * Only true gives the yes string; false and null both give the no string, so the base isEmpty
     * depends only on whether that looked-up text is empty.
     */
    override fun formatValue(value: Boolean?): CharSequence? {
        return AppServices.getLanguage().getString(if (value == true) "button_yes" else "button_no")
    }

    /**
     * Besides the base visibility rule, caches the value for getChecked, turning null into false.
     */
    public override fun applyValue(value: Boolean?) {
        super.applyValue(value)
        checked = value ?: false
    }

    fun getChecked(): Boolean? {
        if (getMode() != Mode.EDIT) {
            return checked
        }
        return findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked
    }

    /**
     * The icon is set even for a null name; a null name then hides the info button.
     */
    fun setInfoButtonImage(imgName: String?, color: IconColor) {
        (IconFactory.setIcon(findViewById(R.id.infoButton), imgName, color))
        if (imgName == null) {
            findViewById<ImageView>(R.id.infoButton).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.infoButton).visibility = View.VISIBLE
        }
    }

    fun setInfoButtonClickListener(listener: View.OnClickListener?) {
        findViewById<ImageView>(R.id.infoButton).setOnClickListener(listener)
    }
}
