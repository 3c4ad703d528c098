package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldezo.core.icons.IconColor;
import com.seldezo.core.icons.IconFactory;

import java.lang.ref.WeakReference;

import net.beltator.R;

/**
 * The rows of the talk screen's action menu (icon, title, an optional detail line and up to two
 * side buttons, menu_button1/menu_button2 behind menu_separator1/menu_separator2) and the link
 * spans of the screens' texts.
 */
public final class Clickify
{
    private Clickify()
    {
    }

    @SuppressLint("ParcelCreator")
    public static class Span extends URLSpan
        {
            /** The listener a span tells of its clicks. */
            public interface Listener extends ViewActionListener
            {
            }

            /** A screen that handles the clicks on its link spans by their value. */
            public interface ClickSpanListener extends ViewActionListener
            {
                void onSpanClicked(String name, View view);

                @Override
                default void onAction(String action, View v)
                {
                    onSpanClicked(action, v);
                }
            }

            Span(ViewActionListener listener, String value, boolean weak)
            {
                // The URL is empty because onClick never opens it. The span serves only to route
                // the click.
                super("");
                if (listener != null)
                {
                    // With weak set, the span does not keep the listener alive. After it is
                    // collected, clicks only invalidate the view.
                    if (weak)
                        weakListener = new WeakReference(listener);
                    else
                        this.listener = listener;
                }
                linkValue = value;
            }

            private String linkValue;
            private ViewActionListener listener;
            private WeakReference weakListener;

            @Override
            public void onClick(View view)
            {
            	ViewActionListener l = listener;
            	if (l == null)
            	{
            		WeakReference w = weakListener;
            		if (w != null)
            			l = (ViewActionListener)w.get();
            	}
                if (l != null)
                    l.onAction(linkValue, view);
                // The view is redrawn after every click, even when no listener is left.
                view.invalidate();
            }
        }

    /** Opens its URL in the app that handles it (the sign-up screen's consent links). */
    public static class LinkListener implements Span.Listener
    {
        private final String url;

        public LinkListener(String url)
        {
            this.url = url;
        }

        @Override
        public void onAction(String action, View v)
        {
            if (TextUtils.isEmpty(url) || (v == null))
                return;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                v.getContext().startActivity(intent);
            }
            catch (android.content.ActivityNotFoundException e)
            {
                // No app opens this link; the click does nothing.
            }
        }
    }

    // ---------------------------------------------------------------- menu rows

    /**
     * A menu row with the given id (none when -1): the icon in the given colour, the title, and
     * hidden detail line, separators and side buttons. A click on the row goes to listener.
     * selected and disabled set the row's state as setup does.
     */
    public static ViewGroup create(Context context, int id, String icon, IconColor color, boolean selected, boolean disabled, CharSequence title, View.OnClickListener listener)
    {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(context, 48));
        row.setPadding(dp(context, 16), 0, dp(context, 8), 0);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (id != -1)
            row.setId(id);

        ImageView iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24));
        iconParams.setMarginEnd(dp(context, 16));
        row.addView(iconView, iconParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(0, dp(context, 8), 0, dp(context, 8));
        TextView titleView = new TextView(context);
        titleView.setTextAppearance(android.R.style.TextAppearance_Medium);
        texts.addView(titleView);
        TextView detailView = new TextView(context);
        detailView.setTextAppearance(android.R.style.TextAppearance_Small);
        detailView.setVisibility(View.GONE);
        texts.addView(detailView);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        row.addView(createSeparator(context, R.id.menu_separator1));
        row.addView(createButton(context, R.id.menu_button1));
        row.addView(createSeparator(context, R.id.menu_separator2));
        row.addView(createButton(context, R.id.menu_button2));

        row.setTag(R.id.menu_check, (color != null) ? color : IconColor.DEFAULT);
        setup(row, icon, selected, disabled, title, listener);
        return row;
    }

    private static View createSeparator(Context context, int id)
    {
        View separator = new View(context);
        separator.setId(id);
        TypedValue divider = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.listDivider, divider, true) && (divider.resourceId != 0))
            separator.setBackgroundResource(divider.resourceId);
        separator.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 1), dp(context, 32)));
        separator.setVisibility(View.GONE);
        return separator;
    }

    private static ImageButton createButton(Context context, int id)
    {
        ImageButton button = new ImageButton(context);
        button.setId(id);
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true) && (background.resourceId != 0))
            button.setBackgroundResource(background.resourceId);
        else
            button.setBackground(null);
        button.setFocusable(false);
        button.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));
        button.setVisibility(View.GONE);
        return button;
    }

    private static int dp(Context context, int value)
    {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets up a menu row or button: icon and text (either may be null and is then left as it is),
     * selected and disabled state, and what a click does.
     */
    public static void setup(View view, String icon, boolean selected, boolean disabled, CharSequence text, View.OnClickListener click)
    {
        if (view == null)
            return;
        if (icon != null)
            setIconName(view, icon);
        if (text != null)
            setTitle(view, text);
        view.setSelected(selected);
        view.setEnabled(!disabled);
        if (click != null)
        {
            view.setClickable(true);
            view.setOnClickListener(click);
        }
    }

    /**
     * Which rows end a section: a row that starts one draws the list divider above it, one that
     * ends one below it.
     */
    public static void configure(View item, boolean sectionStart, boolean sectionEnd)
    {
        if (item == null)
            return;
        int top = 0;
        int bottom = 0;
        if (sectionStart || sectionEnd)
        {
            int gap = dp(item.getContext(), 8);
            top = sectionStart ? gap : 0;
            bottom = sectionEnd ? gap : 0;
        }
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams)
        {
            ((ViewGroup.MarginLayoutParams)lp).topMargin = top;
            ((ViewGroup.MarginLayoutParams)lp).bottomMargin = bottom;
            item.setLayoutParams(lp);
        }
    }

    /** The row's (or button's) title; it is also the description for accessibility. */
    public static void setTitle(View item, CharSequence title)
    {
        TextView titleView = findText(item, 0);
        if (titleView != null)
            titleView.setText(title);
        if (item != null)
            item.setContentDescription(title);
    }

    /** The text of a row or button (same as setTitle). */
    public static void setText(View item, CharSequence text)
    {
        setTitle(item, text);
    }

    /** The row's second line; an empty text hides it. */
    public static void setDetail(View item, CharSequence detail)
    {
        TextView detailView = findText(item, 1);
        if (detailView == null)
            return;
        detailView.setText(detail);
        detailView.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
    }

    /** Replaces the row's icon, drawn in the colour the row was created with. */
    public static void setIconName(View item, String icon)
    {
        if (item instanceof ImageView)
        {
            IconFactory.setImageIcon(item, icon);
            return;
        }
        ImageView iconView = findIcon(item);
        if (iconView != null)
        {
            Object color = item.getTag(R.id.menu_check);
            iconView.setImageDrawable(IconFactory.getIcon(icon, (color instanceof IconColor) ? (IconColor)color : IconColor.DEFAULT));
            return;
        }
        if (item instanceof TextView)
            IconFactory.setButtonIcon((TextView)item, icon);
    }

    /**
     * Shows (checkable) or hides the row's check mark and sets it. The row is the check itself or
     * holds one.
     */
    public static void setChecked(View item, boolean checkable, boolean checked)
    {
        View check = findCheck(item);
        if (check == null)
            return;
        if (check != item)
            check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        ((Checkable)check).setChecked(checkable && checked);
    }

    private static View findCheck(View view)
    {
        if (view instanceof Checkable)
            return view;
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                View found = findCheck(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static ImageView findIcon(View view)
    {
        if (!(view instanceof ViewGroup))
            return null;
        ViewGroup group = (ViewGroup)view;
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            // The side buttons are ImageViews too; the icon is the first plain one.
            if ((child instanceof ImageView) && !(child instanceof ImageButton))
                return (ImageView)child;
        }
        return null;
    }

    /** The index-th text of the row in layout order (0 the title, 1 the detail line). */
    private static TextView findText(View view, int index)
    {
        if (view instanceof TextView)
            return (index == 0) ? (TextView)view : null;
        int[] left = { index };
        return findText(view, left);
    }

    private static TextView findText(View view, int[] left)
    {
        if ((view instanceof TextView) && !(view instanceof CompoundButton))
        {
            if (left[0] == 0)
                return (TextView)view;
            left[0]--;
            return null;
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                TextView found = findText(group.getChildAt(i), left);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
