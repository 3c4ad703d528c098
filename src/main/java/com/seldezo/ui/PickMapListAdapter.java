/*
 * Dialog that lists the apps able to show the activity's coordinates, with one ResolveInfo per row
 * and the label and icon taken from the package manager. A click builds an ACTION_VIEW intent
 * aimed at the chosen activity and starts it with request code 36. It then dismisses the dialog
 * and finishes the activity whether or not the start succeeded. Closing the dialog without a
 * launch attempt also finishes the activity, provided this is still its menu dialog and it is
 * resumed.
 */
package com.seldezo.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.platform.Strings;

import java.util.List;

import net.beltator.R;

class PickMapListAdapter extends MenuDialog {
    PickMapListAdapter(PickMapActivity activity, boolean light, boolean rtl, List items) {
        super(light, rtl);
        this.activity = activity;
        this.items = items;
    }

    private final PickMapActivity activity;
    private final List items;
    private boolean launched;

    @Override
    public void onItemClick(View view, int position) {
        if ((position < 0) || (position >= items.size()))
            return;
        ActivityInfo info = ((ResolveInfo)items.get(position)).activityInfo;
        if ((info == null) || Strings.isEmpty(info.packageName))
            return;
        // Built from scratch with the target class, ACTION_VIEW and the flags. Only web or geo
        // apps also get data, and any other app receives no data.
        Intent intent = new Intent();
        try {
            // Set before the start so that onDismissed skips its own finish. The activity is
            // finished explicitly after the dialog is dismissed.
            launched = true;
            intent.setClassName(info.packageName, info.name);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Web apps are checked first, so an app that passes both checks gets the maps URL
            // rather than the geo URI.
            if (PickMapActivity.isWebActivity(activity, info))
                intent.setData(Uri.parse(ListUtils.getMapsUrl(activity.latitude, activity.longitude)));
            else if (PickMapActivity.isGeoActivity(activity, info))
                intent.setData(activity.buildGeoUri());
            activity.startActivityForResult(intent, 36);
        }
        catch (Throwable ignored) {
        }
        // Reached both after a successful start and after a start that threw.
        dismiss();
        activity.finish();
    }

    @Override
    public void onItemBind(View view, int position) {
        if ((position < 0) || (position >= items.size()))
            return;

        ImageView icon = (ImageView)view.findViewById(R.id.info_icon);
        TextView name = (TextView)view.findViewById(R.id.name_text);
        // If the label or icon lookup throws, the label stays empty and the icon null. An empty
        // label then falls back to the activity class name.
        CharSequence s = "";
        ActivityInfo info = ((ResolveInfo)items.get(position)).activityInfo;
        Drawable d = null;
        if (info != null) {
            if (!Strings.isEmpty(info.packageName)) {
                try {
                    PackageManager manager = activity.getPackageManager();
                    ApplicationInfo appInfo = manager.getApplicationInfo(info.packageName, 0);
                    s = manager.getApplicationLabel(appInfo);
                    d = manager.getApplicationIcon(info.packageName);
                }
                catch (Throwable ignored) {
                }
            }
            if (Strings.isEmpty(s))
                s = info.name;
        }
        name.setText(s);
        // A null drawable clears any icon left over from a recycled row.
        icon.setImageDrawable(d);
    }

    @Override
    public void onDismissed() {
        if ((activity.menuDialog == this) && activity.isResumed() && !launched)
            activity.finish();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
