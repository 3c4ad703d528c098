/*
 * Abstract base that joins a BaseAdapter with a click listener and adds no members of its own.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.BaseAdapter;

abstract class ClickableListAdapter extends BaseAdapter implements View.OnClickListener {
}
