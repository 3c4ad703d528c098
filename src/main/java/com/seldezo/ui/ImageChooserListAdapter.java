/*
 * Dialog that lists the apps able to handle an image-pick intent, with one ResolveInfo per row.
 * Each row shows the app's label and icon from the package manager, falling back to the activity
 * class name. A click copies the stored intent, aims it at the chosen activity and hands it to
 * ImagePickActivity.startGalleryIntent. The launched flag keeps onDismissed from finishing the
 * activity, so the activity is finished only when the dialog closes without a launch attempt, is
 * still the current menu and the activity is resumed.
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

import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;

import java.util.List;

import net.beltator.R;

class ImageChooserListAdapter extends DialogHolder {
    ImageChooserListAdapter(ImagePickActivity activity, boolean light, boolean rtl, List items, Intent intent) {
        super(light, rtl);
        this.activity = activity;
        this.items = items;
        this.intent = intent;
    }

    private final ImagePickActivity activity;
    private final List items;
    private final Intent intent;
    private boolean launched;

    @Override
    public void onItemClick(View view, int position) {
        // Clicks outside the list range are ignored.
        if ((position < 0) || (position >= items.size()))
            return;
        ActivityInfo info = ((ResolveInfo)items.get(position)).activityInfo;
        if ((info == null) || Strings.isEmpty(info.packageName)) {
            ServiceLocator.getFileStore().logError("(IMAGES) Failed to open image chooser (missing package name)");
            return;
        }
        // A copy is made so the stored template intent never carries the class name from an
        // earlier click.
        Intent intent = new Intent(this.intent);
        try {
            // launched is set before the start. If startGalleryIntent throws, it stays true, the
            // dialog is not dismissed and the failure is only logged.
            launched = true;
            intent.setClassName(info.packageName, info.name);
            activity.startGalleryIntent(intent);
            dismiss();
        }
        catch (Throwable ignored) {
            ServiceLocator.getFileStore().logError(AppLog.newBuilder("(IMAGES) Failed to open image chooser (").append(info.packageName).append(")").toString());
        }
    }

    @Override
    public void onItemBind(View view, int position) {
        if ((position < 0) || (position >= items.size()))
            return;

        ImageView icon = (ImageView)view.findViewById(R.id.info_icon);
        TextView name = (TextView)view.findViewById(R.id.name_text);
        CharSequence s = "";
        ActivityInfo info = ((ResolveInfo)items.get(position)).activityInfo;
        Drawable d = null;
        // If the label or icon lookup throws, the label stays empty and the icon stays null. An
        // empty label then falls back to info.name.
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
        if ((activity.currentMenu == this) && activity.isResumed() && !launched) {
            ServiceLocator.getFileStore().logInfo("(IMAGES) Finish #12");
            activity.finish();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
