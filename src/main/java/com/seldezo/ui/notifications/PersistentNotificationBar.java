package com.seldezo.ui.notifications;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldezo.ui.SlidingLinearLayout;
import com.seldezo.ui.messages.AppMessage;

/**
 * The bar at the top of the main screen that shows the active persistent message (its title and
 * text); a tap opens the message's screen. show(null) slides it away.
 */
public final class PersistentNotificationBar {
    private final SlidingLinearLayout layout;
    private final TextView title;
    private final TextView text;
    private AppMessage shown;

    public PersistentNotificationBar(SlidingLinearLayout layout) {
        this.layout = layout;
        Context context = layout.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        title = new TextView(context);
        title.setTextAppearance(android.R.style.TextAppearance_Medium);
        text = new TextView(context);
        text.setTextAppearance(android.R.style.TextAppearance_Small);
        layout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOnClickListener(v -> open());
    }

    public void show(AppMessage message) {
        shown = message;
        if (message == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        CharSequence titleText = message.getTitle();
        CharSequence bodyText = message.getText();
        title.setText(titleText);
        title.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        text.setText(bodyText);
        text.setVisibility(TextUtils.isEmpty(bodyText) ? View.GONE : View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
    }

    private void open() {
        AppMessage message = shown;
        if (message == null) {
            return;
        }
        Intent intent = message.getIntent();
        if (intent != null) {
            layout.getContext().startActivity(intent);
        }
    }
}
