/*
 * Base activity that binds settings widgets to LiveData sources. Each setup method observes the
 * given title, info, override, enable, show and value LiveData with this activity as lifecycle
 * owner. It hands the widget and the related sources to small observer classes. A leading number
 * picks the behaviour of an observer, as ViewUpdateObserver shows, so one class serves several
 * widgets. Each setup call adds new observers, so calling it twice for one widget binds it twice.
 */
package com.seldezo.ui.settings

import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.seldezo.ui.LockIconHelper
import com.seldezo.ui.SeldezoActivity

open class SettingsActivity : SeldezoActivity() {
    internal fun getTextVisibility(
        text: String?
    ): Boolean {
        // True only for non-null, non-empty text. Text of only spaces still counts as visible.
        return !(text == null || text.isEmpty())
    }

    fun createControlText(
        textView: TextView,
        title: CharSequence?,
        info: CharSequence? = null,
        override: Boolean? = null
    ): CharSequence {
        // A null title becomes empty text and a null override counts as false before
        // LockIconHelper builds the text.
        val text = title ?: ""
        return LockIconHelper.buildLockedText(textView, text, override ?: false, info)
    }

    /** A switch row: the same binding as setupCheckBox. */
    protected fun setupSwitch(
        switch: CompoundButton,
        value: MutableLiveData<Boolean>,
        title: LiveData<String>? = null,
        info: LiveData<String>? = null,
        override: LiveData<Boolean>? = null,
        enable: LiveData<Boolean>? = null,
        onChecked: ((checked: Boolean) -> Unit)? = null
    ) = setupCheckBox(switch, value, title, info, override, enable, onChecked)

    protected fun setupCheckBox(
        checkBox: CompoundButton,
        value: MutableLiveData<Boolean>,
        title: LiveData<String>? = null,
        info: LiveData<String>? = null,
        override: LiveData<Boolean>? = null,
        enable: LiveData<Boolean>? = null,
        onChecked: ((checked: Boolean) -> Unit)? = null
    ) {
        // info is observed only when title is given, so an info source without a title is ignored.
        if (title != null) {
            // The title observer uses kind 0 and receives info. The info observer uses kind 1 and
            // receives title, so each has the other source at hand.
            title.observe(
                this,
                SettingsObserver(0, this, checkBox, info, override)
            )
            if (info != null) {
                info.observe(
                    this,
                    SettingsObserver(1, this, checkBox, title, override)
                )
            }
        }
        // The override observer also receives enable, and the enable observer receives override,
        // so either can see both states.
        if (override != null) {
            override.observe(
                this,
                CheckedTextObserver(this, checkBox, enable, title, info, override)
            )
        }
        if (enable != null) {
            enable.observe(
                this,
                EnabledObserver(0, checkBox, override)
            )
        }
        // Observed on every call, even when no other source is given.
        value.observe(
            this,
            CheckBoxObserver(checkBox, override, value, onChecked)
        )
    }

    protected fun setupView(view: View, show: LiveData<Boolean>? = null, enable: LiveData<Boolean>? = null) {
        // show switches between VISIBLE and GONE (kind 2), and enable sets isEnabled (kind 3). For
        // example, show emitting false hides the view without keeping its space.
        if (show != null) {
            show.observe(
                this,
                ViewUpdateObserver(2, view)
            )
        }
        if (enable != null) {
            enable.observe(
                this,
                ViewUpdateObserver(3, view)
            )
        }
    }

    protected fun setupSpinner(
        spinner: Spinner,
        adapter: SettingsSpinnerAdapter,
        value: MutableLiveData<Int>,
        values: LiveData<List<String>>,
        override: LiveData<Boolean>? = null,
        enable: LiveData<Boolean>? = null
    ) {
        // The adapter is set before any observer is added, so observers that get the current
        // values straight away find it in place.
        spinner.adapter = adapter
        values.observe(
            this,
            SpinnerListObserver(spinner, adapter, enable, override, value)
        )
        value.observe(
            this,
            SpinnerSelectionObserver(0, spinner, adapter, value)
        )
        // Override and enable observers each receive the other LiveData, kinds 0 and 1 here.
        if (override != null) {
            override.observe(
                this,
                SpinnerEnabledObserver(0, spinner, enable, adapter)
            )
        }
        if (enable != null) {
            enable.observe(
                this,
                SpinnerEnabledObserver(1, spinner, override, adapter)
            )
        }
    }

    protected fun setupSeekBar(
        seekBar: SeekBar,
        value: MutableLiveData<Int>,
        previewValue: MutableLiveData<Int>?,
        maxValue: Int,
        override: LiveData<Boolean>? = null,
        enable: LiveData<Boolean>? = null
    ) {
        // The max is set before any progress arrives.
        seekBar.max = maxValue
        // Null when no preview LiveData is given. The listener then gets only value.
        val data: LiveDataSetter? = previewValue?.let { LiveDataSetter(it) }
        // Reads the holder's companion object; the value itself is not used
        val companion = SettingsCompanionHolder.SettingsUtils
        seekBar.setOnSeekBarChangeListener(SeekBarListener(data, value))
        // Progress follows previewValue when given (kind 0), else value (kind 1).
        if (previewValue != null) {
            previewValue.observe(this,
                SeekBarProgressObserver(0, seekBar))
        } else {
            value.observe(this,
                SeekBarProgressObserver(1, seekBar))
        }
        // The EnabledObserver kinds 1 and 2 each receive the other source, as in setupCheckBox.
        if (override != null) {
            override.observe(this,
                EnabledObserver(1, seekBar, enable))
        }
        if (enable != null) {
            enable.observe(this,
                EnabledObserver(2, seekBar, override))
        }
    }

    protected fun setupTextView(
        view: View,
        title: LiveData<String>?,
        info: LiveData<String>? = null,
        show: LiveData<Boolean>? = null,
        override: LiveData<Boolean>? = null,
        enable: LiveData<Boolean>? = null
    ) {
        // A view that is not a TextView is left unbound, with no observers added.
        val textView = view as? TextView
        if (textView == null) {
            return
        }
        if (title != null) {
            title.observe(this, SettingsObserver(2, this, textView, info, override))
        }
        if (show != null) {
            show.observe(this, ViewUpdateObserver(1, textView))
        }
        if (override != null) {
            // SubtitleObserver gets enable, title and info, so the text can be rebuilt from the
            // override state.
            override.observe(this, SubtitleObserver(this, textView, enable, title, info))
        }
        if (enable != null) {
            enable.observe(this, EnabledObserver(3, textView, override))
        }
    }

    protected fun setupLinkTextView(
        view: View,
        title: LiveData<String>,
        callback: (TextView, String?) -> Unit,
        show: LiveData<Boolean>? = null
    ) {
        // Non-TextView views get no observers. show uses ViewUpdateObserver kind 0, which hides
        // the view with GONE.
        val tv = view as? TextView
        if (tv != null) {
            title.observe(this, LinkTextObserver(tv, callback))
            if (show != null) {
                show.observe(this, ViewUpdateObserver(0, tv))
            }
        }
    }

    /**
     * This overload differs by apply, which has no default. Calls without apply reach the
     * MutableLiveData overload above. This one uses SpinnerSelectionObserver kind 1 and
     * SpinnerEnabledObserver kinds 2 and 3.
     */
    protected fun setupSpinner(
        spinner: Spinner,
        adapter: SettingsSpinnerAdapter,
        value: LiveData<Int>,
        values: LiveData<List<String>>,
        override: LiveData<Boolean>? = null,
        enable: LiveData<Boolean>? = null,
        apply: (Int) -> Unit
    ) {
        spinner.adapter = adapter
        values.observe(this, SpinnerObserver(spinner, adapter, enable, override, value, apply))
        value.observe(this, SpinnerSelectionObserver(1, spinner, adapter, value))
        if (override != null) {
            override.observe(this, SpinnerEnabledObserver(2, spinner, enable, adapter))
        }
        if (enable != null) {
            enable.observe(this, SpinnerEnabledObserver(3, spinner, override, adapter))
        }
    }

    protected fun getTextVisibilityLiveData(title: LiveData<String>): LiveData<Boolean> {
        // The result updates only while something observes it. A null or "" title maps to false.
        return Transformations.map(title, ::getTextVisibility)
    }

}
