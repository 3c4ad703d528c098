package com.seldezo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * A spinner adapter of options that may carry a detail line: the closed spinner shows an
 * option's text, the open list also its detail (when details are visible), as a smaller secondary
 * line when styled.
 */
public class OptionsSpinnerAdapter extends ArrayAdapter<Object> {
    /** An option: its text and an optional detail. */
    public static class Item {
        public final CharSequence text;
        public final CharSequence detail;

        public Item(CharSequence text, CharSequence detail) {
            this.text = text;
            this.detail = detail;
        }

        @Override
        public String toString() {
            return (text != null) ? text.toString() : "";
        }
    }

    /** Whether the open list shows the options' details. */
    public boolean detailsVisible;

    private boolean styled;

    public OptionsSpinnerAdapter(Context context, int resource) {
        super(context, resource, android.R.id.text1);
    }

    public void addItem(CharSequence text, CharSequence detail) {
        add(new Item(text, detail));
    }

    public void add(CharSequence text, CharSequence detail) {
        add(new Item(text, detail));
    }

    /** Details are shown, as a smaller secondary line. */
    public void setStyled(boolean styled) {
        this.styled = styled;
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        Object item = getItem(position);
        if ((view instanceof TextView) && (item instanceof Item)) {
            Item option = (Item) item;
            boolean showDetail = (detailsVisible || styled) && (option.detail != null) && (option.detail.length() > 0);
            TextView text = (TextView) view;
            if (!showDetail) {
                text.setText(option.text);
            } else if (styled) {
                text.setText(ListUtils.formatTwoLineText(text, option.text, option.detail));
            } else {
                text.setText(option.text + "\n" + option.detail);
            }
        }
        return view;
    }
}
