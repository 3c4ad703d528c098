/*
 * Backs a dialog that lists camera apps as ResolveInfo entries. Binding shows each app's label and
 * icon from PackageManager. Clicking an entry starts the camera intent for that package and
 * activity, then dismisses the dialog. The chooserOpened flag links the click to onDismissed,
 * which finishes the activity when the dialog closes without a choice.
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

import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;

import java.util.List;

import net.beltator.R;

class ImageChooserAdapter extends DialogHolder {
    ImageChooserAdapter(ImagePickActivity activity, boolean a11y, boolean after, List items) {
        super(a11y, after);
        this.activity = activity;
        this.items = items;
    }

    final ImagePickActivity activity;

    final List items;

    /**
     * Set only by a successful click; false means the dialog closed without an app being started.
     */
    private boolean chooserOpened;

    // Menu.

    @Override
    public void onItemClick(View view, int position) {
        if ((position < 0) || (position >= items.size())) {
            return;
        }
        ResolveInfo info = (ResolveInfo) items.get(position);
        ActivityInfo activityInfo = info.activityInfo;
        // An entry without a package name is logged and ignored, and the dialog stays open.
        if ((activityInfo == null) || (Strings.isEmpty(activityInfo.packageName))) {
            ServiceLocator.getFileStore().logError("(IMAGES) Failed to open camera chooser (missing package name)");
            return;
        }
        // Set before dismiss so that onDismissed does not finish the activity when the dialog
        // closes because of a choice.
        chooserOpened = true;
        activity.startCameraIntent(activityInfo.packageName, activityInfo.name);
        dismiss();
    }

    @Override
    public void onItemBind(View view, int position) {
        if ((position < 0) || (position >= items.size())) {
            return;
        }
        ImageView iconView = view.findViewById(R.id.info_icon);
        TextView nameView = view.findViewById(R.id.name_text);
        CharSequence name = "";
        Drawable icon = null;
        ResolveInfo info = (ResolveInfo) items.get(position);
        ActivityInfo activityInfo = info.activityInfo;
        if (activityInfo != null) {
            if (!Strings.isEmpty(activityInfo.packageName)) {
                // Any failure in the package lookup leaves the name empty and the icon null. The
                // row then falls back to the activity name with no icon; with no activityInfo at
                // all, the row shows empty text.
                try {
                    PackageManager pm = activity.getPackageManager();
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(activityInfo.packageName, 0);
                    name = pm.getApplicationLabel(applicationInfo);
                    icon = pm.getApplicationIcon(activityInfo.packageName);
                } catch (Throwable ignored) {
                    // Ignore the exception
                }
            }
            if (Strings.isEmpty(name)) {
                name = activityInfo.name;
            }
        }
        nameView.setText(name);
        iconView.setImageDrawable(icon);
    }

    @Override
    public void onDismissed() {
        // Finishes the activity only when this adapter is still the activity's current menu, the
        // activity is in the foreground and no app was chosen.
        if ((activity.currentMenu == this) && (activity.isForeground() && !chooserOpened)) {
            ServiceLocator.getFileStore().logInfo("(IMAGES) Finish #13");
            activity.finish();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
