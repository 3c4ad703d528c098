/*
 * Declares what a factory supplies for a contact popup: it creates an icon, a view and a
 * container, and binds a container or a view, with a large-icon flag.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public interface ContactItemFactory {
    Drawable createIcon(ViewPopupController host);
    View createView(ViewPopupController host, View customView);
    ViewGroup createContainer(ViewPopupController host, boolean largeIcon);
    void bindContainer(ViewGroup container, ViewPopupController host, boolean largeIcon);
    void bindView(ViewPopupController host, View view, boolean largeIcon);
}
