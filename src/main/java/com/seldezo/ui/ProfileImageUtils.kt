/*
 * Binds profile fields and pictures to their views. Each field helper first sets the extra
 * callback its widget needs and then calls bindEditableView, which picks edit or display mode, may
 * write the value and may hide the view. The image helpers choose a built-in avatar, a cached
 * profile picture or a generated default. They give it to the view only if the view has no tiles
 * yet, and release their reference afterwards.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.graphics.Rect
import android.widget.TextView
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.AppServices
import com.seldezo.platform.TextUtils
import com.seldezo.ui.profile.ProfileTextSource
import com.seldezo.ui.profile.ProfileOptions
import com.seldezo.ui.widget.LabeledModeControlledButton
import com.seldezo.ui.widget.LabeledModeControlledEditText
import com.seldezo.ui.widget.LabeledModeControlledIntSpinner
import com.seldezo.ui.widget.LabeledModeControlledView
import app.picture.cache.PictureListener
import app.picture.cache.RefCounted

/**
 * Shared utilities for profile views.
 */
object ProfileImageUtils {

    /**
     * Read by ScrollSizeListener: lastRect keeps the rectangle from the last sizing pass, so an
     * unchanged currentRect is skipped.
     */
    interface ProfileImageHost {
        val isActive: Boolean
        val currentRect: Rect
        var lastRect: Rect?
    }

    /**
     * Sets the mode, value and visibility of an editable view.
     */
    @JvmStatic
    fun <T> bindEditableView(
        setVisible: Boolean,
        editable: Boolean,
        value: T?,
        editableView: LabeledModeControlledView<T, *>,
        force: Boolean
    ) {
        editableView.setMode(
            if (editable) LabeledModeControlledView.Mode.EDIT else LabeledModeControlledView.Mode.DISPLAY
        )
        // In edit mode the value is written only when force is set, so a rebind without force
        // leaves the field's current content alone; display mode always receives the value.
        if (force || !editable) {
            editableView.setValue(value)
        }
        // This only hides: passing true never makes a hidden view visible again. 8 is View.GONE.
        if (!setVisible) {
            editableView.setVisibility(8)
        }
    }

    @JvmStatic
    fun bindSpinner(
        setVisible: Boolean,
        editable: Boolean,
        value: Int,
        cb: ProfileOptions,
        spinner: LabeledModeControlledIntSpinner,
        force: Boolean
    ) {
        // The spinner's option callback is reassigned on every bind, before mode and value are
        // set.
        spinner.spinnerCb = cb
        bindEditableView(setVisible, editable, value, spinner, force)
    }

    /**
     * Binds a editable text view with profile-specific behavior.
     */
    @JvmStatic
    fun bindEditableText(
        setVisible: Boolean,
        editable: Boolean,
        defaultValue: String?,
        value: CharSequence?,
        editableView: LabeledModeControlledEditText,
        force: Boolean
    ) {
        // A null or empty value falls back to defaultValue; for example "" with default "Me" is
        // bound as "Me".
        bindEditableView(
            setVisible,
            editable,
            if (!TextUtils.isEmpty(value)) value else defaultValue,
            editableView,
            force
        )
    }

    /**
     * Binds a check button view with profile-specific behavior.
     */
    @JvmStatic
    fun bindCheckButton(
        setVisible: Boolean,
        editable: Boolean,
        value: Array<String>?,
        cb: ProfileTextSource,
        button: LabeledModeControlledButton
    ) {
        button.checkCb = cb
        // Always forced, so the check button's value is replaced even in edit mode.
        bindEditableView(setVisible, editable, value, button, true)
    }

    /**
     * Updates the profile image view.
     */
    @JvmStatic
    fun loadProfileImage(
        contact: app.contacts.ContactItem,
        imageView: ProfileImageView,
        isThemeLight: Boolean,
        events: PictureListener
    ) {
        val client: ClientSession? = AppServices.getClient()
        var image: RefCounted? = null
        // Built-in contacts get a generated image. Other contacts are requested from the image
        // cache with the listener, and then from the fallback cache without one.
        if (contact.isBuiltIn()) {
            image = AvatarBuilder.createContactImage(isThemeLight, contact)
        } else if (client != null) {
            image = client.getImageCache().requestProfile(
                contact.getProfile(), client.getAccount().id, events, null, null
            )
            if (image == null) {
                image = client.getFallbackImageCache().requestProfile(
                    contact.getProfile(), client.getAccount().id, null, null, null
                )
            }
        }
        // A missing client or no image from either source leads to the generated default picture.
        if (image == null) {
            setDefaultProfileImage(contact, imageView, isThemeLight)
            return
        }
        if (!imageView.hasTiles()) {
            imageView.setOnlyTileIcon(image, null)
        }
        // The method's own reference is released whether or not the view took the image; a view
        // that already has tiles keeps them.
        image.release()
    }

    /**
     * Generates and sets the default profile image for the contact.
     */
    @JvmStatic
    fun setDefaultProfileImage(
        contact: app.contacts.ContactItem,
        imageView: ProfileImageView,
        isThemeLight: Boolean
    ) {
        val image: RefCounted = AvatarBuilder.createDefaultImage(contact, isThemeLight)
        if (!imageView.hasTiles()) {
            imageView.setOnlyTileIcon(image, null)
        }
        image.release()
    }

    @JvmStatic
    @SuppressLint("WrongConstant")
    fun setTextOrHide(firstConditionParam: Boolean, textParam: CharSequence?, textView: TextView?, valueView: TextView?) {
        var condition = firstConditionParam
        val text = textParam
        // Text is shown only when the caller allows it and the text is non-empty; otherwise both
        // views become GONE (8). 0 is VISIBLE.
        condition = condition and !TextUtils.isEmpty(text)
        // Either view may be null and is then skipped. When hidden, the value view keeps its old
        // text.
        if (valueView != null) {
            if (condition) {
                valueView.text = text
            }
            valueView.visibility = if (condition) 0 else 8
        }
        if (textView != null) {
            textView.visibility = if (condition) 0 else 8
        }
    }

}
