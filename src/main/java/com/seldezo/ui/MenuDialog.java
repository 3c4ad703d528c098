package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import app.collections.ItemList;
import app.collections.PlaybackController;

import com.seldezo.client.core.Logger;

import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.ObjectList;

import net.beltator.R;

/**
 * Base class for dialog boxes that show a list of menu items.
 * 
 */
public abstract class MenuDialog extends BaseDialogController implements UiEventListener {
	/**
	 * Creates a dialog controller.
	 * 
	 * @param autoHide
	 *            True if the dialog is dismissed after an item is clicked.
	 * @param canCancel
	 *            True if touching outside the dialog cancels it.
	 */
	public MenuDialog(boolean autoHide, boolean canCancel) {
		// Touching outside cancels only when canCancel is true.
		super(canCancel);
		dismissOnClick = autoHide;
		cancelOnTouchOutside = canCancel;
	}

	public MenuDialog(boolean autoHide, boolean canCancel, boolean hasPositiveButton, boolean hasNegativeButton) {
		super(canCancel, hasPositiveButton, hasNegativeButton);
		dismissOnClick = autoHide;
		cancelOnTouchOutside = canCancel;
		this.hasPositiveButton = hasPositiveButton;
		this.hasNegativeButton = hasNegativeButton;
	}

	/**
	 * Creates the menu dialog.
	 * 
	 * @param itemContext
	 *            The context of the dialog to be shown.
	 * @param title
	 *            Menu title.
	 * @param itemId
	 *            Layout for menu item.
	 * @param lightTheme
	 *            True for light, and false for dark look and feel.
	 * @return The menu dialog box, or null if there are no items.
	 */
	@SuppressLint("InflateParams")
    public Dialog createDialog(Context itemContext, CharSequence title, int itemId, boolean lightTheme) {
		// Returns null with no items or no context; the stored itemLayout_ is reused by
		// refreshItems.
		final int itemCount = getItemCount();
		if ((itemCount < 1) || (itemContext == null))
			return null;
		Context dialogContext = new ContextThemeWrapper(itemContext, lightTheme ? R.style.Dialog_White : R.style.Dialog_Black);
		itemLayout_ = itemId;
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext, lightTheme ? R.style.Dialog_White : R.style.Dialog_Black);
		ContactListAdapter adapter = new ContactListAdapter();
		ItemList items = new ObjectList();
		for (int i = 0; i < itemCount; i++)
			items.add(new MenuRow(this, dialogContext, itemId, i));
		adapter.setItems(items);
		builder.setAdapter(adapter, null);
		builder.setCancelable(true);
		this.title = title;
		builder.setTitle(title);
		dialog = builder.create();

		PlaybackController mgr = ServiceLocator.getRoster();
		// Volume keys are tied to the stream the roster reports.
		if (mgr != null)
			dialog.setVolumeControlStream(mgr.getRetries());

		updateTitle();
		dialog.getListView().setOnItemClickListener((av, v, i, id) -> {
            // Clicks on disabled rows are ignored, and the dialog closes after a click only when
            // autoHide was set.
            if (!v.isEnabled())
				return;
			onItemClick(v, i);
			if (dismissOnClick && (dialog != null))
				try {
					dialog.dismiss();
				} catch (Throwable t) {
					Logger.error("Can't dismiss the menu", "entry", "Can't dismiss the menu", t);
				}
        });
		// Dismiss and cancel both release the dialog; cancel also notifies cancelCallback.
		dialog.setOnDismissListener(di -> releaseDialog());
		dialog.setOnCancelListener(di -> {
            releaseDialog();
            if (cancelCallback != null)
				cancelCallback.refresh();
        });
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		ListUtils.setRealWearHomeButton(dialog.getWindow());
		attachDialog();
		return dialog;
	}

	/**
	 * Called once createDialog has built the dialog, so that a menu can hand it to the screen
	 * that shows it; nothing by default.
	 */
	public void attachDialog() {
	}

	/**
	 * Creates and shows a dialog controller.
	 * 
	 * @param itemContext
	 *            The context of the dialog to be shown.
	 * @param title
	 *            Dialog box title.
	 * @param itemId
	 *            Resource ID for the item view.
	 * @param lightTheme
	 *            True for light, and false for dark look and feel.
	 * 
	 * @return The resulting dialog box or null.
	 */
	public Dialog showDialog(Context itemContext, CharSequence title, int itemId, boolean lightTheme) {
		Dialog dlg = createDialog(itemContext, title, itemId, lightTheme);
		if (dlg == null)
			return null;
		// If show throws, the error is logged and null is returned.
		try {
			dlg.show();
			return dlg;
		} catch (Throwable e) {
			Logger.error("Can't show the menu", "entry", "Can't show the menu", e);
			return null;
		}
	}

	/**
	 * Rebuilds rows for the current item count and dismisses the dialog once the count drops below
	 * 1.
	 */
	public void refreshItems() {
		if (dialog == null)
			return;
		ContactListAdapter adapter = ListUtils.getItemAdapter(dialog.getListView());
		if (adapter == null)
			return;
		ItemList items = new ObjectList();
		final int count = getItemCount();
		if (count < 1)
			dismiss();
		else {
			for (int i = 0; i < count; i++)
				items.add(new MenuRow(this, dialog.getContext(), itemLayout_, i));
			adapter.setItems(items);
			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Redraws rows without rebuilding them, so it suits changes where the item count stays the
	 * same.
	 */
	public void notifyItemsChanged() {
		if (dialog == null)
			return;
		ListView list = dialog.getListView();
		if (list == null)
			return;
		BaseAdapter adapter = ListUtils.getItemAdapter(list);
		if (adapter == null)
			return;
		adapter.notifyDataSetInvalidated();
	}

	public abstract void onItemClick(View view, int position);

	/**
	 * All items are enabled by default; a disabled row still shows but ignores clicks.
	 */
	public boolean isItemEnabled(int position) {
		return true;
	}

	public abstract void onItemBind(View view, int position);

	public abstract int getItemCount();

	/** A tap on a row closes the menu after the row's own action. */
	public void setAutoDismiss(boolean autoDismiss) {
		dismissOnClick = autoDismiss;
	}

	private boolean dismissOnClick;

	private int itemLayout_;
}
