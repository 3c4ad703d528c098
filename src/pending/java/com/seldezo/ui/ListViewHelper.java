package com.seldezo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;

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
}
