/*
 * Static helpers that bind profile values into mode-controlled widgets, load contact pictures into
 * a ProfileImageView and report picture changes to analytics. Every widget binder goes through
 * bindEditableView. That method sets edit or display mode, decides whether the value is written,
 * and hides the view when state is false. Image loading tries an avatar, then two caches, then a
 * default, and releases each RefCounted it gets.
 */
package com.seldezo.ui

import android.view.View
import android.widget.TextView
import app.contacts.ContactItem
import app.picture.cache.PictureListener
import app.picture.cache.RefCounted
import com.seldezo.client.core.ServiceLocator
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.analytics.SignInEvent
import com.seldezo.platform.MediaUtils
import com.seldezo.ui.profile.ProfileOptions
import com.seldezo.ui.profile.ProfileTextSource
import com.seldezo.ui.widget.LabeledModeControlledButton
import com.seldezo.ui.widget.LabeledModeControlledEditText
import com.seldezo.ui.widget.LabeledModeControlledIntSpinner
import com.seldezo.ui.widget.LabeledModeControlledView
import com.seldezo.ui.widget.LabeledModeControlledView.Mode

object ProfileEditBinder {

    @JvmStatic
    fun <T> bindEditableView(
        state: Boolean,
        editMode: Boolean,
        value: T?,
        editableView: LabeledModeControlledView<T, *>,
        strict: Boolean
    ) {
            // In edit mode with strict false the value is not written, so the view keeps what it
            // holds. Display mode and strict always write.
            editableView.setMode(if (editMode) Mode.EDIT else Mode.DISPLAY)
            if (strict || !editMode)
                editableView.setValue(value)
        // This only hides the view. Nothing here sets it visible again, so a view hidden once
        // stays GONE unless other code shows it.
        if (!state)
            editableView.setVisibility(View.GONE)
    }

    /**
     * A non-empty hint wins over defaultText. For example, hint "" with defaultText "abc" binds
     * "abc".
     */
    @JvmStatic
    fun bindEditableText(
        state: Boolean,
        editMode: Boolean,
        defaultText: String?,
        hint: CharSequence?,
        editableView: LabeledModeControlledEditText,
        strict: Boolean
    ) = bindEditableView(
        state = state,
        editMode = editMode,
        value = (if (!MediaUtils.isEmpty(hint)) hint else defaultText),
        editableView = editableView,
        strict = strict
    )

    @JvmStatic
    fun bindCheckButton(
        state: Boolean,
        editMode: Boolean,
        selection: Array<String>,
        cb: ProfileTextSource,
        button: LabeledModeControlledButton
    ) {
        button.checkCb = cb
        // Check buttons are always bound strictly, so the selection is written even in edit mode.
        bindEditableView(
            state = state,
            editMode = editMode,
            value = selection,
            editableView = button,
            strict = true
        )
    }

    @JvmStatic
    fun bindSpinner(
        state: Boolean,
        editMode: Boolean,
        value: Int,
        cb: ProfileOptions,
        spinner: LabeledModeControlledIntSpinner,
        strict: Boolean
    ) {
        spinner.spinnerCb = cb
        bindEditableView(
            state = state,
            editMode = editMode,
            value = value,
            editableView = spinner,
            strict = strict
        )
    }

    @JvmStatic
    fun bindLabels(
        state: Boolean,
        label: CharSequence?,
        container: TextView?,
        textView: TextView?
    ) {
        // The label and its container show only when state is true and label is non-empty. For
        // example, state true with an empty label hides both and leaves the old text in place.
        val shl = state && !MediaUtils.isEmpty(label)
        textView?.let {
            if (shl)
                it.text = label
            it.visibility = if (shl) View.VISIBLE else View.GONE
        }
        container?.visibility = if (shl) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun loadContactImage(
        contact: ContactItem,
        imageView: ProfileImageView,
        isThemeLight: Boolean,
        events: PictureListener) {
        var large : RefCounted? = null
        val client = SeldezoBase.get().getClient()
        // Active contacts get a generated avatar. Others first query the large image cache with
        // events as listener, then fall back to the audio input source without a listener.
        if (contact.isActive()) {
            large = AvatarBuilder.createContactImage(isThemeLight, contact)
        } else {
            large = client.getLargeImageCache().requestProfile(
                    contact.getHistory(),
                    client.getAccount().networkUrl,
                    events,
                    null,
                    null)
            if (large == null) {
                large = client.getAudioInput().requestProfile(
                        contact.getHistory(),
                        client.getAccount().networkUrl,
                        null,
                        null,
                        null)
            }
        }
        if (large == null) {
            setDefaultImage(contact, imageView, isThemeLight)
        } else {
            // An existing tile is kept. The loaded reference is released whether or not it was
            // used.
            if (!imageView.hasTiles()) {
                imageView.setOnlyTileIcon(large, null)
            }
            large.release()
        }
    }

    @JvmStatic
    fun setDefaultImage(contact: ContactItem, imageView: ProfileImageView, isThemeLight: Boolean) {
        val icon = AvatarBuilder.createDefaultImage(contact, isThemeLight)
        if (!imageView.hasTiles())
            imageView.setOnlyTileIcon(icon, null)
        // The default icon is released after use, as in loadContactImage.
        icon.release()
    }

    @JvmStatic
    fun trackPictureAdded(source: ImageSource?, removed: Boolean) {
        when (source) {
            // DELETED and null send nothing. Other sources map to "camera" or "library", and any
            // other value to an empty string. type is 1 when removed is true, else 0.
            ImageSource.DELETED, null -> {}
            else -> {
                val callHandler = ServiceLocator.getCallHandler()
                val event = BasicAnalyticsEvent("profile_picture_added").apply {
                    putProperty("source", when(source) {
                        ImageSource.FROM_CAMERA -> "camera"
                        ImageSource.FROM_LIBRARY -> "library"
                        else -> ""
                    })
                    putProperty("type", if (removed) 1 else 0)
                }
                callHandler.send(SignInEvent(event))
            }
        }
    }

}
