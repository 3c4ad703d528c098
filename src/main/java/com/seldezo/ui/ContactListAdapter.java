/*
 * Adapts an ItemList of ListRow objects to a BaseAdapter, letting each row build its own view,
 * report its view type through getCount, and say whether it is enabled. Every position lookup
 * checks for a null list and the bounds first, so out-of-range or unset data yields 0, null, -1 or
 * false. An optional ItemBindListener is told about each row as it is bound, either at once or
 * through the view's visibility events.
 */
package com.seldezo.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.collections.ItemList;

import com.seldezo.ui.callback.ItemBindListener;
import com.seldezo.ui.viewevents.ViewEventRegistry;

public class ContactListAdapter extends BaseAdapter
{
	/** A row of the list: a ListRow whose view type is getViewType (ListRow.getCount). */
	public interface Item extends ListRow
	{
		int getViewType();

		@Override
		default int getCount()
		{
			return getViewType();
		}
	}

	public static int invalidViewType = -2;
	
	/**
	 * Null until setItems is called, so the adapter starts empty.
	 */
	private ItemList items = null;

	public void setItems(ItemList items)
	{
		this.items = items;
	}

	public ItemList getItems()
	{
		return this.items;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public int getCount()
	{
		ItemList items = this.items;
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		ItemList items = this.items;
		return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		ItemList items = this.items;
		// The row's getCount value is used as its view type, so it must stay below the 20 returned
		// by getViewTypeCount.
		return (items != null && position >= 0 && position < items.size()) ? ((ListRow)items.get(position)).getCount() : -1;
	}

	@Override
	public int getViewTypeCount()
	{
		// Fixed upper bound on distinct view types; each row's type must fall in 0 to 19.
		return 20;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemList items = this.items;
		if (items == null || position < 0 || position >= items.size())
			return null;
		
		ListRow row = (ListRow)items.get(position);
		ItemBindListener actionListener = this.itemActionListener;
		// The row may reuse the recycled convertView or return a new one.
		convertView = row.getView(convertView, parent);
		if (actionListener != null)
		{
			// Views that implement ViewEventRegistry get the listener deferred to their visibility
			// events. Any other view notifies the listener right after binding.
			if (convertView instanceof ViewEventRegistry)
			{
				((ViewEventRegistry)convertView).setVisibilityEvents(v -> actionListener.accept(row));
			}
			else
			{
				actionListener.accept(row);
			}
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position)
	{
		ItemList items = this.items;
		if ((items == null) || (position < 0) || (position >= items.size()))
		{
			return false;
		}

		ListRow row = (ListRow)items.get(position);
		return row.isEnabled();
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	/**
	 * Returns true as soon as one non-null row reports itself enabled. Null rows are skipped, and
	 * an empty or unset list gives false.
	 */
	public boolean hasEnabledItem()
	{
		ItemList items = this.items;
		if (items == null)
		{
			return false;
		}

		int len = items.size();
		for (int i = 0; i < len; i++)
		{
			ListRow s = (ListRow)items.get(i);
			if (s != null)
			{
				if (s.isEnabled())
				{
					return true;
				}
			}
		}
		return false;
	}

	private ItemBindListener itemActionListener;

	public void setItemActionListener(ItemBindListener listener)
	{
		this.itemActionListener = listener;
	}
}
