package com.seldezo.ui;

import android.content.DialogInterface;

import app.contacts.Contact;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.permission.PermissionResultListener;
import lib.core.strings.LocalizedStrings;

/**
 * Result of the location permission request SeldezoActivity.sendLocation makes. Granted: the
 * send-location screen opens for the contact. Refused while the permission can no longer be asked
 * for (granted is the state the screen read before asking): a dialog leads to the app's system
 * settings. Otherwise a toast says the location permission is needed.
 */
final class LocationPermissionCallback implements PermissionResultListener {
    private final SeldezoActivity activity;
    private final Contact contact;
    private final boolean granted;

    LocationPermissionCallback(SeldezoActivity activity, Contact contact, boolean granted) {
        this.activity = activity;
        this.contact = contact;
        this.granted = granted;
    }

    @Override
    public void onResult(int granted, int denied) {
        if ((granted & 0x80) != 0) {
            ListViewHelper.showLocationPrompt(activity, contact, new LocationPromptListener(activity));
            return;
        }
        LocalizedStrings ls = AppServices.getStrings();
        if (this.granted) {
            if (activity.isAlive() && !activity.isFinishing() && !activity.isDialogShowing()) {
                final BaseDialogController dc = new BaseDialogController(true, true, true);
                dc.setMessage((CharSequence) ls.get("location_permission_error_info"));
                activity.setDialog(dc.createDialog(activity, ls.get("location_permission_error"), null, activity.isLightTheme()));
                dc.setPositiveButton(ls.get("location_permission_error_app_manager"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dc.dismiss();
                        if (activity.isAlive()) {
                            ListUtils.openAppSettings(activity, activity.getPackageName());
                        }
                    }
                });
                dc.setNegativeButton(ls.get("button_close"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dc.dismiss();
                    }
                });
                dc.show();
                ListUtils.setDialogTag(dc.dialog, true);
            }
            return;
        }
        Svc.showMessage(ls.get("send_location_location_permission"), null);
    }
}
