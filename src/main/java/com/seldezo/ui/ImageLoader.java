package com.seldezo.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * The app's icon loading under the name most screens use: named icons as drawables (optionally
 * styled and size-limited) and icons put on views. It is ImageLoaderFacade; every method passes
 * straight to it.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** The loader itself, for callers that keep a reference to it. */
    public static final ImageLoaderFacade helper = ImageLoaderFacade.INSTANCE;

    public static ImageLoaderFacade get() {
        return ImageLoaderFacade.INSTANCE;
    }

    public static Drawable get(String iconName) {
        return ImageLoaderFacade.loadDrawable(iconName);
    }

    public static Drawable get(String iconName, IconStyle style) {
        return ImageLoaderFacade.loadDrawableStyled(iconName, style);
    }

    public static Drawable getSized(String iconName, IconStyle style, int maxSize) {
        return ImageLoaderFacade.loadDrawableWithFlags(iconName, style, maxSize);
    }

    public static Drawable loadDrawable(String iconName) {
        return ImageLoaderFacade.loadDrawable(iconName);
    }

    public static Drawable loadDrawableStyled(String iconName, IconStyle style) {
        return ImageLoaderFacade.loadDrawableStyled(iconName, style);
    }

    public static Drawable loadDrawableWithFlags(String iconName, IconStyle style, int maxSize) {
        return ImageLoaderFacade.loadDrawableWithFlags(iconName, style, maxSize);
    }

    public static boolean isDrawableReady(Drawable drawable) {
        return ImageLoaderFacade.isDrawableReady(drawable);
    }

    public static boolean applyViewText(View view, String iconName) {
        return ImageLoaderFacade.applyViewText(view, iconName);
    }

    public static boolean applyTextStyle(View view, String iconName, IconStyle style) {
        return ImageLoaderFacade.applyTextStyle(view, iconName, style);
    }

    /** Puts the styled icon on an image view (or as the view's image). */
    public static boolean setImage(View view, String iconName, IconStyle style) {
        return ImageLoaderFacade.applyTextStyle(view, iconName, style);
    }

    public static boolean applyViewTextStyled(View view, String iconName, IconStyle style, int maxSize) {
        return ImageLoaderFacade.applyViewTextStyled(view, iconName, style, maxSize);
    }

    public static boolean applyTextStyledWithFlags(TextView textView, String iconName, IconStyle style, int maxSize) {
        return ImageLoaderFacade.applyTextStyledWithFlags(textView, iconName, style, maxSize);
    }
}
