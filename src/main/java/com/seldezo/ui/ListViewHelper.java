package com.seldezo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.UUID;

/**
 * ListUtils under the name the list and dialog screens use, with the names those screens give to
 * some of its calls.
 */
public class ListViewHelper extends ListUtils {
    protected ListViewHelper() {
    }

    public static ContactListAdapter getAdapter(AdapterView<?> list) {
        return getItemAdapter(list);
    }

    /**
     * Opens the send-location screen for the contact (SendLocationActivity finds it by id); the
     * provider is the screen that asked (SeldezoActivity.sendLocation).
     */
    public static void showLocationPrompt(Activity activity, app.contacts.Contact contact, ActivityProvider provider) {
        if ((activity == null) || (contact == null))
            return;
        Intent intent = new Intent(activity, SendLocationActivity.class);
        intent.putExtra("contactId", contact.getId());
        startActivitySafe(activity, intent);
    }

    public static ContactListAdapter getContactAdapter(AdapterView<?> list) {
        return getItemAdapter(list);
    }

    public static CharSequence formatStyled(CharSequence text, String placeholder, CharSequence value, int style) {
        return replaceStyled(text, placeholder, value, style);
    }

    public static CharSequence replaceWithStyledLink(CharSequence text, String placeholder, CharSequence value, int style) {
        return replaceStyled(text, placeholder, value, style);
    }

    public static CharSequence formatLink(CharSequence text, String placeholder, CharSequence value, int style) {
        return replaceStyled(text, placeholder, value, style);
    }

    public static CharSequence highlight(CharSequence text, String placeholder, CharSequence value, int style) {
        return replaceStyled(text, placeholder, value, style);
    }

    public static CharSequence buildTextAndDescription(CharSequence text, CharSequence description, String separator, float relativeSize, int color) {
        return formatTwoLineText(text, description, separator, relativeSize, color);
    }

    public static void setupDialog(Dialog dialog, boolean adjustResize) {
        setDialogTag(dialog, adjustResize);
    }

    public static void styleDialog(Dialog dialog, boolean adjustResize) {
        setDialogTag(dialog, adjustResize);
    }

    public static void applyDialogTheme(Dialog dialog, boolean adjustResize) {
        setDialogTag(dialog, adjustResize);
    }

    public static void releaseActivity(Activity activity) {
        releaseActivityViews(activity);
    }

    /**
     * Styles a row that a menu takes from a layout (the talk options' spinner rows) like the
     * menu's own rows: textStyle is the text appearance of the row's texts (-1 leaves them as they
     * are) and background the row's background color (0 lets the menu's background show).
     */
    public static void applyItemStyle(View view, int textStyle, int background) {
        if (view == null)
            return;
        view.setBackgroundColor(background);
        if (textStyle != -1)
            applyTextAppearance(view, textStyle);
    }

    private static void applyTextAppearance(View view, int style) {
        if (view instanceof TextView) {
            ((TextView) view).setTextAppearance(style);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                applyTextAppearance(group.getChildAt(i), style);
        }
    }

    /**
     * What ImagePickActivity asks of the screen that wants an image: where the image may come
     * from, the extra menu options (such as delete), the size limit, and where the picked image
     * or an error goes.
     */
    public interface ImageSourceCallback {
        Activity getActivity();

        CharSequence getTitle();

        PhotoSource getType();

        /** True when the library may not be offered (camera only). */
        default boolean isCameraOnly() {
            return false;
        }

        int getExtraOptionCount();

        CharSequence getExtraOptionTitle(int index);

        Drawable getExtraOptionIcon(int index);

        void onExtraOptionSelected(int index);

        int getMaxImageSize();

        boolean onImagePicked(Bitmap image, boolean fromCamera, long orientation);

        void showError(CharSequence text);

        default void onPickFailed() {
        }

        default void attachMenu(DialogHolder menu) {
        }

        default void detachMenu(DialogHolder menu) {
        }
    }

    /** Kept from showImagePicker until the started ImagePickActivity takes it. */
    private static ImageSourceCallback imageSource;

    /**
     * Opens ImagePickActivity for the callback. existingCameraResult is the result key of the
     * camera screen that opens the picker (null otherwise), so the image goes back to it;
     * profileMode makes the camera and preview screens work for a profile picture.
     */
    public static void showImagePicker(Context context, ImageSourceCallback callback, String existingCameraResult, boolean profileMode) {
        if ((context == null) || (callback == null))
            return;
        imageSource = callback;
        Intent intent = new Intent(context, ImagePickActivity.class);
        intent.putExtra("cameraResult", UUID.randomUUID().toString());
        if (existingCameraResult != null)
            intent.putExtra("existingCameraResult", existingCameraResult);
        intent.putExtra("profileMode", profileMode);
        // A camera-only source gets a capture screen without the library button.
        intent.putExtra("profileOnly", callback.isCameraOnly());
        if (!startActivitySafe(context, intent))
            imageSource = null;
    }

    /** The callback given to showImagePicker, once: a recreated picker finds it under its key. */
    public static ImageSourceCallback getImageSource() {
        ImageSourceCallback source = imageSource;
        imageSource = null;
        return source;
    }
}
