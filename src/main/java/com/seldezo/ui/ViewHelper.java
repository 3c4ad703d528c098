package com.seldezo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import app.chatitems.ChatItem;
import app.contacts.ContactItem;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * View helpers under the name the camera, overlay, notification and map screens use. Most calls
 * are those of ListUtils; getDimension gives the exact (fractional) size those screens draw with.
 */
public final class ViewHelper {
    private ViewHelper() {
    }

    /** The dimension in pixels, not rounded (stroke widths and scales). */
    public static float getDimension(int id) {
        return SeldezoBase.getInstance().getResources().getDimension(id);
    }

    public static int getDimensionPixelSize(int id) {
        return ListUtils.getDimensionPixelSize(id);
    }

    public static int dimen(int id) {
        return ListUtils.getDimensionPixelSize(id);
    }

    public static Camera.Parameters getCameraParameters(Camera camera) {
        return ListUtils.getCameraParameters(camera);
    }

    public static ContactListAdapter getItemAdapter(AdapterView<?> list) {
        return ListUtils.getItemAdapter(list);
    }

    public static ContactListItemView getListItem(AdapterView<?> list, int position) {
        return ListUtils.getListItem(list, position);
    }

    public static <T> T getContact(AdapterView<?> list, int position) {
        return ListUtils.getContact(list, position);
    }

    public static boolean copyToClipboard(CharSequence text) {
        return ListUtils.copyToClipboard(text);
    }

    public static void disableRotationAnimation(Activity activity) {
        ListUtils.disableRotationAnimation(activity);
    }

    public static String formatTime(long time, long now) {
        return ListUtils.formatTime(time, now);
    }

    public static CharSequence formatTwoLineText(TextView view, CharSequence title, CharSequence description) {
        return ListUtils.formatTwoLineText(view, title, description);
    }

    public static boolean isLandscape() {
        return ListUtils.isLandscape();
    }

    public static boolean isTablet() {
        return ListUtils.isTablet();
    }

    public static boolean openAppSettings(Context context, String packageName) {
        return ListUtils.openAppSettings(context, packageName);
    }

    public static void setLayoutWidth(View view, int width) {
        ListUtils.setLayoutWidth(view, width);
    }

    public static Activity getActivity(View view) {
        return ListUtils.getActivity(view);
    }

    public static boolean hasSystemFeature(String feature) {
        return ListUtils.hasSystemFeature(feature);
    }

    public static boolean isPointInView(int x, int y, View view, int slop) {
        return ListUtils.isPointInView(x, y, view, slop);
    }

    public static void releaseView(View view) {
        ListUtils.releaseView(view);
    }

    public static void setDialogTag(Dialog dialog, boolean adjustResize) {
        ListUtils.setDialogTag(dialog, adjustResize);
    }

    public static void setImmersiveMode(Activity activity) {
        ListUtils.setImmersiveMode(activity);
    }

    public static void setRealWearHomeButton(Window window) {
        ListUtils.setRealWearHomeButton(window);
    }

    /** The version of the Google Play services library the app was built with. */
    public static int getPlayServicesVersion() {
        return GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    }

    /**
     * Lets the user open a location in a maps app (PickMapActivity): the contact's location, or
     * the one of the history item (recent or historyId). allowDefaultFallback lets the in-app map
     * show it when no maps app is there.
     */
    public static void startPickMap(Activity activity, ContactItem contact, String historyId, ChatItem recent, boolean allowDefaultFallback) {
        if (activity == null || contact == null) {
            return;
        }
        Intent intent = new Intent(activity, PickMapActivity.class);
        intent.putExtra("contact", contact.toJson().toString());
        if (recent != null && recent.toJson() != null) {
            intent.putExtra("recent", recent.toJson().toString());
        }
        if (historyId != null) {
            intent.putExtra("historyId", historyId);
        }
        intent.putExtra("allowDefaultFallback", allowDefaultFallback);
        activity.startActivity(intent);
    }

    /** Navigates to a location shown on the map screen: the maps app picker for it. */
    public static void openLocation(Activity activity, ContactItem contact, String historyId, ChatItem recent, boolean allowDefaultFallback) {
        startPickMap(activity, contact, historyId, recent, allowDefaultFallback);
    }

    /** The image picker (ImagePickActivity) for the callback; see ListViewHelper.showImagePicker. */
    public static void startImagePick(Context context, ListViewHelper.ImageSourceCallback callback, String existingCameraResult, boolean profileMode) {
        ListViewHelper.showImagePicker(context, callback, existingCameraResult, profileMode);
    }
}
