package com.seldezo.ui;

/**
 * How an avatar is drawn (dark background, round, border width and inset). AvatarBuilder hands it
 * to the image loader as the request's tag and rebuilds the image with it when the picture
 * arrives.
 */
final class ImageOptions {
    private final boolean dark;
    private final boolean circle;
    private final float borderWidth;
    private final float borderInset;

    ImageOptions(boolean dark, boolean circle, float borderWidth, float borderInset) {
        this.dark = dark;
        this.circle = circle;
        this.borderWidth = borderWidth;
        this.borderInset = borderInset;
    }

    boolean isDark() {
        return dark;
    }

    boolean isCircle() {
        return circle;
    }

    float getBorderWidth() {
        return borderWidth;
    }

    float getBorderInset() {
        return borderInset;
    }
}
