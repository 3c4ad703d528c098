/*
 * Lets the user choose an app in which to open a shared location. onCreate reads the contact, the
 * recents item and the history id from the intent. It then either loads the history item through
 * PickMapListener or, with no MessageHistory, resolves the contact and shows the chooser at once.
 * dismissToast gathers coordinates and a label, lists the apps that handle a web URL and a geo
 * URI, and shows them in a PickMapListAdapter dialog. If no app answers and fallback is allowed,
 * it opens the location through App.openLocation and finishes instead. isGeoActivity and
 * isWebActivity tell which query matched a given ActivityInfo.
 */
package com.seldezo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.seldezo.client.core.AppLog;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.history.MessageHistory;
import app.history.RemoteItem;
import app.chatitems.ChatItem;

import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;

import net.beltator.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PickMapActivity extends SeldezoActivityBase {

    ContactItem contact;
    RemoteItem locationMessage;
    private String historyId;
    private ChatItem recentItem;
    private ContactItem resolvedContact;
    /**
     * Read from the intent and true by default; when false, an empty app list still goes to the
     * dialog.
     */
    private boolean allowDefaultFallback;
    /**
     * True while the history item loads; resolveContactForPick returns early during that time.
     */
    boolean loadingHistory;
    double latitude = 0.0;
    double longitude = 0.0;
    private String locationLabel = "";
    /**
     * Results of the web-URL and geo-URI queries, kept so that isWebActivity and isGeoActivity can
     * classify entries.
     */
    List webActivities;
    List geoActivities;
    /**
     * The dialog currently shown; it is replaced on each call to dismissToast.
     */
    MenuDialog menuDialog;

    /**
     * Coordinates and label come from locationMessage if it is set, otherwise from recentItem;
     * with neither, the activity finishes. The label comes from
     * ContactDisplay.getDisplayNameOrYou, given the resolved contact and the item's direction.
     */
    final void dismissToast() {
        RemoteItem v = locationMessage;
        if (v != null) {
            latitude = v.getLatitude();
            longitude = v.getLongitude();
            locationLabel = ContactDisplay.getDisplayNameOrYou(resolvedContact, v.isIncoming());
        } else {
            ChatItem vv = recentItem;
            if (vv != null) {
                latitude = vv.getLatitude();
                longitude = vv.getLongitude();
                locationLabel = ContactDisplay.getDisplayNameOrYou(resolvedContact, vv.isIncoming());
            } else {
                finish();
                return;
            }
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.google.com"));
        PackageManager pm = SeldezoBase.getInstance().getPackageManager();
        webActivities = pm.queryIntentActivities(i, 0);
        // The combined list holds the web handlers first, then the geo handlers.
        List activities = new ArrayList(webActivities);
        i = new Intent(Intent.ACTION_VIEW);
        i.setData(buildGeoUri());
        pm = SeldezoBase.getInstance().getPackageManager();
        geoActivities = pm.queryIntentActivities(i, 0);
        activities.addAll(geoActivities);
        // Falls back only when no app answers either query and the intent allowed it;
        // App.openLocation gets the same item that supplied the coordinates.
        if (activities.isEmpty() && allowDefaultFallback) {
            v = locationMessage;
            if (v != null) {
                App.openLocation(this, v, resolvedContact);
            } else {
                ChatItem vv = recentItem;
                if (vv != null) {
                    App.openLocation(this, vv, resolvedContact);
                }
            }
            finish();
            return;
        }
        if (menuDialog != null) {
            // Any previous dialog is dismissed silently, so repeated calls leave only one open.
            menuDialog.dismissSilently();
        }
        menuDialog = new PickMapListAdapter(this, false, true, activities);
        Dialog dialog = menuDialog.createDialog(this, null, R.layout.menu_check, isLightTheme());
        if (dialog != null) {
            dialog.show();
        }
    }

    // 15 is the map zoom level
    final Uri buildGeoUri() {
        // For latitude 1.5, longitude 2.25 and label L this gives geo:1.5,2.25?q=1.5,2.25(L)&z=15,
        // a labelled query at that point.
        return Uri.parse(AppLog.buildPath("geo:").append(latitude).append(",").append(longitude).append("?q=")
                .append(latitude).append(",").append(longitude).append("(").append(locationLabel).append(")&z=").append(15).toString());
    }

    /**
     * Works like LocationActivity.resolveContact. For an incoming item in a Channel, the author is
     * looked up by display name (type 0), or wrapped in a PickMapItem if not found. Otherwise the
     * directory match for the intent contact is used, falling back to the intent contact itself.
     * Returns early while the history item loads.
     */
    final void resolveContactForPick() {
        if (loadingHistory) {
            return;
        }
        boolean isLive = false;
        RemoteItem v = locationMessage;
        if (v != null) {
            isLive = v.isIncoming();
        } else {
            ChatItem vv = recentItem;
            if (vv != null) {
                isLive = vv.isIncoming();
            }
        }

        ContactItem res = null;
        if (isLive && (contact instanceof Channel)) {
            ChannelUser user = null;
            // v is locationMessage, read above; the recents author is used only when there is no
            // history item.
            if (v != null) {
                user = v.getSession();
            } else {
                ChatItem vv = recentItem;
                if (vv != null) {
                    user = vv.getAuthor();
                }
            }
            if (user != null) {
                res = AppLog.getContactDirectory().findByNameAndType(user.getDisplayName(), 0);
                if (res == null) {
                    res = new PickMapItem(this, user.getDisplayName());
                }
            }
        } else {
            res = AppLog.getContactDirectory().findMatching(contact, true);
        }
        if (res == null) {
            res = contact;
        }
        resolvedContact = res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so that the Invisible style applies to this
        // activity's window.
        setLightTheme((Boolean) AppGlobals.config.lightTheme().getValue());
        setTheme(isLightTheme() ? R.style.Invisible_White : R.style.Invisible_Black);
        super.onCreate(savedInstanceState);
        SeldezoBase.getInstance().disableAutoHide();
        Intent intent = getIntent();
        String temp = intent.getStringExtra("contact");
        if (temp != null) {
            try {
                contact = ContactItem.fromJson(new JSONObject(temp));
            } catch (JSONException e) {
                // Can be ignored.
            }
        }
        if (contact == null) {
            finish();
            return;
        }
        temp = intent.getStringExtra("recent");
        historyId = intent.getStringExtra("historyId");
        allowDefaultFallback = intent.getBooleanExtra("allowDefaultFallback", true);
        if (!MediaUtils.isEmpty(temp)) {
            try {
                recentItem = ChatItem.fromJson(new JSONObject(temp));
            } catch (JSONException e) {
                // Can be ignored.
            }
        }
        if (recentItem != null) {
            historyId = recentItem.getHid();
        }
        // Unlike the map screen, a missing history id ends this activity at once.
        if (MediaUtils.isEmpty(historyId)) {
            finish();
            return;
        }
        // With no MessageHistory, the contact is resolved and the chooser shown now; otherwise
        // loadingHistory is set and the load goes through PickMapListener.
        MessageHistory history = SeldezoBase.getInstance().getClient().getMessageHistory();
        if (history == null) {
            resolveContactForPick();
            dismissToast();
        } else {
            loadingHistory = true;
            PickMapListener listener = new PickMapListener(this, history);
            history.loadItemById(historyId, listener, SeldezoBase.getInstance());
        }
    }

    /**
     * Returns true when info equals the activityInfo of any geo-query result, and false when that
     * query has not run.
     */
    static boolean isGeoActivity(PickMapActivity activity, ActivityInfo info) {
        List list = activity.geoActivities;
        if (list != null) {
            for (Object item : list) {
                if (((ResolveInfo) item).activityInfo.equals(info)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same check, against the web-URL query results.
     */
    static boolean isWebActivity(PickMapActivity activity, ActivityInfo info) {
        List list = activity.webActivities;
        if (list != null) {
            for (Object item : list) {
                if (((ResolveInfo) item).activityInfo.equals(info)) {
                    return true;
                }
            }
        }
        return false;
    }
}
