/*
 * Shows the activities that can handle a file-pick intent, each row labelled with the owning app's
 * name and icon, and launches the one tapped. Each row is bound from the ResolveInfo at its index
 * through the package manager. A click copies the stored intent, points it at the chosen activity
 * and starts it for a result from the owning activity. Closing the dialog finishes that activity
 * only when this adapter is still its current picker and the activity is resumed.
 */
package com.seldezo.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.Logger;
import com.seldezo.platform.Strings;

import java.util.List;

import net.beltator.R;

@SuppressWarnings("ConstantConditions")
class ChooserAdapter extends DialogHolder
{
	ChooserAdapter(FilePickActivity a, boolean showIcons, boolean showSendToast, List items, Intent intent)
	{
		super(showIcons, showSendToast);
		activity = a;
		this.items = items;
		this.intent = intent;
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public void onItemBind(View view, int index)
	{
		// Indexes outside the list are ignored, so the row view is left as it was.
		if ((index < 0) || (index >= items.size()))
			return;
		ImageView icon = (ImageView)view.findViewById(R.id.info_icon);
		TextView title = (TextView)view.findViewById(R.id.name_text);
		// These defaults give a blank row (empty title, no icon) when the package name is missing
		// or a lookup throws, for example for an app that is no longer installed.
		CharSequence label = "";
		Drawable d = null;
		ActivityInfo activityInfo = ((ResolveInfo)items.get(index)).activityInfo;
		if ((activityInfo != null) && !Strings.isEmpty(activityInfo.packageName))
		{
			try
			{
				PackageManager pm = activity.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(activityInfo.packageName, 0);
				label = pm.getApplicationLabel(ai);
				d = pm.getApplicationIcon(activityInfo.packageName);
			}
			catch (Throwable t)
			{
				// no action
			}
		}
		title.setText(label);
		icon.setImageDrawable(d);
	}

	@Override
	public void onItemClick(View convertView, int index)
	{
		if ((index < 0) || (index >= items.size()))
			return;
		ActivityInfo activityInfo = ((ResolveInfo)items.get(index)).activityInfo;
		if ((activityInfo == null) || Strings.isEmpty(activityInfo.packageName))
		{
			AppLog.logError("(BROWSE) Failed to open a file chooser (missing package name)", "entry",
				"(BROWSE) Failed to open a file chooser (missing package name)", (Throwable)null);
			return;
		}
		// Working on a copy leaves the stored intent without a target class, so each click is
		// aimed only at the activity just tapped.
		Intent intentCopy = new Intent(intent);
		try
		{
			intentCopy.setClassName(activityInfo.packageName, activityInfo.name);
			activity.startActivityForResult(intentCopy, 36);
		}
		catch (Throwable ignored)
		{
            Logger.logWarning("(BROWSE) Failed to open a file chooser (" + activityInfo.packageName + ")");
        }
	}

	@Override
	public void onDismissed()
	{
		if ((activity.pickerDialog == this) && activity.isResumed())
			activity.finish();
	}

	private final FilePickActivity activity;
	private final List items;
	private final Intent intent;
}
