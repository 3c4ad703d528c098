package com.seldezo.ui;

/**
 * An icon by name together with the color it is drawn in (a status icon, for example).
 */
public final class IconSpec {
    private final String label;
    private final IconStyle color;

    private IconSpec(String label, IconStyle color) {
        this.label = label;
        this.color = color;
    }

    public static IconSpec create(String label, IconStyle color) {
        return new IconSpec(label, color);
    }

    /** The icon's name. */
    public String getLabel() {
        return label;
    }

    public IconStyle getColor() {
        return color;
    }
}
