/*
 * Dialog list of camera apps for picking an image. Each row shows an app's label and icon from the
 * package manager. Tapping a row asks the activity to start that camera component and dismisses
 * the dialog. If the dialog stops while it is still the activity's current menu, the activity is
 * in the foreground and no camera was launched, the activity is finished, so backing out of the
 * chooser closes the picking screen.
 */
package com.seldezo.ui;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.platform.AppServices;
import app.collections.StringHelper;

import java.util.List;

import net.beltator.R;

class CameraChooserAdapter extends DialogHolder {
	final ImagePickActivity activity;
	final List items;
	/**
	 * Set once a camera is started; onStop reads it to tell a real choice from a cancel.
	 */
	private boolean launched;

	CameraChooserAdapter(ImagePickActivity activity, boolean capitalizeTitle, boolean separateTitles, List items) {
		super(capitalizeTitle, separateTitles);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onItemClick(View view, int position) {
		if (position >= 0 && position < items.size()) {
			ActivityInfo ai = ((ResolveInfo)items.get(position)).activityInfo;
			// Rows without a package name are only logged; the dialog stays open.
			if (ai != null && !StringHelper.isEmpty(ai.packageName)) {
				launched = true;
				activity.startCameraIntent(ai.packageName, ai.name);
				dismiss();
			}
			else {
				AppServices.getLogger().logError("(IMAGES) Failed to open camera chooser (missing package name)");
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void bindView(View rowView, int position) {
		if (position >= 0 && position < items.size()) {
			ImageView iconView = (ImageView)rowView.findViewById(R.id.info_icon);
			TextView nameView = (TextView)rowView.findViewById(R.id.name_text);
			CharSequence label = "";
			Drawable icon = null;
			ResolveInfo ri = ((ResolveInfo)items.get(position));
			ActivityInfo ai = ri.activityInfo;
			if (ai != null) {
				if (!StringHelper.isEmpty(ai.packageName)) {
					try {
						PackageManager pm = activity.getPackageManager();
						ApplicationInfo app = pm.getApplicationInfo(ai.packageName, 0);
						label = pm.getApplicationLabel(app);
						icon = pm.getApplicationIcon(ai.packageName);
					}
					catch (Throwable e) {
					}
				}
				// Any lookup failure above is swallowed, so the label may still be empty here and
				// falls back to the activity name. The icon stays null unless it was fetched
				// before the failure.
				if (StringHelper.isEmpty(label)) {
					label = ai.name;
				}
			}
			nameView.setText(label);
			iconView.setImageDrawable(icon);
		}
	}

	@Override
	public void onStop() {
		if (activity.currentMenu == this) {
			if (activity.isForeground() && !launched) {
				AppServices.getLogger().logInfo("(IMAGES) Finish #13");
				activity.finish();
			}
		}
	}
}
