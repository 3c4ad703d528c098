/*
 * Base activity for screens built around one list, whose layout is inflated only when first
 * needed. getListView, setListAdapter and onRestoreInstanceState all call ensureContentView, so
 * the views exist before use. Each content change looks up the list and its optional empty-text
 * view by framework ids and wires the click listener. The adapter is kept in a field so it can be
 * attached again when the content is replaced.
 */
package com.seldezo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldezo.client.core.ClientLog;

import net.beltator.R;

public abstract class ActionBarListActivity extends SeldezoActivity {

    protected ListViewEx listView;
    protected TextView emptyTextView;
    /**
     * Stored even when the list is missing, so onContentChanged can attach it to a later list.
     */
    protected ContactListAdapter listAdapter;

    public ListViewEx getListView() {
        ensureContentView();
        return listView;
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean contentInitialized = false;

    public void setListAdapter(ContactListAdapter adapter) {
        // Serializes concurrent adapter swaps so the field and the list's adapter stay matched.
        synchronized (this) {
            ensureContentView();
            listAdapter = adapter;
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    private void ensureContentView() {
        if (listView != null) {
            return;
        }

        // setContentView triggers onContentChanged, which fills listView. On failure listView
        // stays null, which is why setListAdapter checks it.
        try {
            setContentView(R.layout.activity_list);
        } catch (Throwable ex) {
            ClientLog.error("Can't start a list activity", ex);
            finish();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The cast throws ClassCastException if the view with this id is a plain ListView and not
        // a ListViewEx.
        listView = (ListViewEx) findViewById(android.R.id.list);
        emptyTextView = (TextView) findViewById(android.R.id.text1);
        if (listView == null) {
            throw new RuntimeException(
                "Your content must have a ListView whose id attribute is " +
                "'android.R.id.list'");
        }
        if (emptyTextView != null) {
            listView.setEmptyView(emptyTextView);
        }
        listView.setOnItemClickListener(itemClickListener);
        // The first content change has no stored adapter to attach; later replacements reattach
        // the one kept in listAdapter.
        if (contentInitialized) {
            setListAdapter(listAdapter);
        }
        // Posted to the main looper so focus is offered after the current layout pass.
        handler.post(focusListRunnable);
        contentInitialized = true;
    }

    @Override
    protected void onDestroy() {
        // Drops a pending focus post so it does not run on a destroyed activity.
        handler.removeCallbacks(focusListRunnable);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The views must exist before super restores their saved state.
        ensureContentView();
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {}

    private Runnable focusListRunnable = new Runnable() {
        @Override
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);
}
